package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.R;
import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	
	public final VideoPlayer3 player;
	
	public VideoCompletionListener(VideoPlayer3 player)
	{
		this.player =  player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// repeatMode 2 walks the playlist and wraps to index 0 after the last item, or to 1 past a
		// skipped item 0. Mode 1 replays the current item. Any other value stops and shows the
		// play icon.
		if(VideoPlayer3.repeatMode == 2)
		{
			player.playMode = 1;
			if(VideoPlayer3.getCurrentIndex(player) >= player.playlist.size()-1)
			{
				VideoPlayer3.selectVideo(player,player.playlist.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				// Only the next item is checked for shouldSkip. A skipped item jumps two ahead, or
				// wraps to the start if that would pass the end.
				if(!player.playlist.get(VideoPlayer3.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayer3.selectVideo(player,VideoPlayer3.getCurrentIndex(player)+1);
				}
				else
				{
					if(VideoPlayer3.getCurrentIndex(player) < player.playlist.size()-2)
					{
						VideoPlayer3.selectVideo(player,VideoPlayer3.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayer3.selectVideo(player,player.playlist.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayer3.repeatMode == 1)
		{
			VideoPlayer3.selectVideo(player,VideoPlayer3.getCurrentIndex(player));
		}
		else
		{
            player.playButton.setBackgroundResource(R.drawable.play_1);
            player.playButtonPortrait.setBackgroundResource(R.drawable.play_1);
		}
	}	
}
