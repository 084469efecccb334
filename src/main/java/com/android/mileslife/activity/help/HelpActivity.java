/*
 * Loads the fixed help-center page and turns links on it into native screens. Question links open
 * QuestionActivity with the URL as qusUrl, and the feedback link opens FeedbackActivity. Order
 * detail and pay-order links open CheckOrderDetailActivity with the URL as orderDetailUrl. Timeout
 * and login URLs are handled in place, and unmatched links load in this WebView.
 */
package com.android.mileslife.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.CheckOrderDetailActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 用户帮助中心Activity
 *
 */
public class HelpActivity extends BaseActivity {

	private String hUrl = "http://www.shop-web.example/useraccount/help";

	// 初始化view
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.help_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("帮助中心");
		setWebView(this);
		loadWebUrl(UrlVerifyUtil.addVerify(hUrl));
		initWebViewClient();
	}

	/**
	 * 设置webViewClient实现 HTML页面的js调用Java代码
	 */
	private void initWebViewClient() {
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();// 停止掉加载
                view.loadUrl("about:blank");// 避免出现默认的错误界面
				// 无网重连界面显示
				noNet.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean mReload = false;
				InitApplication.sieLog.debug("web help url = "+url);
				if (url.contains("android:timeOut")) {
					mReload = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/?")) {
					mReload = true;
					// This reloads the help page itself, so after a login redirect the WebView
					// shows the help center rather than the page that was requested.
					view.loadUrl(UrlVerifyUtil.addVerify(hUrl));
				} else if (url.contains("www.shop-web.example/useraccount/question/")) {
					mReload = true;
					Intent intent = new Intent(HelpActivity.this,
							QuestionActivity.class);
					intent.putExtra("qusUrl", url);
					startActivity(intent);
				} else if (url.contains("www.shop-web.example/feedback/")) {
					mReload = true;
					// FeedbackActivity loads its own fixed URL, so the clicked URL itself is not
					// passed on.
					startActivity(new Intent(HelpActivity.this,FeedbackActivity.class));
				}else if (url.contains("www.shop-web.example/order/detail_order/order/")
						|| url.contains("www.shop-web.example/order/detail_order/payorder/")) {
					// Both order path forms lead to the same screen, which receives the full
					// clicked URL.
					mReload = true;
					Intent intent = new Intent(HelpActivity.this, CheckOrderDetailActivity.class);
					intent.putExtra("orderDetailUrl", url);
					startActivity(intent);
				}
				return mReload;
			}
		});
	}

	// 初始化点击事件
	@Override
	public void viewOnClick(View v) {
	}
}
