/*
 * Shows a camp page in the shared H5 web screen, using the URL from the "campIndex" extra.
 * initView chooses title-bar icons by matching substrings of that URL, and viewOnClick uses the
 * same substrings to decide what each icon opens, so the two branch lists must stay in step.
 * onResume reloads the page on every resume after the first. interceptURL handles a few in-page
 * URLs itself and passes the rest to DeliveryUrl.startOptUrl.
 */
package com.android.mileslife.view.activity.camp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;

public class MyIndexActivity extends H5Activity {

    /**
     * Raw start URL from the intent. When the extra is absent it is null: no icons are set and
     * icon clicks do nothing.
     */
    private String camScheUrl;
    /**
     * True only until the first onResume, which comes right after initView has loaded the page, so
     * that resume does not load it a second time.
     */
    private boolean isCreate=true;

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON, 0);
        camScheUrl = getIntent().getStringExtra("campIndex");
        if (camScheUrl != null) {
            // Only the first matching substring applies. A URL that contains none of them keeps
            // the default bar.
            if(camScheUrl.contains("/products/refer_merchant/")){
                setTitleBarPicOpt(R.drawable.vip_plc_blk);
            }
            else if(camScheUrl.contains("/staticpage/products/customize.html")){
                setTitleBarPicOpt(R.drawable.vip_plc_blk);
            }
            else if(camScheUrl.contains("/staticpage/products/vip.html")){
                setTitleBarPicOpt(R.drawable.mf_sec_opt_search);

                setSecBarOpt(R.drawable.vip_plc_wit);
                // The vip page also gets a second icon, a white title and a hidden divider, and
                // the divider's parent is given the primary-color background.
                TextView titleV=findViewById(R.id.cmm_item_title_tv);
                View lineV=findViewById(R.id.cmm_bar_line);
                lineV.setVisibility(View.INVISIBLE);
                titleV.setTextColor(Color.WHITE);
                ((View)lineV.getParent()).setBackgroundResource(R.color.colorPrimary);
            }
        }
        LogPrinter.d("my index url - "+ camScheUrl);
        // Only the loaded address goes through UrlVerifyUtil.addVerify. The raw camScheUrl is what
        // clicks and routing compare against.
        loadWebUrl(UrlVerifyUtil.addVerify(camScheUrl));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes, such as returning from a screen this one opened, refresh the web view.
        if(!isCreate){
            refreshWeb();
        }
        else{
            isCreate=false;
        }
    }

    @Override
    public void viewOnClick(View view) {
        // On the vip page this icon opens SearchActivity at tab 1 with fixed port extras. The
        // other two pages open MyRuleActivity with their own terms page.
        if(view.getId()==R.id.cmm_item_opt_iv){//规则
            if(camScheUrl!=null){
                if(camScheUrl.contains("/staticpage/products/vip.html")) {//查找vip航班
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("tabIndex", 1);
                    intent.putExtra("searchPort", "旅行");
                    intent.putExtra("secPort", "vip");
                    startActivity(intent);
                }
                else if(camScheUrl.contains("/products/refer_merchant/")){/*采购活动*/
                    Intent intent = new Intent(this, MyRuleActivity.class);
                    intent.putExtra("ruleUrl", "https://www.travelrewards.example/referMerchantTC.html#/");
                    startActivity(intent);
                }
                else if(camScheUrl.contains("/staticpage/products/customize.html")){/*自定义里程*/
                    Intent intent = new Intent(this, MyRuleActivity.class);
                    intent.putExtra("ruleUrl", "https://www.travelrewards.example/travelCustomizeClause.html#/");
                    startActivity(intent);
                }
            }
        }
        else if(view.getId()==R.id.cmm_item_sec_opt_iv) {//其他
            if (camScheUrl != null) {
                if (camScheUrl.contains("/staticpage/products/vip.html")) {//vip
                    Intent intent = new Intent(this, MyRuleActivity.class);
                    intent.putExtra("ruleUrl", "https://www.travelrewards.example/travelVipClause.html#/");
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        LogPrinter.d("camp index url = "+ url);

        // A timeout marker reloads in place. The previous-page marker calls pressBackRefreshA and
        // then closes this screen. Each handled case returns true.
        if(url.contains("android:timeOut")){
            webView.reload();
            return true;
        }
        else if(url.startsWith("android:reloadPreviousPage")){
            pressBackRefreshA();
            finish();
            return true;
        }
        else if(url.contains("www.travelrewards.example/promotion/uefa/voucher/")){//阻止uefa请求
            Intent intent=new Intent(this,MyDetailActivity.class);
            intent.putExtra("campDetailUrl",url);
            startActivity(intent);
            return true;
        }
        // Any other URL is decided by DeliveryUrl.startOptUrl, which is given this screen's start
        // URL.
        return DeliveryUrl.startOptUrl(this,view,null,camScheUrl,url);
    }

}
