/*
 * Shows a single help question page whose URL arrives in the qusUrl extra, as HelpActivity sends
 * it. The client reloads the page on a timeout marker and reloads the verified question URL after
 * a login redirect. It opens FeedbackActivity for the feedback link, and other URLs load in place.
 */
package com.android.mileslife.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 用户常见问题Activity
 *
 */
public class QuestionActivity extends BaseActivity {

	private String qUrl;

	// 初始化view
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.question_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("常见问题");
		setWebView(this);
		// qUrl is kept so that a login redirect can rebuild the verified question URL. Without the
		// extra it is null when passed to addVerify.
		qUrl = getIntent().getStringExtra("qusUrl");
		loadWebUrl(UrlVerifyUtil.addVerify(qUrl));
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
				// Each requested URL is logged before the branches decide whether to intercept it.
				InitApplication.sieLog.debug("question = "+url);
				if (url.contains("android:timeOut")) {
					mReload = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/?")) {
					String mUrl = UrlVerifyUtil.addVerify(qUrl);
					view.loadUrl(mUrl);
					mReload = true;
				} else if (url.contains("www.shop-web.example/feedback/")) {
					// The feedback link opens a new screen, and returning true keeps this WebView
					// on the question page.
					mReload = true;
					startActivity(new Intent(QuestionActivity.this,FeedbackActivity.class));
				}
				// False here means none of the branches matched, and the WebView loads the URL
				// itself.
				return mReload;
			}
		});
	}

	// 初始化点击事件
	@Override
	public void viewOnClick(View v) {
	}
}
