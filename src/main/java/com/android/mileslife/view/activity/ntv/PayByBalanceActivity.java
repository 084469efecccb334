/*
 * Opens a bottom-anchored password-entry popup shortly after the layout is set, and closes itself
 * with a fade whenever that popup is dismissed.
 */
package com.android.mileslife.view.activity.ntv;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.widget.pay.PopEnterPassword;

/**
 * 余额支付，输入支付密码
 */
public class PayByBalanceActivity extends AppSwipeActivity {
    @Override
    protected int getContentViewResId() {
        return R.layout.pay_by_balance_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // The popup is shown 100 ms later through a Handler post instead of directly during view
        // setup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPayBoard();
            }
        }, 100);
    }

    public void showPayBoard() {
        //支付板
        final PopEnterPassword window = new PopEnterPassword(this);
        window.setOutsideTouchable(false);
        // However the popup is dismissed, the activity finishes, so it lives exactly as long as
        // the password board.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                PayByBalanceActivity.this.finish();
                // 0 means no enter animation for the screen underneath; this activity just fades
                // out.
                overridePendingTransition(0, R.anim.fading_out);
            }
        });
        window.showAtLocation((View) findViewById(R.id.pay_by_balance_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
