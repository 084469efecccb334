// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin): the sign-in calls made through a GoogleApiClient; not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public interface GoogleSignInApi {

    /** The intent of the sign-in screen, to start for a result. */
    Intent getSignInIntent(GoogleApiClient client);

    /** Signs in the last user without any UI, when possible. */
    OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client);
}
