/*
 * Shows the web page for filling in a card, named by the "bindClcUrl" extra. It posts the EventBus
 * string "delCardScs" when the page signals back and when reloadPrePage runs.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;

import org.greenrobot.eventbus.EventBus;

public class UserBindCLCardActivity extends H5Activity {

    /**
     * The "" default does not last, because url() overwrites it with the extra, which may be null.
     */
    private String bindCLCardUrl = "";

    @Override
    public String url() {
        bindCLCardUrl = getIntent().getStringExtra("bindClcUrl");
        return bindCLCardUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected void reloadPrePage() {
        super.reloadPrePage();

        toast(getString(R.string.added));
        // Posts the plain string "delCardScs" on the default EventBus, the same event sent on an
        // "android:back" URL.
        EventBus.getDefault().post("delCardScs");
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("填写常旅卡 web = " + url);

        boolean isFill = true;
        // A URL containing "android:back" closes the screen after the event is posted. Like the
        // contact link, it leaves isFill true.
        if (url.contains("android:back")) {
            EventBus.getDefault().post("delCardScs");
            finish();

        } else if (url.contains(SieConstant.MATCH_URL + "/useraccount/ffp/contact/")) { // 如何获得
            Intent intent = new Intent(this, HowGainCLCardActivity.class);
            intent.putExtra("hgCardUrl", url);
            startActivity(intent);
        } else {
            isFill = DeliveryUrl.startOptUrl(this, view, null, bindCLCardUrl, url);
        }

        return isFill;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }
}
