/*
 * Base for this app's screens: it locks portrait orientation, hands view setup and clicks to
 * subclasses, and builds an embedded web view with fixed settings. While the page loads, it plays
 * a looping letter-by-letter bounce animation over eleven images. The value 98 in isWebPage gates
 * the web view lifecycle work in onResume, onPause and onDestroy. progressWeb, written by
 * onProgressUpdate, is what stops the animation loop. setWebView must run before loadWebUrl (which
 * fills the image and animation lists), and both must run before onResume starts the animation
 * thread.
 */
package com.android.mileslife.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.NetUtil;
import com.android.mileslife.webview.BrowserSupport;
import com.android.mileslife.webview.MilesWebChromeClient;
import com.android.mileslife.webview.MilesWebView;
import com.android.mileslife.widget.CustomDialog;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity基类
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseActivity extends AppCompatActivity implements
		OnClickListener, BrowserSupport {

	/**
	 * Passed to setTitleBarBack to keep the back icon already in the layout.
	 */
	public static final int DEFAULT_RES_ID = -1;

	/**
	 * Passed to setTitleBarBack to hide the back icon.
	 */
	public static final int GONE_RES_ID = 0;

	// 当TV显示文字时
	public static final int TV_OPT_RES_ID = 1;

	/**
	 * One reused toast, so repeated showToast calls replace the text instead of queueing new
	 * toasts.
	 */
	private Toast mToast;

	/**
	 * Created by setWebView; onDestroy destroys it and sets it to null.
	 */
	public MilesWebView webView;

	/** 98：主WEBVIEW PAGE */
	public int isWebPage = 0;

	/**
	 * Container that setWebView adds the web view to; onDestroy empties it.
	 */
	private LinearLayout mll;

	private TextView reload;

	/**
	 * No-network layout; the reload text hides it again when tapped.
	 */
	public LinearLayout noNet;

	/**
	 * Last page load progress from onProgressUpdate, from 0 to 100; the animation loop restarts
	 * only while this is not 100.
	 */
	public int progressWeb = 0;

	@Override
	public void onClick(View v) {
		// The back icon closes the activity, but the click is still passed to viewOnClick
		// afterwards.
		if (v.getId() == R.id.cmm_item_back_iv) {
			finish();
		}
		viewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Subclasses build their layout here, since onCreate sets no content view itself.
		initView(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Teardown runs only for the main web page. The animation list is cleared and nulled, so a
		// restart already posted by animSet finds null and returns.
		if (webView != null && isWebPage == 98) {
			// 关闭进程的时候卷进度条需要销毁
			animList.clear();
			animList = null;
			animThread = null;
			webView.setVisibility(View.GONE);
			// 销毁Webview
			webView.stopLoading();
			webView.clearMatches();
			webView.clearAnimation();
			webView.clearFormData();
			webView.clearHistory();
			// The web view is detached from its container before it is blanked and destroyed.
			mll.removeAllViews();
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null && isWebPage == 98) {
			webView.setVisibility(View.VISIBLE);
			webView.onResume();
			// onlyOneAnim makes the loading animation start only on the first resume. A Thread can
			// be started only once, so a second start would throw.
			if (onlyOneAnim) {
				onlyOneAnim = false;
				if (animThread == null){
					animThread = new Thread(new Runnable() {
						@Override
						public void run() {
							animSet();
						}
					});
				}
				animThread.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (webView != null && isWebPage == 98) {
			// Hidden and paused while the activity is in the background; onResume makes it visible
			// and resumes it.
			webView.setVisibility(View.INVISIBLE);
			webView.onPause();
		}
	}

	private ArrayList<ImageView> imgList;

	private ArrayList<AnimationSet> animList;

	/**
	 * Cleared on the first resume, so the animation thread is started just once.
	 */
	public boolean onlyOneAnim = true;

	public Thread animThread;

	// 动画
	public void animSet() {
		// Each letter gets a set that lifts it by 0.8 of its own height over 540 ms
		// (accelerating), then drops it 0.8 back starting at 540 ms over 660 ms (decelerating).
		// That is 1200 ms in total, ending where it started. AnimationSet(false) lets each child
		// keep its own interpolator.
		for (int i = 0; i < imgList.size(); i++) {
			// up
			TranslateAnimation upAni = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -0.8f);
			upAni.setDuration(540);
			upAni.setInterpolator(new AccelerateInterpolator(1.6f));
			// down
			AnimationSet aniSet = new AnimationSet(false);
			aniSet.addAnimation(upAni);
			TranslateAnimation downAni = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0.8f);
			downAni.setDuration(660);
			downAni.setStartOffset(540);
			downAni.setInterpolator(new DecelerateInterpolator(1.6f));
			aniSet.addAnimation(downAni);
			// 加入动画队列
			animList.add(aniSet);
		}
		// 第一个开始
		imgList.get(0).setAnimation(animList.get(0));
		// 逐个给所有的字母设置动画
		for (int i = 0; i < imgList.size() - 1; i++) {
			// Links each letter to the next: when letter i starts, letter i+1 starts 120 ms later.
			// With the eleven images from initAnim, the last letter starts 10 × 120 = 1200 ms
			// after the first.
			setAnimListLitener(animList.get(i), animList.get(i + 1),
					imgList.get(i + 1));
		}
		// 最后一个字母的动画开始时重新开始第一个，循环播放
		animList.get(animList.size() - 1).setAnimationListener(
				new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						// 延时 120 毫秒
						// 当全部加载完毕的时候退出动画
						if (progressWeb != 100) {
							// The loop continues while loading: the first letter restarts 120 ms
							// after the last one starts, giving a cycle of 11 × 120 = 1320 ms.
							// Once progressWeb is 100, the last animation is cancelled instead and
							// the chain stops.
							imgList.get(0).postDelayed(new Runnable() {
								@Override
								public void run() {
									if (animList == null) {
										return;
									}
									imgList.get(0).setAnimation(
											animList.get(0));
									animList.get(0).start();
								}
							}, 120);
						} else {
							animList.get(animList.size() - 1).cancel();
							return;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});

		// The first animation is started through a post on the first image's view.
		imgList.get(0).post(new Runnable() {
			@Override
			public void run() {
				animList.get(0).start();
			}
		});
	}

	/**
	 * Collects the eleven letter images in display order. animSet indexes them by position, and
	 * needs at least one image.
	 */
	public void initAnim() {
		// 加载所有动画List
		imgList = new ArrayList<ImageView>();
		animList = new ArrayList<AnimationSet>();
		// 1 初始化
		ImageView loadingTxtMIv = (ImageView) findViewById(R.id.loading_txt_m_iv);
		imgList.add(loadingTxtMIv);
		ImageView loadingTxtIIv = (ImageView) findViewById(R.id.loading_txt_i_iv);
		imgList.add(loadingTxtIIv);
		ImageView loadingTxtLIv = (ImageView) findViewById(R.id.loading_txt_l_iv);
		imgList.add(loadingTxtLIv);
		ImageView loadingTxtEIv = (ImageView) findViewById(R.id.loading_txt_e_iv);
		imgList.add(loadingTxtEIv);
		ImageView loadingTxtSIv = (ImageView) findViewById(R.id.loading_txt_s_iv);
		imgList.add(loadingTxtSIv);
		ImageView loadingTxtLcIv = (ImageView) findViewById(R.id.loading_txt_lc_iv);
		imgList.add(loadingTxtLcIv);
		ImageView loadingTxtIcIv = (ImageView) findViewById(R.id.loading_txt_ic_iv);
		imgList.add(loadingTxtIcIv);
		ImageView loadingTxtFIv = (ImageView) findViewById(R.id.loading_txt_f_iv);
		imgList.add(loadingTxtFIv);
		ImageView loadingTxtEcIv = (ImageView) findViewById(R.id.loading_txt_ec_iv);
		imgList.add(loadingTxtEcIv);
		ImageView loadingTxtDotIv = (ImageView) findViewById(R.id.loading_txt_dot_iv);
		imgList.add(loadingTxtDotIv);
		ImageView loadingTxtDotcIv = (ImageView) findViewById(R.id.loading_txt_dotc_iv);
		imgList.add(loadingTxtDotcIv);
	}

	/**
	 * 只用于加载主 网页嵌入
	 * 
	 * @param acUrl
	 */
	public void loadWebUrl(final String acUrl) {
		// Looks up the no-network views, fills the animation lists, then starts loading. The
		// reload text reloads the same URL and hides the no-network layout.
		noNet = (LinearLayout) findViewById(R.id.cmm_no_net_ll);
		reload = (TextView) findViewById(R.id.cmm_no_net_tv);

		initAnim();
		webView.loadUrl(acUrl);

		reload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				webView.loadUrl(acUrl);
				noNet.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * 加载WEBVIEW
	 * 
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public void setWebView(Context context) {
		// Creates the web view in code and sizes it by copying the container's layout width and
		// height, so it fills the container the same way.
		webView = new MilesWebView(context);
		mll = (LinearLayout) findViewById(R.id.cmm_web_view_container_ll);
		mll.addView(webView);
		ViewGroup.LayoutParams lp = webView.getLayoutParams();
		ViewGroup.LayoutParams lpll = mll.getLayoutParams();
		lp.height = lpll.height;
		lp.width = lpll.width;
		webView.setLayoutParams(lp);
		webView.setWebChromeClient(new MilesWebChromeClient(this));
		webView.setHorizontalScrollBarEnabled(false);
		webView.setBackgroundColor(0);
		WebSettings webSettings = webView.getSettings();
		// 网页的传入的编码格式
		String dte = webSettings.getDefaultTextEncodingName();
		InitApplication.sieLog.debug("web1 encode type = " + dte);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 支持JS
		webSettings.setJavaScriptEnabled(true);
		// 设置用户代理
		webSettings.setUserAgentString(SieConstant.appUA);
		// 支持本地内容访问
		webSettings.setAllowFileAccess(true);
		// 缓存策略
		if (NetUtil.isConnected(this)) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 开启缓存机制
		String appCacheDir = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// An explicit database path is set only below API 19, and the plugin state only below API
		// 18.
		if (Build.VERSION.SDK_INT < 19) {
			webSettings.setDatabasePath(this.getApplicationContext()
					.getDir("database", Context.MODE_PRIVATE).getPath());
		}
		webSettings.setDatabaseEnabled(true);
		// 开启多媒体播放
		if (Build.VERSION.SDK_INT < 18) {
			webSettings.setPluginState(PluginState.ON);
		}
		// 缩小至合适屏大小
		webSettings.setUseWideViewPort(true);
		// 页面是否以默认比例载入
		webSettings.setLoadWithOverviewMode(true);
		// 自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		// 禁止缩放
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// Below API 11 there is no setDisplayZoomControls, so setZoomControlHide hides the zoom
		// buttons through reflection instead.
		if (Build.VERSION.SDK_INT >= 11) {
			webSettings.setDisplayZoomControls(false);
		} else {
			setZoomControlHide(webView);
		}
		// 页面已缩放充满屏幕为目标
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	}

	/**
	 * Activity 标题栏的返回按钮事件
	 * 
	 * @param resId
	 *            显示的Icon的id，为DEFAULT_RES_ID则显示默认icon，为GONE_RES_ID则隐藏
	 */
	protected void setTitleBarBack(int resId) {
		// The click listener is set even when the icon is hidden; any other resId replaces the
		// image.
		ImageView back_iv = (ImageView) findViewById(R.id.cmm_item_back_iv);
		back_iv.setOnClickListener(this);
		if (resId == GONE_RES_ID) {
			back_iv.setVisibility(View.GONE);
		} else if (resId != DEFAULT_RES_ID) {
			back_iv.setImageResource(resId);
		}
	}

	/**
	 * Activity 标题栏的显示文字
	 * 
	 * @param txt
	 */
	protected void setTitleBarTxt(String txt) {
		// A null title leaves the layout's text unchanged.
		if (txt != null) {
			TextView title_tv = (TextView) findViewById(R.id.cmm_item_title_tv);
			title_tv.setText(txt);
		}
	}

	/**
	 * 设置Activity标题栏右面显示的图片或文字（图和文字只能显示其中一个）
	 * 
	 * @param t
	 *            为TV_OPT_RES_ID时显示文字，否则显示图片
	 * @param resId
	 *            显示的Icon的id
	 * @param txt
	 *            显示的文字
	 */
	protected void setTitleBarOpt(int t, int resId, String txt) {
		// When t is TV_OPT_RES_ID, the text view is shown and a null txt keeps its current text.
		// For any other t, the image view is shown with resId. Either view routes its click to
		// onClick and then viewOnClick.
		if (t == TV_OPT_RES_ID) {
			TextView opt_tv = (TextView) findViewById(R.id.cmm_item_opt_tv);
			opt_tv.setOnClickListener(this);
			opt_tv.setVisibility(View.VISIBLE);
			if (txt != null) {
				opt_tv.setText(txt);
			}
		} else {
			ImageView opt_iv = (ImageView) findViewById(R.id.cmm_item_opt_iv);
			opt_iv.setOnClickListener(this);
			opt_iv.setVisibility(View.VISIBLE);
			opt_iv.setImageResource(resId);
		}
	}

	/**
	 * 抽取出来的方法
	 * 
	 * @param pa
	 *            先前的动画
	 * @param na
	 *            后来的动画
	 * @param ni
	 *            后来动画目标imgView
	 */
	public void setAnimListLitener(final AnimationSet pa, final AnimationSet na,
			final ImageView ni) {
		// Starts the next letter 120 ms after this one starts, so the letters bounce in a
		// staggered wave; an ended set is cancelled.
		pa.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 延时 120 毫秒
				ni.postDelayed(new Runnable() {
					@Override
					public void run() {
						ni.setAnimation(na);
						na.start();
					}
				}, 120);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				pa.cancel();
			}
		});
	}

	/**
	 * 跳转到地图
	 * 
	 * @param jsonStr
	 *            返回的json字符串
	 */
	public void intoMap(String jsonStr) {
		JSONArray jsonarray;
		try {
			// Reads only the first element of the array, which must have the keys lat, lng, name
			// and addr. A missing key or bad JSON is reported through InitApplication and opens no
			// map.
			jsonarray = new JSONArray(jsonStr);
			JSONObject jsonObject = jsonarray.getJSONObject(0);
			double lat = jsonObject.getDouble("lat");
			double lng = jsonObject.getDouble("lng");
			String name = jsonObject.getString("name");
			String addr = jsonObject.getString("addr");
			if (jsonObject != null) {
				goToSystemMap(lat, lng, addr, name);
			}
		} catch (JSONException e) {
			InitApplication.reportException(this, e);
		}
	}

	/**
	 * 调用系统地图
	 * 
	 * @param lat 纬度
	 * @param lng 经度
	 * @param dAddr 地址
	 * @param hotel 酒店名
	 */
	public void goToSystemMap(double lat, double lng, String dAddr, String hotel) {
		PackageManager pm = getPackageManager();
		// The app list is found with a bare geo:0,0 intent, and each app then gets its own intent
		// built from the given coordinates.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:0,0"));
		// 取得所有能打开 geo 的应用程序
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
		// 加入数组容器
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		LabeledIntent bdIntent = null;
		for (int i = 0; i < resInfo.size(); i++) {
			// Extract the label, append it, and repackage it in a
			// LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// Baidu apps get a marker URI with gcj02 coordinates and the encoded hotel name. If
			// several match, bdIntent holds the last one.
			if (packageName.startsWith("com.baidu")) {
				String uri = String
						.format("bdapp://map/marker?location=%s,%s&coord_type=gcj02&title=%s",
								lat, lng, Uri.encode(hotel));
				Intent bdIntentSource = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				bdIntentSource.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				bdIntent = new LabeledIntent(bdIntentSource, packageName,
						ri.loadLabel(pm), ri.icon);
				intentList.add(bdIntent);
			} else if (packageName.startsWith("com.autonavi.minimap")) {
				String uri = String
						.format("androidamap://viewMap?sourceApplication=mileslife&poiname=%s&lat=%s&lon=%s&dev=0",
								Uri.encode(hotel), lat, lng);
				Intent intentSource = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				intentSource.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intentList.add(new LabeledIntent(intentSource, packageName,
						ri.loadLabel(pm), ri.icon));
			} else {
				// Other apps get a standard geo URI. For example, lat 31.2 and lng 121.5 give
				// geo:31.2,121.5?q=31.2,121.5(encoded address), since %s formats a double with
				// Double.toString.
				String uri = String.format("geo:%s,%s?q=%s,%s(%s)", lat, lng,
						lat, lng, Uri.encode(dAddr));
				Intent intentSource = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				intentSource.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));
				intentList.add(new LabeledIntent(intentSource, packageName,
						ri.loadLabel(pm), ri.icon));
			}
		}
		if (resInfo.size() == 0) {
			Toast.makeText(this, R.string.map_app_not_found, Toast.LENGTH_SHORT).show();
		} else {
			Intent defaultIntent;
			// The chooser's main target is the Baidu intent if there is one, otherwise the last
			// intent in the list. That target is filtered out of the extra initial intents, so it
			// is not listed twice.
			if (bdIntent != null) {
				defaultIntent = bdIntent;
			} else {
				defaultIntent = intentList.get(intentList.size() - 1);
			}
			final Intent excludedIntent = defaultIntent;
			Iterable<LabeledIntent> intents = Iterables.filter(intentList,
					new Predicate<LabeledIntent>() {
						public boolean apply(LabeledIntent input) {
							return !input.equals(excludedIntent);
						}
					});
			Intent chooser = Intent.createChooser(defaultIntent, getString(R.string.choose_map_app));
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					Iterables.toArray(intents, LabeledIntent.class));
			startActivity(chooser);
		}
	}

	/**
	 * Called for every click that reaches onClick, including the back icon after finish.
	 */
	public abstract void viewOnClick(View v);

	public abstract void initView(Bundle savedInstanceState);

	@Override
	public void onProgressUpdate(int newProgress) {
		// Progress is recorded only for the main web page; at 100 the loading overlay is hidden,
		// and the letter loop stops at its next cycle.
		if (isWebPage == 98) {
			progressWeb = newProgress;
			if (newProgress == 100) {
				findViewById(R.id.loading_anim_web_rl).setVisibility(
						View.INVISIBLE);
			}
		}
	}

	@Override
	public void onShowWebTitle(String txt) {

	}

	// Toast调用
	public void showToast(String text) {
		// The first call creates the toast; later calls only change its text and duration on the
		// same instance.
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	// 取消Toast显示
	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Any pending toast is cancelled before the normal back handling.
		cancelToast();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through web history first; the key is consumed while the web view can go back,
		// so the activity closes only at the first page.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null) {
				if (webView.canGoBack()) {
					webView.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setZoomControlHide(View v) {
		try {
			// Looks up the field among fields declared on MilesWebView itself, and replaces it
			// with a controller whose zoom controls are hidden. Any lookup or set failure only
			// prints a stack trace and leaves the zoom controls as they are.
			Field mZoomButtonsControllerField = MilesWebView.class
					.getDeclaredField("mZoomButtonsController");
			mZoomButtonsControllerField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					v);
			mZoomButtonsController.getZoomControls().setVisibility(
					View.GONE);
			try {
				mZoomButtonsControllerField
						.set(v, mZoomButtonsController);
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

	public void callAskDialog(Context context, String acTel) {
		// The number shown is the text after the first colon: "tel:12345" gives 12345. Without a
		// colon, indexOf returns -1, so sn is 0 and the whole string is kept.
		int sn = acTel.indexOf(":") + 1;
		final String telStr = acTel;
		// 转化字符电话
		String phoneNo = acTel.substring(sn);
		// The encoded sequence is shown as a plain hyphen in the dialog text only.
		String phoneStr = phoneNo.replace("%EF%BC%8D", "-");

		final CustomDialog dialog = new CustomDialog(context, R.style.mystyle,
				R.layout.is_enter_call_panel_dialog, phoneStr);
		dialog.setnCallback(new CustomDialog.negativeCallback() {
			@Override
			public void clickCancel() {
				dialog.dismiss();
			}
		});
		dialog.setpCallback(new CustomDialog.positiveCallback() {
			@Override
			public void clickConfirm() {
				// Confirming opens the original, unmodified acTel string as a VIEW intent, then
				// closes the dialog.
				Intent phoneInt = new Intent(Intent.ACTION_VIEW,
						Uri.parse(telStr));
				startActivity(phoneInt);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
