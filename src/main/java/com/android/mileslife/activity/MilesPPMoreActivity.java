/*
 * Shows the page at the "mPPMore" intent extra, after UrlVerifyUtil.addVerify, under a fixed
 * title. Its WebViewClient logs each URL it is asked to open, reloads on timeout links and sends
 * login redirects back to the starting page. On a load error it blanks the view and shows noNet.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 航旅支付更多介绍页面
 */
public class MilesPPMoreActivity extends BaseActivity {
	
	/**
	 * Kept so that a login redirect can load this page again.
	 */
	private String mpmUrl;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.mile_pay_more_activity);
		isWebPage = 98;
		
		setTitleBarBack(-1);
		setTitleBarTxt("更多介绍");
		
		// 更多介绍web页面url
		mpmUrl = getIntent().getStringExtra("mPPMore");
		
		setWebView(this);		
		loadWebUrl(UrlVerifyUtil.addVerify(mpmUrl));
		
		initWebViewClient();		
	}

	@Override
	public void viewOnClick(View v) {
	}

	// 添加Webview事件监听
	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {

				// Stays false for any URL that is not handled, so the WebView loads it normally.
				boolean ret = false;
				
				InitApplication.sieLog.debug("Pay Pkg Web = " + url);
				
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				}
				// 判断Cookie是否失效
				else if (url.contains("/useraccount/login")) {
					ret = true;
					String mUrl = UrlVerifyUtil.addVerify(mpmUrl);
					view.loadUrl(mUrl);
				}

				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// The blank page replaces the WebView's error content while noNet is shown.
				view.stopLoading();
				view.loadUrl("about:blank");

				noNet.setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

	}
}
