/*
 * Receives banner ad callbacks for a BucketActivity. Only onError has an effect, and it writes a
 * log line. Load, click and impression events are accepted and ignored.
 */
package unnamed;

import android.util.Log;

import braberex.VideoPopupPlayer.Activity.BucketActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class BucketBannerAdListener implements AdListener {
	
	public final BucketActivity activity;
	
	public BucketBannerAdListener(BucketActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onError(Ad ad, AdError adError)
	{
		// Logs the error message and its numeric code together under the "Banner Error:: " tag.
		// The held activity is not used here.
		Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());	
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
}
