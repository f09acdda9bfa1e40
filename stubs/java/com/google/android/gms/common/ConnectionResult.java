// A plain stand-in for the Google sign-in classes ChannelListActivity and SignInPageFragment use,
// written from those callers. No sign-in service is rebuilt: nobody is ever signed in.
package com.google.android.gms.common;

/** Why a connection failed; only passed to GoogleApiClient.OnConnectionFailedListener. */
public class ConnectionResult {
    public static final String TAG = "ConnectionResult";
}
