/*
 * Runs after SplashPlayClickListener's delay. It closes the splash dialog, runs
 * checkOverlayAndStart, then shows the interstitial ad, in that order.
 */
package unnamed;

import braberex.VideoPopupPlayer.Activity.Splash;

public class SplashDismissRunnable implements Runnable
{
	public final SplashPlayClickListener callback;
	
	public SplashDismissRunnable(SplashPlayClickListener listener)
	{
		callback = listener;
	}

	@Override
	public void run()
	{
		callback.splash.dialog.dismiss();
		callback.splash.checkOverlayAndStart();
		Splash.getInterstitialAd(callback.splash).show();
	}
}
