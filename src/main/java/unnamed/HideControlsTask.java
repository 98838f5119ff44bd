/*
 * Posted to hide VideoPlayerMain's controls later. It does nothing while up_layout is hidden;
 * otherwise it toggles the controller if either bottom bar shows.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayerMain;

public class HideControlsTask implements Runnable
{
	public final VideoPlayerMain player;
	
	public HideControlsTask(VideoPlayerMain player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		if(!player.up_layout.isShown())
		{
			return;
		}
		
		if(player.bottomLayout.isShown() || player.controlsLayoutPortrait.isShown())
		{
			player.toggleControllerView();
		}
	}
	
}
