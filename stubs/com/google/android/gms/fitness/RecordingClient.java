// Stand-in for Google Fit (com.google.android.gms.fitness): recording subscriptions for an account; a subscription starts this device's
// step recording (StepRecorder); not the real library.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RecordingClient {

    private final Context context;
    private final GoogleSignInAccount account;

    RecordingClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    public Task<Void> subscribe(DataType dataType) {
        ApiException refusal = Fitness.refusal(account, dataType);
        if (refusal != null) return Tasks.forException(refusal);
        StepRecorder.subscribe(context);
        return Tasks.forResult(null);
    }
}
