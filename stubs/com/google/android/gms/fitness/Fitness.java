// Stand-in for Google Fit (com.google.android.gms.fitness): entry points of Google Fit, recording and reading the steps counted on this
// device (StepRecorder). Calls for an account need it signed in with the data type's read scope granted (else
// SIGN_IN_REQUIRED, or NEEDS_OAUTH_PERMISSIONS 5000); not the real library.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public final class Fitness {

    /** FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED */
    private static final int SUCCESS_ALREADY_SUBSCRIBED = -5001;

    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");

    /** Subscribes through a connected client (its scopes are granted); throws when the client is not connected. */
    public static final RecordingApi RecordingApi = (client, dataType) -> {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        return PendingResults.immediatePendingResult(StepRecorder.subscribe(client.getContext())
                ? new Status(SUCCESS_ALREADY_SUBSCRIBED, "SUCCESS_ALREADY_SUBSCRIBED") : new Status(0));
    };

    private Fitness() {}

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient(context, account);
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context, account);
    }

    /** Why the account may not use the data type: SIGN_IN_REQUIRED (4), NEEDS_OAUTH_PERMISSIONS (5000); null when it may. */
    static ApiException refusal(GoogleSignInAccount account, DataType dataType) {
        if (account == null) {
            return new ApiException(new Status(4, "SIGN_IN_REQUIRED"));
        }
        if (!account.getGrantedScopes().contains(new Scope(dataType.getReadScope()))) {
            return new ApiException(new Status(5000, "Application needs OAuth consent from the user"));
        }
        return null;
    }
}
