/*
 * Lets VideoPlayer3 react to Monitor's Home event by calling exitFullscreen; the recent-apps event
 * does nothing.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class ConnectivityCallback implements PlaybackCallback
{
	public final VideoPlayer3 player;
	
	public ConnectivityCallback(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@Override
	public void onPlaybackStopped()
	{
		// Fullscreen is exited on stop unless resumeCode is 500 (minimized).
		if(VideoPlayer3.resumeCode != 500)
		{
			player.exitFullscreen();
		}
	}

	@Override
	public void onPlaybackStarted()
	{
	
	}
}
