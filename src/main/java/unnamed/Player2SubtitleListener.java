package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2SubtitleListener implements MediaPlayer.OnTimedTextListener
{
	public final VideoPlayer2 player;
	
	public Player2SubtitleListener(VideoPlayer2 player)
	{
		this.player = player;
	}
	
	@Override
	public void onTimedText(MediaPlayer mp, TimedText text)
	{
	    // A null cue ends the shown line, as does a cue without text: both clear the subtitle view.
	    if (text != null && text.getText() != null)
	    {
	        player.subtitleText.setText(text.getText());
	    }
	    else
	    {
	        player.subtitleText.setText("");
	    }
	}
}
