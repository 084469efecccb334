/*
 * Shows a list of products for the current city in a web view and turns taps on page links into
 * native screens. onCreateView marks the fragment as a web page, pushes the title bar below the
 * status bar, and builds the web view through the base class. It then loads the list URL for
 * InitApplication.cityName, signed by UrlVerifyUtil.addVerify. The page talks back through marker
 * URLs caught in shouldOverrideUrlLoading. The finish marker sends STOP to the handler, which ends
 * the loading animation. A city change comes either from SelectCityActivity's result or from the
 * global city changing while the fragment is hidden.
 */
package com.android.mileslife.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.CampaignActivity;
import com.android.mileslife.activity.MilesDealNearbyActivity;
import com.android.mileslife.activity.MilesPackageDetailActivity;
import com.android.mileslife.activity.MilesPayDetailActivity;
import com.android.mileslife.activity.SearchActivity;
import com.android.mileslife.activity.SelectCityActivity;
import com.android.mileslife.activity.SpecialSubjectActivity;
import com.android.mileslife.activity.UserLoginActivity;
import com.android.mileslife.activity.UserRechargeActivity;
import com.android.mileslife.activity.other.NoExpectedWebActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.util.UrlVerifyUtil;

public class MilesPackageFragment extends BaseFragment {
	
