/*
 * Dialog button handler that cancels the dialog and then finishes the Splash activity it holds.
 */
package unnamed;

import android.content.DialogInterface;

import braberex.VideoPopupPlayer.Activity.Splash;

public class SplashExitListener implements DialogInterface.OnClickListener
{
	public final Splash splash;
	
	public SplashExitListener(Splash ctx)
	{
		splash = ctx;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		splash.finish();
	}

}
