// A plain stand-in for the Google sign-in classes ChannelListActivity and SignInPageFragment use,
// written from those callers. No sign-in service is rebuilt: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static final String TAG = "GoogleSignIn";

    /** The status code of a sign-in the user left without an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The result of the sign-in activity: always a failed task, since nothing signs anyone in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.forFailure(new ApiException(SIGN_IN_CANCELLED));
    }
}
