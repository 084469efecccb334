/*
 * Shows an order detail page. The page comes either from a full URL in the orderDetailUrl extra,
 * or from orderNo and isMilesPay, which build a payorder or order path. Page links are
 * intercepted: phone, map, help, refund, home and product links get native handling, while
 * balance-pay and payment links first ask the page for an order id or charge through JavaScript.
 * Balance pay and a successful payment result both lead to intoOrderResult, which opens
 * OrderResultActivity with the stored orderNo and isMilesPay and closes this screen. The page
 * reloads on every restart.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.help.HelpActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderDetailActivity extends BaseActivity {
	
	/**
	 * Filled only by the balance-pay and payment callbacks; the orderNo read in initView is a
	 * separate local variable.
	 */
	private String orderNo;
	private boolean isMilesPay;
	private String checkOrderUrl = "";
	/**
	 * Pairs the payment screen started below with its result in onActivityResult.
	 */
	private static final int REQUEST_PAYMENT_CODE = 54;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.check_order_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("订单详情");
		
		String fromOrderListUrl = getIntent().getStringExtra("orderDetailUrl");
		if(fromOrderListUrl!=null){
			checkOrderUrl = fromOrderListUrl;
			// A list URL containing "/payorder/" marks a miles payment; otherwise isMilesPay stays
			// false.
			if(fromOrderListUrl.contains("/payorder/")){
				isMilesPay = true;
			}
		}else{
			String orderNo = getIntent().getStringExtra("orderNo");
			isMilesPay = getIntent().getBooleanExtra("isMilesPay",false);
			
			if(isMilesPay){
				// For example orderNo 12345 with isMilesPay gives
				// .../detail_order/payorder/12345/; a missing orderNo is written as the text null.
				checkOrderUrl = String.format(
						"https://www.travelclub.example/order/detail_order/payorder/%s/", orderNo);
			}else{
				checkOrderUrl = String.format(
						"https://www.travelclub.example/order/detail_order/order/%s/", orderNo);
			}
		}
		
		InitApplication.sieLog.debug("查看订单getIntent() isMilesPay = "+isMilesPay);
		InitApplication.sieLog.debug("查看订单getIntent() checkOrderUrl = "+checkOrderUrl);
		
		setWebView(this);
		loadWebUrl(UrlVerifyUtil.addVerify(checkOrderUrl));
		initWebViewClient();
	}
	
	@Override
	protected void onRestart() {
		// Reloads on each return so the page shows changes made in screens opened from it, such as
		// payment or refund.
		webView.reload();
		super.onRestart();
	}
	
	@Override
	public void viewOnClick(View v) {
	}

	private void initWebViewClient(){
		
    	webView.setWebViewClient(new WebViewClient(){
    		
    		@TargetApi(19)
			@Override
    		public boolean shouldOverrideUrlLoading(WebView view,final String url) {
    			
    			boolean ret = false;
    			// First matching check wins; returning true keeps the web view from loading the
    			// URL itself.
    			if(url.contains("android:timeOut")){
    				ret = true;
    				webView.reload();
    			}else if(url.startsWith("tel:")){
					ret = true;
					callAskDialog(CheckOrderDetailActivity.this,url);
				}else if(url.contains("map:into")){
					ret = true;
	    			// evaluateJavascript needs API 19, which the TargetApi annotation covers; the
	    			// raw script result is handed to intoMap.
	    			view.evaluateJavascript("javascript:getAddresses()", new ValueCallback<String>() {
	    				@Override
	    				public void onReceiveValue(String value) {
	    					InitApplication.sieLog.debug("查看订单 map value = "+value);
	    					intoMap(value);
	                    }
	                });
				}else if(url.contains("/useraccount/login/?")){
					ret = true;
					String mUrl = UrlVerifyUtil.addVerify(checkOrderUrl);
					view.loadUrl(mUrl);
				}else if(url.contains("android:help")){
					ret = true;
					Intent intent  = new Intent(CheckOrderDetailActivity.this, HelpActivity.class);
	    			startActivity(intent);
				}else if(url.contains("www.travelclub.example/order/refund/")){
					ret = true;
					Intent intent  = new Intent(CheckOrderDetailActivity.this, UserApplyRefundActivity.class);
					intent.putExtra("refundUrl", url);
	    			startActivity(intent);
				}else if(url.contains("android:balancepay")){
					ret = true;
					InitApplication.sieLog.debug("余额支付入口...");
					view.evaluateJavascript("javascript:getOrderOrderId()", new ValueCallback<String>() {
	    				@Override
				        public void onReceiveValue(String value) {
	    					InitApplication.sieLog.debug("检查订单 value = "+value);
	    					// Only quoted string results are accepted, for example "\"A100\""
	    					// gives orderNo A100; a null script result arrives as null without
	    					// quotes and does nothing.
	    					if(value.startsWith("\"") && value.endsWith("\"")){
	    						orderNo = value.substring(1, value.length() - 1);
	    						InitApplication.sieLog.debug("检查订单 orderNo = "+orderNo);
	    						intoOrderResult();
	    					}
	                    }
	                });
				}else if(url.contains("android:payment")){
					//微信支付
	    			ret = true;
	    			view.evaluateJavascript("javascript:getChargeId()", new ValueCallback<String>() {
	    				@Override
	    				public void onReceiveValue(String value) {
	    					InitApplication.sieLog.debug("再次支付。。。value = "+value);
	    					// The whole JSON value is passed on as the charge; if order_no cannot
	    					// be parsed, orderNo keeps its earlier value and payment still starts.
	    					if(value != null){
	    						try {
	    							JSONObject obj = new JSONObject(value);
	    							orderNo = obj.getString("order_no");
	    						} catch (JSONException e) {
	    							InitApplication.reportException(CheckOrderDetailActivity.this, e);
	    						}
	    						Intent intent = null;
	    						intent = new Intent();
								String packageName = getPackageName();
								// The payment screen is addressed by class name under this app's
								// package, with the charge under the Ping++ charge extra key.
								ComponentName componentName = new ComponentName(
										packageName, packageName + ".wxapi.WXPayEntryActivity");
								intent.setComponent(componentName);
	    						intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", value);
	    						startActivityForResult(intent, REQUEST_PAYMENT_CODE);
	    					}
	                    }
	                });
				}else if(url.contains("android:home")){
					ret = true;
					Intent intent = new Intent(CheckOrderDetailActivity.this, MainActivity.class);
					// locSecTab asks MainActivity for its second tab.
					intent.putExtra("locSecTab", true);
					startActivity(intent);
				}else if(url.contains("www.travelclub.example/products/detail_product/")){
					ret = true;
					Intent intent = new Intent(CheckOrderDetailActivity.this,MilesPackageDetailActivity.class);
					intent.putExtra("milesPackageDUrl", url);
					startActivity(intent);
				}
    			return ret;
    		}

    		@Override  
    	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
    	        view.stopLoading();  
    	        // Same error handling as other web screens: blank page plus the noNet view.
    	        view.loadUrl("about:blank");
    	        noNet.setVisibility(View.VISIBLE);
    	        super.onReceivedError(view, errorCode, description, failingUrl);  
    	    }
    	});
	}
	private void intoOrderResult(){
		InitApplication.sieLog.debug("查看订单 isMilesPay = "+isMilesPay);
		InitApplication.sieLog.debug("查看订单 orderNo = "+orderNo);
		Intent intent  = new Intent(this, OrderResultActivity.class);
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("isMilesPay", isMilesPay);
		startActivity(intent);
		// Finishing means back from the result screen does not return to this order page.
		finish();
	}
	//微信支付结果返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only this screen's payment request with RESULT_OK is handled; "success" sets isBuyed
		// before showing the result, and unknown result strings are ignored.
		if(requestCode == REQUEST_PAYMENT_CODE && resultCode == RESULT_OK){
			String result = data.getExtras().getString("pay_result");
			if (result.equals("success")) {
				InitApplication.isBuyed = true;
				intoOrderResult();
			} else if (result.equals("cancel")) {
				showToast("已取消支付");
			} else if (result.equals("fail")) {
				showToast("支付失败!");
			} else if (result.equals("invalid")) {
				showToast("您未安装支付应用!");
			} 
		}
	}
}
