package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class TimedTextListener implements MediaPlayer.OnTimedTextListener
{
	public final VideoPlayer3 player;
	
	public TimedTextListener(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@Override
	public void onTimedText(MediaPlayer mp, TimedText text)
	{
	    // A null cue is ignored and keeps the shown line. A cue without text clears the subtitle
	    // text.
	    if (text == null)
	    {
	        return;
	    }
	    if (text.getText() != null)
	    {
	        player.subtitleLabel.setText(text.getText());
	    }
	    else
	    {
	        player.subtitleLabel.setText("");
	    }
	}
}
