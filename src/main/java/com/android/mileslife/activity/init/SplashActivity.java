/*
 * Shows the launch screen, can overlay a campaign image fetched from a server, and then opens the
 * guide or the main page. onCreate first handles mileslifeweb deep links. It then compares version
 * codes to decide on the guide and starts downData, whose callback picks a campaign by its date
 * window through periodType and shows or caches its image via isCacheAndUse. A timer reveals the
 * image view after LINK_TIME_LEN and then waits dur before calling intoNextPage. The isClick flag
 * is shared by the deep link, the image click and intoNextPage, so that only one of them opens the
 * next screen.
 */
package com.android.mileslife.activity.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.mileslife.MainActivity;
import com.android.mileslife.R;
import com.android.mileslife.activity.CampaignActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.cache.ACache;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.BitmapCallback;
import com.lee.okhttplib.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动 app 第一个界面
 */
public class SplashActivity extends Activity {
	private ImageView camIv;//活动图片
	private String camUrl;//活动图片点击链接的url
	private Bitmap camBitMap;//活动图片
	/**
	 * Stays zero until downData parses a campaign entry; the delayed jump then falls back to
	 * SHOW_IMG_LEN.
	 */
	private long dur;//活动图片显示的时长 毫秒
	private boolean isClick;//是否点击了活动图片
	private ACache aCache;//缓存操作
	private boolean isShowGuide;//是否显示使用指南
	/**
	 * Read once, when the timer is scheduled in onCreate; downData later overwrites it with the
	 * elapsed load time.
	 */
	private long LINK_TIME_LEN = 1200;//显示活动图片前的等待时间
	private final long SHOW_IMG_LEN = 1300;//活动图片默认显示时间
	private long startTime;//开始时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.setDebugMode( false );
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
		setContentView(R.layout.splash_activity);
		aCache = ACache.get(this);

		//--- 3 start -------------- 通过 mileslifeweb 链接打开时直接进入对应的web界面

        Uri data = getIntent().getData();
		if(data != null) {//如果有数据
			String scheme = data.getScheme();
			if(scheme != null && scheme.equals("mileslifeweb")) {//重定向到web界面
				InitApplication.sieLog.debug("data = " + data.toString());
				String url = data.toString().replace("mileslifeweb","http")
						.replace("url:","");
				InitApplication.sieLog.debug("url = " + url);
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				intent.putExtra("initUrl",url);
				// Setting isClick stops the still-pending timer's intoNextPage from opening a
				// second page after this redirect.
				isClick = true;
				startActivity(intent);
				finish();//结束掉此activity
			}
		}
		//--- end --------------

		//---4 start ---------------判断用户是否是第一次使用更新后的app版本-------------
		startTime = System.currentTimeMillis();//开始计时，程序加载时间
		int newVcode = getVersionCode(this);// app版本号
		// The stored code defaults to 0, so a first install always shows the guide; with a stored
		// 5 and an installed 6, the guide shows and 6 is saved, so it shows once per upgrade.
		int oldVCode = (Integer) InitApplication.spUtil.get("appVersionCode", 0);//初始值 0
		if(oldVCode < newVcode) {
			isShowGuide = true;
			InitApplication.spUtil.put("appVersionCode",newVcode);
		}
		//---end -----------------------------------------

