// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin): Google sign-in entry points, answering as they do without Play
// services: no account is signed in, permission requests go through SignInHubActivity (which fails), and the
// sign-in result fails with an ApiException; not the real library.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    /** CommonStatusCodes.INTERNAL_ERROR */
    private static final int INTERNAL_ERROR = 8;

    private GoogleSignIn() {}

    /** The account of the last successful sign-in; null, since no sign-in succeeds here. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    /** Whether the account has granted every scope the options need; false without an account. */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        if (account == null) return false;
        return options == null || account.getGrantedScopes().containsAll(options.getImpliedScopes());
    }

    /** Opens the sign-in screen asking for the options' scopes; its result comes back under requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        activity.startActivityForResult(new Intent(activity, SignInHubActivity.class), requestCode);
    }

    /** The account from a sign-in screen's result, or an ApiException with the status it reported. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(SignInHubActivity.EXTRA_STATUS_CODE)) {
            return Tasks.forException(new ApiException(new Status(INTERNAL_ERROR, "Internal error")));
        }
        Status status = new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, INTERNAL_ERROR),
                data.getStringExtra(SignInHubActivity.EXTRA_STATUS_MESSAGE));
        return Tasks.forException(new ApiException(status));
    }
}
