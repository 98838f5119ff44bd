// Stand-in for the ad service's SDK (com.facebook.ads), which is not served here: only the members
// that the app calls. There is no ad server: a load succeeds on the main thread afterwards.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** A banner: a plain text view that says it is an ad. */
public class AdView extends TextView implements Ad {
    private final LoadingAd ad;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setText("Ad");
        setMinHeight((int) (adSize.getHeight() * context.getResources().getDisplayMetrics().density));
        ad = new LoadingAd() {
        };
        ad.source = this;
    }

    public void setAdListener(AdListener listener) {
        ad.listener = listener;
    }

    @Override
    public void loadAd() {
        ad.loadAd();
    }

    @Override
    public void destroy() {
        ad.destroy();
    }
}
