package unnamed;

import android.media.MediaPlayer;
import android.media.TimedText;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1SubtitleListener implements MediaPlayer.OnTimedTextListener
{
	public final VideoPlayer1 player;
	
	public Player1SubtitleListener(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@Override
	public void onTimedText(MediaPlayer mp, TimedText text)
	{
	    // A null cue ends the shown line, as does a cue without text: both clear the subtitle view.
	    if (text != null && text.getText() != null)
	    {
	        player.subtitleLabel.setText(text.getText());
	    }
	    else
	    {
	        player.subtitleLabel.setText("");
	    }
	}
}
