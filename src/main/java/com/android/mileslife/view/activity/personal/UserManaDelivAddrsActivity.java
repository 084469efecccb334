/*
 * Lists the user's delivery addresses in a web page loaded from the "manaAddrUrl" extra, and opens
 * edit or add links in UserAddDelivAddrsActivity. A pause sets isReStart, and the next onResume
 * reloads the page, so the list shows changes made on the add or edit screen. The first resume
 * after creation does not reload, because the flag starts false.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;

/**
 * FUNCTION: 快递地址管理
 */

public class UserManaDelivAddrsActivity extends H5Activity {

    private String manaAddrStr;

    /**
     * Set only in onPause and cleared once onResume has reloaded the page.
     */
    private boolean isReStart;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(H5Activity.BackIcon.DEF_ICON, 0);

        manaAddrStr = getIntent().getStringExtra("manaAddrUrl");
        loadWebUrl(UrlVerifyUtil.addVerify(manaAddrStr));
    }

    @Override
    protected void onPause() {
        isReStart = true;
        pressBackRefreshA();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogPrinter.d("onResume..");
        if(isReStart){refreshWeb();isReStart=false;}
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("mana deliv Url = " + url);

        boolean ret = false;

        if(url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        }
        else if (url.contains("android:back")) {
            ret = true;
            finish();
        }
        else if(url.contains("www.orderhub.example/useraccount/address/edit/?id=")){
            ret = true;
            Intent intent = new Intent(this, UserAddDelivAddrsActivity.class);
            intent.putExtra("addDaUrl", url);
            intent.putExtra("isDaEdit", true);
            startActivity(intent);
        }
        else if(url.contains("www.orderhub.example/useraccount/address/edit/"))  {
            ret = true;
            Intent intent = new Intent(this, UserAddDelivAddrsActivity.class);
            intent.putExtra("addDaUrl", url);
            intent.putExtra("isDaEdit", false);
            startActivity(intent);
        }

        else {
            // Unmatched URLs go to DeliveryUrl.startOptUrl, with manaAddrStr passed as the base
            // URL.
            ret = DeliveryUrl.startOptUrl(this, view, null, manaAddrStr, url);
        }

        return ret;
    }

    @Override
    public void viewOnClick(View v) {

    }
}
