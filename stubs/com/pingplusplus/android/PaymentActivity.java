// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.PaymentActivity): the payment screen. No payment
// channel is on this machine, so it finishes at once with the result the SDK gives when the user cancels
// ("pay_result" = "cancel"). Must be declared in the manifest. Not the real SDK.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "cancel");
        result.putExtra("error_msg", "user_cancelled");
        result.putExtra("extra_msg", "no payment channel on this device");
        setResult(RESULT_OK, result);
        finish();
    }
}
