/*
 * Handles PlaybackCallback events for VideoPlayer1. A stop exits fullscreen unless the static
 * restoreCode is 100, and a start is ignored.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1PlaybackCallback implements PlaybackCallback
{
	public final VideoPlayer1 player;
	
	public Player1PlaybackCallback(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@Override
	public void onPlaybackStopped()
	{
		if(VideoPlayer1.restoreCode != 100)
		{
			player.exitFullscreen();
		}
	}

	@Override
	public void onPlaybackStarted()
	{
	
	}
}
