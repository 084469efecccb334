/*
 * Shows the home screen: a city-specific web page in the base class's WebView, plus login and city
 * controls above it. Start-up loads the page for the city stored under "loCityName" and may unbind
 * the device from push. It then asks for location permission and takes a network or GPS fix; the
 * first fix is reverse-geocoded over HTTP, and a dialog offers to switch when that city differs
 * from the one shown. Links on the page are routed to native activities, and cookies from each
 * finished page are stitched and stored in app globals. On destroy the listener is removed,
 * WebView cookies are cleared and the process exits.
 */
package com.android.mileslife;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.CampaignActivity;
import com.android.mileslife.activity.MilePayActivity;
import com.android.mileslife.activity.PersonalCenterActivity;
import com.android.mileslife.activity.ProductDetailActivity;
import com.android.mileslife.activity.SelectCityActivity;
import com.android.mileslife.activity.SpecialSubjectActivity;
import com.android.mileslife.activity.UserLoginActivity;
import com.android.mileslife.activity.UserRechargeActivity;
import com.android.mileslife.activity.other.NoExpectedWebActivity;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.URLWithAPIKeyUtil;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends BaseActivity {

    private TextView loginTv, cityTv;
    private ImageView loggedIv;
    /**
     * Time in ms of the back press that last showed the exit toast; starting at 0 makes the first
     * press always fall outside the 2000 ms window.
     */
    private long firstTime = 0;

    /**
     * Page template with one %s for the city name, filled in initView and onActivityResult.
     */
    private String url = SieConstant.CHOOSE_CITY;

    public static final int CITY_REQUEST_CODE = 121;
    private String iCityName;
    private String partBindUrl;
    private LocationManager locationManager;
    /**
     * Geocoder request template; %s receives "lat,lng", and the JSON reply is read in
     * getLocateCityName.
     */
    private String bdMapUri = "http://api.map.baidu.com/geocoder?location=%s&coord_type=gcj02&output=json&src=YOUR_APP_SOURCE";
    public static final int REQUEST_CODE_LOCATION = 123;

    /**
     * True until a fix has been sent for geocoding; updateWithNewLocation clears it so later
     * listener callbacks do not start a second lookup and a second dialog.
     */
    private boolean onlyOneLoc;

    /**
     * Called by the base class to build the screen. The views must be found before autoLogin,
     * because it toggles their visibility.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.product_activity);
        // 友盟检查更新
        UmengUpdateAgent.update(this);
        isWebPage = 98;
        onlyOneLoc = true;

        loginTv = (TextView) findViewById(R.id.product_home_page_login_item_tv);
        cityTv = (TextView) findViewById(R.id.product_show_item_city_tv);
        String spCityName = (String) InitApplication.spUtil.get("loCityName", "上海");
        // When the stored value is the default, the text view keeps the text the layout gives it.
        if (!spCityName.equals("上海")) {
            cityTv.setText(spCityName);
        }
        loggedIv = (ImageView) findViewById(R.id.product_home_page_logged_item_iv);
        cityTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        loggedIv.setOnClickListener(this);
        // 根据登录状态切换图标
        autoLogin();
        // 设置展示网页
        setWebView(this);
        String cnUrl;
        // The stored city replaces the %s in the template, so the page opens on the last chosen or
        // accepted city.
        cnUrl = String.format(url, spCityName);
        loadWebUrl(cnUrl);
        initWebViewClient();

        // 从JPush推送进入该页面，解绑设备，不再接收消息
        boolean isJbPush = getIntent().getBooleanExtra("jbPush", false);
        // Set by callers that open this screen from a push message.
        if (isJbPush) {
            // 解绑
            partBindDeviceForMsg();
        }

        // 定位
        // 获取地址信息
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // 判断当前Android版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the fine-location grant is checked. If it is missing, both permissions are
            // requested and callLocation runs later from onRequestPermissionsResult instead of
            // here.
            int pfl = ContextCompat.checkSelfPermission(ProductActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (pfl != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ProductActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION);
            } else {
                callLocation();
            }
        } else {
            callLocation();
        }
    }

    /**
     * 从JPush推送进入首页，不再接受推消息
     */
    private void partBindDeviceForMsg() {
        // Fills the template with the phone token, API key and name, in that order.
        partBindUrl = String.format(SieConstant.USER_OUT_PUSH, InitApplication.phoneToken,
                InitApplication.pApiKey, InitApplication.pName);
        OkHttpTool.getInstance();
        // Sends a DELETE; network errors are ignored, so the stored bind flag stays as it was.
        OkHttpTool.delete().url(partBindUrl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call request, Exception e) {
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                // Expects the callback map to hold the HTTP status as an Integer. Only 204 clears
                // "deviceBinded"; any other code is just logged.
                int statusCode = (int) response.get("code");
                if (statusCode == 204) {
                    InitApplication.spUtil.put("deviceBinded", false);
                    InitApplication.sieLog.debug("用户解绑成功");
                }
                InitApplication.sieLog.debug("解绑code = " + statusCode);
            }
        });
    }

    private void updateWithNewLocation(Location location) {
        // "noCheckCity" is set by the dialog's second button. While it is true, fixes are ignored
        // and onlyOneLoc stays true.
        boolean isCheck = (boolean) InitApplication.spUtil.get("noCheckCity", false);
        if (!isCheck) {
            onlyOneLoc = false;
            double lat = location.getLatitude();
            double lng = location.getLongitude();

            // For example, lat 31.2 and lng 121.5 give "31.2,121.5", which goes into the location=
            // parameter.
            String latLongString = lat + "," + lng;
            InitApplication.sieLog.debug("latLongString = " + latLongString);
            String locationUri = String.format(bdMapUri, latLongString);
            getLocateCityName(locationUri);
        }
    }

    private void getLocateCityName(String iUrl) {
        OkHttpTool.getInstance();
        OkHttpTool.get().url(iUrl).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call request, Exception e) {
            }

            @Override
            public void onResponse(HashMap<String, Object> response) {
                // Reads result.addressComponent.city; a missing key or a non-JSON body throws
                // JSONException, caught below, and no dialog is shown.
                String body = (String) response.get("body");
                String city;
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    city = jsonObject.getJSONObject("result").getJSONObject("addressComponent").getString("city");
                    InitApplication.sieLog.debug("city = " + city);
                    if (city != null && city.length() > 0) {
                        // 去掉末尾的“市”
                        final String ncity = city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
                        final String cityUrl = String.format(SieConstant.CHOOSE_CITY, ncity);
                        // No dialog when the located city already matches the label.
                        if (cityUrl != null && !ncity.equals(cityTv.getText())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProductActivity.this);
                            builder.setMessage("检测到您所处位置在" + ncity + "市,是否切换到" + ncity + "市");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting stores the city first, so the next start also
                                    // opens on it, then loads its page and updates the label.
                                    InitApplication.spUtil.put("loCityName", ncity);
                                    webView.loadUrl(cityUrl);
                                    cityTv.setText(ncity);
                                    showToast("已切换到您所处城市");
                                }
                            });
                            builder.setNegativeButton("不再提示", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only stores the flag; the current page is
                                    // unchanged and later fixes are no longer geocoded.
                                    InitApplication.spUtil.put("noCheckCity", true);
                                }
                            });
                            builder.create().show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Refreshes the icons when returning from another activity, such as the login screen, where
     * the logged-in flag may have changed.
     */
    @Override
    protected void onRestart() {
        // 刷新登录状态显示
        autoLogin();
        super.onRestart();
    }

    /**
     * Logs nobody in; it only shows exactly one of the login text and the logged-in icon, based on
     * the global flag.
     */
    private void autoLogin() {
        if (InitApplication.isLogged) {
            loggedIv.setVisibility(View.VISIBLE);
            loginTv.setVisibility(View.GONE);
        } else {
            loginTv.setVisibility(View.VISIBLE);
            loggedIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            // Passes the current label to the selector; the choice comes back through
            // onActivityResult under CITY_REQUEST_CODE.
            case R.id.product_show_item_city_tv:
                Intent intent = new Intent(ProductActivity.this, SelectCityActivity.class);
                intent.putExtra("selectedCity", cityTv.getText().toString());
                startActivityForResult(intent, CITY_REQUEST_CODE);
                break;
            case R.id.product_home_page_login_item_tv:
                Intent intent1 = new Intent(ProductActivity.this, UserLoginActivity.class);
                startActivity(intent1);
                break;
            case R.id.product_home_page_logged_item_iv:
                // The icon is normally visible only when logged in; the flag is checked again
                // before opening the personal center.
                if (InitApplication.isLogged) {
                    Intent intent2 = new Intent(ProductActivity.this, PersonalCenterActivity.class);
                    startActivity(intent2);
                }
                break;
            default:
                break;
        }
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 跟新cookies
                CookieManager cm = CookieManager.getInstance();
                cm.setAcceptCookie(true);
                // Reads the cookies now held for the finished page's URL.
                String coo = cm.getCookie(url);
                InitApplication.sieLog.debug("coo received = " + (coo != null));
                if (coo != null) {
                    String jeCookie;
                    // A string that starts with sessionid= is used whole, and the part before
                    // csrftoken= is saved as a prefix. Other strings get that saved prefix put in
                    // front. For example, "sessionid=a; csrftoken=b" saves "sessionid=a; ", and a
                    // later page returning "csrftoken=c" yields "sessionid=a; csrftoken=c".
                    if (coo.startsWith("sessionid=")) {
                        jeCookie = coo;
                        int ceIndex = coo.indexOf("csrftoken=");
                        if (ceIndex >= 0) {
                            String cookiePre = coo.substring(0, ceIndex);
                            InitApplication.spUtil.put("android_cookie_pre", cookiePre);
                        }
                    } else {
                        String cs = (String) InitApplication.spUtil.get("android_cookie_pre", "");
                        jeCookie = cs + coo;
                    }
                    // The combined string is kept both in memory and in preferences.
                    InitApplication.appCookie = jeCookie;
                    InitApplication.spUtil.put("android_cookie", jeCookie);
                }
                // 每次加载完页面，都执行清除历史记录
                view.clearHistory();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the link is handled here and the WebView does not load it.
                // The order of tests matters: login, then the site paths, then any other http
                // link.
                InitApplication.sieLog.debug("第一个AC = " + url);
                // A login link on the site's host opens native login when logged out. When logged
                // in, it reloads the link with the API key added by URLWithAPIKeyUtil.
                if (url.contains("/useraccount/login/") && isSiteUrl(url)) {
                    if (!InitApplication.isLogged) {
                        Intent intent = new Intent(ProductActivity.this, UserLoginActivity.class);
                        startActivity(intent);
                    } else {
                        showToast("稍等...");
                        String mUrl = URLWithAPIKeyUtil.URLAddAPIKey(url, InitApplication.pApiKey);
                        view.loadUrl(mUrl);
                    }
                    return true;
                } else if (url.contains("//www.shop.example/products/collection/?collection")) {
                    Intent specialIntent = new Intent(ProductActivity.this, SpecialSubjectActivity.class);
                    specialIntent.putExtra("specialSubjectUrl", url);
                    startActivity(specialIntent);
                    return true;
                } else if (url.contains("//www.shop.example/products/detail_product/")) {
                    Intent productIntent = new Intent(ProductActivity.this, ProductDetailActivity.class);
                    productIntent.putExtra("productDetailUrl", url);
                    startActivity(productIntent);
                    return true;
                } else if (url.contains("//www.shop.example/products/detail_pay_product/")) {
                    Intent mileIntent = new Intent(ProductActivity.this, MilePayActivity.class);
                    mileIntent.putExtra("milePay", url);
                    startActivity(mileIntent);
                    return true;
                } else if (url.contains("//www.shop.example/products/campaign/")) {
                    Intent campaginIntent = new Intent(ProductActivity.this, CampaignActivity.class);
                    campaginIntent.putExtra("campaignUrl", url);
                    startActivity(campaginIntent);
                    return true;
                } else if (url.contains("//www.shop.example/recharge/index/")) {
                    Intent rechangeIntent = new Intent(ProductActivity.this, UserRechargeActivity.class);
                    startActivity(rechangeIntent);
                    return true;
                }
                // 其他第三方网页的跳转
                else if (url.startsWith("http")) {
                    Intent intent2 = new Intent(ProductActivity.this, NoExpectedWebActivity.class);
                    intent2.putExtra("otherWebUrl", url);
                    startActivity(intent2);
                    return true;
                }
                // Other schemes are left for the WebView to load itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the failed page with a blank one and shows the base class's no-network
                // view.
                view.stopLoading();
                view.loadUrl("about:blank");
                noNet.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Compares hosts ignoring case with the host of the city template. A null host, as from a
     * relative or malformed URL, gives false, so a URL carrying the login path on another host
     * does not match.
     */
    private static boolean isSiteUrl(String url) {
        String host = Uri.parse(url).getHost();
        String siteHost = Uri.parse(SieConstant.CHOOSE_CITY).getHost();
        return host != null && host.equalsIgnoreCase(siteHost);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the city selector's OK result is handled; its data intent is then read without a
        // null check.
        if (requestCode == CITY_REQUEST_CODE && resultCode == RESULT_OK) {
            iCityName = data.getStringExtra("cityNameSelect");
            InitApplication.sieLog.debug("首页 cityname = " + iCityName);
            showToast("切换城市");
            // Skips a null or empty name and a name equal to the current label, so reselecting the
            // same city reloads nothing.
            if (iCityName != null && !iCityName.equals("") && !iCityName.equals(cityTv.getText().toString())) {
                String cityUrl = String.format(url, iCityName);
                // Unlike the start-up and dialog loads, this one appends the phone token as an
                // extra query parameter.
                cityUrl = cityUrl + "&token=" + InitApplication.phoneToken;
                if (cityUrl != null) {
                    webView.loadUrl(cityUrl);
                    cityTv.setText(iCityName);
                    InitApplication.spUtil.put("loCityName", iCityName);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION: {
                // grantResults[0] is the first permission requested, coarse location, so only that
                // grant decides whether location starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callLocation();
                } else {
                    showToast("ACCESS_COARSE_LOCATION Denied");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Handles the first non-null fix while onlyOneLoc is true, then unregisters itself after any
     * callback, so at most one update is used.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null && onlyOneLoc) {
                updateWithNewLocation(location);
            }
            locationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Prefers the network provider and falls back to GPS; when neither exists, nothing happens. A
     * cached last fix is used at once if present, then updates are requested with 0 ms and 0 m
     * thresholds.
     */
    private void callLocation() {
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(ProductActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                // When this cached fix is geocoded, onlyOneLoc becomes false, so the listener's
                // later fix is dropped.
                updateWithNewLocation(location);
            }

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0.0f, locationListener);
            InitApplication.sieLog.debug("net2222222");
        } else if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContextCompat.checkSelfPermission(ProductActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            }

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                updateWithNewLocation(location);
            }

            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0.0f, locationListener);
            InitApplication.sieLog.debug("gps2222222");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean keyUp;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                // Example: with firstTime 0, a press at 10000 ms shows the toast and sets
                // firstTime to 10000. A press at 11500 ms is 1500 ms later, so the activity
                // finishes.
                if (secondTime - firstTime > 2000) {
                    showToast("再按一次退出");
                    firstTime = secondTime;
                    // Returning true consumes the first press so the activity stays open.
                    keyUp = true;
                } else {
                    this.finish();
                    keyUp = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                keyUp = super.onKeyUp(keyCode, event);
                break;
        }
        return keyUp;
    }

    @Override
    protected void onDestroy() {
        if (locationManager != null) {
            // Null when initView has not run.
            locationManager.removeUpdates(locationListener);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 and later use the asynchronous call with no callback; older versions use the
        // synchronous one. The copy saved under "android_cookie" is not touched here.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(null);
        } else {
            cookieManager.removeAllCookie();
        }
        super.onDestroy();
        // Ends the whole process after the activity teardown, so the static state held in
        // InitApplication is gone on the next launch.
        System.exit(0);
    }
}
