/*
 * Shows the user's balance web page and routes its links to native screens. Leaving the screen
 * sets isReStart, and the next onResume refreshes the page once, so changes made in the screens it
 * opens show on return. interceptURL maps markers and recharge paths to the credit-card,
 * password-free payment, recharge, recharge-history and card screens. Anything else goes to
 * DeliveryUrl.startOptUrl, with pbUrl as the source page.
 */
package com.android.mileslife.view.activity.personal;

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
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.TrackName;

/**
 * 简述:个人余额
 */
public class PersonalBalanceActivity extends H5Activity {


    /**
     * Set in every onPause and cleared after the refresh in onResume. It is false on the first
     * resume, so the page loaded in initView is not reloaded straight away.
     */
    private boolean isReStart;//返回回来的时候重新刷新h5

    private String pbUrl = "https://www.travelapp.example/useraccount/new_balance/";

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        loadWebUrl(UrlVerifyUtil.addVerify(pbUrl));
    }

    @Override
    protected void onPause() {
        // pressBackRefreshA runs on every pause, including when a child screen opens, not only
        // when the user leaves for good.
        pressBackRefreshA();
        isReStart = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The MyBalance tracking key is set before super.onResume runs.
        settleUmSKey(TrackName.MyBalance.name());
        super.onResume();
        LogPrinter.d("onResume..");
        if (isReStart) {//返回需要重新刷新
            refreshWeb();
            isReStart = false;
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("余额.. = " + url);
        boolean ret;
        if (url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        } else if (url.startsWith("android:showCreditCardList")) {//jump to 信用卡
            ret = true;
            Intent intent = new Intent(this, CreditCardActivity.class);
            startActivity(intent);
        } else if (url.startsWith("android:passwordPayConfig")) {//免密支付
            ret = true;
            // CommonActivity receives the fragment class to show through the "fmClazz" extra, here
            // PaymentSettingFragment.
            Intent caIntent = new Intent(this, CommonActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("fmClazz", PaymentSettingFragment.class);
            caIntent.putExtras(bundle);
            startActivity(caIntent);
        } else if (url.contains("www.travelapp.example/recharge/index/")) {//充值
            ret = true;
            Intent intent = new Intent(this, UserRechargeActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelapp.example/recharge/history/")) {
            ret = true;
            Intent intent = new Intent(this, UserRechargeHistoryActivity.class);
            intent.putExtra("rHUrl", url);
            startActivity(intent);
        } else if (url.contains("www.travelapp.example/recharge/card/")) {
            ret = true;
            Intent intent = new Intent(this, BridgeActivity.class);
            intent.putExtra("bridgeUrl", url);
            startActivity(intent);
        } else {
            // Any URL not matched above goes to DeliveryUrl, and its boolean result is returned
            // unchanged.
            ret = DeliveryUrl.startOptUrl(this, view, null, pbUrl, url);
        }
        return ret;
    }

    @Override
    public void viewOnClick(View v) {

    }
}
