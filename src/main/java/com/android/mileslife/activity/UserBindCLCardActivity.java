/*
 * Shows the frequent-traveller card binding web page from the "bclcUrl" extra. When opened with
 * "isBindCard" true, a black "跳过" option in the title bar lets the user go straight to
 * MainActivity. The WebViewClient reloads on timeout, replays the original URL on a login
 * redirect, opens the card list and closes on "android:back", and opens the contact URL in
 * HowGainCLCardActivity.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.personal.PersonalCLCardListActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

/**
 * 
 * @Description: 绑定常旅卡Activity
 */
public class UserBindCLCardActivity extends BaseActivity {

	private String bindCLCardUrl = "";
	private boolean fromFirstLogin;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.user_bind_clcard_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("会员信息填写");
		// True only when the caller sets "isBindCard"; it decides both whether the skip option is
		// shown and whether tapping it does anything.
		fromFirstLogin = getIntent().getBooleanExtra("isBindCard", false);
		if (fromFirstLogin) {
			((TextView) findViewById(R.id.cmm_item_opt_tv))
					.setTextColor(Color.BLACK);
			setTitleBarOpt(1, 0, "跳过");
		}
		bindCLCardUrl = getIntent().getStringExtra("bclcUrl");
		setWebView(UserBindCLCardActivity.this);
		loadWebUrl(UrlVerifyUtil.addVerify(bindCLCardUrl));
		initWebViewClient();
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				InitApplication.sieLog.debug("选择VIP web = " + url);
				boolean ret = false;
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/?")) {
					ret = true;
					String mUrl = UrlVerifyUtil.addVerify(bindCLCardUrl);
					view.loadUrl(mUrl);
				} else if (url.contains("android:back")) {
					ret = true;
					Intent intent = new Intent(UserBindCLCardActivity.this,
							PersonalCLCardListActivity.class);
					startActivity(intent);
					// The card list is started before finishing, so the user lands on the list
					// instead of the screen below this one.
					finish();
				}else if(url.contains("www.travelshop.example" + "/useraccount/ffp/contact/")){
					ret = true;
					Intent mhgc=new Intent(UserBindCLCardActivity.this,HowGainCLCardActivity.class);
					mhgc.putExtra("hgCardUrl", url);
					startActivity(mhgc);
				}
				return ret;
			}
		});
	}

	@Override
	public void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.cmm_item_opt_tv:
			if (fromFirstLogin) {
				// MainActivity is started without finishing this screen, so it stays in the back
				// stack.
				startActivity(new Intent(UserBindCLCardActivity.this,
						MainActivity.class));
			}
			break;
		default:
			break;
		}
	}
}
