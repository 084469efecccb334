/*
 * Shows a balance-payment screen whose only content is a password pop-up. The PopEnterPassword
 * window appears at the bottom of the layout 100 ms after initView, and dismissing it finishes the
 * activity with a fade-out.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Context;
import android.content.Intent;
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
 * <p>
 * 提供余额支付的View页面
 */
public class BalancePayActivity extends AppSwipeActivity {


    public static Intent buildIntent(Context context) {
        return new Intent(context, BalancePayActivity.class);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // Delayed because a PopupWindow shown before the activity's window is attached has no
        // window token to use.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPayBoard();
            }
        } , 100);

    }


    public void showPayBoard(){
        PopEnterPassword popEnterPassword = new PopEnterPassword(this);
        popEnterPassword.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
                overridePendingTransition(0 , R.anim.fading_out);
            }
        });
        popEnterPassword.showAtLocation((View) findViewById(R.id.layoutContent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void onBackPressed() {
        // Uses the same fade-out as the pop-up dismiss path in showPayBoard.
        overridePendingTransition(0 , R.anim.fading_out);
        super.onBackPressed();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.balance_pay_activity;
    }

}
