/*
 * Sends links clicked inside a WebView to native screens instead of loading them in place. Login
 * URLs open the login activity. Any other URL longer than six characters opens the package detail
 * activity, with the URL passed as an extra. The page-lifecycle hooks do nothing, and no request
 * is intercepted.
 */
package com.android.mileslife.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.ntv.UserLoginActivity;

public class MilesWebViewClient extends WebViewClient {

	/**
	 * Context supplied by the owner and used for every startActivity call.
	 */
	private Context context;

	public MilesWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Checked first, so a login URL never reaches the detail branch even though it is longer
		// than six characters.
		if(url.contains("//www.app-host.example/useraccount/login/")){
			Intent loginIntent = new Intent(context, UserLoginActivity.class);
			context.startActivity(loginIntent);
			return true;
		}else if(url.length()> 6){
			//具体productDetail的内容
			Intent intent = new Intent(context, MilesPackageDetailActivity.class);
			Bundle bundle = new Bundle();
			// The URL travels under the key milesPackageDUrl, which the receiving activity must
			// use to read it.
			bundle.putString("milesPackageDUrl", url);
			intent.putExtras(bundle);
			context.startActivity(intent);
			return true;
		}
		// Only URLs of six characters or fewer return false, letting the WebView load them itself.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Returning null lets the WebView fetch each resource normally.
		return null;
	}
}
