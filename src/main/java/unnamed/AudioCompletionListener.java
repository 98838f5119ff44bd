/*
 * Picks the next playlist index when the audio player finishes, from VideoPlayer3's static
 * repeatMode and the player's playlist and current index.
 */
package unnamed;

import android.media.MediaPlayer;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

/**
 * Audio counterpart with the same repeat and skip rules, played through loadPlaylistAt. Other
 * repeatMode values just end playback and change no icon.
 */
public class AudioCompletionListener implements MediaPlayer.OnCompletionListener
{
	public final VideoPlayer3 player;
	
	public AudioCompletionListener(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(VideoPlayer3.repeatMode == 2)
		{
			player.playMode = 1;
			// At or past the last item it wraps to 0, or to 1 when item 0 is a header; e.g. size 5
			// at index 4 goes to 1 if item 0 is skipped.
			if(VideoPlayer3.getCurrentIndex(player) >= player.playlist.size()-1)
			{
				VideoPlayer3.loadPlaylistAt(player,player.playlist.get(0).shouldSkip() ? 1 : 0);
			}
			else
			{
				if(!player.playlist.get(VideoPlayer3.getCurrentIndex(player)+1).shouldSkip())
				{
					VideoPlayer3.loadPlaylistAt(player,VideoPlayer3.getCurrentIndex(player)+1);
				}
				else
				{
					// A skipped next item means two ahead unless that passes the end; e.g. size 5
					// at index 3 with item 4 skipped wraps to the start.
					if(VideoPlayer3.getCurrentIndex(player) < player.playlist.size()-2)
					{
						VideoPlayer3.loadPlaylistAt(player,VideoPlayer3.getCurrentIndex(player)+2);
					}
					else
					{
						VideoPlayer3.loadPlaylistAt(player,player.playlist.get(0).shouldSkip() ? 1 : 0);
					}
				}
			}
		}
		else if(VideoPlayer3.repeatMode == 1)
		{
			VideoPlayer3.loadPlaylistAt(player,VideoPlayer3.getCurrentIndex(player));
		}
	}
	
}
