/*
 * Shows the add-card web page from the "addOneCardUrl" extra and handles its special URLs
 * natively. The timeout marker reloads the page, a login redirect reloads the original URL with
 * fresh verify parameters, and "android:back" closes the screen; other URLs load in the WebView.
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

public class UserAddCLCardActivity extends BaseActivity {

	private String aocUrl;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.user_add_clcard_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("添加常旅卡");
		aocUrl = getIntent().getStringExtra("addOneCardUrl");
		setWebView(UserAddCLCardActivity.this);
		loadWebUrl(UrlVerifyUtil.addVerify(aocUrl));
		initWebViewClient();
	}

	@Override
	public void viewOnClick(View v) {

	}

	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.loadUrl("about:blank");
				noNet.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			@TargetApi(Build.VERSION_CODES.KITKAT)
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				InitApplication.sieLog.debug("addWeb = " + url);
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/?")) {
					ret = true;
					String mUrl = UrlVerifyUtil.addVerify(aocUrl);
					view.loadUrl(mUrl);
				} else if (url.contains("android:back")) {
					ret = true;
					finish();
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}

		});
	}

}
