// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin.internal): the screen that sign-in and permission
// intents open. A dialog stands for the platform's own consent screen: it asks whether the app may use this device's Google
// account (see Storage) and the scopes in the intent (Allow / Cancel). Allow signs the account in to the app, keeps the
// grant, and finishes with RESULT_OK and the account; Cancel (or back) finishes with RESULT_CANCELED and the status
// SIGN_IN_CANCELLED (12501), which GoogleSignIn.getSignedInAccountFromIntent reads. It must be declared in the app's
// manifest; not the real library.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    /** The scope URIs the app asks the user to grant (String[]). */
    public static final String EXTRA_SCOPES = "googleSignInScopes";
    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";
    public static final String EXTRA_STATUS_MESSAGE = "googleSignInStatusMessage";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] asked = getIntent().getStringArrayExtra(EXTRA_SCOPES);
        String[] scopes = asked == null ? new String[0] : asked;
        String message = "Allow " + getApplicationInfo().loadLabel(getPackageManager()) + " to use your Google account "
                + Storage.deviceAccount(this).getEmail() + (scopes.length == 0 ? "" : ", with " + String.join(", ", scopes)) + "?";
        new AlertDialog.Builder(this)
                .setTitle("Sign in with Google")
                .setMessage(message)
                .setPositiveButton("Allow", (dialog, which) -> {
                    setResult(RESULT_OK, Storage.result(Storage.signIn(this, scopes)));
                    finish();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> {
                    setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS_CODE, SIGN_IN_CANCELLED)
                            .putExtra(EXTRA_STATUS_MESSAGE, "Sign in action cancelled"));
                    finish();
                })
                .show();
    }
}
