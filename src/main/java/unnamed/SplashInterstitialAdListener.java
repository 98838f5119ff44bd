/*
 * Handles the interstitial ad callbacks for Splash. Only errors are acted on, by logging the
 * message and code. Load, click, impression, display and dismiss callbacks do nothing here.
 */
package unnamed;

import android.util.Log;

import braberex.VideoPopupPlayer.Activity.Splash;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class SplashInterstitialAdListener implements InterstitialAdListener
{
	public final Splash splash;
	
	public SplashInterstitialAdListener(Splash ctx)
	{
		splash = ctx;
	}
	
	/**
	 * Nothing is retried or reloaded on error.
	 */
	@Override
	public void onError(Ad ad, AdError adError)
	{
		Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
	}

	@Override
	public void onAdLoaded(Ad ad)
	{
		
	}

	@Override
	public void onAdClicked(Ad ad)
	{
		
	}

	@Override
	public void onLoggingImpression(Ad ad)
	{
		
	}

	@Override
	public void onInterstitialDisplayed(Ad ad)
	{
		
	}

	@Override
	public void onInterstitialDismissed(Ad ad)
	{
		
	}
}