	private View inflaterViewPkg;
	/**
	 * Matched in onActivityResult to recognise the city picker's reply.
	 */
	public static final int CITY_REQUEST_CODE = 122;
	private String iCityName;
	private String mpackUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inflaterViewPkg = inflater.inflate(R.layout.hp_miles_package_fragment, container, false);
		// Must be set before setWebView and loadWebUrl so that the base class's web-page handling
		// applies.
		isWebPage = 98;
		titleBar = inflaterViewPkg.findViewById(R.id.hp_mpkg_bar);
		int top = getStatusBarHeight(getActivity());
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
	    // A top margin equal to the status bar height keeps the title bar clear of the status bar.
	    lp.setMargins(0,top,0, 0);
		TextView searchIv = (TextView) inflaterViewPkg.findViewById(R.id.mpkg_item_search_tv);
		searchIv.setOnClickListener(this);
		cityTv = (TextView) inflaterViewPkg.findViewById(R.id.mpkg_item_city_tv);
		cityTv.setText(InitApplication.cityName);
		cityTv.setOnClickListener(this);
		// Must come before loadWebUrl and initWebViewClient, since both use the web view it
		// creates.
		setWebView(getContext(), inflaterViewPkg);
		mpackUrl = String.format("http://www.travelapp.example/products/list_products/?is_pay=false&city=%s", InitApplication.cityName);
		mpackUrl = UrlVerifyUtil.addVerify(mpackUrl);
		loadWebUrl(mpackUrl, inflaterViewPkg);
		initWebViewClient();
		if (MainActivity.tintManager != null)
			MainActivity.tintManager.setTintColor(Color.BLACK);
		return inflaterViewPkg;
	}
	
	public void viewOnClick(View v){
		switch (v.getId()) {
	        case R.id.mpkg_item_search_tv: {
				Intent searchMi = new Intent(getActivity(), SearchActivity.class);
				searchMi.putExtra("isPay", false);
				startActivity(searchMi);
				break;
	        }
	        case R.id.mpkg_item_city_tv: {
	        	Intent topCMi = new Intent(getActivity(), SelectCityActivity.class);
	        	// Passes the label's current city to the picker.
	        	topCMi.putExtra("selectedCity", cityTv.getText().toString());
	        	startActivityForResult(topCMi, CITY_REQUEST_CODE);
	        	break;
	        }
		default:
			break;
		}
	}
	
	Handler handler = new Handler(new Handler.Callback() {  
	    @Override  
	    public boolean handleMessage(Message msg) {  
	        // STOP sets progressWeb to 100, so the next wave sees the page as done and cancels
	        // instead of restarting; it also hides the overlay. Returning false lets the handler's
	        // own handleMessage run too.
	        if (msg.what == STOP) {
				progressWeb = 100;
				inflaterViewPkg.findViewById(R.id.loading_anim_web_rl).setVisibility(View.INVISIBLE);
	        }
	        return false;  
	    }  
	});
	
	private void initWebViewClient(){
        webView.setWebViewClient(new WebViewClient() {
        	@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		// History is cleared on both start and finish, so the web view keeps no back
        		// history between pages.
        		view.clearHistory();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	view.clearHistory();
                super.onPageFinished(view, url);
            }
			
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Loading about:blank replaces the failed page. The no-network panel's reload
            	// button then loads the original list URL again.
            	view.stopLoading();
	    		view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				InitApplication.sieLog.debug("迈套餐 = " + url);
				// Checks run in order and the first match wins. A handled link returns true and
				// the web view skips it. The result is false only for a URL that matches no marker
				// and does not start with "http", so the web view loads that URL itself.
				boolean b = false;
				if (url.contains("android:timeOut")) {
					b = true;
					// The page asks for a reload when it times out.
					webView.reload();
				}else if (url.contains("android:finish")) {
					b = true;
					handler.sendEmptyMessage(STOP);
				}else if (url.contains("/useraccount/login/?")) {
					b = true;
					// A logged-out user is sent to the login screen; a logged-in user gets the
					// list for the current city reloaded instead of the login page.
					if (!InitApplication.isLogged) {
						Intent loginIt = new Intent(getActivity(), UserLoginActivity.class);
						startActivity(loginIt);
			        }else {
			        	mpackUrl = String.format("http://www.travelapp.example/products/list_products/?is_pay=false&city=%s", InitApplication.cityName);
			        	String mUrl = UrlVerifyUtil.addVerify(mpackUrl);
			        	view.loadUrl(mUrl);
			        }
				}else if (url.contains("www.travelapp.example/products/detail_pay_product/")) {
					b = true;
					Intent pDetail = new Intent(getActivity(), MilesPayDetailActivity.class);
					pDetail.putExtra("milePayDUrl", url);
					startActivity(pDetail);
				}else if (url.contains("www.travelapp.example/products/collection/?collection=")) {
					b = true;
					Intent pDetail = new Intent(getActivity(), SpecialSubjectActivity.class);
					pDetail.putExtra("specialSubjectUrl", url);
					startActivity(pDetail);
				}else if (url.contains("www.travelapp.example/products/detail_product/")) {
					b = true;
					Intent packDetail = new Intent(getActivity(), MilesPackageDetailActivity.class);
					packDetail.putExtra("milesPackageDUrl", url);
					startActivity(packDetail);
				}else if (url.contains("www.travelapp.example/products/campaign/")) {
					b = true;
					Intent cpi = new Intent(getActivity(), CampaignActivity.class);
					cpi.putExtra("campaignUrl", url);
					startActivity(cpi);
				}else if (url.contains("www.travelapp.example/recharge/index/")) {
					b = true;
					Intent rechargeIt = new Intent(getActivity(), UserRechargeActivity.class);
					startActivity(rechargeIt);
				}else if (url.contains("www.travelapp.example/products/search/?is_pay=false")) {
					b = true;
					Intent nbMi = new Intent(getActivity(), MilesDealNearbyActivity.class);
					nbMi.putExtra("nearbyUrl", url);
					startActivity(nbMi);
				}else if (url.contains("android:share")) {
					// Share markers are consumed here and nothing else happens.
					b = true;
				}else if(url.startsWith("http")){
					// Any other http or https link opens in a separate activity instead of this
					// list.
					b = true;
					//打开其他链接
					Intent netIntent = new Intent(getActivity(), NoExpectedWebActivity.class);  
					netIntent.putExtra("otherWebUrl", url);
					startActivity(netIntent);
				}
				return b ;
			}
        });
	}
	
	@Override
	public void onDestroy() {
		// Removing pending messages first stops a STOP from touching views after they are
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}
	
	private int pro1 = 0;
    private int pro2 = 0;
    private int pro3 = 0;
    
	@Override
    public void onProgressUpdate(int newProgress) {
    	if (isWebPage == 98) {
    		// Replaces the base behaviour. Storing the progress minus 10 caps progressWeb at 90,
    		// so only the STOP message sets it to 100 and ends the animation. A negative result
    		// becomes 10: for example, 5 gives -5, which becomes 10. The counters tally updates in
    		// the 0–39, 40–79 and 80–94 bands.
    		progressWeb = newProgress - 10;
    		if (progressWeb < 0) {
    			progressWeb = 10;
			}
    		InitApplication.sieLog.debug("newProgress pkg = " + newProgress);
			if ((newProgress >= 0) && (newProgress < 40)) {
				pro1++;
				if (pro1 > 3) {
				}
			}else if ((newProgress >= 40) && (newProgress < 80)) {
				pro2++;
				if (pro2 > 3) {
				}
			}else if ((newProgress >= 80) && (newProgress < 95)) {
				pro3++;
				if (pro3 > 3) {
				}
			}
    	}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (MainActivity.tintManager != null)
			MainActivity.tintManager.setTintColor(Color.BLACK);
		// Runs whenever the fragment is shown or hidden. If the global city changed elsewhere
		// since the label was set, it refreshes the label and loads that city's list.
		if (!cityTv.getText().toString().equals(InitApplication.cityName)) {
			cityTv.setText(InitApplication.cityName);
			String newUrl = String.format("http://www.travelapp.example/products/list_products/?is_pay=false&city=%s", InitApplication.cityName);
			newUrl = UrlVerifyUtil.addVerify(newUrl);
			webView.loadUrl(newUrl);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CITY_REQUEST_CODE  && resultCode == getActivity().RESULT_OK) {
			iCityName = data.getStringExtra("cityNameSelect");
			InitApplication.sieLog.debug("迈套餐 cityname = " + iCityName);
			showToast("切换城市");
			// Only a non-empty name that differs from the label triggers a load. This URL uses
			// https and carries the phone token.
			if (iCityName != null && !iCityName.equals("") && !iCityName.equals(cityTv.getText().toString())) {
				String cityUrl = String.format("https://www.travelapp.example/products/list_products/?is_pay=false&city=%s", iCityName)
						+ "&token=" + InitApplication.phoneToken;
				cityUrl = UrlVerifyUtil.addVerify(cityUrl);
				if (cityUrl != null) {
					webView.loadUrl(cityUrl);
					// updateCityName runs before the global city changes, because it compares
					// against the old name to decide whether to clear the cached city entries; the
					// new name is then stored as selected_city.
					updateCityName(iCityName);
					InitApplication.cityName = iCityName;
					InitApplication.spUtil.put("selected_city", iCityName);
				}
			}
		}
	}
	
}
