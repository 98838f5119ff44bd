/*
 * Advances VideoPlayer2's audio playback when a MediaPlayer finishes, using the static
 * curRepeatMode. Mode 2 steps forward through playlistItems, wrapping around and skipping one
 * marked item. Mode 1 replays the current index. Any other mode leaves playback stopped and
 * changes no UI.
 */
package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player3CompletionListener implements MediaPlayer.OnCompletionListener
{
	public final VideoPlayer2 player;
	
	public Player3CompletionListener(VideoPlayer2 player)
	{
		this.player = player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(VideoPlayer2.curRepeatMode == 2)
		{
			player.curPlayOrder = 1;
			// In a 5-item list, index 4 wraps to 0, or to 1 if item 0 is marked to skip. The item
			// at 1 is not checked.
			if(VideoPlayer2.getCurrentIndex(player) >= player.playlistItems.size()-1)
			{
				VideoPlayer2.playAudioAt(player,player.playlistItems.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				if(!player.playlistItems.get(VideoPlayer2.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayer2.playAudioAt(player,VideoPlayer2.getCurrentIndex(player)+1);
				}
				else
				{
					// With 6 items, index 3 jumps to 5 when item 4 is skipped. Index 4 fails this
					// test (4 < 4 is false) and wraps.
					if(VideoPlayer2.getCurrentIndex(player) < player.playlistItems.size()-2)
					{
						VideoPlayer2.playAudioAt(player,VideoPlayer2.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayer2.playAudioAt(player,player.playlistItems.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayer2.curRepeatMode == 1)
		{
			VideoPlayer2.playAudioAt(player,VideoPlayer2.getCurrentIndex(player));
		}
	}
	
}
