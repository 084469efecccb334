/*
 * Shows the page at the "igDetailUrl" intent extra in the inherited WebView, after
 * UrlVerifyUtil.addVerify. Its WebViewClient shows the noNet view on load errors. It reloads on
 * timeout links and sends login redirects back to the starting page.
 */
package com.android.mileslife.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 邀请礼进度页面
 */
public class InviteGiftDetailActivity extends BaseActivity {
	
	/**
	 * Kept so that a login redirect can load this page again.
	 */
	private String igDetailUrl;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.invite_gift_detail_activity);
		
		isWebPage = 98;
		
		setTitleBarBack(-1);
		setTitleBarTxt("邀请礼进度");
		
		setWebView(this);
		igDetailUrl = getIntent().getStringExtra("igDetailUrl");
		loadWebUrl(UrlVerifyUtil.addVerify(igDetailUrl));
		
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

				// The blank page covers the WebView's error content while noNet is shown.
				view.stopLoading();
				view.loadUrl("about:blank");

				noNet.setVisibility(View.VISIBLE);

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {

				// Returns true only for the two handled cases, so the WebView skips loading those
				// URLs itself.
				boolean ret = false;
				
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				}
				else if (url.contains("/useraccount/login/?")) {
					ret = true;
					// The starting address is passed through addVerify again rather than following
					// the login URL.
					String mUrl = UrlVerifyUtil.addVerify(igDetailUrl);
					view.loadUrl(mUrl);
				}

				return ret;
			}
		});
	}
}
