// Stand-in for Google sign-in (play-services-auth, not served here): only the members this project calls.
package com.google.android.gms.common;

public class ConnectionResult {
}
