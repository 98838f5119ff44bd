package unnamed;

import android.content.DialogInterface;

import braberex.VideoPopupPlayer.Activity.Splash;

public class RationaleDialogSettingsListener implements DialogInterface.OnClickListener
{
	public final Splash splash;
	
	public RationaleDialogSettingsListener(Splash ctx)
	{
		splash = ctx;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Opens this app's details screen, where the permissions can be granted.
		splash.openAppSettings();
	}

}
