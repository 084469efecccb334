/*
 * Hosts a web page inside a fragment. It builds and configures a MilesWebView, loads a URL with a
 * no-network reload button, and plays a letter-by-letter loading animation until the page reports
 * it has finished. Subclasses set isWebPage to 98 to turn on the web-specific lifecycle handling,
 * and must call setWebView before loadWebUrl. loadWebUrl calls initAnim, which has to run before
 * onResume starts animSet. The chrome client reports progress through onProgressUpdate into
 * progressWeb, which the animation loop reads to decide whether to start another wave.
 */
package com.android.mileslife.fragment;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.cache.ACache;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.NetUtil;
import com.android.mileslife.webview.BrowserSupport;
import com.android.mileslife.webview.MilesWebChromeClient;
import com.android.mileslife.webview.MilesWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class BaseFragment extends Fragment implements View.OnClickListener,BrowserSupport {
	
	/**
	 * Created by setWebView; for web pages, onDestroy sets it back to null.
	 */
	protected MilesWebView webView;
	private LinearLayout webViewContainer;
	protected TextView cityTv;
	private Toast mToast;
	/**
	 * Shown by subclasses when a load fails, and hidden again when the reload text is tapped.
	 */
	public LinearLayout noNet;
	private TextView reload;
	/**
	 * Stored by loadWebUrl so onProgressUpdate can find the loading overlay; null until then.
	 */
	private View rootView;
	
	//标识是否是网页视图，网页视图为98
	public int isWebPage = 0;
	
	@Override
	public void onClick(View v) {
		// Every click on a view that registered this fragment as its listener ends up in the
		// subclass.
		viewOnClick(v);
	}
	
	public abstract void viewOnClick(View v);
	
	public void showToast(String text){
        // One Toast is reused, so a rapid second call replaces the text shown instead of queueing
        // another toast.
        if(mToast==null) {
            mToast=Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        }else{
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public void cancelToast(){
        if(mToast!=null){
            mToast.cancel();
        }
    }
	
	public void updateWebLoad(String url){
		webView.loadUrl(url);
	}
	
	public void updateCityName(String cname){
		cityTv.setText(cname);
		// Cache keys are cleared only when the name differs from the global city, so callers must
		// change InitApplication.cityName after this call. The loop clears both key variants: pass
		// 0 removes the six unsuffixed keys, such as "cUpTitle", and pass 1 removes their "T"
		// forms, such as "cUpTitleT".
		if (!InitApplication.cityName.equals(cname)) {
    		ACache aCache = ACache.get(getActivity());
    		String aCityName = "";
    		for (int i = 0; i < 2; i++) {
    			if (i == 1) {
    				aCityName ="T";
    			}
    			aCache.remove("cUpTitle" + aCityName);
    			aCache.remove("cUpTag" + aCityName);
    			aCache.remove("cUpPk" + aCityName);
    			aCache.remove("cUnderTitle" + aCityName);
    			aCache.remove("cUnderTag" + aCityName);
    			aCache.remove("cUnderPk" + aCityName);
			}
		}
	}
	
	public View titleBar;
	
	public int getStatusBarHeight(Context context){
	    int result = 0;
	    // getIdentifier returns 0 when no such dimension exists, so the method then returns 0.
	    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    if (resourceId > 0) {
	        result = context.getResources().getDimensionPixelSize(resourceId);
	    }
	    return result;
	}
	
	/**
     * 获得cookie信息，如果为空
     */
    public void getWebCookies(String url){
        // Only runs while no app cookie is held. A cookie string beginning with "sessionid=" is
        // taken as is, and the text before "csrftoken=" is saved; for example, "sessionid=a;
        // csrftoken=b" saves "sessionid=a; ". Any other cookie string gets that saved prefix put
        // in front of it. A null cookie string changes nothing.
        if(InitApplication.appCookie == null || InitApplication.appCookie.equals("")) {
        	CookieManager cookieManager=CookieManager.getInstance();
        	cookieManager.setAcceptCookie(true);
        	String cookieStr = cookieManager.getCookie(url);
        	if (cookieStr != null) {
        		if (cookieStr.startsWith("sessionid=")) {
        			InitApplication.appCookie = cookieStr;
        			int csrfIdx = cookieStr.indexOf("csrftoken=");
        			if (csrfIdx >= 0) {
        				InitApplication.spUtil.put("cookie_pre_name", cookieStr.substring(0, csrfIdx));
        			}
        		}else {
        			String preCS = (String) InitApplication.spUtil.get("cookie_pre_name", "");
        			InitApplication.appCookie = preCS + cookieStr;
        		}
        	}
        }
    }
    
    public int progressWeb = 0;
    
    @Override
    public void onProgressUpdate(int newProgress) {
    	if (isWebPage == 98) {
    		progressWeb = newProgress;
	    	if (newProgress == 100) {
	    		rootView.findViewById(R.id.loading_anim_web_rl).setVisibility(View.INVISIBLE);
	    	}
    	}
    	
    }
    
    public void setWebView(Context context, View view){
    	webView = new MilesWebView(context);
        webViewContainer = (LinearLayout) view.findViewById(R.id.cmm_web_view_container_ll);
        // addView has to come before getLayoutParams, because the view gets its params when it is
        // added. The container's width and height are then copied onto it.
        webViewContainer.addView(webView);
    	ViewGroup.LayoutParams params = webView.getLayoutParams();
    	ViewGroup.LayoutParams lp = webViewContainer.getLayoutParams();
    	params.height = lp.height;
    	params.width = lp.width;
    	webView.setLayoutParams(params);
    	
    	// This fragment is passed as the BrowserSupport, so progress and title callbacks come back
    	// to onProgressUpdate and onShowWebTitle.
    	webView.setWebChromeClient(new MilesWebChromeClient(this));
    	webView.setHorizontalScrollBarEnabled(false);//水平不显示   隐藏滚动条  
    	webView.setBackgroundColor(0);
    	WebSettings settings = webView.getSettings();
		String encode = settings.getDefaultTextEncodingName();
		InitApplication.sieLog.debug("web2 encode type = " + encode);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);//启用js
		settings.setUserAgentString(SieConstant.appUA);
		settings.setAllowFileAccess(true);//设置可以访问文件
		// The cache mode is chosen once, at setup: online uses normal HTTP caching, while offline
		// prefers cached copies even when they are stale.
		if (NetUtil.isConnected(getActivity())) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		String cacheDirPath = getActivity().getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(cacheDirPath);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT < 19) {
			String dbdirstring = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
			settings.setDatabasePath(dbdirstring);
		}
		settings.setDatabaseEnabled(true);
        
        if (Build.VERSION.SDK_INT < 18) {
        	settings.setPluginState(WebSettings.PluginState.ON);
        }
        
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        
        settings.setSupportZoom(false);//不支持缩放 
		settings.setBuiltInZoomControls(false);//不出现缩放工具  
		// From API 11 the zoom buttons are hidden through settings; older versions fall back to
		// reflection.
		if (Build.VERSION.SDK_INT >= 11) {
			settings.setDisplayZoomControls(false);//不显示缩放按钮
		}else {
			setZoomControlHide(webView);
		}
        
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
    
    //低版本直接去掉缩放button
    private void setZoomControlHide(View webView) {
        try {
            // Puts a controller with hidden controls into WebView's private zoom field. Any
            // reflection failure is only printed and leaves the view unchanged.
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(webView);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            
            try {
                field.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs animSet once; onResume creates and starts it on the first resume only.
     */
    public Thread animThread;

    @Override
    public void onPause() {
		super.onPause();
		// While paused, a web page's view is hidden; onResume makes it visible again.
		if (webView != null && isWebPage == 98) {
			webView.setVisibility(View.INVISIBLE);
		}
	}
    
    public boolean onlyOneAnim = true;
    @Override
    public void onResume() {
		super.onResume();
		if (webView != null && isWebPage == 98) {
			webView.setVisibility(View.VISIBLE);
			// The flag is cleared before the thread starts, so later resumes only restore
			// visibility and never start the thread a second time.
			if (onlyOneAnim) {
				onlyOneAnim = false;
				if (animThread == null) {
					animThread = new Thread(new Runnable() {
						public void run() {
							animSet();
						}
					});
				}
				animThread.start();
			}
		}
	}
    
    /**
     * The two lists run in parallel: animList.get(i) animates imgList.get(i).
     */
    private ArrayList<ImageView> imgList;
    private ArrayList<AnimationSet> animList;
    
    /**
     * Collects the eleven letter views in display order. animSet chains them in exactly this
     * order, so reordering these lines changes the wave.
     */
    public void initAnim(View view){
    	imgList = new ArrayList<ImageView>();
    	animList = new ArrayList<AnimationSet>();
    	
    	ImageView loadingTxtMIv = (ImageView) view.findViewById(R.id.loading_txt_m_iv);
    	imgList.add(loadingTxtMIv);
    	ImageView loadingTxtIIv = (ImageView) view.findViewById(R.id.loading_txt_i_iv);
    	imgList.add(loadingTxtIIv);
    	ImageView loadingTxtLIv = (ImageView) view.findViewById(R.id.loading_txt_l_iv);
    	imgList.add(loadingTxtLIv);
    	ImageView loadingTxtEIv = (ImageView) view.findViewById(R.id.loading_txt_e_iv);
    	imgList.add(loadingTxtEIv);
    	ImageView loadingTxtSIv = (ImageView) view.findViewById(R.id.loading_txt_s_iv);
    	imgList.add(loadingTxtSIv);
    	ImageView loadingTxtLcIv = (ImageView) view.findViewById(R.id.loading_txt_lc_iv);
    	imgList.add(loadingTxtLcIv);
    	ImageView loadingTxtIcIv = (ImageView) view.findViewById(R.id.loading_txt_ic_iv);
    	imgList.add(loadingTxtIcIv);
    	ImageView loadingTxtFIv = (ImageView) view.findViewById(R.id.loading_txt_f_iv);
    	imgList.add(loadingTxtFIv);
    	ImageView loadingTxtEcIv = (ImageView) view.findViewById(R.id.loading_txt_ec_iv);
    	imgList.add(loadingTxtEcIv);
    	ImageView loadingTxtDotIv = (ImageView) view.findViewById(R.id.loading_txt_dot_iv);
    	imgList.add(loadingTxtDotIv);
    	ImageView loadingTxtDotcIv = (ImageView) view.findViewById(R.id.loading_txt_dotc_iv);
    	imgList.add(loadingTxtDotcIv);
    }
    
    /**
     * The message code a subclass's handler treats as "stop the loading animation".
     */
    public int STOP = 2;
    public void animSet(){
    	for (int j = 0; j < imgList.size(); j++) {
    		// Each set moves its letter up 0.8 of its own height over 540 ms while accelerating.
    		// From 540 ms it moves 0.8 back down over 660 ms while decelerating. The letter ends
    		// at 1200 ms with a net offset of 0.
    		TranslateAnimation transAnimUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.8f); 
    		transAnimUp.setDuration(540);
    		transAnimUp.setInterpolator(new AccelerateInterpolator(1.6f));
    		AnimationSet animationSet = new AnimationSet(false); 
    		animationSet.addAnimation(transAnimUp); 
    		TranslateAnimation transAnimDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.8f); 
    		transAnimDown.setDuration(660);
    		transAnimDown.setStartOffset(540);
    		transAnimDown.setInterpolator(new DecelerateInterpolator(1.6f));
    		animationSet.addAnimation(transAnimDown);
    		animList.add(animationSet);
    	}
		imgList.get(0).setAnimation(animList.get(0));
		// Each set's start schedules the next letter 120 ms later, so for eleven letters the last
		// one starts about 1200 ms after the first.
		for (int i = 0; i < imgList.size() - 1; i++) {
			setAnimListLitener(animList.get(i), animList.get(i + 1), imgList.get(i + 1));
		}
		animList.get(animList.size() - 1).setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {
				//页面未加载完时从第一个字母重新开始动画
				if (progressWeb != 100) {
					imgList.get(0).postDelayed(new Runnable() {
	                    public void run() {
	                    	// onDestroy sets animList to null, so a restart that was still pending
	                    	// after teardown exits here.
	                    	if (animList == null) {
	                    		return;
	                    	}
	                    	imgList.get(0).setAnimation(animList.get(0));
	                    	animList.get(0).start();
	                    }
	                }, 120);  
				}else {
					animList.get(animList.size() - 1).cancel();
				}
			}
		});
    	// Posting to the first letter's queue runs the first start on the UI thread once that view
    	// can animate.
    	imgList.get(0).post(new Runnable() {
            public void run() {
            	animList.get(0).start();
            }
        });
    }
	
    /**
     * Links two steps of the wave: when preAnim starts, nAnim is attached to nImg and started 120
     * ms later; when preAnim ends, it is cancelled.
     */
    public void setAnimListLitener(final AnimationSet preAnim, final AnimationSet nAnim, final ImageView nImg){
		preAnim.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				preAnim.cancel();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationStart(Animation arg0) {
				nImg.postDelayed(new Runnable() {
                    public void run() {
                    	nImg.setAnimation(nAnim);
                    	nAnim.start();
                    }
                }, 120);  
			}
		});
    }
    
    @Override
    public void onDestroy() {
    	if (webView != null && isWebPage == 98) {
    		// Clearing and nulling animList stops the restart loop. The web view is paused,
    		// cleared and removed from its container before destroy() is called.
    		animList.clear();
    		animList = null;
    		animThread = null;
    		webView.setVisibility(View.GONE);
    		webView.onPause();
    		webView.clearMatches();
			webView.clearAnimation();
			webView.clearFormData();
			webView.clearHistory();
    		webViewContainer.removeAllViews();
    		webView.destroy();
    		webView = null;
    	}
    	super.onDestroy();
    }
    
    @Override
	public void onShowWebTitle(String txt) {}
    
    public void loadWebUrl(final String acUrl, View view){
    	// Records the root view and the no-network views, prepares the letter views, then loads
    	// the URL. The reload button loads that same URL again and hides the panel.
    	rootView = view;
    	noNet = (LinearLayout) view.findViewById(R.id.cmm_no_net_ll);
        reload = (TextView) view.findViewById(R.id.cmm_no_net_tv);
        initAnim(view);
        webView.loadUrl(acUrl);
        reload.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	webView.loadUrl(acUrl);
		    	noNet.setVisibility(View.INVISIBLE);
            }
        });
    }
}
