/*
 * Posted to hide VideoPlayer1's controls later. It skips when upLayout is hidden; otherwise it
 * toggles the controls if either bottom bar is showing.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer1;

public class Player1HideControlsTask implements Runnable
{
	public final VideoPlayer1 player;
	
	public Player1HideControlsTask(VideoPlayer1 player)
	{
		this.player = player;
	}
	
	@Override
	public void run()
	{
		if(!player.upLayout.isShown())
		{
			return;
		}
		
		if(player.bottomLayout.isShown() || player.bottomLayoutPortrait.isShown())
		{
			player.toggleControls();
		}
	}
	
}
