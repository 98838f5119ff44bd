/*
 * On click, shows an interstitial first when one is loaded. It opens the ad dialog and, 2000 ms
 * later, SplashDismissRunnable closes the dialog, starts and shows the ad. With no loaded ad, it
 * goes straight to checkOverlayAndStart.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import braberex.VideoPopupPlayer.Activity.Splash;

public class SplashPlayClickListener implements View.OnClickListener
{
	public final Splash splash;
	
	public SplashPlayClickListener(Splash ctx)
	{
		splash = ctx;
	}
	@Override
	public void onClick(View v)
	{
		if(Splash.getInterstitialAd(splash) != null && Splash.getInterstitialAd(splash).isAdLoaded())
		{
			splash.showAdDialog();
			new Handler().postDelayed(new SplashDismissRunnable(this),2000);
		}
		else
		{
			splash.checkOverlayAndStart();
		}
	     
	}
}
