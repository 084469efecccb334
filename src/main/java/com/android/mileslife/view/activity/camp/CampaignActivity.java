/*
 * Shows a campaign web page and turns links clicked inside it into native screens. initView reads
 * the start URL and the back-to-home flag from the intent, syncs cookies when the user is logged
 * in, loads the page and prepares the share helper. When a page finishes loading, loaded asks the
 * page for share data through getShareInfo. initShareContent feeds that reply into the share
 * helper, and the share button opens the panel only after this has succeeded. interceptURL matches
 * each requested URL against android: markers and shop paths and starts the matching activity.
 */
package com.android.mileslife.view.activity.camp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.UserRechargeActivity;
import com.android.mileslife.view.activity.ntv.ShowMilesActivity;
import com.android.mileslife.view.activity.other.NoExpectedWebActivity;
import com.android.mileslife.view.activity.personal.PersonalMilesPlanActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;
import com.umeng.socialize.UMShareAPI;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

public class CampaignActivity extends H5Activity {

    /**
     * goMainAC makes back and close return to MainActivity; isHadJs becomes true once a page has
     * finished loading.
     */
    private boolean goMainAC = false, isHadJs = false;
    private String noexUrl, sTitle, sDesc, sAdUrl, sImage;
    /**
     * Set only by a share-data reply that is neither absent nor "null", and cleared again if
     * parsing that reply fails.
     */
    private boolean hasShareInfo;
    private UMengShare uMengShare;

