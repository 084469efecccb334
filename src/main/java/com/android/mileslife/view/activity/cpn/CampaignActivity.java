/*
 * Shows a campaign web page with its own back and share buttons, and routes the page's links to
 * native screens. The URL comes from the "campaignUrl" extra. If it is a listed product or
 * promotion page under MATCH_URL, the share icon shows at once; otherwise the page can show it
 * later through "android:showShareButton". After each page load, loaded() asks the page's
 * getShareInfo() for share data, and initShareContent() parses it into the UMengShare helper so
 * the share button can open the panel. With the "noMainAC" extra, the back button, swipe-back and
 * the back key go to the main screen instead of only closing this one.
 */
package com.android.mileslife.view.activity.cpn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.UserRechargeActivity;
import com.android.mileslife.view.activity.me.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.ntv.ShowMilesActivity;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UMengShare;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.umeng.socialize.UMShareAPI;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Description: 活动页
 */
public class CampaignActivity extends H5Activity {
    /**
     * Created in initView() and set to null in onDestroy(). Its listener tells the page which
     * platform a share went to.
     */
    private UMengShare uMengShare;
    private ImageView shareIv;
    /**
     * The base page for DeliveryUrl, and the share link when the page gives no adUrl.
     */
    private String noexUrl; //接口活动传入地址
    /**
     * Set only after share data parses. Until then, the share button fetches the data again.
     */
    private boolean hasShareInfo;
    /**
     * Set on the first finished load. Before that, tapping share shows a not-ready toast.
     */
    private boolean isHadJs = false; //是否已经加载过Js插件
    private boolean goMainAC = false;//半路进入

    @Override
    protected int getContentViewResId() {
        return R.layout.campaign_activity;
    }

    @Override
    public String url() {
        // initView() also uses noexUrl for the share filter and the cookie sync, so it must be set
        // before initView() runs.
        noexUrl = getIntent().getStringExtra("campaignUrl");
        return noexUrl;
    }

