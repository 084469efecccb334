/*
 * Shows the help page and sends links from it to native screens. Question pages go to
 * QuestionActivity, the feedback page to FeedbackActivity, and order-detail pages to
 * CheckOrderDetailActivity. Any other URL starting with "http" goes to HelperActivity.
 * settleUmSKey supplies the Help tracking name.
 */
package com.android.mileslife.view.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.CheckOrderDetailActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.TrackName;

/*帮助*/
public class HelpActivity extends H5Activity {

    private String hUrl="https://www.travelrewards.example/useraccount/help/";

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public String url() {
        return hUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
    }

    @Override
    public void viewOnClick(View view) {

    }

    /**
     * The tracking key the base class uses as the analytics page name.
     */
    @Override
    protected String settleUmSKey() {
        return TrackName.Help.name();
    }

    @Override
    public boolean interceptURL(WebView view, String url) {

        // Stays false only when no branch matches, for example a URL that does not start with
        // "http". That false is returned unchanged.
        boolean isOpt=false;

        LogPrinter.d("web help url = "+ url);
        // Order matters here. The specific URLs must be tested first, because the final
        // startsWith("http") branch would otherwise catch all of them.
        if(url.contains("www.travelrewards.example/useraccount/question/")){
            isOpt=true;
            Intent intent=new Intent(this,QuestionActivity.class);
            intent.putExtra("qusUrl",url);
            startActivity(intent);
        }
        else if(url.contains("www.travelrewards.example/feedback/")){//反馈 反馈页面
            isOpt=true;
            startActivity(new Intent(this,FeedbackActivity.class));
        }
        else if(url.contains("www.travelrewards.example/order/detail_order/order/")||
                url.contains("www.travelrewards.example/order/detail_order/payorder/")){//订单详情
            isOpt=true;
            Intent intent=new Intent(this, CheckOrderDetailActivity.class);
            intent.putExtra("orderDetailUrl",url);
            startActivity(intent);
        }
        else if(url.startsWith("http")){
            isOpt=true;
            Intent intent=new Intent(this, HelperActivity.class);
            intent.putExtra("web_url",url);
            startActivity(intent);
        }
        return isOpt;
    }



}
