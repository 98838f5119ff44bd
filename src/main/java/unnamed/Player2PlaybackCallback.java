/*
 * Handles PlaybackCallback events for VideoPlayer2. A stop minimizes the screen unless the static
 * restoreState is 300, and a start is ignored.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2PlaybackCallback implements PlaybackCallback
{
	public final VideoPlayer2 player;
	
	public Player2PlaybackCallback(VideoPlayer2 player)
	{
		this.player = player;
	}
	
	@Override
	public void onPlaybackStopped()
	{
		if(VideoPlayer2.restoreState != 300)
		{
			player.minimizeScreen();
		}
	}

	@Override
	public void onPlaybackStarted()
	{
	
	}
}
