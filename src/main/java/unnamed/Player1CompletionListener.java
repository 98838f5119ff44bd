package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1CompletionListener implements MediaPlayer.OnCompletionListener
{
	public final VideoPlayer1 player;
	
	public Player1CompletionListener(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// repeatMode 2 walks the playlist and wraps to index 0 after the last item, or to 1 past a
		// skipped item 0. Mode 1 replays the current item. Any other value stops and shows the
		// play icon.
		if(VideoPlayer1.repeatMode == 2)
		{
			player.navigationMode = 1;
			if(VideoPlayer1.getCurrentIndex(player) >= player.playlist.size()-1)
			{
				VideoPlayer1.playVideoAt(player, player.playlist.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				// Only the next item is checked for shouldSkip. A skipped item jumps two ahead, or
				// wraps to the start if that would pass the end.
				if(!player.playlist.get(VideoPlayer1.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayer1.playVideoAt(player, VideoPlayer1.getCurrentIndex(player)+1);
				}
				else
				{
					if(VideoPlayer1.getCurrentIndex(player) < player.playlist.size()-2)
					{
						VideoPlayer1.playVideoAt(player, VideoPlayer1.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayer1.playVideoAt(player, player.playlist.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayer1.repeatMode == 1)
		{
			VideoPlayer1.playVideoAt(player, VideoPlayer1.getCurrentIndex(player));
		}
		else
		{
            player.playBtn.setBackgroundResource(R.drawable.play_1);
            player.playBtnPortrait.setBackgroundResource(R.drawable.play_1);
		}
		
	}

	
}
