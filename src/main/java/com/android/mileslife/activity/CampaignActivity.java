/*
 * Shows the campaign page named by the campaignUrl extra in the base class's web view and
 * intercepts its links: login, recharge and product-detail links open native screens, and other
 * http links open OtherWebActivity. After each page load it calls the page's getShareInfo(),
 * cleans the returned string into JSON and posts message 98 to shareHandler. The handler fills the
 * UMeng share helper with title, description, image and campaign URL for the share button. With
 * the noMainAC extra true, both the back icon and the back key open MainActivity before finishing.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.other.OtherWebActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.DeUnicodeUtil;
import com.android.mileslife.util.UMengShare;
import com.android.mileslife.util.UrlVerifyUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignActivity extends BaseActivity {

	private String noexUrl;
	private String sTitle, sImage, sDesc;
	//分享
	private UMengShare umShare ;
	/**
	 * Created when the activity is constructed; both the share panel and the SSO result forwarding
	 * in onActivityResult use this instance.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
   /**
    * Taken from the noMainAC extra; true makes back navigation start MainActivity.
    */
   private boolean goMainAC = false;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.campaign_activity);
		isWebPage = 98;
		ImageView backIv = (ImageView) findViewById(R.id.cam_back_iv);
		backIv.setOnClickListener(this);
		ImageView shareIv = (ImageView) findViewById(R.id.cam_opt_iv);
		shareIv.setOnClickListener(this);

		setWebView(this);
		noexUrl = getIntent().getStringExtra("campaignUrl");
		goMainAC = getIntent().getBooleanExtra("noMainAC", false);
		InitApplication.sieLog.debug("url = " + noexUrl);
		// The URL passes through addVerify before loading; the logged-in login branch below
		// reloads it the same way.
		loadWebUrl(UrlVerifyUtil.addVerify(noexUrl));
		initWebViewClient();
		umShare = new UMengShare(mController, this);
	}

	private void initWebViewClient() {

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the page is replaced with a blank one and the base class's noNet
				// view is shown.
				view.stopLoading();
				view.loadUrl("about:blank");
				noNet.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				Intent intent = null;

				InitApplication.sieLog.debug("web ca url = " + url);
				// The checks run in order and the first match wins. A recharge link, for example,
				// also starts with http but opens UserRechargeActivity, not OtherWebActivity.
				// Returning true stops the web view from loading the URL itself; unmatched
				// non-http URLs return false and load in place.
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				} else if (url.contains("/useraccount/login/")) {
					ret = true;
					// When already logged in, the login link reloads the campaign URL with a fresh
					// addVerify in place of opening the login screen.
					if (!InitApplication.isLogged) {
						intent = new Intent(CampaignActivity.this,
								UserLoginActivity.class);
						startActivity(intent);
					} else {
						String mUrl = UrlVerifyUtil.addVerify(noexUrl);
						view.loadUrl(mUrl);
					}
				}else if (url.contains("www.travelclub.example/recharge/index/")) {
					ret = true;
					if (!InitApplication.isLogged) {
						intent = new Intent(CampaignActivity.this,
								UserLoginActivity.class);
						startActivity(intent);
					} else {
						intent = new Intent(CampaignActivity.this,
								UserRechargeActivity.class);
						startActivity(intent);
					}
				} else if (url.contains("www.travelclub.example/products/detail_pay_product/")) {
					ret = true;
					intent = new Intent(CampaignActivity.this,
							MilesPayDetailActivity.class);
					intent.putExtra("milePayDUrl", url);
					startActivity(intent);
				} else if(url.contains("www.travelclub.example/products/detail_product/")){
					ret = true; 
					intent = new Intent(CampaignActivity.this,
							MilesPackageDetailActivity.class);
					intent.putExtra("milesPackageDUrl", url);
					startActivity(intent);
				} else if (url.startsWith("http")) {
					intent = new Intent(CampaignActivity.this,
							OtherWebActivity.class);
					intent.putExtra("otherWebUrl", url);
					startActivity(intent);
					ret = true;
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page, including the blank page loaded after an error;
				// a null result or the text "null" leaves the share content unchanged.
				view.evaluateJavascript("javascript:getShareInfo()",
						new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String value) {
								if (value != null && !value.equals("null")) {
									initShareContent(value);
								}
							}
						});
				super.onPageFinished(view, url);
			}

		});
	}

	private void initShareContent(String value) {
		InitApplication.sieLog.debug("分享原始数据 value = "+value);
		if (value != null && value.length() > 0) {
			String sr = null;
			// evaluateJavascript returns a JSON-encoded value, so a string result arrives wrapped
			// in quotes; the first and last characters are stripped in that case.
			if(value.startsWith("\"")){
				sr = value.substring(1, value.length() - 1);
			}else{
				sr = value;
			}
			String share = null;
			// Unicode escapes are decoded only when hasChinese reports true; then every backslash
			// is removed so escaped quotes become plain quotes JSONObject can parse, which also
			// strips any backslash inside the values.
			if(DeUnicodeUtil.hasChinese(sr)){
				share = DeUnicodeUtil.decodeUnicode(sr.toString());
			}else{
				share = sr;
			}
			share = share.replaceAll("\\\\", "");
			InitApplication.sieLog.debug("格式化后数据 share = "+share);
			try {
				JSONObject obj = new JSONObject(share);
				// All three keys are required; a missing one throws after earlier fields may
				// already be set, and no message is sent.
				sTitle = obj.getString("title");
				sDesc = obj.getString("desc");
				sImage = obj.getString("image");
				// shareHandler is null after onDestroy, so a late script result sends nothing.
				if (shareHandler != null) {
					shareHandler.sendEmptyMessage(98);
				}
			} catch (JSONException e) {
				InitApplication.reportException(this, e);
			}
		}
	}
	/**
	 * The message code checked here must match the one sent from initShareContent; the handler
	 * runs on the thread that creates the activity.
	 */
	Handler shareHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 98){
				umShare.setUmengContent(sDesc, sImage, sTitle, noexUrl);
			}
			return false;
		}
	});
	@Override
	protected void onDestroy() {
		// Pending messages are dropped before the handler and share helper are released, so no
		// queued 98 reaches a null umShare.
		shareHandler.removeCallbacksAndMessages(null);
		shareHandler = null;
		umShare = null;
		super.onDestroy();
	}
	@Override
	public void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.cam_back_iv:
			if(goMainAC){
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.cam_opt_iv:
			mController.openShare(CampaignActivity.this, false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the UMeng SSO handler registered for this request code; codes
		// with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When goMainAC is false the back key falls through to the default handling.
			if(goMainAC){
				Intent intent = new Intent(this,MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
