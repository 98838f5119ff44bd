/*
 * Picks the next audio item when a MediaPlayer finishes and restarts playback through
 * VideoPlayerMain.playAudioAtIndex, with the index chosen from the static repeat value and the
 * player's videos list. The current index is read again at each step rather than kept in a local.
 */
package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

/**
 * Audio counterpart with the same repeat and skip rules, played through playAudioAtIndex. Other
 * repeat values just end playback and change no icon.
 */
public class ResetCompletionListener implements MediaPlayer.OnCompletionListener
{
	public final VideoPlayerMain player;
	
	public ResetCompletionListener(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(VideoPlayerMain.repeat == 2)
		{
			// direction is set to 1 before any index is chosen, so forward order is recorded even
			// when the list wraps.
			player.direction = 1;
			if(VideoPlayerMain.getCurrentIndex(player) >= player.videos.size()-1)
			{
				// On the last item the list wraps to index 0, or to 1 when item 0 is marked to
				// skip.
				VideoPlayerMain.playAudioAtIndex(player,player.videos.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				if(!player.videos.get(VideoPlayerMain.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayerMain.playAudioAtIndex(player,VideoPlayerMain.getCurrentIndex(player)+1);
				}
				else
				{
					// Example: size 5, current 2 and item 3 skipped gives 2 < 3, so index 4 plays.
					// From current 3 with item 4 skipped the test fails and the list wraps.
					if(VideoPlayerMain.getCurrentIndex(player) < player.videos.size()-2)
					{
						VideoPlayerMain.playAudioAtIndex(player,VideoPlayerMain.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayerMain.playAudioAtIndex(player,player.videos.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayerMain.repeat == 1)
		{
			// repeat 1 replays the current index.
			VideoPlayerMain.playAudioAtIndex(player,VideoPlayerMain.getCurrentIndex(player));
		}
	}
	
}