    @Override
    public void initView(Bundle bundle) {
        super.initView(bundle);
        findViewById(R.id.cam_back_iv).setOnClickListener(this);
        shareIv = findViewById(R.id.cam_opt_iv);
        shareIv.setOnClickListener(this);
        // Hidden by default; filterShareIcon() or the page can show it.
        shareIv.setVisibility(View.INVISIBLE);
        filterShareIcon(noexUrl);

        goMainAC = getIntent().getBooleanExtra("noMainAC", false);

        if (SharedPref.getLoginState()) {
            // Native cookies are synced to the web page only for a logged-in user.
            UnifyApp.syncNativeCookies(CampaignActivity.this, noexUrl);
        }

        uMengShare = new UMengShare(this);
        uMengShare.setSharedListener(new UMengShare.SharedListener() {
            @Override
            public void sendSuccessStatus(String platform) {
                // The platform name is placed inside single quotes in the JavaScript call. The
                // call's return value is only logged.
                webView.evaluateJavascript("javascript:shareSuccessWithPlatform('" + platform + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogPrinter.d("shared js ret: " + value);
                    }
                });
            }
        });
    }

    /**
     * Description: 是否是卖品url，是则显示分享按钮
     */
    private void filterShareIcon(String nUrl) {
        // The host check and one of the listed paths must both match. For example, MATCH_URL +
        // "/promotion/x" shows the icon, but the same path on a different host does not.
        if (!TextUtils.isEmpty(nUrl) && nUrl.contains(SieConstant.MATCH_URL)) {
            if (nUrl.contains("/products/campaign/")
                    || nUrl.contains("/promotion/")
                    || nUrl.contains("/products/detail_pay_product/")
                    || nUrl.contains("/staticpage/products/citydetail.html")
                    || nUrl.contains("/staticpage/products/detail.html")
                    || nUrl.contains("/products/detail_product/")
                    || nUrl.contains("/staticpage/products/detailplay.html")
                    || nUrl.contains("/staticpage/products/shopdetail.html")
                    || nUrl.contains("/staticpage/products/deal.html")) {
                shareIv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void title(String titleData) {
        // Also writes the title into the layout's own title view.
        super.title(titleData);
        ((TextView)findViewById(R.id.cam_title_tv)).setText(titleData);
    }

    @Override
    public boolean interceptURL(WebView view, String loadUrl) {
        LogPrinter.d("camp url = " + loadUrl);
        // Top-up needs login. Without it, only login() runs.
        if (loadUrl.contains(SieConstant.MATCH_URL + "/recharge/index/")) {//余额充值
            if (!SharedPref.getLoginState()) {
                login();
            } else {
                startActivity(new Intent(CampaignActivity.this, UserRechargeActivity.class));
            }
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/products/detail_pay_product/")) {
            Intent intent = new Intent(CampaignActivity.this, MilesPayDetailActivity.class);
            intent.putExtra("milePayDUrl", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/products/detail_product/")) {
            Intent intent = new Intent(CampaignActivity.this, MilesPackageDetailActivity.class);
            intent.putExtra("milesPackageDUrl", loadUrl);
            startActivity(intent);
        }
        else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/anniversary/reward/")
                || loadUrl.contains(SieConstant.MATCH_URL + "/promotion/anniversary/get/")) {//周年庆兑换领取或详情
            // The reward and get pages both open MyDetailActivity, and so does the voucher branch
            // below.
            Intent intent = new Intent(CampaignActivity.this, MyDetailActivity.class);
            intent.putExtra("campDetailUrl", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/anniversary/index/")) {//周年庆详情，直接加载
            // false lets the WebView load the anniversary index in place.
            return false;
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/anniversary/rule/")) {
            Intent intent = new Intent(CampaignActivity.this, MyRuleActivity.class);
            intent.putExtra("ruleUrl", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/milestone/index/")) {//个人计划详情
            Intent intent = new Intent(CampaignActivity.this, PersonalMilesPlanActivity.class);
            // No URL extra is passed to PersonalMilesPlanActivity.
            startActivity(intent);
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/uefa/ranking/")) {
            //uefa 排行榜
            Intent intent = new Intent(CampaignActivity.this, MyRankActivity.class);
            intent.putExtra("rankUrl", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/uefa/voucher/")) {
            //里程券详情
            Intent intent = new Intent(CampaignActivity.this, MyDetailActivity.class);
            intent.putExtra("campDetailUrl", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains(SieConstant.MATCH_URL + "/promotion/uefa/mygames/")) {
            //我的投注
            Intent intent = new Intent(CampaignActivity.this, MyIndexActivity.class);
            intent.putExtra("campIndex", loadUrl);
            startActivity(intent);
        } else if (loadUrl.contains("android:showMilesImg")) {
            //显示里程数据
            toast(getString(R.string.opt_ing));
            // The toast shows first, because the data arrives from a network request.
            showMilesData();
        } else if (loadUrl.contains("android:homeMilesPay") || loadUrl.contains("android:home")){
            // Both home links return to the main screen with an empty Intent.
            DeliveryUrl.backMain(CampaignActivity.this, new Intent());
        } else if (loadUrl.contains("android:showShareButton")) {
            //js 回调返回分享按钮
            shareIv.setVisibility(View.VISIBLE);
        } else {
            // Any other URL goes to DeliveryUrl, which also gets the share helper.
            return DeliveryUrl.startOptUrl(CampaignActivity.this, view, uMengShare, noexUrl, loadUrl);
        }
        return true;
    }

    @Override
    protected void swipeBack() {
        // When goMainAC is true, swipe-back also opens the main screen before the normal swipe
        // handling.
        if (goMainAC) {
            DeliveryUrl.backMain(CampaignActivity.this, new Intent());
        }
        super.swipeBack();
    }

    @Override
    public void loaded(WebView view, String loadUrl) {
        // 页面加载完成后获取分享信息
        isHadJs = true;
        // Runs after every load, so the share data follows in-page navigation. The string "null"
        // from JavaScript means the page has no share data.
        callJavascript("getShareInfo", new String[]{""}, shareInfo -> {
            if (shareInfo != null && !shareInfo.equals("null")) {
                initShareContent(shareInfo);
            }
        });

    }

    /**
     * Descripton: 分享首页校验获取最新的数据
     */
    private void showMilesData() {
        // Asks for the user's info with the URL passed through UrlVerifyUtil.addVerify.
        String url = UrlVerifyUtil.addVerify(SieConstant.USER_INFO);
        OkHttpTool.get().url(url).build()
                .asyncExecute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error, the miles screen opens only if an invite code was
                        // cached earlier.
                        if (!SharedPref.getString("uiInviteCode", "").equals("")) {
                            Intent intent = new Intent(CampaignActivity.this, ShowMilesActivity.class);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onResponse(String body) {
                        LogPrinter.d("是否有新的里程券 = " + body);
                        try {
                            JSONObject userInfo = new JSONObject(body);
                            String uiDateJoined = userInfo.getString("date_joined");
                            String uiInviteCode = userInfo.getString("invite_code");
                            long total = userInfo.getLong("total");
                            // The user info is cached only once. Later replies leave the stored
                            // invite code, join date and total unchanged.
                            if (SharedPref.getString("uiInviteCode", "").equals("")) {
                                SharedPref.store("uiInviteCode", uiInviteCode);
                                SharedPref.store("uiDateJoined", uiDateJoined);
                                // The long total is narrowed to int for storage, so values above
                                // Integer.MAX_VALUE wrap.
                                SharedPref.store("totalMiles", (int)total);
                            }
                            Intent intent = new Intent(CampaignActivity.this, ShowMilesActivity.class);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is handled like a network error.
                            if (!SharedPref.getString("uiInviteCode", "").equals("")) {
                                startActivity(new Intent(CampaignActivity.this, ShowMilesActivity.class));
                            }
                        }
                    }
                });
    }

    /**
     * Description: 初始化分享信息
     */
    private void initShareContent(String shareData) {
        LogPrinter.d("share val = " + shareData);
        try {
            //去除转义符号
            String values = StringEscapeUtils.unescapeJson(shareData);
            LogPrinter.d("share val www = " + shareData);
            if (values != null && values.length() > 0) {
                if (values.startsWith("\"")) {
                    // Drops the first and last characters, on the assumption that the string also
                    // ends with a quote.
                    values = values.substring(1, values.length() - 1);
                }

                JSONObject sf = new JSONObject(values);
                // title, desc and image are required and throw if missing. adUrl and isWxmp are
                // optional.
                String nTitle = sf.getString("title");
                String nContent = sf.getString("desc");
                String nLink = sf.optString("adUrl");
                String nImgUrl = sf.getString("image");
                boolean nIsWxmp = sf.optBoolean("isWxmp", false);
                if (TextUtils.isEmpty(nLink)) {
                    nLink = noexUrl;
                }
                // uMengShare is null after onDestroy, so a late reply leaves hasShareInfo false.
                if (uMengShare != null) {
                    uMengShare.setUmengContent(nIsWxmp, nTitle, nContent, nImgUrl, nLink);
                    hasShareInfo = true;
                }
            }
        } catch (Exception e) {
            // Any parse failure is only logged, and the next tap on share tries again.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK and drops the helper, so later callbacks skip it.
        UMShareAPI.get(this).release();
        uMengShare = null;
    }

    @Override
    public void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.cam_back_iv:
                if (goMainAC) {
                    DeliveryUrl.backMain(CampaignActivity.this, new Intent());
                } else {
                    finish();
                }
                break;
            case R.id.cam_opt_iv:
                // When the data is ready the panel opens at once. Otherwise this tap only fetches
                // the data, and a later tap opens the panel.
                if (hasShareInfo) {
                    uMengShare.openShare();
                } else {
                    if (!isHadJs) {
                        toast(getString(R.string.not_ready));
                    }
                    callJavascript("getShareInfo", new String[]{""}, value -> {
                        LogPrinter.d("分享原始数据 value = " + value);
                        if (value != null && !value.equals("null")) {
                            initShareContent(value);
                        }
                    });
                }
                break;
        }
    }

    //分享必须
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to the share SDK only while the activity is not finishing.
        if (!isFinishing()) {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // 监听返回键，半路进入时按返回键返回到首页
        if (keyCode == KeyEvent.KEYCODE_BACK && goMainAC) {
            // Returning true consumes the key, so the default back handling does not run as well.
            DeliveryUrl.backMain(CampaignActivity.this, new Intent());
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
