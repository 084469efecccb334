// Stand-in for Google Fit (com.google.android.gms.fitness): entry points of Google Fit. Its APIs are not served on this machine: a
// GoogleApiClient with them never connects, and the clients' calls fail; not the real library.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class Fitness {

    /** CommonStatusCodes.API_NOT_CONNECTED */
    static final int API_NOT_CONNECTED = 17;
    static final String NOT_AVAILABLE = "API: Fitness.CLIENT is not available on this device.";

    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API", false);

    public static final RecordingApi RecordingApi = (client, dataType) -> PendingResults.immediatePendingResult(
            new Status(API_NOT_CONNECTED, "API: Fitness.RECORDING_API is not available on this device."));

    private Fitness() {}

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        return new RecordingClient();
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}
