/*
 * Shows a booking web page whose address comes from the launching Intent under "bookingUrl", tells
 * the caller that a booking page was used, and hands URLs the page loads to DeliveryUrl along with
 * that starting address.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;

public class BookingActivity extends H5Activity {

    private String myURL;

    @Override
    public String url() {
        myURL = getIntent().getStringExtra("bookingUrl");
        return myURL;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    protected void reloadPrePage() {
        // Returns RESULT_OK with "booked" set to true, so the activity that started this one can
        // react to the booking.
        Intent in = new Intent();
        in.putExtra("booked",true);
        setResult(RESULT_OK, in);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("booking url = " + url);
        return DeliveryUrl.startOptUrl(this, view, null, myURL, url);
    }

    @Override
    public void viewOnClick(View v) {

    }
}
