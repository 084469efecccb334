/*
 * Displays a payment or recharge result page and routes the user onward from it. initView reads
 * the result URL and an isMilesOrder flag from the intent, derives an order id from the URL, then
 * loads the page and installs a WebViewClient. The client turns the page's "android:home" and
 * "android:checkOrder" links into native screens, and it passes the saved order id and flag to the
 * order screen. After each page load it asks the page's script for a value and shows that value as
 * a toast. Load errors blank the view and reveal the no-network view.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.mileslife.ProductActivity;
import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;

import java.io.IOException;
import java.io.StringReader;

public class PayResultActivity extends BaseActivity {
    private String payReUrl;
    /**
     * Stays null unless the result URL contains out_trade_no=, and is forwarded unchanged to
     * CheckOrderActivity.
     */
    private String orderId;
    private boolean isMilesOrder;
    @Override
    public void initView(Bundle savedInstanceState) {

        setContentView(R.layout.pay_result_activity);
        isWebPage = 98;
        setTitleBarBack(-1);
        setTitleBarTxt("支付结果");
        // The extra must be present, because the contains checks below call methods on it
        // directly.
        payReUrl = getIntent().getStringExtra("payResultUrl");

        isMilesOrder = getIntent().getBooleanExtra("isMilesOrder", false);

        InitApplication.sieLog.debug("pay re = " + payReUrl);

        if(payReUrl.contains("/recharge/callback/")){

            setTitleBarTxt("充值结果");
        }
        // The id is everything after the last "=" in the URL. For example, "...?out_trade_no=A1"
        // gives "A1", while "...?out_trade_no=A1&x=2" gives "2".
        if(payReUrl.contains("out_trade_no=")){
            // 支付完成，返回订单号
            orderId = payReUrl.substring(payReUrl.lastIndexOf("=")+1);
            InitApplication.sieLog.debug("orderId = " +orderId);
        }
        setWebView(this);
        loadWebUrl(payReUrl);
        initWebViewClient();
    }

    @Override
    public void viewOnClick(View v) {

    }

    private void initWebViewClient(){

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean rer = false;
                InitApplication.sieLog.debug("pra web url = " + url);
                // The two checks are independent, so a URL containing both markers starts both
                // activities. Returning true keeps the WebView from loading the marker URL itself.
                if (url.contains("android:home")) {

                    startActivity(new Intent(PayResultActivity.this,ProductActivity.class));
                    finish();
                    rer = true;
                }
                if (url.contains("android:checkOrder")) {
                    Intent intent = new Intent(PayResultActivity.this,CheckOrderActivity.class);
                    // orderId is null here when the result URL carried no out_trade_no.
                    intent.putExtra("checkOrderId",orderId);
                    InitApplication.sieLog.debug("支付结果isMilesOrder = "+isMilesOrder);
                    intent.putExtra("isMilesOrder",isMilesOrder);
                    startActivity(intent);
                    finish();
                    rer = true;
                }
                return rer;
            }

            @Override
            @TargetApi(19)
            public void onPageFinished(WebView view, String url) {
                // evaluateJavascript needs API 19. Its callback receives the script's result
                // serialized as JSON, so a string arrives quoted and an undefined result arrives
                // as null.
                view.evaluateJavascript("javascript:getOrderOrderId()",
                        new ValueCallback<String>() {

                            @Override
                            @TargetApi(11)
                            public void onReceiveValue(String s) {

                                // A lenient reader parses that JSON text. Only a string token is
                                // unquoted and shown as a long toast; other token types are
                                // ignored, and the value is never stored in orderId.
                                JsonReader reader = new JsonReader(new StringReader(s));
                                reader.setLenient(true);
                                String value = "";
                                // Parse errors are swallowed, and the finally block closes the
                                // reader on both paths.
                                try{
                                    if(reader.peek()!= JsonToken.NULL){

                                        if(reader.peek()== JsonToken.STRING){
                                            value = reader.nextString();
                                            if(value!=null){
                                                Toast.makeText(getApplicationContext(),value,Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }catch (IOException e){

                                }finally {

                                    try {
                                        reader.close();
                                    } catch (IOException e) {
                                    }
                                }

                            }
                        });


                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view,int errorCode,String description, String failingUrl) {

                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

}
