// Stand-in for the ad service's SDK (com.facebook.ads), which is not served here: only the members
// that the app calls. There is no ad server: a load succeeds on the main thread afterwards.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
