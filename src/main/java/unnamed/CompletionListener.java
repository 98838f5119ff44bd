package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class CompletionListener implements MediaPlayer.OnCompletionListener {
	
	public final VideoPlayerMain player;
	
	public CompletionListener(VideoPlayerMain player)
	{
		this.player =  player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// repeatMode 2 walks the playlist and wraps to index 0 after the last item, or to 1 past a
		// skipped item 0. Mode 1 replays the current item. Any other value stops and shows the
		// play icon.
		if(VideoPlayerMain.repeat == 2)
		{
			player.direction = 1;
			if(VideoPlayerMain.getCurrentIndex(player) >= player.videos.size()-1)
			{
				VideoPlayerMain.playVideoAtIndex(player,player.videos.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				// Only the next item is checked for shouldSkip. A skipped item jumps two ahead, or
				// wraps to the start if that would pass the end.
				if(!player.videos.get(VideoPlayerMain.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayerMain.playVideoAtIndex(player,VideoPlayerMain.getCurrentIndex(player)+1);
				}
				else
				{
					if(VideoPlayerMain.getCurrentIndex(player) < player.videos.size()-2)
					{
						VideoPlayerMain.playVideoAtIndex(player,VideoPlayerMain.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayerMain.playVideoAtIndex(player,player.videos.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayerMain.repeat == 1)
		{
			VideoPlayerMain.playVideoAtIndex(player,VideoPlayerMain.getCurrentIndex(player));
		}
		else
		{
            player.play_btn.setBackgroundResource(R.drawable.play_1);
            player.playportrait.setBackgroundResource(R.drawable.play_1);
		}
	}	
}
