/*
 * Posted to hide VideoPlayer3's controls later. It does nothing while the top bar is hidden;
 * otherwise it toggles the controls if either bottom bar shows.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer3;

public class HideControlsRunnable implements Runnable
{
	public final VideoPlayer3 player;
	
	public HideControlsRunnable(VideoPlayer3 player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		if(!player.topLayout.isShown())
		{
			return;
		}
		
		if(player.bottomLayout.isShown() || player.bottomLayoutPortrait.isShown())
		{
			player.toggleControls();
		}
	}
	
}
