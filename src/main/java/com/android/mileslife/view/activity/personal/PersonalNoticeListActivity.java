/*
 * Shows the user's notification page and sends each tapped link to the matching native screen.
 * initView loads the verified message URL, and onResume sets the tracking key for the screen.
 * interceptURL checks URLs in order and the first match wins: the timeout and reload-previous
 * signals, then balance, frequent-flyer cards, collections, product details, campaigns and the
 * product index. Other links on the same site go to DeliveryUrl, and links off the site open in
 * NoticeDetailActivity.
 */
package com.android.mileslife.view.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.SpecialSubjectActivity;
import com.android.mileslife.view.activity.camp.CampaignActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.TrackName;
import com.android.mileslife.xutil.constant.TrackPlugin;

/**
 * 机能简述：个人中心 --->通知(个人消息)
 */
public class PersonalNoticeListActivity extends H5Activity {

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
        LogPrinter.d("通知URL = https://www.travelpoints.example/useraccount/message/");
        loadWebUrl(UrlVerifyUtil.addVerify("https://www.travelpoints.example/useraccount/message/"));
    }

    @Override
    protected void onResume() {
        // Sets the tracking key before the base onResume, in the same order as the favourites
        // screen.
        settleUmSKey(TrackName.MyMessage.name());
        super.onResume();
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        boolean bFlag;

        // Every branch except the DeliveryUrl one returns true.
        if (url.contains("android:timeOut")) {
            bFlag = true;
            this.webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            bFlag = true;
            pressBackRefreshA();
            finish();
        } else if (url.contains("www.travelpoints.example/useraccount/balance/")) {  //积分
            bFlag = true;
            // These two screens are opened with the target class only; no URL is passed to them.
            Intent piInfoIntent = new Intent(this, PersonalBalanceActivity.class);
            startActivity(piInfoIntent);
        } else if (url.contains("www.travelpoints.example/useraccount/ffp/show/")) {  //常旅客
            bFlag = true;
            Intent piCardIntent = new Intent(this, PersonalCLCardListActivity.class);
            startActivity(piCardIntent);
        } else if (url.contains("www.travelpoints.example/products/collection/?collection=")) {
            bFlag = true;
            // Records the collection tap event before the subject screen opens.
            TrackPlugin.bindEvent(this, TrackPlugin.EventName.TapCollection.getValue());

            Intent specialSubIntent = new Intent(this, SpecialSubjectActivity.class);
            specialSubIntent.putExtra("specialSubjectUrl", url);
            startActivity(specialSubIntent);
        } else if (url.contains("www.travelpoints.example/products/detail_product/")) {  //里程兑换详情页
            bFlag = true;
            Intent milesPackageDetail = new Intent(this, MilesPackageDetailActivity.class);
            milesPackageDetail.putExtra("milesPackageDUrl", url);
            startActivity(milesPackageDetail);
        } else if (url.contains("www.travelpoints.example/products/detail_pay_product/")) {  //里程常规兑换详情页
            bFlag = true;
            Intent milePayDIntent = new Intent(this, MilesPayDetailActivity.class);
            milePayDIntent.putExtra("milePayDUrl", url);
            startActivity(milePayDIntent);
        } else if (url.contains("www.travelpoints.example/products/campaign/")
                || url.contains("www.travelpoints.example/promotion/anniversary/index/")) {
            bFlag = true;
            Intent campaignIntent = new Intent(this, CampaignActivity.class);
            campaignIntent.putExtra("campaignUrl", url);
            startActivity(campaignIntent);
        } else if (url.contains("www.travelpoints.example/products/index")) {
            bFlag = true;
            Intent mainIntent = new Intent(PersonalNoticeListActivity.this, MainActivity.class);
            mainIntent.putExtra("tabIndex", 0);
            startActivity(mainIntent);
        } else if (url.contains("www.travelpoints.example")) {
            LogPrinter.d("delivery url = " + url);
            bFlag = DeliveryUrl.startOptUrl(this, webView, null, "https://www.travelpoints.example/useraccount/message/", url);
        } else {
            // Everything else, meaning off-site pages and any scheme not handled above, opens in
            // NoticeDetailActivity under the key ndUrl. For example, a link to another host ends
            // up here because it fails every site-domain test.
            bFlag = true;
            Intent ndIntent = new Intent(this, NoticeDetailActivity.class);
            ndIntent.putExtra("ndUrl", url);
            startActivity(ndIntent);
        }

        return bFlag;
    }
}
