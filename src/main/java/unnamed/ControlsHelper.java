package unnamed;

import android.app.Service;

/**
 * Built by each popup player with itself; nothing calls it yet.
 */
public class ControlsHelper
{
	public final Service player;
	
	public ControlsHelper(Service player)
	{
		this.player = player;
	}
}
