/*
 * Shows the user's balance page and routes its links to native screens for credit cards, payment
 * settings, recharge, recharge history and recharge card exchange. All other URLs go to
 * DeliveryUrl.startOptUrl. The page is reloaded each time the screen comes back to the foreground,
 * using a flag that onPause sets and onResume consumes.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.BridgeActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.UserRechargeActivity;
import com.android.mileslife.view.activity.UserRechargeHistoryActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.CreditCardActivity;
import com.android.mileslife.view.fragment.fms.PaymentSettingFragment;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;

public class PersonalBalanceActivity extends H5Activity {

    private String pbUrl = SieConstant.PERSONAL_NEW_BALANCE_URL;
    /**
     * True only between an onPause and the next onResume, so the first onResume after creation
     * does not reload the page.
     */
    private boolean isReStart;

    @Override
    public String url() {
        return pbUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected String settleUmSKey() {
        // The tracking key is the enum constant's name, "MyBalance".
        return TrackName.MyBalance.name();
    }

    @Override
    protected void onPause() {
        pressBackRefreshA();
        isReStart = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogPrinter.d("onResume..");
        if (isReStart) {
            // Cleared right after the reload, so another resume without a pause in between does
            // not reload again.
            refreshWeb();
            isReStart = false;
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        boolean interceptUrl = false;
        LogPrinter.d("余额.. = " + url);

        // The two "android:" callbacks are matched as prefixes and the site paths anywhere in the
        // URL; the first match wins.
        if (url.startsWith("android:showCreditCardList")) {
            // 信用卡列表
            interceptUrl = true;
            Intent ccaIntent = new Intent(this, CreditCardActivity.class);
            startActivity(ccaIntent);
        } else if (url.startsWith("android:passwordPayConfig")) {
            // 设置
            interceptUrl = true;
            Intent pwConfigIntent = new Intent(this, CommonActivity.class);
            // CommonActivity receives the fragment class to show as the Serializable extra
            // "fmClazz".
            Bundle bundle = new Bundle();
            bundle.putSerializable("fmClazz", PaymentSettingFragment.class);
            pwConfigIntent.putExtras(bundle);
            startActivity(pwConfigIntent);
        } else if (url.contains(SieConstant.MATCH_URL + "/recharge/index/")) {
            // 充值
            interceptUrl = true;
            Intent urIntent = new Intent(this, UserRechargeActivity.class);
            startActivity(urIntent);
        } else if (url.contains(SieConstant.MATCH_URL + "/recharge/history/")) {
            interceptUrl = true;
            // 充值历史
            Intent urhIntent = new Intent(this, UserRechargeHistoryActivity.class);
            // Only the history and card exchange branches pass the tapped URL on; the recharge
            // screen opens without it.
            urhIntent.putExtra("rHUrl", url);
            startActivity(urhIntent);
        } else if (url.contains(SieConstant.MATCH_URL + "/recharge/card/")) {
            interceptUrl = true;
            // 充值卡兑换
            Intent bridgeIntent = new Intent(this, BridgeActivity.class);
            bridgeIntent.putExtra("bridgeUrl",url);
            startActivity(bridgeIntent);
        } else
            interceptUrl = DeliveryUrl.startOptUrl(this, view, null, pbUrl, url);
        return interceptUrl;
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
