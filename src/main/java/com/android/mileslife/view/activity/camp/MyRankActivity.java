/*
 * Shows a ranking web page whose URL comes from the "rankUrl" extra, and routes links clicked
 * inside it. Control markers reload the page, close this screen or open MainActivity.
 * Product-detail URLs open native detail screens. Every other URL goes to DeliveryUrl.startOptUrl,
 * with rankUrl as the start page.
 */
package com.android.mileslife.view.activity.camp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.UrlVerifyUtil;

public class MyRankActivity extends H5Activity {

    private String rankUrl;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON,0);

        rankUrl=getIntent().getStringExtra("rankUrl");

        // The raw extra stays in rankUrl for routing. Only the loaded address gets the verify
        // step.
        loadWebUrl(UrlVerifyUtil.addVerify(rankUrl));
    }

    @Override
    public void viewOnClick(View view) {

    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        // Checks run from top to bottom and the first match wins. Each handled case returns true.
        if (url.contains("android:timeOut")) {
            webView.reload();
            return true;
        } else if (url.startsWith("android:reloadPreviousPage")) {
            pressBackRefreshA();
            finish();
            return true;
        } else if(url.contains("android:home")){
            Intent intent=new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        else if(url.contains("www.travelrewards.example/products/detail_pay_product/")){//eshop商品详情
            Intent intent=new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl",url);
            startActivity(intent);
            return true;
        }
        else if(url.contains("www.travelrewards.example/products/detail_product/")){//自定义里程
            Intent intent=new Intent(this, MilesPackageDetailActivity.class);
            intent.putExtra("milesPackageDUrl",url);
            startActivity(intent);
            return true;
        }
        return DeliveryUrl.startOptUrl(this,view,null,rankUrl,url);
    }


}
