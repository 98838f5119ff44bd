// Stand-in for the ad service's SDK (com.facebook.ads), which is not served here: only the members
// that the app calls. There is no ad server: a load succeeds on the main thread afterwards.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50(50);

    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
