/*
 * Shows the fixed feedback page held in fedUrl and returned by url(), with a back control on the
 * title bar.
 */
package com.android.mileslife.view.activity.help;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;

public class FeedbackActivity extends  H5Activity {

    /**
     * Package-private and not final. It is read both by url() and as the start page passed to
     * DeliveryUrl.startOptUrl.
     */
    String fedUrl="https://www.travelrewards.example/feedback/";

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        return fedUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON,0);
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        LogPrinter.d("feed back = "+ url);
        // Every URL, timeout markers included, goes straight to DeliveryUrl.startOptUrl. There are
        // no special cases here.
        return DeliveryUrl.startOptUrl(this,view,null,fedUrl,url);
    }


}
