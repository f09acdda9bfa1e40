// A plain stand-in for the Google sign-in classes ChannelListActivity and SignInPageFragment use,
// written from those callers. No sign-in service is rebuilt: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String TAG = "GoogleSignInClient";

    /** An action no installed activity handles. */
    public static final String ACTION_SIGN_IN = "tv.draviren.ulangotvfree.stub.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
