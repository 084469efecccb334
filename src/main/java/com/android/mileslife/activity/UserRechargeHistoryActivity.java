/*
 * Shows the recharge history page, whose URL arrives as the rHUrl intent extra, in the shared
 * WebView. The client reloads the page on a timeout marker and sends login redirects back to the
 * verified history URL. It opens any other http or https link in NoExpectedWebActivity, so
 * ordinary web links do not replace the history page.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.other.NoExpectedWebActivity;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 用户充值记录Activity
 *
 */
public class UserRechargeHistoryActivity extends BaseActivity {

	private String rHUrl;

	// 初始化view
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.user_recharge_history_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("充值记录");
		setWebView(this);
		// rHUrl is kept so that a login redirect can rebuild the same verified URL later.
		rHUrl = getIntent().getStringExtra("rHUrl");
		// 添加验证,加载网页
		loadWebUrl(UrlVerifyUtil.addVerify(rHUrl));
		initWebViewClient();
	}

	/**
	 * 设置webViewClient实现 HTML页面的js调用Java代码
	 */
	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();// 停止掉加载
				view.loadUrl("about:blank");// 避免出现默认的错误界面
				// 无网重连界面显示
				noNet.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Order matters: the timeout and login checks come before the http check. Login
				// URLs also start with http and would otherwise be opened in
				// NoExpectedWebActivity.
				boolean payfor = false;
				if (url.contains("android:timeOut")) {
					payfor = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/?")) {
					payfor = true;
					String mUrl = UrlVerifyUtil.addVerify(rHUrl);
					view.loadUrl(mUrl);
				} else if (url.startsWith("http")) {
					payfor = true;
					Intent intent = new Intent(UserRechargeHistoryActivity.this, NoExpectedWebActivity.class);
					intent.putExtra("otherWebUrl", url);
					startActivity(intent);
				}
				return payfor;
			}
		});
	}

	// 初始化点击事件
	@Override
	public void viewOnClick(View v) {
	}
}