    @Override
    protected int getContentViewResId() {
        return R.layout.campaign_activity;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        ImageView ivBack = (ImageView) findViewById(R.id.cam_back_iv);
        ivBack.setOnClickListener(this);
        ImageView ivShare = (ImageView) findViewById(R.id.cam_opt_iv);
        ivShare.setOnClickListener(this);
        // The raw campaign URL is kept in noexUrl because it serves as the fallback share link
        // when the page gives no adUrl.
        noexUrl = getIntent().getStringExtra("campaignUrl");
        goMainAC = getIntent().getBooleanExtra("noMainAC", false);
        // Cookies are synced before the first load, so a logged-in session reaches the page.
        if (SharedPref.getLoginState())
            UnifyApp.syncNativeCookies(CampaignActivity.this, noexUrl);
        loadWebUrl(UrlVerifyUtil.addVerify(noexUrl));
        uMengShare = new UMengShare(this);
        // After a successful share, the platform name is passed back to the page's
        // shareSuccessWithPlatform function.
        uMengShare.setSharedListener(new UMengShare.SharedListener() {
            @Override
            public void sendSuccessStatus(String mediaName) {
                webView.evaluateJavascript("javascript:shareSuccessWithPlatform('" + mediaName + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogPrinter.d("shared js ret: " + value);
                    }
                });
            }
        });
        uMengShare.initShareContent();
    }

    @Override
    public void onShowWebTitle(String title) {
        super.onShowWebTitle(title);
        TextView textView = (TextView) findViewById(R.id.cam_title_tv);
        textView.setText(title);
    }

    /**
     * Returns true when the URL was handled natively and false to let the WebView load it. The
     * checks run in order, so the catch-all http branch sends any http(s) URL not matched by an
     * earlier shop path to NoExpectedWebActivity. For the same reason, an http URL that contains
     * an android: marker checked later goes to that screen too.
     */
    @Override
    public boolean interceptURL(WebView view, String url) {
        boolean flag = false;
        LogPrinter.d("camp url = " + url);
        if (url.contains("android:timeOut")) {
            flag = true;
            webView.reload();
        } else if (url.startsWith("android:reloadPreviousPage")) {
            flag = true;
            pressBackRefreshA();
            finish();
        } else if (isShopUrl(url, "/recharge/index/")) {
            flag = true;
            // Recharge needs a session; without one the user is sent to web login and no recharge
            // screen opens.
            if (!SharedPref.getLoginState()) {
                goToLoginForWeb();
            } else {
                Intent intent = new Intent(this, UserRechargeActivity.class);
                startActivity(intent);
            }
        } else if (isShopUrl(url, "/products/detail_pay_product/")) {
            flag = true;
            Intent intent = new Intent(this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", url);
            startActivity(intent);
        } else if (isShopUrl(url, "/products/detail_product/")) {
            flag = true;
            Intent i = new Intent(this, MilesPackageDetailActivity.class);
            i.putExtra("milesPackageDUrl", url);
            startActivity(i);
        } else if (isShopUrl(url, "/promotion/anniversary/reward/") ||
                isShopUrl(url, "/promotion/anniversary/get/")) {
            flag = true;
            Intent intent = new Intent(this, MyDetailActivity.class);
            intent.putExtra("campDetailUrl", url);
            startActivity(intent);
        } else if (isShopUrl(url, "/promotion/anniversary/index/")) {
            // The anniversary index returns false so it keeps loading in this WebView instead of
            // reaching the http catch-all below.
            flag = false;//In a WebView
        } else if (isShopUrl(url, "/promotion/anniversary/rule/")) {
            flag = true;
            Intent intent = new Intent(this, MyRuleActivity.class);
            intent.putExtra("ruleUrl", url);
            startActivity(intent);
        } else if (isShopUrl(url, "/promotion/milestone/index/")) {
            flag = true;
            Intent intent = new Intent(this, PersonalMilesPlanActivity.class);
            startActivity(intent);
        } else if (isShopUrl(url, "/promotion/uefa/ranking/")) {
            flag = true;
            Intent intent = new Intent(this, MyRankActivity.class);
            intent.putExtra("rankUrl", url);
            startActivity(intent);
        } else if (isShopUrl(url, "/promotion/uefa/voucher/")) {
            flag = true;
            Intent intent = new Intent(this, MyDetailActivity.class);
            intent.putExtra("campDetailUrl", url);
            startActivity(intent);
        } else if (isShopUrl(url, "/promotion/uefa/mygames/")) {
            flag = true;
            Intent intent = new Intent(this, MyIndexActivity.class);
            intent.putExtra("campIndex", url);
            startActivity(intent);
        } else if (url.startsWith("http")) {
            flag = true;
            Intent intent = new Intent(this, NoExpectedWebActivity.class);
            intent.putExtra("otherWebUrl", url);
            startActivity(intent);
        } else if (url.contains("android:showMilesImg")) {//show invitation code & invitation picture
            flag = true;
            toast(getString(R.string.opt_ing));
            showMilesData();
        } else if (url.contains("android:homeMilesPay") || url.contains("android:home")) {//回到首页
            flag = true;
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        return flag;
    }

    private static boolean isShopUrl(String url, String pathPrefix) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String path = uri.getPath();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "www.shop.example".equalsIgnoreCase(uri.getHost())
                && path != null && path.startsWith(pathPrefix);
    }

    @Override
    public void loaded(WebView view, String title) {
        isHadJs = true;
        // evaluateJavascript returns the result as JSON text, so a missing or undefined result
        // comes back as the string "null" and is ignored.
        view.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value != null && !value.equals("null")) {
                    hasShareInfo = true;
                    initShareContent(value);
                }
            }
        });
    }

    /**
     * Fetches the account in the background before opening ShowMilesActivity. The screen still
     * opens on a network or parse failure, but only if an invite code is already cached.
     */
    private void showMilesData() {
        OkHttpTool.get().url(UrlVerifyUtil.addVerify("https://www.shop.example/useraccount/user/?format=json")).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (!SharedPref.getString("uiInviteCode", "").equals("")) {
                    Intent intent = new Intent(CampaignActivity.this, ShowMilesActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onResponse(String retMsg) {
                LogPrinter.d("是否有新的里程券 = " + retMsg);
                try {
                    JSONObject obj = new JSONObject(retMsg);
                    String ui_DateJoined = obj.getString("date_joined");
                    String ui_InviteCode = obj.getString("invite_code");
                    long ui_Total = obj.getLong("total");

                    // Caches the account values only when no invite code is stored yet, so values
                    // cached earlier are never overwritten. total is cast to int, which truncates
                    // values outside the int range.
                    if (SharedPref.getString("uiInviteCode", "").equals("")) {
                        SharedPref.store("uiInviteCode", ui_InviteCode);
                        SharedPref.store("uiDateJoined", ui_DateJoined);
                        SharedPref.store("totalMiles", (int) ui_Total);
                    }
                    Intent intent = new Intent(CampaignActivity.this, ShowMilesActivity.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (!SharedPref.getString("uiInviteCode", "").equals("")) {
                        Intent intent = new Intent(CampaignActivity.this, ShowMilesActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cam_back_iv:
                if (goMainAC) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            // If the page has not sent share data yet, this tap only requests it again, and the
            // user must tap once more to open the share panel. The not-ready toast appears only
            // while no page has finished loading.
            case R.id.cam_opt_iv:
                if (hasShareInfo) {
                    uMengShare.openShare();
                } else {
                    if (!isHadJs)
                        toast(getString(R.string.not_ready));
                    webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            LogPrinter.d("分享原始数据 value = " + value);
                            if (value != null && !value.equals("null")) {
                                hasShareInfo = true;
                                initShareContent(value);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * The reply arrives as a JSON string literal, so escapes are removed first and then the outer
     * quotes are stripped. Example: the reply "{\"title\":\"A\"}" becomes {"title":"A"}. A reply
     * that is already an object passes through unchanged.
     */
    private void initShareContent(String val) {
        LogPrinter.d("share val = " + val);
        try {
            String s = StringEscapeUtils.unescapeJson(val);
            LogPrinter.d("share val www = " + val);
            if (s != null && s.length() > 0) {
                String os = null;
                if (s.startsWith("\"")) {
                    os = s.substring(1, s.length() - 1);
                } else {
                    os = s;
                }
                JSONObject o = new JSONObject(os);
                // title, desc and image are required, and a missing one throws, which resets
                // hasShareInfo. adUrl is optional.
                sTitle = o.getString("title");
                sDesc = o.getString("desc");
                sAdUrl = o.optString("adUrl");
                sImage = o.getString("image");

                // The share link is adUrl when the page gives one; otherwise it is the original
                // campaign URL.
                if (sAdUrl != null && sAdUrl.length() > 0) {
                    if (uMengShare != null) {
                        uMengShare.setUmengContent(sDesc, sImage, sTitle, sAdUrl);
                    }
                } else {
                    if (uMengShare != null) {
                        uMengShare.setUmengContent(sDesc, sImage, sTitle, noexUrl);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hasShareInfo = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the share SDK is released, uMengShare is set to null; the null checks in
        // initShareContent keep a late script reply from using it.
        UMShareAPI.get(this).release();
        uMengShare = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the share SDK before the superclass, so the SDK receives results from
        // its own login and share screens.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // If goMainAC is false, the back key falls through to default and gets the
                // superclass behaviour.
                if (goMainAC) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    flag = true;
                    finish();
                    break;
                }
            default:
                flag = super.onKeyUp(keyCode, event);
                break;
        }
        return flag;
    }
}