		//--- 7 start 点击了活动图片 用来看广告用的
		camIv = (ImageView) findViewById(R.id.splash_campaign_pic_iv);//活动图片
		camIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				InitApplication.sieLog.debug("点击了活动图片");
				if(camUrl != null) {//不为空
					// Cancelling both tagged requests keeps their callbacks from showing or
					// caching the image after this page has moved on.
					OkHttpTool.getInstance().cancelTag("getImgUrl");
					OkHttpTool.getInstance().cancelTag("downImg");
					Intent intent = new Intent(SplashActivity.this, CampaignActivity.class);
					intent.putExtra("campaignUrl",camUrl);//路径
					intent.putExtra("noMainAC",true);
					startActivity(intent);
					finish();
				}
			}
		});
		//---end -----------------------------------------

		//---8 start ---------获取开屏广告的图片地址，并下载，如果该地址没有下载过的话 ---------------------

		downData();
		//---end ---------------------------------8--------

		//---5 start ---------------判断android系统版本是否过低，每次启动提示一次，累计提示两次-------------
		Integer cueNum = 1;//初始值
		Integer cueNum1 = (Integer) InitApplication.spUtil.get("cueSysVersion", cueNum);//初始值1
		// The counter starts at 1 and grows only when a toast is shown, so on an old system the
		// toast appears at values 1 and 2 and stops once the value reaches 3.
		if(cueNum1 <= 2) {
			if(Build.VERSION.SDK_INT < 19) {//低于4.4
				cueNum1++;
				InitApplication.spUtil.put("cueSysVersion", cueNum1);
				Toast.makeText(this, "您的Android系统低于4.4,建议更新系统!以免无法正常使用.",
						Toast.LENGTH_SHORT).show();
			}
		}

		//---end ---------------------------------5--------

		/*---9 start
		经过 LINK_TIME_LEN 后显示活动图片，再经过 dur（默认 SHOW_IMG_LEN）后跳转下一个页面
		*/
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the Timer's own thread, so the view change is posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						camIv.setVisibility(View.VISIBLE);//显示活动图片
						// dur is read when the image appears: if a campaign entry was parsed by
						// then the wait is 1400 ms, otherwise 1300 ms.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								intoNextPage();
							}
						}, (dur > 0 ? dur : SHOW_IMG_LEN ));
					}
				});
			}
		};
		timer.schedule(task, LINK_TIME_LEN);
		//--- end

	}


	/**
	 * 下载活动页的数据
	 */
	private void downData() {
		OkHttpTool.getInstance().get().tag("getImgUrl")
				.url("http://www.splash.example/conf/list_opencampaign/")
				.build().asyncExecute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
			}

			@Override
			public void onResponse(String json) {
				InitApplication.sieLog.debug("闪屏 json 1 - "+json.substring(0,json.length() / 2));
				InitApplication.sieLog.debug("闪屏 json 2 - "+json.substring(json.length() / 2));
				try {
					JSONArray array = new JSONArray(json);
					int arrLen = array.length();
					if(arrLen > 0) {//有数据
						// 从后往前遍历活动数据
						for (int i = arrLen - 1; i >= 0; i--) {
							JSONObject object = array.getJSONObject(i);
							int pk = object.getInt("pk");//活动的pk
							JSONObject fds = object.optJSONObject("fields");//广告主要数据
							String st = fds.optString("start_date");//开始时间
							String et = fds.optString("end_date");//结束时间
							int pt = periodType(st,et);//返回不同种类的时间段
							InitApplication.sieLog.debug("periodType = "+pt);

							// An ended campaign clears the cached image and stops the scan only
							// when its pk equals the last index; other ended entries fall through
							// without showing anything.
							if(pt == -1 && pk == arrLen - 1) {//活动已结束，并且当前广告是最后一个时，取消这个广告
								aCache.remove("camBM");//移除原先的活动图片
								return;
							}

							//活动图片的路径
							String dot9Url = "/" + fds.optString("image_9png");
							// camUrl and dur are overwritten for every entry reached, so a click
							// opens the link of the last entry processed.
							camUrl = "http://" + fds.optString("redirect_url");//点击活动图片后的跳转链接

							dur = 1400;//设置开屏图片的播放时长
							LINK_TIME_LEN = System.currentTimeMillis() - startTime;//已用的加载时间
							if(pt == 2) {//当前时间在时间段内
								isCacheAndUse(pt, dot9Url);
								return;

							} else if(pt == 1) {//当前时间在时间段的前面
								isCacheAndUse(pt, dot9Url);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 判断是否有缓存图片，如果没有就下载图片
	 * @param type 当前时间处于的时间段
	 * @param dot9Url 活动图片路径
	 */
	private void isCacheAndUse(final int type,String dot9Url) {
		// isCacheImg also loads camBitMap, which the else branch uses, so it must run first; any
		// bitmap under camBM counts as cached, whatever dot9Url names.
		if(!isCacheImg()) {//判断缓存里面是否有活动图片
			InitApplication.sieLog.debug("没有缓存就先下载");
			OkHttpTool.getInstance().get().tag("downImg")
					.url("http://img.splash.example" + dot9Url)
					.build().asyncExecute(new BitmapCallback() {
				@Override
				public void onError(Call call, Exception e) {}

				@Override
				public void onResponse(Bitmap bitmap) {
					if(bitmap != null) {
						// An upcoming campaign (1) is only downloaded and cached, so it can be
						// shown from the cache once its window starts.
						if(type == 2){//当前是 活动的时间
							camIv.setImageBitmap(bitmap);//设置活动图片
							camIv.setVisibility(View.VISIBLE);//显示活动图片
						}
						InitApplication.sieLog.debug("没有缓存下载成功后作缓存操作");
						aCache.put("camBM", bitmap);//直接缓存 活动图片
					}
				}
			});

		}else {//存在缓存
			if(type == 2) {//当前是 活动的时间
				InitApplication.sieLog.debug("使用了缓存来播放活动");
				camIv.setImageBitmap(camBitMap);//设置活动图片
				camIv.setVisibility(View.VISIBLE);//显示活动图片
			}
		}
	}

	/**
	 * 判断是否有缓存图片
	 * @return true表示可以用缓存文件，false表示没有缓存文件
	 */
	private boolean isCacheImg() {
		boolean ret = false;
		//从缓存中获取活动图片
		camBitMap = aCache.getAsBitmap("camBM");
		if (camBitMap != null) {//判断缓存里面是否有活动图片
			ret = true;
		}
		return ret;
	}

	/**
	 * 返回不同的时间段
	 * @param sTime 开始时间
	 * @param eTime 结束时间
	 * @return -1表示活动已结束或时间无法解析
	 * 		   1表示当前时间在开始时间之前
	 * 		   2表示当前系统时间处于时间段内
	 */
	private int periodType(String sTime,String eTime) {
		int ret = -1;
		String start_date = sTime.replace("T"," ");//开始时间"2016-10-14T12:00:00";
		String end_date = eTime.replace("T", " ");//结束时间"2016-12-14T12:00:00";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date sd = sdf.parse(start_date);
			Date ed = sdf.parse(end_date);
			Calendar sdc = Calendar.getInstance();
			sdc.setTime(sd);
			Calendar edc = Calendar.getInstance();
			edc.setTime(ed);
			Calendar ndc = Calendar.getInstance();
			ndc.setTime(new Date());//当前系统时间

			InitApplication.sieLog.debug("sdc = "+sdc.toString());
			InitApplication.sieLog.debug("edc = "+edc.toString());
			InitApplication.sieLog.debug("ndc = "+ndc.toString());

			// A current time exactly equal to the start or end matches none of these branches and
			// keeps -1, as does a parse failure.
			if(ndc.after(sdc) && ndc.before(edc)) {
				ret = 2;
			}else if(ndc.before(sdc)) {//如果当前系统时间处于开始前
				ret = 1;
			}else if(ndc.after(edc)) {//如果当前系统时间处于结束后
				ret = -1;
			}
		} catch (ParseException pe) {
			pe.printStackTrace();
		}finally {
			return ret;
		}
	}

	/**
	 * 跳转到主界面或使用指南界面
	 */
	private void intoNextPage() {
		// Cancelling here keeps late callbacks from acting after the jump.
		OkHttpTool.getInstance().cancelTag("getImgUrl");
		OkHttpTool.getInstance().cancelTag("downImg");
		Intent intent;
		if (isShowGuide) {//如果是新版本第一次使用，进入使用指南界面
			intent = new Intent(SplashActivity.this, GuideActivity.class);
		} else {//直接进入主界面
			intent = new Intent(SplashActivity.this, MainActivity.class);
		}
		// A back press has already moved on and finished this page; the timer then opens nothing.
		if(!isClick && !isFinishing()) {//如果没有点击活动图片，才跳转
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// intoNextPage runs before super, so Back skips the remaining wait and opens the next
		// page, unless the image was clicked.
		intoNextPage();
		super.onBackPressed();
	}

	/**
	 * 获取当前 app安装包的 versionCode
	 *
	 * @param context
	 * @return
	 */
	private int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}//end getVersionCode

	/**
	 * 获取程序的包信息
	 *
	 * @param context
	 * @return
	 */
	private PackageInfo getPackageInfo(Context context) {
		// Returns null if the lookup throws.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}//end getPackageInfo

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}
}//end SplashActivity
