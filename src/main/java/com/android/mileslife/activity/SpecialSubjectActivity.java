/*
 * Shows a collection web page from the "specialSubjectUrl" extra, with a share button in the title
 * bar. After each page finishes loading, the page's getShareInfo() script is evaluated; its JSON
 * result is unquoted, decoded and parsed into title, description and image. A handler message then
 * hands these with ssUrl to UMengShare, so the share panel uses what the page last reported.
 * Product links open native detail screens, and onActivityResult forwards sign-in results to the
 * share SSO handler.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialSubjectActivity extends BaseActivity {

	private String ssUrl;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.special_subject_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("合辑");
		setTitleBarOpt(0, R.drawable.share_icon, null);
		ssUrl = getIntent().getStringExtra("specialSubjectUrl");
		setWebView(this);
		loadWebUrl(UrlVerifyUtil.addVerify(ssUrl));
		initWebViewClient();
		umShare = new UMengShare(mController, SpecialSubjectActivity.this);
	}

	@Override
	public void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.cmm_item_opt_iv:
			mController.openShare(SpecialSubjectActivity.this, false);
			break;
		default:
			break;
		}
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
				boolean ret = false;
				// Returning true keeps the WebView from loading the URL; only unmatched URLs load
				// in place.
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				} else if (url.contains("/useraccount/login")) {
					ret = true;
					// A login redirect reloads the collection page itself with fresh verify
					// parameters.
					String mUrl = UrlVerifyUtil.addVerify(ssUrl);
					view.loadUrl(mUrl);
				} else if (url.contains("www.travelshop.example"
						+ "/products/detail_pay_product/")) {
					ret = true;
					Intent intent = new Intent(SpecialSubjectActivity.this,
							MilesPayDetailActivity.class);
					intent.putExtra("milePayDUrl", url);
					startActivity(intent);
				} else if (url.contains("www.travelshop.example"
						+ "/products/detail_product")) {
					ret = true;
					Intent intent = new Intent(SpecialSubjectActivity.this,
							MilesPackageDetailActivity.class);
					intent.putExtra("milesPackageDUrl", url);
					startActivity(intent);
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.evaluateJavascript("javascript:getShareInfo()",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								// A page without getShareInfo yields the string "null", which
								// leaves the previous share content unchanged.
								if (value != null && !value.equals("null")) {
									initShareContent(value);
								}
							}
						});
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Created at field initialisation, so it exists before initView passes it to UMengShare.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private UMengShare umShare;
	private String sTitle;
	private String sImage;
	private String sDesc;

	@Override
	protected void onDestroy() {
		// Pending share messages are dropped and the handler nulled; initShareContent checks for
		// null, so a late script result after destroy does nothing.
		shareHandler.removeCallbacksAndMessages(null);
		shareHandler = null;
		umShare = null;
		super.onDestroy();
	}

	Handler shareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// 98 is the message code sent by initShareContent.
			if (msg.what == 98) {
				umShare.setUmengContent(sDesc, sImage, sTitle, ssUrl);
			}
			return false;
		}
	});

	private void initShareContent(String value) {
		InitApplication.sieLog.debug("分享原始数据 value = " + value);
		if (null != value && value.length() > 0) {
			String sr;
			// evaluateJavascript returns a string result JSON-encoded, wrapped in quotes with
			// inner quotes escaped; the outer quotes are cut here.
			if (value.startsWith("\"")) {
				sr = value.substring(1, value.length() - 1);
			} else {
				sr = value;
			}
			String shareStr;
			if (DeUnicodeUtil.hasChinese(sr)) {
				shareStr = DeUnicodeUtil.decodeUnicode(sr.toString());
			} else {
				shareStr = sr;
			}
			// Removing every backslash turns the escaped text into plain JSON: e.g.
			// {\"title\":\"A\"} becomes {"title":"A"}.
			String share = shareStr.replaceAll("\\\\", "");
			InitApplication.sieLog.debug("格式化后数据 share = " + share);
			try {
				JSONObject obj = new JSONObject(share);
				// getString throws if any key is missing, so a message is sent only when all three
				// fields are present.
				sTitle = obj.getString("title");
				sDesc = obj.getString("desc");
				sImage = obj.getString("image");
				if (shareHandler != null) {
					shareHandler.sendEmptyMessage(98);
				}
			} catch (JSONException e) {
				InitApplication.reportException(this, e);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
