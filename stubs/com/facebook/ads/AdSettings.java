// Stand-in for the ad service's SDK (com.facebook.ads), which is not served here: only the members
// that the app calls. There is no ad server: a load succeeds on the main thread afterwards.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
