// A plain stand-in for the Google sign-in classes ChannelListActivity and SignInPageFragment use,
// written from those callers. No sign-in service is rebuilt: nobody is ever signed in.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
    public static final String TAG = "GoogleApiClient";

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }
}
