/*
 * Shows web search results for a keyword passed in by the caller and lets the user run new
 * searches from the edit box above the WebView. initView builds the search URL from the
 * "searchContent" and "searchParams" extras, and onEditorAction rebuilds it for each submitted
 * keyword; both keep searchUrl current so that a login redirect replays the latest search. Taps on
 * product links open native detail screens instead of loading in place. Leaving by the back icon,
 * the back key or emptying the box all go through setfinish, which returns the submitted and
 * current text to the caller.
 */
package com.android.mileslife.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @Description: 搜索结果界面
 */
public class SearchResultActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	private ClearEditText sContentEt;
	/**
	 * Last keyword submitted through onEditorAction; stays null if the user never submits a new
	 * search here, and is returned as "searchDb".
	 */
	private String mskWordStr;
	private String searchParams;
	/**
	 * Unverified URL of the search now shown; the login branch of the WebViewClient reloads it.
	 */
	private String searchUrl;

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clearing the box is treated as leaving: e.g. deleting "abc" in one step gives start
			// 0 and an empty string, so the activity closes with its result.
			if (start == 0) {
				int len = s.toString().length();
				if (len == 0) {
					setfinish();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void setfinish() {
		Intent data = new Intent();
		String nowInEt = sContentEt.getText().toString();
		// "searchDb" carries the submitted keyword, "inputDb" whatever is in the box now; they
		// differ when text was typed but not submitted.
		data.putExtra("searchDb", mskWordStr);
		data.putExtra("inputDb", nowInEt);
		setResult(RESULT_OK, data);
		InitApplication.sieLog.debug("finish set data..");
		finish();
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.search_result_activity);
		MobclickAgent.onEvent(this, "intoSearchRetPage");
		isWebPage = 98;
		ImageView backIv = (ImageView) findViewById(R.id.search_activity_item_back_iv);
		sContentEt = (ClearEditText) findViewById(R.id.search_activity_item_search_key_cet);
		sContentEt.setOnEditorActionListener(this);
		sContentEt.setClearIconVisible(true);
		sContentEt.addTextChangedListener(watcher);
		closeKeybord(sContentEt);
		backIv.setOnClickListener(this);
		searchParams = getIntent().getStringExtra("searchParams");
		String scTxt = getIntent().getStringExtra("searchContent");
		if (scTxt != null) {
			sContentEt.setText(scTxt);
		}
		setWebView(SearchResultActivity.this);
		// searchParams is appended unencoded after the encoded name, so the caller must pass it
		// already in query form; e.g. "Tokyo" with "&type=1" gives
		// ".../search/?name=Tokyo&type=1".
		searchUrl = "http://www.travelshop.example/products/"
				+ "search/?name=" + Uri.encode(scTxt) + searchParams;
		InitApplication.sieLog.debug("搜索结果 url = " + searchUrl);
		loadWebUrl(UrlVerifyUtil.addVerify(searchUrl));
		// The client is installed after loadWebUrl, so it applies to the first page's callbacks
		// only if they arrive after this call.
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
				boolean ret = false;
				InitApplication.sieLog.debug("load s url = " + url);
				// Returning true stops the WebView loading the URL itself; the timeout marker
				// triggers a reload of the current page.
				if (url.contains("android:timeOut")) {
					ret = true;
					webView.reload();
				} else if (url.contains("/useraccount/login")) {
					// A redirect to login is not shown; the last search is requested again with
					// the verify parameters added by UrlVerifyUtil.
					ret = true;
					String mUrl = UrlVerifyUtil.addVerify(searchUrl);
					view.loadUrl(mUrl);
				} else if (url.contains("www.travelshop.example"
						+ "/products/detail_product")) {
					ret = true;
					Intent intent = new Intent(SearchResultActivity.this,
							MilesPackageDetailActivity.class);
					intent.putExtra("milesPackageDUrl", url);
					startActivity(intent);
				} else if (url.contains("www.travelshop.example"
						+ "/products/detail_pay_product/")) {
					ret = true;
					Intent intent = new Intent(SearchResultActivity.this,
							MilesPayDetailActivity.class);
					intent.putExtra("milePayDUrl", url);
					startActivity(intent);
				}
				return ret;
			}
		});
	}

	@Override
	public void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.search_activity_item_back_iv:
			setfinish();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setfinish();
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 显示输入法
	 * 
	 * @param editText
	 */
	public void openKeybord(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 隐藏输入法
	 */
	public void closeKeybord(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean ret = false;
		// && binds tighter than ||, so the null check guards only the Enter-key test; the IME
		// search action matches even when event is null.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			mskWordStr = sContentEt.getText().toString();
			// Drops earlier result pages from the WebView history before the new search loads.
			webView.clearHistory();
			String newKeyUrl = "http://www.travelshop.example/products/"
					+ "search/?name=" + Uri.encode(mskWordStr) + searchParams;
			searchUrl = newKeyUrl;
			webView.loadUrl(UrlVerifyUtil.addVerify(newKeyUrl));
			closeKeybord(sContentEt);
			ret = true;
		}
		return ret;
	}

}
