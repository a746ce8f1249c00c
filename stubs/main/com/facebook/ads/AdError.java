// Stand-in for the Facebook Audience Network ads SDK (an ad service, not served here): only the members this project calls.
package com.facebook.ads;

public class AdError {

    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
