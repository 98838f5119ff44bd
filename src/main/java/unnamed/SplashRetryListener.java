/*
 * Dialog button handler that calls requestOverlayPermission on the held Splash each time it is
 * clicked. The dialog itself is left as it is.
 */
package unnamed;

import android.content.DialogInterface;

import braberex.VideoPopupPlayer.Activity.Splash;

public class SplashRetryListener implements DialogInterface.OnClickListener
{
	public final Splash splash;
	
	public SplashRetryListener(Splash ctx)
	{
		splash = ctx;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		splash.requestOverlayPermission();
	}

}
