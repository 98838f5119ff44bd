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
	    // A null cue is ignored and keeps the shown line. A cue without text clears the subtitle
	    // text.
	    if (text == null)
	    {
	        return;
	    }
	    if (text.getText() != null)
	    {
	        player.subtitleText.setText(text.getText());
	    }
	    else
	    {
	        player.subtitleText.setText("");
	    }
	}
}
