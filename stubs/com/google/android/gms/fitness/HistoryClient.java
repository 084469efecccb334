// Stand-in for Google Fit (com.google.android.gms.fitness): reads of recorded fitness history: today's total is the steps this device
// counted today (StepRecorder); not the real library.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {

    private final Context context;
    private final GoogleSignInAccount account;

    HistoryClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /** Today's total for the data type, from this device's records; an empty set when nothing was recorded. */
    public Task<DataSet> readDailyTotalFromLocalDevice(DataType dataType) {
        ApiException refusal = Fitness.refusal(account, dataType);
        if (refusal != null) return Tasks.forException(refusal);
        return Tasks.forResult(DataSet.total(dataType, StepRecorder.today(context)));
    }
}
