package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2CompletionListener implements MediaPlayer.OnCompletionListener {
	
	public final VideoPlayer2 player;
	
	public Player2CompletionListener(VideoPlayer2 player)
	{
		this.player =  player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// repeatMode 2 walks the playlist and wraps to index 0 after the last item, or to 1 past a
		// skipped item 0. Mode 1 replays the current item. Any other value stops and shows the
		// play icon.
		if(VideoPlayer2.curRepeatMode == 2)
		{
			player.curPlayOrder = 1;
			if(VideoPlayer2.getCurrentIndex(player) >= player.playlistItems.size()-1)
			{
				VideoPlayer2.playVideoAt(player,player.playlistItems.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				// Only the next item is checked for shouldSkip. A skipped item jumps two ahead, or
				// wraps to the start if that would pass the end.
				if(!player.playlistItems.get(VideoPlayer2.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayer2.playVideoAt(player,VideoPlayer2.getCurrentIndex(player)+1);
				}
				else
				{
					if(VideoPlayer2.getCurrentIndex(player) < player.playlistItems.size()-2)
					{
						VideoPlayer2.playVideoAt(player,VideoPlayer2.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayer2.playVideoAt(player,player.playlistItems.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayer2.curRepeatMode == 1)
		{
			VideoPlayer2.playVideoAt(player,VideoPlayer2.getCurrentIndex(player));
		}
		else
		{
            player.playButton.setBackgroundResource(R.drawable.play_1);
            player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
		}
	}	
}
