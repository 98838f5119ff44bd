/*
 * Builds a small native ad view on the splash screen when the ad loads and logs load errors. It
 * reads the current ad from Splash and stores the container and the new layout back through
 * Splash's setters. Click, impression and media callbacks do nothing.
 */
package unnamed;

import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import braberex.VideoPopupPlayer.Activity.Splash;
import braberex.VideoPopupPlayer.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

public class SplashNativeAdListener implements NativeAdListener
{
	public final Splash splash;
	
	public SplashNativeAdListener(Splash ctx)
	{
		splash = ctx;
	}
	
	@Override
	public void onAdLoaded(Ad ad)
	{
		// Only the ad that Splash still holds is shown: its advertiser name and call to action, in
		// a layout that is registered for clicks.
		NativeAd nativeAd = Splash.getNativeAd(splash);
		// A callback for an ad that Splash no longer holds, because it was replaced or cleared to
		// null, is ignored.
		if(nativeAd == null || nativeAd != ad)
		{
			return;
		}
		LinearLayout container = Splash.setBannerContainer(splash, (LinearLayout) splash.findViewById(R.id.native_ad_container));
		// A fresh vertical layout is made on every load; the advertiser name goes above the
		// call-to-action button.
		LinearLayout adLayout = Splash.setNativeAdLayout(splash, new LinearLayout(splash));
		adLayout.setOrientation(LinearLayout.VERTICAL);
		TextView advertiser = new TextView(splash);
		advertiser.setText(nativeAd.getAdvertiserName());
		Button callToAction = new Button(splash);
		callToAction.setText(nativeAd.getAdCallToAction());
		adLayout.addView(advertiser);
		adLayout.addView(callToAction);
		// Clearing first means a later load replaces the old ad view instead of stacking a second
		// one.
		container.removeAllViews();
		container.addView(adLayout);
		// The layout read back from Splash is the one just added, and SplashTest checks it is the
		// container's first child.
		nativeAd.registerViewForInteraction(Splash.getNativeAdLayout(splash));
	}

	@Override
	public void onError(Ad ad, AdError adError)
	{
		Log.e("Native Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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
	public void onMediaDownloaded(Ad ad)
	{
		
	}
}
