package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class TimedTextListener2 implements MediaPlayer.OnTimedTextListener
{
	public final VideoPlayerMain player;
	
	public TimedTextListener2(VideoPlayerMain player)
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
	        player.subsLabel.setText(text.getText());
	    }
	    else
	    {
	        player.subsLabel.setText("");
	    }
	}
}
