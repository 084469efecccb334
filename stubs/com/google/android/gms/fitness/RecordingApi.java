// Stand-in for Google Fit (com.google.android.gms.fitness): recording subscriptions through a GoogleApiClient; not the real library.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public interface RecordingApi {

    /** Starts recording the data type for the signed-in user. */
    PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType);
}
