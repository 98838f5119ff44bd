/*
 * Hides VideoPlayer2's controls if they are still up. It returns at once unless upLayout is shown.
 * Otherwise it calls toggleControls only when either bottom bar, landscape or portrait, is
 * visible.
 */
package unnamed;

import braberex.VideoPopupPlayer.Service.VideoPlayer2;

public class Player2ControlsHider implements Runnable
{
	public final VideoPlayer2 player;
	
	public Player2ControlsHider(VideoPlayer2 player)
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
