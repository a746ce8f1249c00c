// Stand-in for Google sign-in (play-services-auth, not served here): only the members this project calls.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mId;
    private final String mDisplayName;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
