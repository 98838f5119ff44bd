// Stand-in for the ad service's SDK (com.facebook.ads), which is not served here: only the members
// that the app calls. There is no ad server: a load succeeds on the main thread afterwards.
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
