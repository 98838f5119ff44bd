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
	    // A null cue ends the shown line, as does a cue without text: both clear the subtitle view.
	    if (text != null && text.getText() != null)
	    {
	        player.subsLabel.setText(text.getText());
	    }
	    else
	    {
	        player.subsLabel.setText("");
	    }
	}
}
