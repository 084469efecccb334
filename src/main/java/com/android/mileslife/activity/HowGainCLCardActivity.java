/*
 * Shows a web page whose address comes from the "hgCardUrl" intent extra, passed through
 * UrlVerifyUtil.addVerify before loading. A custom WebViewClient replaces failed loads with a
 * blank page and the noNet view. It also catches timeout, phone and login links instead of letting
 * the WebView follow them.
 */
package com.android.mileslife.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 如何获取会员卡页面
 */
public class HowGainCLCardActivity extends BaseActivity {
	
	/**
	 * Kept so that a login redirect can reload the starting page.
	 */
	private String hgCardUrl;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.how_gain_clcard_activity);
		
		isWebPage = 98;
		
		setTitleBarBack(-1);
		setTitleBarTxt("会员卡获取");
		
		setWebView(this);
		hgCardUrl = getIntent().getStringExtra("hgCardUrl");
		loadWebUrl(UrlVerifyUtil.addVerify(hgCardUrl));
		
		initWebViewClient();
	}

	@Override
	public void viewOnClick(View v) {
	}

	// 添加Webview事件监听
	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Stopping the load and showing about:blank keeps the WebView's own error page
				// hidden behind the noNet view.
				view.stopLoading();
				view.loadUrl("about:blank");
				noNet.setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {

				// Returning true stops the WebView from loading the URL itself, and each handled
				// branch sets it; any other URL loads as usual.
				boolean ret = false;
				
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				}
				else if(url.startsWith("tel:"))
				{
					ret = true;
					// A "tel:" link goes to callAskDialog with the full URL and is never opened in
					// the page.
					callAskDialog(HowGainCLCardActivity.this, url);
				}
				// 判断Cookie是否失效
				else if (url.contains("/useraccount/login/?")) {
					ret = true;
					// A login URL is swapped for the original page address, passed through
					// addVerify again.
					String mUrl = UrlVerifyUtil.addVerify(hgCardUrl);
					view.loadUrl(mUrl);
				}

				return ret;
			}
		});
	}
}
