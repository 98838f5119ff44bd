/*
 * Dialog button handler that only cancels the dialog. The held Splash is stored but not used on
 * click.
 */
package unnamed;

import android.content.DialogInterface;

import braberex.VideoPopupPlayer.Activity.Splash;

public class SplashCancelListener implements DialogInterface.OnClickListener
{
	public final Splash splash;
	
	public SplashCancelListener(Splash ctx)
	{
		splash = ctx;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}

}
