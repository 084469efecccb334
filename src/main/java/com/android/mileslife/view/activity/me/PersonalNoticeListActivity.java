/*
 * Shows the user's notice list page and maps links tapped in it to native screens: balance,
 * frequent-flyer cards, collections, package and pay-product details, campaigns, and the main
 * screen's first tab. Remaining links on the app's own host go to DeliveryUrl.startOptUrl with the
 * notice URL as base. Links on one other host open in the phone's browser. Everything else goes to
 * DeliveryUrl.startOptUrl with getH5Url() as base. Every branch that launches something returns
 * true.
 */
package com.android.mileslife.view.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.SpecialSubjectActivity;
import com.android.mileslife.view.activity.cpn.CampaignActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.android.mileslife.xutil.constant.TrackPlugin;

public class PersonalNoticeListActivity extends H5Activity {

    @Override
    public String url() {
        return SieConstant.USER_NOTICE_URL;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public void viewOnClick(View v) {

    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    protected String settleUmSKey() {
        return TrackName.MyMessage.name();
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("interceptURL url = " + url);
        // Tests run top to bottom, so each specific MATCH_URL path must stay above the bare
        // MATCH_URL check, which would otherwise catch it first. The balance and card-list screens
        // get no URL, while the others receive the tapped URL under their own extra key.
        if (url.contains(SieConstant.MATCH_URL + "/useraccount/balance/")) {
            Intent intent = new Intent(this, PersonalBalanceActivity.class);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/useraccount/ffp/show/")) {
            Intent intent = new Intent(this, PersonalCLCardListActivity.class);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/products/collection/?collection=")) {
            // Collection taps are also recorded as a tracking event before the screen opens.
            TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapCollection.getValue());
            Intent intent = new Intent(this, SpecialSubjectActivity.class);
            intent.putExtra("specialSubjectUrl", url);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/products/detail_product/")) {
            Intent intent = new Intent(this, MilesPackageDetailActivity.class);
            intent.putExtra("milesPackageDUrl", url);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/products/detail_pay_product/")) {
            Intent intent = new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", url);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/products/campaign/") ||
                url.contains(SieConstant.MATCH_URL + "/promotion/anniversary/index/")) {
            Intent intent = new Intent(this, CampaignActivity.class);
            intent.putExtra("campaignUrl", url);
            startActivity(intent);
        }
        else if (url.contains(SieConstant.MATCH_URL + "/products/index")) { //回到首页第一个标签
            Intent intent = new Intent();
            intent.putExtra("tabIndex", 0);
            // DeliveryUrl.backMain receives the intent carrying tabIndex 0 rather than this
            // activity starting it.
            DeliveryUrl.backMain(this, intent);
        }
        else if (url.contains(SieConstant.MATCH_URL))
            return DeliveryUrl.startOptUrl(this, view, null, SieConstant.USER_NOTICE_URL, url);
        else if (url.contains(".youyu.cn/")) { //使用手机浏览器打开
            // ACTION_VIEW with the URL as data lets the system pick a browser.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
        else
            return DeliveryUrl.startOptUrl(this, view, null, getH5Url(), url);
        return true;
    }
}
