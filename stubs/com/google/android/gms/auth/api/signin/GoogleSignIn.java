// Stand-in for Google Play services sign-in (com.google.android.gms.auth.api.signin): Google sign-in entry points, with this device's Google
// account (internal.Storage): the account signed in to the app and its granted scopes, permission requests through the
// consent screen (SignInHubActivity), and the account or the failure that screen hands back; not the real library.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public final class GoogleSignIn {

    /** CommonStatusCodes.INTERNAL_ERROR */
    private static final int INTERNAL_ERROR = 8;

    private GoogleSignIn() {}

    /** The account of the last sign-in the user allowed; null before any. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.signedIn(context);
    }

    /** Whether the account has granted every scope the options need; false without an account. */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        if (account == null) return false;
        return options == null || account.getGrantedScopes().containsAll(options.getImpliedScopes());
    }

    /** Opens the consent screen asking for the options' scopes; its result comes back under requestCode. */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        List<Scope> scopes = options.getImpliedScopes();
        String[] uris = new String[scopes.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = scopes.get(i).getScopeUri();
        }
        activity.startActivityForResult(new Intent(activity, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_SCOPES, uris), requestCode);
    }

    /** The account from a sign-in screen's result, or an ApiException with the status it reported. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(INTERNAL_ERROR, "Internal error")));
        }
        GoogleSignInAccount account = Storage.fromResult(data);
        if (account != null) {
            return Tasks.forResult(account);
        }
        Status status = new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS_CODE, INTERNAL_ERROR),
                data.getStringExtra(SignInHubActivity.EXTRA_STATUS_MESSAGE));
        return Tasks.forException(new ApiException(status));
    }
}
