// Stand-in for the ad service's SDK (com.facebook.ads), which is not served here: only the members
// that the app calls. There is no ad server: a load succeeds on the main thread afterwards.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * What the stand-in's ads share: a load reports onAdLoaded on the main thread afterwards, and
 * destroy() frees the ad, so that a later load or show does nothing.
 */
abstract class LoadingAd implements Ad {
    protected AdListener listener;
    protected boolean loaded;
    protected boolean destroyed;
    /** The ad that the listener is told of: this one, or the view that holds it. */
    protected Ad source = this;

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(source);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
