/*
 * Advances VideoPlayer1's audio playback when a MediaPlayer finishes, choosing the next index from
 * the static repeatMode. Mode 2 steps forward through player.playlist, with wrap-around and a
 * one-item skip. Mode 1 replays the current index. Any other value leaves playback stopped and
 * changes no UI.
 */
package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1AdvanceListener implements MediaPlayer.OnCompletionListener
{
	public final VideoPlayer1 player;
	
	public Player1AdvanceListener(VideoPlayer1 player)
	{
		this.player = player;
	}
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(VideoPlayer1.repeatMode == 2)
		{
			player.navigationMode = 1;
			// At or past the last index, playback wraps to 0, or to 1 when item 0 is marked to
			// skip. For example, size 4 and index 3 give 0.
			if(VideoPlayer1.getCurrentIndex(player) >= player.playlist.size()-1)
			{
				VideoPlayer1.playAudioAt(player, player.playlist.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				if(!player.playlist.get(VideoPlayer1.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayer1.playAudioAt(player, VideoPlayer1.getCurrentIndex(player)+1);
				}
				else
				{
					// With size 5, index 2 whose next item is skipped goes to 4. Index 3 fails
					// this test (3 < 3 is false) and wraps.
					if(VideoPlayer1.getCurrentIndex(player) < player.playlist.size()-2)
					{
						VideoPlayer1.playAudioAt(player, VideoPlayer1.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayer1.playAudioAt(player, player.playlist.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayer1.repeatMode == 1)
		{
			VideoPlayer1.playAudioAt(player, VideoPlayer1.getCurrentIndex(player));
		}
	}
}
