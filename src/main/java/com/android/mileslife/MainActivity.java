/*
 * Hosts the app's three bottom tabs as fragments in one container and switches them with hide and
 * show, so each tab keeps its state. Launch intents with an "initUrl" extra open a matching detail
 * screen, and a "locSecTab" extra selects the package tab. On creation it checks for a Umeng
 * update, shows a one-time guide, asks for location permission and starts location updates. The
 * first usable fix is reverse-geocoded through Baidu's geocoder, which can offer to switch the
 * visible tab to the detected city and can bind the device as a visitor. Location updates stop in
 * onPause and resume in onResume with the provider chosen earlier, and onDestroy clears cookies
 * and ends the process.
 */
package com.android.mileslife;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.activity.CampaignActivity;
import com.android.mileslife.activity.MilesPackageDetailActivity;
import com.android.mileslife.activity.MilesPayDetailActivity;
import com.android.mileslife.activity.SpecialSubjectActivity;
import com.android.mileslife.activity.UserRechargeActivity;
import com.android.mileslife.activity.other.NoExpectedWebActivity;
import com.android.mileslife.activity.personal.PersonalBalanceActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.fragment.MilesPackageFragment;
import com.android.mileslife.fragment.MilesPayFragment;
import com.android.mileslife.fragment.PersonalFragment;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.CustomDialog;
import com.android.mileslife.widget.ShadeDialog;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;
import com.lee.okhttplib.callback.StringCallback;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the three bottom tab layouts all route their clicks to
 * onClick.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private FragmentManager fm;
	/**
	 * The fragment now on screen. switchFragment hides it when another tab opens, and the city
	 * dialog and onDestroy cast it to decide which tab's web page to reload.
	 */
	private Fragment curFragment;
	/**
	 * Each tab fragment is created only when first needed; personalFragment is set back to null
	 * after logout so that the next visit builds a new one.
	 */
	private Fragment milesPayFragment;
	private Fragment milesPackageFragment;
	private Fragment personalFragment;
	private LocationManager locationManager;
	// The provider callLocation chose; updates stop while the app is in the background.
	private String locProvider;

	/**
	 * A single Toast is reused so that a new message replaces the old one instead of queueing
	 * behind it.
	 */
	private Toast mToast;
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows the hint, because the current time minus 0 is far above 2000.
	 */
	private long firstTime = 0;
	/**
	 * Static so that other screens can change the status bar tint; it stays null below API 19, so
	 * every user checks for null first.
	 */
	public static SystemBarTintManager tintManager;

	private TextView mpayTv, mpkgTv, mmimeTv;
	private View noticeIv;

	/**
	 * Stays true until updateWithNewLocation sends a geocode request, so only the first fix
	 * triggers the city lookup; later fixes just refresh the stored coordinates.
	 */
	private boolean onlyOneLoc = true;

	// fragment 的tag标识
	private String[] tags = new String[] { "mpkgTag", "mpayTag", "peTag" };

	/**
	 * Matched in onRequestPermissionsResult to tell this location request apart from other
	 * permission results.
	 */
	public static final int REQUEST_CODE_LOCATION = 123;

	// 百度地图的geocoder请求
	private String bdMapUri = "http://api.map.baidu.com/geocoder?location=%s&coord_type=gcj02&output=json&src=APP_SOURCE";

	// Android SDK提供了native的定位方式，通过应用程序可以定时获取地理位置
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			// Every non-null fix overwrites the shared latitude and longitude strings, even after
			// the city lookup is done.
			if (location != null) {
				enjoyLatLong(location);
			}
			// 当为第一次定位的时候，才去根据当前经纬度，通过百度地图的geocoder请求，获取定位城市
			if (location != null && onlyOneLoc) {
				// While "noCheckCity" is set, updateWithNewLocation sends nothing and leaves
				// onlyOneLoc true, so this check is passed on every fix without effect.
				updateWithNewLocation(location);
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void initWindow() {
		// The tint manager is created only on API 19 and above.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.main_activity);

		// Runs before the fragments are set up, so a deep link from the launching intent opens its
		// screen right away.
		startUMsg();
		initWindow();

		forceUpdate(MainActivity.this);

		// The guide shows only while onlyGuide is at most 0 and g1_showOnce is 0. Setting
		// g1_showOnce to 1 keeps it from showing again while the static field lives.
		if (InitApplication.onlyGuide <= 0) {
			if (SieConstant.g1_showOnce == 0) {
				ShadeDialog dialog = new ShadeDialog(this, R.style.activity_translucent, R.layout.guide_1_search_dialog);
				dialog.show();
				SieConstant.g1_showOnce = 1;
			}
		}

		fm = getSupportFragmentManager();

		// 底部3个导航设置
		RelativeLayout mpayRl = (RelativeLayout) findViewById(R.id.hp_tab_miles_pay_rl);
		RelativeLayout mpkgRl = (RelativeLayout) findViewById(R.id.hp_tab_miles_package_rl);
		RelativeLayout mmimeRl = (RelativeLayout) findViewById(R.id.hp_tab_mime_rl);

		mpkgRl.setOnClickListener(this);
		mmimeRl.setOnClickListener(this);
		mpayRl.setOnClickListener(this);
		noticeIv = findViewById(R.id.pc_notice_is_has_iv);

		mpayTv = (TextView) findViewById(R.id.hp_tab_miles_pay_tv);
		mpkgTv = (TextView) findViewById(R.id.hp_tab_miles_package_tv);
		mmimeTv = (TextView) findViewById(R.id.hp_tab_mime_tv);
		// Marks the pay tab as selected to match initFragment, which always shows the pay fragment
		// first.
		mpayTv.setSelected(true);

		// Needs fm, which is assigned above.
		initFragment(savedInstanceState);

		// 客户端定位
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 定位在android6.0以后需要特殊处理
		if (Build.VERSION.SDK_INT >= 23) {
			// Only fine location is checked, but both permissions are requested. The answer
			// arrives in onRequestPermissionsResult, which starts callLocation if granted.
			int checkCallPhonePermission = ContextCompat.checkSelfPermission(MainActivity.this,
					Manifest.permission.ACCESS_FINE_LOCATION);
			if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainActivity.this, new String[] {
						Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
						REQUEST_CODE_LOCATION);
			} else {
				callLocation();
			}

		} else {
			callLocation();
		}

		// The unread-message badge is fetched only for a logged-in user.
		if (InitApplication.isLogged)
			downMsgNum();

	}

	/**
	 * Auto popup is turned off so that the listener decides what to show. A version name
	 * containing "f", for example "3.0f", gets a dialog that cannot be dismissed and whose confirm
	 * button opens the store page and exits the process. Any other version gets the standard
	 * update dialog. If updateInfo is null, the NullPointerException is caught and nothing is
	 * shown.
	 */
	private void forceUpdate(final Context mContext) {
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				try {
					String versionName = updateInfo.version;
					if (versionName != null) {
						if (versionName.contains("f")) {
							String hintStr = "当前版本已无法使用";
							CustomDialog dialog = new CustomDialog(mContext, R.style.mystyle,
									R.layout.force_update_dialog, hintStr);
							dialog.setpCallback(new CustomDialog.positiveCallback() {
								@Override
								public void clickConfirm() {
									Uri uri = Uri
											.parse("http://android.myapp.com/myapp/detail.htm?apkName=com.android.mileslife");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
									System.exit(0);
								}
							});
							dialog.setCancelable(false);
							dialog.show();
							// Returning here keeps the standard update dialog from also appearing.
							return;
						}
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

		case REQUEST_CODE_LOCATION: {
			// Permissions were requested in the order coarse then fine, so grantResults[0] is the
			// coarse location answer.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				callLocation();
			} else {
				showToast("ACCESS_COARSE_LOCATION Denied");
			}
		}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * Prefers the network provider and falls back to GPS. A last known fix, if any, is used at
	 * once. Updates are then requested with a 0 ms interval and 0 m distance, which delivers every
	 * fix. The provider is saved in locProvider so onResume can register again; if neither
	 * provider exists, locProvider stays null and nothing is requested.
	 */
	private void callLocation() {
		// 首先使用客户端的网络定位
		if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
			if (Build.VERSION.SDK_INT >= 23) {
				ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

			}
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				enjoyLatLong(location);
				updateWithNewLocation(location);
			}
			// 在不断重新获取当前经纬度，以便后续使用
			locationManager.requestLocationUpdates(locProvider = LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			InitApplication.sieLog.debug("net111111");
			// 其次GPS定位
		} else if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
			if (Build.VERSION.SDK_INT >= 23) {
				ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
			}
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				enjoyLatLong(location);
				updateWithNewLocation(location);

			}
			locationManager.requestLocationUpdates(locProvider = LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			InitApplication.sieLog.debug("gps2222222");

		}

	}

	/**
	 * Coordinates are stored as strings by concatenation, so a latitude of 31.23 becomes "31.23".
	 */
	private void enjoyLatLong(Location location) {
		InitApplication.cityLat = location.getLatitude() + "";
		InitApplication.cityLong = location.getLongitude() + "";
	}

	/**
	 * "noCheckCity" is set by the dialog's "不再提示" button, and once it is set no geocode request is
	 * sent again. The query puts latitude first, for example lat 31.2 and lng 121.4 give
	 * "31.2,121.4" in the location parameter.
	 */
	private void updateWithNewLocation(Location location) {
		boolean isCheck = (boolean) InitApplication.spUtil.get("noCheckCity", false);
		if (!isCheck) {
			onlyOneLoc = false;
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			String latLongString = lat + "," + lng;
			InitApplication.sieLog.debug("latLongString = " + latLongString);
			getLocateCityName(String.format(bdMapUri, latLongString));
		}

	}

	// 解析返回结果
	private void getLocateCityName(String iUrl) {
		OkHttpTool.getInstance();
		OkHttpTool.get().url(iUrl).build().asyncExecute(new MapCallback() {
			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(HashMap<String, Object> response) {
				// Expects a body with result.addressComponent.city. A missing key throws
				// JSONException, which is printed, and no dialog appears.
				try {
					String body = (String) response.get("body");
					JSONObject jsonObj = new JSONObject(body);
					JSONObject resultObj = jsonObj.getJSONObject("result");
					JSONObject cityObj = resultObj.getJSONObject("addressComponent");
					String city = cityObj.getString("city");
					// Visitor binding is tried on each geocode result until a successful response
					// stores "visitorDeviceBinded".
					boolean isVisitorBind = (boolean) InitApplication.spUtil.get("visitorDeviceBinded", false);
					if (!isVisitorBind) {
						visitorBind(city);
					}
					InitApplication.sieLog.debug("city = " + city);
					if (city != null && city.length() > 0) {
						// A trailing "市" is removed, so "上海市" becomes "上海" before it is compared
						// and put into both list URLs.
						final String ncity = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
						final String cityUrl = String
								.format("http://www.travelapp.example/products/list_products/?is_pay=false&city=%s", ncity);
						final String mCityUrl = String
								.format("http://www.travelapp.example/products/list_products/?is_pay=true&city=%s", ncity);
						// The dialog appears only when the detected city differs from the current
						// InitApplication.cityName.
						if (mCityUrl != null && !ncity.equals(InitApplication.cityName)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
							builder.setMessage("检测到您所处位置在" + ncity + ",是否切换到" + ncity);
							builder.setTitle("提示");
							builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the visible tab reloads. The pay tab gets the
									// is_pay=true URL and the package tab gets is_pay=false; on
									// the personal tab only the stored city changes.
									if (curFragment instanceof MilesPayFragment) {
										((MilesPayFragment) curFragment).updateWebLoad(mCityUrl);
										((MilesPayFragment) curFragment).updateCityName(ncity);
									} else if (curFragment instanceof MilesPackageFragment) {
										((MilesPackageFragment) curFragment).updateWebLoad(cityUrl);
										((MilesPackageFragment) curFragment).updateCityName(ncity);
									}

									InitApplication.cityName = ncity;
									showToast("已切换到您所处城市");
									// Saving the city in preferences keeps the choice as
									// "selected_city" beyond this session.
									InitApplication.spUtil.put("selected_city", ncity);
								}
							});
							builder.setNegativeButton("不再提示", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Setting this stops all later geocode lookups through
									// updateWithNewLocation.
									InitApplication.spUtil.put("noCheckCity", true);
								}
							});
							AlertDialog noticeDialog = builder.create();
							noticeDialog.show();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A positive "count" is stored as text and capped, so 7 gives "7" and 150 gives "99+". A count
	 * of 0 leaves appNotice as it was. Callers fetch again only while appNotice is "", so a
	 * nonzero count is fetched once until logout clears it. The badge appears only when the
	 * personal tab is not selected.
	 */
	private void downMsgNum() {
		OkHttpTool.getInstance();
		OkHttpTool.get().url(UrlVerifyUtil.addVerify("http://www.travelapp.example/useraccount/message/new/?format=json")).build()
				.asyncExecute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e) {
					}

					@Override
					public void onResponse(String response) {
						InitApplication.sieLog.debug("未读消息 = " + response);
						try {
							JSONObject jobj = new JSONObject(response);
							int code = jobj.getInt("count");
							if (code > 0) {
								String noSee = code + "";
								if (code > 99) {
									noSee = "99+";
								}
								SieConstant.appNotice = noSee;
								if (!mmimeTv.isSelected())
									noticeIv.setVisibility(View.VISIBLE);

							}
						} catch (JSONException e) {
						}

					}
				});
	}

	/**
	 * Posts the device token and detected city. A 200 or 201 response saves "visitorDeviceBinded",
	 * so later geocode results skip this call.
	 */
	private void visitorBind(String city) {
		String bindUrl = String.format("http://www.travelapp.example/notifications/android/%s/?city=%s",
				InitApplication.phoneToken, city);

		OkHttpTool.getInstance();
		OkHttpTool.post().url(bindUrl).build().asyncExecute(new MapCallback() {

			@Override
			public void onError(Call call, Exception e) {

			}

			@Override
			public void onResponse(HashMap<String, Object> response) {
				int statusCode = (int) response.get("code");
				if (statusCode == 200 || statusCode == 201) {
					InitApplication.spUtil.put("visitorDeviceBinded", true);
					InitApplication.sieLog.debug("游客->bind成功或者更新绑定成功");
				}
				InitApplication.sieLog.debug("游客->statusCode = " + statusCode);

			}
		});
	}

	@Override
	protected void onRestart() {
		// Coming back to this screen fetches the unread count again if the user is logged in and
		// no count has been stored yet.
		if (InitApplication.isLogged && SieConstant.appNotice.equals(""))
			downMsgNum();
		super.onRestart();
	}

	/**
	 * 底部3个fragment初始化。。。
	 * 
	 * @param savedInstanceState
	 */
	public void initFragment(Bundle savedInstanceState) {
		// On a fresh start the pay fragment is placed with replace. After recreation the
		// FragmentManager has already restored the tagged fragments, so they are looked up by tag:
		// pay is shown and the others hidden, and new instances are not stacked on top.
		if (savedInstanceState == null) {
			FragmentTransaction ft = fm.beginTransaction();
			if (milesPayFragment == null)
				milesPayFragment = new MilesPayFragment();
			curFragment = milesPayFragment;
			ft.replace(R.id.home_page_container_fl, milesPayFragment, tags[0]).commit();

		} else {
			milesPayFragment = fm.findFragmentByTag(tags[0]);
			milesPackageFragment = fm.findFragmentByTag(tags[1]);
			personalFragment = fm.findFragmentByTag(tags[2]);
			FragmentTransaction ft = fm.beginTransaction();
			if (milesPayFragment == null) {
				milesPayFragment = new MilesPayFragment();
				ft.add(R.id.home_page_container_fl, milesPayFragment, tags[0]);
			} else {
				ft.show(milesPayFragment);
			}
			if (milesPackageFragment != null)
				ft.hide(milesPackageFragment);
			if (personalFragment != null)
				ft.hide(personalFragment);
			ft.commit();
			curFragment = milesPayFragment;
		}

	}

	/**
	 * 切换fragment
	 */
	public void switchFragment(Fragment from, Fragment to, int position) {
		if (to == null || from == null || curFragment == to)
			return;
		curFragment = to;
		FragmentTransaction transaction = fm.beginTransaction();
		if (!to.isAdded()) {
			transaction.hide(from).add(R.id.home_page_container_fl, to, tags[position]).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hp_tab_miles_pay_rl:
			mpayTv.setSelected(true);
			mpkgTv.setSelected(false);
			mmimeTv.setSelected(false);
			if (milesPayFragment == null)
				milesPayFragment = new MilesPayFragment();
			switchFragment(curFragment, milesPayFragment, 0);
			if (InitApplication.isLogged && SieConstant.appNotice.equals(""))
				downMsgNum();

			break;
		case R.id.hp_tab_miles_package_rl:
			mpayTv.setSelected(false);
			mpkgTv.setSelected(true);
			mmimeTv.setSelected(false);
			if (milesPackageFragment == null)
				milesPackageFragment = new MilesPackageFragment();
			switchFragment(curFragment, milesPackageFragment, 1);
			// The status bar turns black only if the switch actually made the package fragment
			// current.
			if (curFragment == milesPackageFragment && tintManager != null) {
				InitApplication.sieLog.debug("tab切换状态栏black");
				MainActivity.tintManager.setTintColor(Color.BLACK);
			}
			if (InitApplication.isLogged && SieConstant.appNotice.equals(""))
				downMsgNum();

			break;
		case R.id.hp_tab_mime_rl:
			mpayTv.setSelected(false);
			mpkgTv.setSelected(false);
			mmimeTv.setSelected(true);
			if (personalFragment == null)
				personalFragment = new PersonalFragment();
			if (InitApplication.isLogged && SieConstant.appNotice.equals(""))
				downMsgNum();
			switchFragment(curFragment, personalFragment, 2);
			// Opening the personal tab hides the unread badge, since the count is then visible
			// there.
			if (noticeIv.getVisibility() == View.VISIBLE)
				noticeIv.setVisibility(View.INVISIBLE);
			break;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent must be set before it is read, because both the locSecTab check and
		// startUMsg read getIntent().
		setIntent(intent);
		boolean secTab = getIntent().getBooleanExtra("locSecTab", false);
		if (secTab) {
			if (milesPackageFragment == null)
				milesPackageFragment = new MilesPackageFragment();
			switchFragment(curFragment, milesPackageFragment, 1);
			if (curFragment == milesPackageFragment && tintManager != null) {
				InitApplication.sieLog.debug("tab切换状态栏black");
				MainActivity.tintManager.setTintColor(Color.BLACK);
			}
		}

		startUMsg();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again with the provider chosen in callLocation. The value is null until
		// callLocation finds a provider, so nothing is requested before then.
		if (locProvider != null)
			locationManager.requestLocationUpdates(locProvider, 0, 0, locationListener);
	}

	@Override
	protected void onPause() {
		// Stopping updates here keeps the listener from running while the screen is paused.
		locationManager.removeUpdates(locationListener);
		super.onPause();
	}

	// 当退出登录后，如果此时在个人中心，就切换到第一个tab
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		try {
			// After a logout while the personal tab is selected, this returns to the pay tab and
			// removes the personal fragment, so the next visit builds it from scratch. It also
			// clears the stored count and resets isOptOut so this runs only once. Any exception is
			// swallowed.
			if (mmimeTv.isSelected() && !InitApplication.isLogged && InitApplication.isOptOut) {
				mpayTv.setSelected(true);
				mpkgTv.setSelected(false);
				mmimeTv.setSelected(false);
				if (milesPayFragment == null)
					milesPayFragment = new MilesPayFragment();
				switchFragment(curFragment, milesPayFragment, 0);
				fm.beginTransaction().remove(fm.findFragmentByTag(tags[2])).commit();

				personalFragment = null;
				SieConstant.appNotice = "";
				InitApplication.isOptOut = false;
			}

		} catch (Exception e) {
		}

	}

	/**
	 * 双击返回，实现退出 逻辑
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Example: a press at time 10000 with firstTime 0 shows the hint and stores 10000; a
			// second press at 11500 falls within 2000 ms and calls onDestroy, which ends the
			// process.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				showToast("再按一次退出");
				firstTime = secondTime;
				return true;
			} else {
				onDestroy();
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * showToast
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		// The first call creates the Toast and later calls only change its text, so quick messages
		// replace each other.
		if (mToast == null) {
			mToast = Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	@Override
	protected void onDestroy() {
		CookieManager cookieManager = CookieManager.getInstance();
		// API 21 and above use the asynchronous removeAllCookies with no callback; older versions
		// use the synchronous call.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.removeAllCookies(null);
		} else {
			cookieManager.removeAllCookie();
		}
		// Saves that the guide was seen, under "appNewerGuide".
		if (InitApplication.onlyGuide <= 0)
			InitApplication.spUtil.put("appNewerGuide", 1);
		// Loading a blank page stops the visible tab's web content before the process ends.
		if (curFragment instanceof MilesPayFragment) {
			((MilesPayFragment) curFragment).updateWebLoad("about:blank");
		} else if (curFragment instanceof MilesPackageFragment) {
			((MilesPackageFragment) curFragment).updateWebLoad("about:blank");
		}
		finish();
		super.onDestroy();

		// Ends the whole process, so the onKeyUp path that called onDestroy never reaches its
		// super call.
		System.exit(0);

	}

	// 根据initUrl跳转到对应页面
	private void startUMsg() {
		// The checks run in order: known product, campaign, recharge and balance paths come before
		// the general "http"/"www" fallback, which opens a plain web screen. A list_products link
		// opens nothing because the tabs already show lists. A null URL, or one matching no case,
		// is ignored.
		String url = getIntent().getStringExtra("initUrl");
		if (url != null) {

			if (url.contains("www.travelapp.example/products/collection/?collection")) {

				Intent saIntent = new Intent(this, SpecialSubjectActivity.class);
				saIntent.putExtra("specialSubjectUrl", url);
				startActivity(saIntent);

			} else if (url.contains("www.travelapp.example/products/detail_product/")) {
				Intent saIntent = new Intent(this, MilesPackageDetailActivity.class);
				saIntent.putExtra("milesPackageDUrl", url);
				startActivity(saIntent);

			} else if (url.contains("www.travelapp.example/products/detail_pay_product/")) {
				Intent saIntent = new Intent(this, MilesPayDetailActivity.class);
				saIntent.putExtra("milePayDUrl", url);
				startActivity(saIntent);

			} else if (url.contains("www.travelapp.example/products/campaign/")) {
				Intent saIntent = new Intent(this, CampaignActivity.class);
				saIntent.putExtra("campaignUrl", url);
				startActivity(saIntent);

			} else if (url.contains("www.travelapp.example/recharge/index/")) {

				Intent saIntent = new Intent(this, UserRechargeActivity.class);
				startActivity(saIntent);

			} else if (url.contains("www.travelapp.example/useraccount/balance/")) {

				Intent saIntent = new Intent(this, PersonalBalanceActivity.class);
				startActivity(saIntent);

			} else if (url.contains("www.travelapp.example/products/list_products/")) {
				// do nothing
			} else if (url.startsWith("http") || url.startsWith("www")) {
				InitApplication.sieLog.debug("url = " + url);
				Intent saIntent = new Intent(this, NoExpectedWebActivity.class);
				saIntent.putExtra("otherWebUrl", url);
				startActivity(saIntent);

			} else if (!url.equals("")) {
			}

		}

	}

}
