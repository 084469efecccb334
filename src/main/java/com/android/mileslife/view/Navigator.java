/*
 * A single-instance enum that gathers navigation; it opens the balance-pay screen and does nothing
 * when the context is null.
 */
package com.android.mileslife.view;

import android.content.Context;

import com.android.mileslife.view.activity.ntv.BalancePayActivity;

/**
 * Define navigation
 */

public enum Navigator {

    INSTANCE;

    public void navigateToBalancePay(Context context) {
        if (context != null) {
            context.startActivity(BalancePayActivity.buildIntent(context));
        }
    }

}
