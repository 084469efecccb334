// Stand-in for the Ping++ payment SDK (com.pingplusplus.android.Pingpp): no payment channel is on this machine, so
// every payment comes back cancelled through the SDK's own channel, onActivityResult with the "pay_result" extra.
// Not the real SDK.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 241;

    /** Whether the Samsung/Huawei wallet (SE) pay may be offered for UnionPay charges. */
    public static boolean isPermissionSEPay = true;

    /**
     * Starts the payment screen for the charge; its answer arrives in the activity's
     * onActivityResult under REQUEST_CODE_PAYMENT.
     */
    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
