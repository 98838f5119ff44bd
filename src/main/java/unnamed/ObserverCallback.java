/*
 * Lets VideoPlayerMain react to Monitor's Home event by calling its fullscreen method; the
 * recent-apps event does nothing.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class ObserverCallback implements PlaybackCallback
{
	public final VideoPlayerMain player;
	
	public ObserverCallback(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@Override
	public void onPlaybackStopped()
	{
		// Fullscreen is exited on stop unless saved_state is 1000 (minimized).
		if(VideoPlayerMain.saved_state != 1000)
		{
			player.fullscreen();
		}
	}

	@Override
	public void onPlaybackStarted()
	{
	
	}
}
