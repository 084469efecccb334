/*
 * Hosts a web page whose address comes from the "otherWebUrl" extra and turns certain in-page
 * navigations into native screens. interceptURL tests each URL against an ordered chain of site
 * paths and "android:" commands. A match launches the matching activity, closes the page, or asks
 * the page for share data through evaluateJavascript; unmatched URLs go to
 * DeliveryUrl.startOptUrl. Share data flows back through initShareContent into the UMengShare
 * created in initView, which onDestroy drops.
 */
package com.android.mileslife.view.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.activity.personal.PersonalBalanceActivity;
import com.android.mileslife.view.activity.personal.PersonalCollectListActivity;
import com.android.mileslife.view.activity.personal.PersonalInviteGiftActivity;
import com.android.mileslife.view.activity.personal.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.personal.PersonalNoticeListActivity;
import com.android.mileslife.view.activity.personal.PersonalOrderListActivity;
import com.android.mileslife.xutil.DeUnicodeUtil;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UrlVerifyUtil;

import org.json.JSONObject;

/**
 * 简短描述:其他网页
 */

public class OtherWebActivity extends H5Activity {

    /**
     * Stored page address; it is passed to DeliveryUrl.startOptUrl for every URL that the chain in
     * interceptURL does not match.
     */
    private String owUrl;

    private String sTitle;
    private String sDesc;
    private String sImage;
    private String sAdUrl;

    private UMengShare uMengShare;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        String mDomainStr = getIntent().getStringExtra("otherWebUrl");
        LogPrinter.d("other Page url = " + mDomainStr);
        //判断是否是本站域名
        if (mDomainStr != null && mDomainStr.contains("www.travelclub.example")) {
            owUrl = UrlVerifyUtil.addVerify(mDomainStr);
        } else {
            owUrl = mDomainStr;
        }
        loadWebUrl(UrlVerifyUtil.addVerify(owUrl));
        // The share helper is created after the load has been requested and is prepared with
        // initShareContent before any share command can arrive.
        uMengShare = new UMengShare(this);
        uMengShare.initShareContent();

    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        // True means the WebView should not load the URL itself. Checks run top to bottom and the
        // first match wins, so the order matters wherever one URL could match more than one
        // pattern.
        boolean gotIt;
        LogPrinter.d("loading other Page url = " + url);
        if (url.contains("www.travelclub.example/products/detail_pay_product/")) {
            gotIt = true;
            Intent intent = new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", url);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/products/detail_product/")) {
            gotIt = true;
            Intent intent = new Intent(this, MilesPackageDetailActivity.class);
            intent.putExtra("milesPackageDUrl", url);
            startActivity(intent);
        } else if (url.startsWith("android:reloadPreviousPage")) {
            gotIt = true;
            // pressBackRefreshA runs before finish, while this activity is still alive.
            pressBackRefreshA();
            finish();
        } else if (url.startsWith("android:back")) {
            gotIt = true;
            finish();
        } else if (url.contains("www.travelclub.example/useraccount/new_balance/")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalBalanceActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/order/myorders/") || url.contains("www.travelclub.example/staticpage/order/myorders.html")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalOrderListActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/products/myfav/mlf/")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalCollectListActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/useraccount/inviterule/")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalInviteGiftActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/promotion/milestone/index/")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalMilesPlanActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/useraccount/message/")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalNoticeListActivity.class);
            startActivity(intent);
        } else if (url.contains("www.travelclub.example/useraccount/myvoucher/")) {
            gotIt = true;
            Intent intent = new Intent(this, UserMilesVoucherActivity.class);
            intent.putExtra("umvUrl", url);
            startActivity(intent);
        } else if (url.contains("android:ffpCard")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalCLCardListActivity.class);
            startActivity(intent);
        } else if (url.contains("android:setting")) {
            gotIt = true;
            Intent intent = new Intent(this, PersonalSettingActivity.class);
            startActivity(intent);
        } else if (url.contains("android:share")) {
            gotIt = true;
            // getShareInfo runs inside the page. WebView delivers its result as a JSON-encoded
            // string, and that string is the literal "null" when the function returns null or
            // nothing.
            webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("null")) {
                        initShareContent(value);
                    }
                }
            });
        } else {
            // Any URL not matched above is delegated, together with the stored owUrl and the share
            // helper, and that call's result decides whether the load is intercepted.
            gotIt = DeliveryUrl.startOptUrl(OtherWebActivity.this, webView, uMengShare, owUrl, url);
        }
        return gotIt;
    }

    /**
     * Js调用分享
     *
     * @param value 脚本返回的分享信息
     */
    private void initShareContent(String value) {
        // Any exception is only printed, including a missing "title", "desc" or "image" key, which
        // getString reports; in that case no share dialog opens.
        try {
            //如果脚本有Unicode字符，转译
            value = DeUnicodeUtil.unAscii(value);
            //容错
            if (null != value) {
                JSONObject obj = new JSONObject(value);
                sTitle = obj.getString("title");
                sDesc = obj.getString("desc");
                // optString returns an empty string when "adUrl" is absent, so a missing link
                // leads to the no-share-URL toast rather than an exception.
                sAdUrl = obj.optString("adUrl");
                sImage = obj.getString("image");
                if (sAdUrl != null && sAdUrl.length() > 0) {
                    // The share helper is null after onDestroy, so a result that arrives late is
                    // ignored instead of opening the share panel.
                    if (uMengShare != null) {
                        uMengShare.setUmengContent(sDesc, sImage, sTitle, sAdUrl);
                        uMengShare.openShare();
                    }
                } else {
                    toast(getString(R.string.no_share_url));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes the null check in initShareContent skip sharing for any
        // callback that arrives after destruction.
        uMengShare = null;
    }


    @Override
    public void viewOnClick(View v) {

    }
}
