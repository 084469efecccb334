/*
 * Shows the web page at the "nearbyUrl" intent extra, after UrlVerifyUtil.addVerify, with the
 * title bar taking its text from the page. Its WebViewClient handles load errors, timeouts and
 * login redirects. It also sends product links to native screens: pay-product URLs open
 * MilesPayDetailActivity and package-product URLs open MilesPackageDetailActivity, each with the
 * clicked URL as an extra.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 航旅特惠 附近web页面
 */
public class MilesDealNearbyActivity extends BaseActivity {
	
	/**
	 * Kept so that a login redirect can reload the starting page.
	 */
	private String nbUrl;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.miles_deal_nearby_activity);
		
		isWebPage = 98;
		
		setTitleBarBack(-1);
		// Empty until a title arrives through onShowWebTitle.
		setTitleBarTxt("");
		
		setWebView(this);		
		nbUrl = getIntent().getStringExtra("nearbyUrl");
		loadWebUrl(UrlVerifyUtil.addVerify(nbUrl));
		
		initWebViewClient();
	}

	@Override
	public void onShowWebTitle(String wtitle){
		super.onShowWebTitle(wtitle);
		// Copies the page title into the title bar after the base class has handled it.
		setTitleBarTxt(wtitle);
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

				view.stopLoading();
				// Stopping the load and showing about:blank keeps the WebView's error content
				// hidden behind the noNet view.
				view.loadUrl("about:blank");

				noNet.setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {

				boolean ret = false;
				// Logs every URL the page tries to open, before any branch is chosen.
				InitApplication.sieLog.debug("附近 web = "+url);
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				}
				// 判断Cookie是否失效
				else if (url.contains("/useraccount/login/?")) {
					ret = true;
					String mUrl = UrlVerifyUtil.addVerify(nbUrl);
					view.loadUrl(mUrl);
				}
				// 判断是否是航旅支付产品
				else if (url.contains("www.shop.example/products/detail_pay_product/")) {
					ret = true;
					Intent intent = new Intent(MilesDealNearbyActivity.this, MilesPayDetailActivity.class);
					intent.putExtra("milePayDUrl", url);
					startActivity(intent);
				}
				// 判断是否是航旅套餐产品
				else if (url.contains("www.shop.example/products/detail_product/")) {
					// Package products open in MilesPackageDetailActivity, which gets the URL
					// under "milesPackageDUrl".
					ret = true;
					Intent intent = new Intent(MilesDealNearbyActivity.this, MilesPackageDetailActivity.class);
					intent.putExtra("milesPackageDUrl", url);
					startActivity(intent);
				}

				return ret;
			}
		});
	}
}
