// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.internal): the screen sign-in intents open. With no Play services on
// this machine it cannot sign anyone in: it finishes at once with RESULT_CANCELED and the status API_NOT_CONNECTED (17)
// in its result, which GoogleSignIn.getSignedInAccountFromIntent reads. It must be declared in the app's manifest;
// not the real library.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    public static final String EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";
    /** CommonStatusCodes.API_NOT_CONNECTED */
    private static final int API_NOT_CONNECTED = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent()
                .putExtra(EXTRA_STATUS_CODE, API_NOT_CONNECTED)
                .putExtra(EXTRA_STATUS_MESSAGE, "API: Auth.GOOGLE_SIGN_IN_API is not available on this device.");
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
