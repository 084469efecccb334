// Stand-in for Google Fit (com.google.android.gms.fitness): reads of recorded fitness history. Google Fit is not served here, so every
// read fails with ApiException API_NOT_CONNECTED (17); not the real library.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {

    HistoryClient() {}

    /** Today's total for the data type, from this device's records. */
    public Task<DataSet> readDailyTotalFromLocalDevice(DataType dataType) {
        return Tasks.forException(new ApiException(new Status(Fitness.API_NOT_CONNECTED, Fitness.NOT_AVAILABLE)));
    }
}
