// A plain stand-in for the Google sign-in classes ChannelListActivity and SignInPageFragment use,
// written from those callers. No sign-in service is rebuilt: nobody is ever signed in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final String TAG = "GoogleSignInOptions";

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    /** Options are not kept: no sign-in ever uses them. */
    public static class Builder {
        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
