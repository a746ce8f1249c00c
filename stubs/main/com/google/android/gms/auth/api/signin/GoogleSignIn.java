// Stand-in for Google sign-in (play-services-auth, not served here): only the members this project calls.
// The sign-in screen itself is not rebuilt: its result Intent carries the account as the extras
// "id", "displayName" and "idToken"; a result without them (or none at all) fails with ApiException,
// status "statusCode" from the Intent, else 12501 (cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("id")) {
            int status = data == null ? SIGN_IN_CANCELLED : data.getIntExtra("statusCode", SIGN_IN_CANCELLED);
            return new Task<>(null, new ApiException(status));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("displayName"), data.getStringExtra("idToken")), null);
    }
}
