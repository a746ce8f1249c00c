// Stand-in for Google sign-in (play-services-auth, not served here): only the members this project calls.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    // opens the sign-in screen, which answers through the activity's onActivityResult
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
