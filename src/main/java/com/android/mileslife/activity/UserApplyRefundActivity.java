/*
 * Shows the refund-request web page from the "refundUrl" extra. A timeout marker reloads it, a
 * login redirect shows a short wait toast and reloads the original URL with fresh verify
 * parameters, and reaching an order detail URL closes the screen. Releasing the back key also
 * closes it.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.util.UrlVerifyUtil;

public class UserApplyRefundActivity extends BaseActivity {

	private String rUrl;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.user_apply_refund_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("申请退款");
		rUrl = getIntent().getStringExtra("refundUrl");
		setWebView(this);
		loadWebUrl(UrlVerifyUtil.addVerify(rUrl));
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
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/?")) {
					showToast("稍等...");
					String mUrl = UrlVerifyUtil.addVerify(rUrl);
					view.loadUrl(mUrl);
					ret = true;
				} else if (url.contains("www.travelshop.example"
						+ "/order/detail_order/order/")) {
					// Navigation to the order detail page is treated as the end of the refund
					// flow; that page is not loaded here.
					finish();
					ret = true;
				}
				return ret;
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
