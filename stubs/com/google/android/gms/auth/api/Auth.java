// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api): the sign-in API for GoogleApiClient, with this device's
// Google account (signin.internal.Storage): the sign-in intent opens the consent screen, and silent sign-in answers at
// once with the account signed in to the app, or SIGN_IN_REQUIRED before the user allowed one; not the real library.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Auth {

    /** CommonStatusCodes.SIGN_IN_REQUIRED */
    private static final int SIGN_IN_REQUIRED = 4;

    public static final Api GOOGLE_SIGN_IN_API = new Api("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(client.getContext(), SignInHubActivity.class);
        }

        @Override
        public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
            GoogleSignInAccount account = Storage.signedIn(client.getContext());
            return PendingResults.immediatePendingResult(new GoogleSignInResult(account,
                    account != null ? new Status(0) : new Status(SIGN_IN_REQUIRED, "Sign in required")));
        }
    };

    private Auth() {}
}
