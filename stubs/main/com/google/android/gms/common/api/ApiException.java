// Stand-in for Google sign-in (play-services-auth, not served here): only the members this project calls.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int mStatusCode;

    public ApiException(int statusCode) {
        super("status " + statusCode);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
