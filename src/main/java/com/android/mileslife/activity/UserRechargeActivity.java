/*
 * Runs the balance-recharge web page in the shared WebView and turns its special navigation URLs
 * into native actions. initView loads the verified recharge URL and installs a WebViewClient. When
 * the page signals a recharge, the client asks the page's getChargeId() for a charge JSON, stores
 * its order_no in orderNo, and starts the payment entry activity for a result. onActivityResult
 * then reads pay_result. On success it opens the order result screen with the stored order number
 * and closes this one.
 */
package com.android.mileslife.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户充值Activity
 *
 */
public class UserRechargeActivity extends BaseActivity {

	// 支付请求码
	private static final int REQUEST_PAYMENT_CODE = 56;
	// 充值URL
	private String urUrl;
	// 订单号
	private String orderNo;

	// 初始化View
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.user_recharge_activity);
		isWebPage = 98;
		setTitleBarBack(-1);
		setTitleBarTxt("余额充值");
		setWebView(this);
		// 充值url
		urUrl = "http://www.shop-web.example/recharge/index/";
		// 添加验证,加载网页
		loadWebUrl(UrlVerifyUtil.addVerify(urUrl));
		initWebViewClient();
	}

	@Override
	protected void onRestart() {
		// Reload before super.onRestart so that coming back from the payment or card-list screens
		// shows a freshly loaded page.
		webView.reload();
		super.onRestart();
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
				// Returning true tells the WebView this client handled the URL itself. A URL that
				// matches none of the branches keeps false and is loaded by the WebView as usual.
				boolean payfor = false;
				InitApplication.sieLog.debug("余额充值 url = " + url);
				// A URL containing this marker makes the WebView reload its current page instead
				// of navigating anywhere.
				if (url.contains("android:timeOut")) {
					payfor = true;
					webView.reload();
					return payfor;
				} else if (url.contains("/useraccount/login/?")) {
					payfor = true;
					String mUrl = UrlVerifyUtil.addVerify(urUrl);
					view.loadUrl(mUrl);
					return payfor;
				} else if (url.contains("android:reCharge")) {
					payfor = true;

					// evaluateJavascript is asynchronous. The branch returns true at once, and the
					// payment starts later in the callback from the string that getChargeId()
					// returns.
					view.evaluateJavascript("javascript:getChargeId()",
							new ValueCallback<String>() {

								@Override
								public void onReceiveValue(String value) {
									if (value != null) {
										InitApplication.sieLog
												.debug("充值charge value = " + value);
										// If parsing fails or order_no is absent, the exception is
										// reported and orderNo keeps its previous value. The
										// payment still starts with the raw value.
										try {
											JSONObject jo = new JSONObject(
													value);
											orderNo = jo.getString("order_no");
										} catch (JSONException e) {
											InitApplication.reportException(
													UserRechargeActivity.this, e);
										}
										// 通过微信支付入口页发起支付
										Intent intent = new Intent();
										String packageName = getPackageName();
										// The target is named by a class string under this app's
										// package, so a .wxapi.WXPayEntryActivity component must
										// exist there for startActivityForResult to resolve.
										ComponentName componentName = new ComponentName(
												packageName, packageName
														+ ".wxapi.WXPayEntryActivity");
										intent.setComponent(componentName);
										// The whole charge string, not just order_no, is handed to
										// the payment screen under this extra key.
										intent.putExtra(
												"com.pingplusplus.android.PaymentActivity.CHARGE",
												value);
										startActivityForResult(intent,
												REQUEST_PAYMENT_CODE);
									}
								}
							});
				} else if (url.contains("/ffp/ffa/select/")) {
					// Card-selection links open UserCLCardListActivity with the full clicked URL
					// as cardListUrl instead of loading here.
					payfor = true;
					Intent intent = new Intent(UserRechargeActivity.this,
							UserCLCardListActivity.class);
					intent.putExtra("cardListUrl", url);
					startActivity(intent);
				} else if (url.contains("www.shop-web.example/recharge/success/")) {
					// The success page is intercepted and never loaded. The result screen is
					// opened from onActivityResult instead.
					payfor = true;
				}
				return payfor;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for REQUEST_PAYMENT_CODE is handled. Any other result code, or a
		// pay_result outside the four listed values, leaves the screen unchanged.
		if (requestCode == REQUEST_PAYMENT_CODE && resultCode == RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			if (result.equals("success")) {
				// 充值成功,跳转到充值结果页
				intoOrderResult();
			} else if (result.equals("cancel")) {
				showToast("已取消支付");
			} else if (result.equals("fail")) {
				showToast("支付失败!");
			} else if (result.equals("invalid")) {
				showToast("您未安装支付应用!");
			}
		}
	}

	/**
	 * 进入支付结果页
	 */
	private void intoOrderResult() {
		// orderNo comes from the charge JSON parsed in shouldOverrideUrlLoading. finish() removes
		// this screen, so back does not return to the recharge page.
		Intent intent = new Intent(this, OrderResultActivity.class);
		intent.putExtra("rechargeId", orderNo);
		startActivity(intent);
		finish();
	}

	// 初始化Click
	@Override
	public void viewOnClick(View v) {
	}
}
