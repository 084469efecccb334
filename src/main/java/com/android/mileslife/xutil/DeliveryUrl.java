/*
 * Routes URLs and custom schemes raised inside a WebView page to native screens, system apps and
 * dialogs. startOptUrl is the entry point: it handles tel:, playvideo:, mailto: and android:
 * commands itself, and passes every other URL to browseWeb. browseWeb uses isMatchUrl to test
 * whether the host matches SieConstant.MATCH_URL. For a matching URL it picks a native activity by
 * path substring, falling back to the in-app web screen. Several android: commands call page
 * JavaScript through evaluateJavascript and act on the JSON it returns, while the public route
 * helpers start screens with fixed request codes and transitions.
 */
package com.android.mileslife.xutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import cn.udesk.UdeskSDKManager;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.BookingActivity;
import com.android.mileslife.view.activity.BridgeActivity;
import com.android.mileslife.view.activity.C2FoodActivity;
import com.android.mileslife.view.activity.C2HotelActivity;
import com.android.mileslife.view.activity.C2RetailActivity;
import com.android.mileslife.view.activity.CheckOrderDetailActivity;
import com.android.mileslife.view.activity.DistinguishedSpecialActivity;
import com.android.mileslife.view.activity.MilesPPMoreActivity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.SceneHelper;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.SpecialSubjectActivity;
import com.android.mileslife.view.activity.UserApplyRefundActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.UserRechargeActivity;
import com.android.mileslife.view.activity.cpn.CampaignActivity;
import com.android.mileslife.view.activity.cpn.MyIndexActivity;
import com.android.mileslife.view.activity.me.AirInfoActivity;
import com.android.mileslife.view.activity.me.PersonalBalanceActivity;
import com.android.mileslife.view.activity.me.PersonalCollectListActivity;
import com.android.mileslife.view.activity.me.PersonalInviteGiftActivity;
import com.android.mileslife.view.activity.me.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.me.PersonalNoticeListActivity;
import com.android.mileslife.view.activity.me.PersonalOrderListActivity;
import com.android.mileslife.view.activity.me.SoonOptCardActivity;
import com.android.mileslife.view.activity.ntv.BMapActivity;
import com.android.mileslife.view.activity.ntv.GMapActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.activity.ntv.PreviewPhotoActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.activity.ntv.UserLoginActivity;
import com.android.mileslife.view.fragment.CommentDialogFragment;
import com.android.mileslife.view.widget.dialog.BottomDialog;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.android.mileslife.xutil.upgrade.UpdateChecker;
import com.lorvador.components.video.PlayerActivity;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p> 对URL的投递
 */
public class DeliveryUrl {

    /**
     * Reuses the caller's intent and only swaps its target class, so any extras already on it
     * reach MainActivity. The current activity is finished right after starting it. The transition
     * is applied last, with no enter animation and a slide-to-bottom exit.
     */
    public static void backMain(Activity activity, Intent intent) {
        if (activity == null) return;
        intent.setClass(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(0, R.anim.slide_to_bottom);
    }

    /**
     * 图片预览
     */
    public static void routePhotoPreview(Activity activity, Intent intent){
        // A null activity makes the call a no-op, so callers may pass a possibly detached
        // activity. The same guard is used by routeLogin.
        if (activity == null) return;
        intent.setClass(activity, PreviewPhotoActivity.class);
        // Started for a result with SceneHelper.REQ_ALBUM_CODE, so the caller's onActivityResult
        // must check that code to receive what the preview screen returns.
        activity.startActivityForResult(intent,
                SceneHelper.REQ_ALBUM_CODE);
        activity.overridePendingTransition(
                android.R.anim.fade_in, android.R.anim.fade_out
        );
    }

    public static void routeLogin(Activity activity, Intent intent){
        if (activity == null) return;
        intent.setClass(activity, UserLoginActivity.class);
        // REQ_LOGIN_CODE lets the calling activity tell a finished login apart from other results.
        // The slide-from-bottom transition is set after the start call, as
        // overridePendingTransition requires.
        activity.startActivityForResult(intent, SceneHelper.REQ_LOGIN_CODE);
        activity.overridePendingTransition(R.anim.slide_from_bottom, R.anim.slide_to_top);
    }

    /**
     * Check.isPlayAppID() chooses between GMapActivity and BMapActivity. The intent's existing
     * extras are kept, so callers such as the android:appMap branch fill in the map parameters
     * before calling.
     */
    public static void routeMap(Context context, Intent intent){
        if (Check.isPlayAppID()) {
            intent.setClass(context, GMapActivity.class);
        } else {
            intent.setClass(context, BMapActivity.class);
        }
        context.startActivity(intent);
    }

    private static void openOnlineChat(Context context) {
        // 生成加入用户信息需要的 token
        Map<String, String> info = new HashMap<>();
        // The SDK token is fetched once and used twice: as the sdk_token entry in the info map and
        // as the token argument to setUserInfo. The two therefore always agree.
        String token = UdeskSDKManager.getInstance().getSdkToken(context);

        info.put("sdk_token", token);
        info.put("nick_name", SharedPref.getUserName());
        info.put("cellphone", SharedPref.getUserPhone());
        info.put("email", SharedPref.getEmail());

        // User info is registered before entryChat so the chat session opens with the name, phone
        // and email from SharedPref already attached.
        UdeskSDKManager.getInstance().setUserInfo(context.getApplicationContext(), token, info);
        UdeskSDKManager.getInstance().entryChat(context);
    }

    /**
     * tel must contain a ':' scheme separator. If it does not, indexOf returns -1 and substring(0)
     * keeps the whole string as the displayed number.
     */
    private static void callAskDialog(Context context, String tel) {
        // Drops everything up to the first ':' and shows the encoded sequence as '-'. Example:
        // "tel:400%EF%BC%8D555" is shown as "400-555". The dial intent still uses the untouched
        // tel.
        final String phoneNo = tel.substring(tel.indexOf(":") + 1).replace("%EF%BC%8D", "-");
        // The dialog is shown through a cast of context to Activity, so this helper expects an
        // activity context, as do the tel: and android:customerService branches that call it.
        new XXDialog(context, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, R.string.xxd_title_notice);
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, phoneNo);
                holder.setText(R.id.confirm_btn, R.string.action_call);
                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { dialog.dismiss(); }
                });
                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds an ACTION_VIEW intent from the tel: URI, which opens the dialer
                        // with the number filled in rather than placing the call directly.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tel));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
            }
        }.setSize(context, 0, 0).placeWithFade(XXDialog.MID).showDialog((Activity) context);
    }

    /**
     * Returns true when the URL was handled here or by browseWeb, and false only when browseWeb
     * rejects a non-http URL. Checks run in order and the first matching prefix wins, so tel:,
     * playvideo: and mailto: are tested before the broad "android" prefix.
     */
    public static boolean startOptUrl(final Context context, final WebView webView, final UMengShare umShare, String parentUrl, String url) {

        // Every URL is logged before dispatch, including tel: and mailto: ones.
        LogPrinter.d("delivery --- " + url);
        if (url.startsWith("tel:")) {
            callAskDialog(context, url);
        }
        else if (url.startsWith("playvideo:")) { // 嵌入式视频播放
            Intent intent = new Intent(context, PlayerActivity.class);
            String vUrl = url.substring(url.indexOf(":") + 1, url.length());
            intent.putExtra("vUrl", vUrl);
            // The player is given an empty title; the context is then cast to Activity to turn off
            // the transition animation.
            intent.putExtra("vTitle", "");
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(0,0);
        }
        else if (url.startsWith("mailto:")) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(url));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_cs));
            // resolveActivity returns null when no installed app handles ACTION_SENDTO for this
            // mailto: URI. Starting the intent in that case would throw, so a toast is shown
            // instead.
            if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(emailIntent);
            } else {
                ToastTip.show("Email App not found");
            }
        }
        else if (url.startsWith("android")) {
            if (url.startsWith("android:showCommentInput")) {
                // evaluateJavascript delivers the script result as a JSON string, so a JS null or
                // undefined arrives as the text "null". The result is parsed only when it is an
                // actual value.
                webView.evaluateJavascript("javascript:getArticle()", s -> {
                    if (s != null && !s.equals("null")) {
                        try {
                            JSONObject jo = new JSONObject(s);
                            // optString returns an empty string when the page omits "placeholder",
                            // so the comment dialog then shows an empty hint.
                            final String hint = jo.optString("placeholder");
                            // The dialog fragment needs a support FragmentManager. Any other kind
                            // of context silently shows nothing.
                            if (context instanceof AppCompatActivity) {
                                CommentDialogFragment f = new CommentDialogFragment();
                                f.setDataCallback(new CommentDialogFragment.DialogFragmentDataCallback() {
                                    @Override
                                    @NonNull
                                    public String hintText() { return hint; }

                                    @Override
                                    public void retainCommentText(String text) {
                                        // 作为转义后的 JS 字符串字面量传入
                                        webView.evaluateJavascript("javascript:getComment(" + JSONObject.quote(text) + ")",
                                                result -> LogPrinter.d("getComment - " + result));
                                    }
                                });
                                f.show(((AppCompatActivity) context).getSupportFragmentManager(), "CommentDialogFragment");
                            }
                        } catch (JSONException e) {
                            // Malformed JSON from getArticle is only printed, and no dialog
                            // appears.
                            e.printStackTrace();
                        }
                    }
                });
            } else if (url.startsWith("android:onlineChat")) { //  在线咨询
                openOnlineChat(context);
            } else if (url.startsWith("android:back")) { //  返回
                ((Activity) context).finish();
            } else if (url.startsWith("android:home")) { //   主页
                // Starts MainActivity on top of the current screen without finishing it, unlike
                // backMain.
                context.startActivity(new Intent(context, MainActivity.class));
            } else if (url.startsWith("android:getLocation")) { // 定位
                // Posts "Update-Addr" to EventBus on every request. The matching "End-Update-Addr"
                // is posted only when the delayed script runs, which requires a known latitude.
                EventBus.getDefault().post("Update-Addr");
                // The script is built now, before the delay, so it carries the coordinates held in
                // App.cityLatLong at the time of the request. The later evaluation does not read
                // newer ones.
                final StringBuilder script = new StringBuilder("javascript:latlngUpdate(");
                script.append(App.cityLatLong.js_params()).append(")");
                // A latitude of exactly 0.0 is treated as "no location yet". In that case nothing
                // is sent back to the page.
                if (!"0.0".equals(Double.toString(App.cityLatLong.getLatitude()))) {
                    // Waits 1000 ms before calling latlngUpdate in the page. The callback then
                    // logs the result and announces the end of the update.
                    new MilesHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(script.toString(), new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    LogPrinter.d("end update latlng - " + value);
                                    EventBus.getDefault().post("End-Update-Addr");
                                }
                            });
                        }
                    }, 1000);
                }
            } else if (url.startsWith("android:appMap")) { // 地图App
                // With GPS off, the user is offered the system location settings instead of the
                // map. Nothing is retried after returning from settings.
                boolean gpsOn = GpsUtil.isGPSEnabled(context, false);
                if (!gpsOn) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.hint));
                    builder.setMessage(context.getString(R.string.gps_enable));
                    // The dialog can only be left through its buttons. Cancel passes a null
                    // listener, which simply dismisses it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(context.getString(R.string.action_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    context.startActivity(
                                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
                    builder.setNegativeButton(context.getString(R.string.action_cancel), null);
                    builder.show();
                } else {
                    // Builds the map search URL from SieConstant.SEARCH_URL with a local category
                    // and the current city value. It is passed as "mapShowUrl" with the first type
                    // tab selected.
                    String searchUrl = SieConstant.SEARCH_URL + "?category=本地" + "&city=" + App.cityName.getCityVal();

                    Intent mapIntent = new Intent();
                    mapIntent.putExtra("mapShowUrl", searchUrl);
                    mapIntent.putExtra("hasTypeTabs", true);
                    mapIntent.putExtra("typeTabIndex", 0);
                    // -111 is passed as the "distance" extra; its meaning is defined by the map
                    // activity.
                    mapIntent.putExtra("distance", -111);
                    routeMap(context, mapIntent);
                }
            } else if (url.startsWith("android:customerService")) { // 在线客服
                BottomDialog.Builder b = new BottomDialog.Builder(context);

                // The option set depends on S.appLang. English shows email and feedback. Any other
                // language shows online chat, a phone call and feedback.
                if (S.appLang.startsWith("en")) {
                    b.setTitle("", Color.RED)
                            .addOption("Send Email", Color.DKGRAY, new BottomDialog.OnOptionClickListener() {
                        @Override
                        public void onOptionClick() {
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                            // Same availability check as the mailto: branch, but with a fixed
                            // recipient and the contact subject string.
                            emailIntent.setData(Uri.parse("mailto:care@service.example"));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.contact_cs));
                            if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(emailIntent);
                            } else {
                                ToastTip.show("Email App not found");
                            }
                        }
                    }).addOption(context.getString(R.string.problem_feedback), Color.DKGRAY,
                            new BottomDialog.OnOptionClickListener() {
                        @Override
                        public void onOptionClick() {
                            feedback(context);
                        }
                    }).create().show();
                } else {
                    b.setTitle("", Color.RED)
                            .addOption(context.getString(R.string.onl_phone), Color.DKGRAY,
                                    new BottomDialog.OnOptionClickListener() {
                                        @Override
                                        public void onOptionClick() {
                                            openOnlineChat(context);
                                        }
                                    }).addOption(context.getString(R.string.tel_phone), Color.DKGRAY,
                            new BottomDialog.OnOptionClickListener() {
                                @Override
                                public void onOptionClick() {
                                    // Goes through callAskDialog, so the user sees the formatted
                                    // number and confirms before the dialer opens.
                                    callAskDialog(context, "tel:400%EF%BC%8D555%EF%BC%8D0100");
                                }
                            }).addOption(context.getString(R.string.problem_feedback), Color.DKGRAY,
                            new BottomDialog.OnOptionClickListener() {
                                @Override
                                public void onOptionClick() {
                                    feedback(context);
                                }
                            }).create().show();
                }
            } else if (url.startsWith("android:appSearch")) { // 搜索
                // Opens native search on the first tab with the local search port preset and an
                // empty secondary port.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("tabIndex", 0);
                intent.putExtra("searchPort", "本地");
                intent.putExtra("secPort", "");
                context.startActivity(intent);
            } else if (url.startsWith("android:copy")) {
                // copyStr() is read from the page. Its result arrives JSON-encoded, so a string
                // comes wrapped in double quotes.
                webView.evaluateJavascript("javascript:copyStr()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(final String value) {
                        LogPrinter.d("复制 地址value = " + value);
                        ClipboardManager cm = (ClipboardManager) context.getSystemService(
                                Context.CLIPBOARD_SERVICE);
                        // Skips null callbacks, the literal "null" and empty results, so the
                        // clipboard is left unchanged and no toast appears.
                        if (value != null && !value.equals("null") && value.length() > 0) {
                            String copy = value;
                            // Only the surrounding quotes are removed. Escape sequences inside the
                            // JSON string are copied as they are.
                            if (copy.startsWith("\"") && copy.endsWith("\""))
                                copy = copy.substring(1, copy.length() - 1);
                            ClipData clipData = ClipData.newPlainText("address", copy);
                            cm.setPrimaryClip(clipData);
                            ToastTip.show(context.getString(R.string.can_copy_addr));
                        }

                    }
                });
            } else if (url.contains("android:ffpCard")) {
                context.startActivity(new Intent(context, PersonalCLCardListActivity.class));
            } else if (url.contains("android:setting")) {
                context.startActivity(new Intent(context, PersonalSettingActivity.class));
            } else if (url.startsWith("android:share")) {
                webView.evaluateJavascript("javascript:getShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // The share info is unescaped with DeUnicodeUtil before parsing. A missing
                        // title, desc or image makes getString throw, which the catch below
                        // swallows, so nothing is shared.
                        if (value != null && !value.equals("null")) {
                            String shareContent;
                            try {
                                shareContent = DeUnicodeUtil.unescape(value);
                                LogPrinter.d("unescape shareContent= " + shareContent);
                                if (shareContent != null) {
                                    JSONObject jo = new JSONObject(shareContent);
                                    String title = jo.getString("title");
                                    String desc = jo.getString("desc");
                                    String adUrl = jo.optString("adUrl");
                                    String image = jo.getString("image");
                                    boolean isWxMP = jo.optBoolean("isWxmp", false);
                                    // Sharing needs both a non-empty adUrl and a UMengShare
                                    // instance. Callers that pass a null umShare silently get no
                                    // share sheet.
                                    if (!TextUtils.isEmpty(adUrl) && umShare != null) {
                                        umShare.setUmengContent(
                                                isWxMP, title, desc, image, adUrl);
                                        umShare.openShare();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (url.startsWith("android:showFoodMore")) { // 美食 更多
                Intent intent = new Intent(context, C2FoodActivity.class);
                // Mirrors the appMap search URL, but with the food category, and hands it to
                // C2FoodActivity as "secFoodPage".
                String foodUrl = SieConstant.SEARCH_URL + "?category=美食&city=" + App.cityName.getCityVal();
                intent.putExtra("secFoodPage", foodUrl);
                context.startActivity(intent);
            } else if (url.startsWith("android:showHotelMore")) { // 更多酒店
                Intent intent = new Intent(context, C2HotelActivity.class);
                // The hotel list URL is built from the site domain and does not include the
                // current city, unlike the food and map URLs.
                String allHtlUrl = SieConstant.MILES_DOMAIN_URL +
                        "/products/v2/search/?category=酒店";
                intent.putExtra("secHotelPage", allHtlUrl);
                context.startActivity(intent);
            } else if (url.startsWith("android:showMallHomePage")) {
                Intent intent = new Intent(context, MainActivity.class);
                // tabIndex 2 asks MainActivity to open on that tab, so MainActivity must read this
                // extra.
                intent.putExtra("tabIndex", 2);
                context.startActivity(intent);
            } else if (url.contains("android:help")) {
                SceneHelper.routeWeb(context, SieConstant.HELP_URL);
            } else if (url.contains("android:updateAppFromWeb")) { // 更新
                // The update check needs an Activity, so it does nothing for any other context.
                if (context instanceof Activity) {
                    UpdateChecker.check((Activity) context, true);
                }
            }
        } else {
            // Only this branch can return false, and the other branches fall through to return
            // true.
            return browseWeb(context, url, parentUrl);
        }
        return true;
    }

    /**
     * 意见反馈
     */
    private static void feedback(Context context) {
        // English users get the feedback web page. Other languages get the Udesk feedback form
        // with the user's profile registered first.
        if (S.appLang.startsWith("en")) {
            SceneHelper.routeWeb(context, SieConstant.APP_SETTING_FEEDBACK);
        } else {
            // Unlike openOnlineChat, the token is passed only to setUserInfo and not stored in the
            // info map.
            Map<String, String> info = new HashMap<>();

            info.put("nick_name", SharedPref.getUserName());
            info.put("cellphone", SharedPref.getUserPhone());
            info.put("email", SharedPref.getEmail());

            UdeskSDKManager.getInstance().setUserInfo(
                    context.getApplicationContext(),
                    UdeskSDKManager.getInstance().getSdkToken(context),
                    info
            );
            // goToForm is called after setUserInfo so the form opens for the user just registered.
            UdeskSDKManager.getInstance().goToForm(context);
        }
    }

    private static boolean isMatchUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Relative or opaque URIs have no host, so they are rejected at once.
        if (scheme == null || host == null) return false;
        String origin = scheme + "://" + host;
        // hostStart is the index where the host begins in target, after the scheme and "://". For
        // "https" it is 5 + 3 = 8.
        int hostStart = scheme.length() + 3;
        String path = uri.getEncodedPath();
        // The port is inserted between host and path, so a host match is not broken by a port
        // suffix.
        String target = origin + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + (path != null ? path : "");
        int idx = target.indexOf(SieConstant.MATCH_URL);
        // Rejects a match that ends before the origin ends, and therefore one that lies wholly
        // inside the scheme.
        if (idx < 0 || idx + SieConstant.MATCH_URL.length() < origin.length()) return false;
        return idx <= hostStart || target.charAt(idx - 1) == '.';
    }

    public static boolean browseWeb(Context context, String url, @Nullable String parentUrl) {
        // The branches below are tested in order and the first substring match wins. More specific
        // paths must stay above broader ones, such as the "/products/myfav/mlf/" check ahead of
        // the plain "/products/myfav/" one.
        if (isMatchUrl(url)) {
            if (url.contains("/products/v2/search/") || url.contains("/staticpage/products/search.html")) { // 查询商品
                Intent intent = new Intent(context, SearchPageActivity.class);
                // Only the percent-encoded category value is recognised, in either the first or a
                // later query position. A search URL carrying it opens the results with a map.
                if (url.contains("?category=%E7%BE%8E%E9%A3%9F") ||
                        url.contains("&category=%E7%BE%8E%E9%A3%9F")) { // 美食
                    intent.putExtra("hasMap", true);
                } else {
                    intent.putExtra("hasMap", false);
                }
                // The privileges flag depends on the page that raised the link, not on the link
                // itself. It is only set when parentUrl is given and is the VIP page.
                if (parentUrl != null && parentUrl.contains("/staticpage/products/vip.html")) { // 全部特权
                    intent.putExtra("isPrivileges", true);
                }
                intent.putExtra("searchUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/order/buy/") || url.contains("/staticpage/payment/pay.html")) { // 普通订单
                // The purchase event is recorded before the order screen opens.
                TrackPlugin.bindEvent(context, TrackPlugin.EventName.BuyOrder.getValue());
                Intent intent = new Intent(context, UserCommitOrderActivity.class);
                intent.putExtra("orderUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/products/detail_producer/")) { // 默认首页的商圈
                Intent intent = new Intent(context, MilesPPMoreActivity.class);
                intent.putExtra("mPPMore", url);
                context.startActivity(intent);
            } else if (url.contains("/products/detail_pay_product/") ||
                    url.contains("/staticpage/products/citydetail.html") ||
                    url.contains("/staticpage/products/detail.html")) { // 现付
                Intent intent = new Intent(context, MilesPayDetailActivity.class);
                intent.putExtra("milePayDUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/recharge/index/")) { // 充值
                context.startActivity(new Intent(context, UserRechargeActivity.class));
            } else if (url.contains(SieConstant.MATCH_URL + "/useraccount/myvoucher/")) { // 礼品卡
                Intent intent = new Intent(context, UserMilesVoucherActivity.class);
                intent.putExtra("umvUrl", url);
                context.startActivity(intent);
            } else if (url.contains(SieConstant.MATCH_URL + "/useraccount/message/")) { // 提醒
                context.startActivity(new Intent(context, PersonalNoticeListActivity.class));
            } else if (url.contains("/products/collection/")) { // 专题
                // Collection taps are also tracked before navigation.
                TrackPlugin.bindEvent(context, TrackPlugin.EventName.TapCollection.getValue());
                Intent intent = new Intent(context, SpecialSubjectActivity.class);
                intent.putExtra("specialSubjectUrl", url);
                context.startActivity(intent);
            } else if (url.contains(SieConstant.MATCH_URL + "/useraccount/new_balance/")) { // 余额明细
                context.startActivity(new Intent(context, PersonalBalanceActivity.class));
            } else if (url.contains(SieConstant.MATCH_URL + "/order/myorders/") ||
                    url.contains(SieConstant.MATCH_URL + "/staticpage/order/myorders.html")) { //  订单列表
                context.startActivity(new Intent(context, PersonalOrderListActivity.class));
            } else if (url.contains(SieConstant.MATCH_URL + "/products/myfav/mlf/")) { // 我的收藏
                context.startActivity(new Intent(context, PersonalCollectListActivity.class));
            } else if (url.contains(SieConstant.MATCH_URL + "/useraccount/inviterule/")) {
                context.startActivity(new Intent(context, PersonalInviteGiftActivity.class));
            } else if (url.contains(SieConstant.MATCH_URL + "/promotion/milestone/index/")) { // 对标精英
                context.startActivity(new Intent(context, PersonalMilesPlanActivity.class));
            } else if (url.contains("/products/detail_product/") ||
                    url.contains("/staticpage/products/detailplay.html") || // 商城详情
                    url.contains("/staticpage/products/shopdetail.html") ||
                    url.contains("/staticpage/products/deal.html")) {
                Intent intent = new Intent(context, MilesPackageDetailActivity.class);
                intent.putExtra("milesPackageDUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/products/campaign/") ||
                    url.contains("/promotion/uefa/index/") ||
                    url.contains("/promotion/anniversary/index/")) { // 活动
                Intent intent = new Intent(context, CampaignActivity.class);
                intent.putExtra("campaignUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/products/hotel/brand/")) { // 特殊酒店品牌
                // Brand pages go through BridgeActivity with category 1.
                Intent intent = new Intent(context, BridgeActivity.class);
                intent.putExtra("bridgeUrl", url);
                intent.putExtra("category", 1);
                context.startActivity(intent);
            } else if (url.contains("/order/detail_order/order/") ||
                    url.contains("/order/detail_order/payorder/")) {
                Intent intent = new Intent(context, CheckOrderDetailActivity.class);
                intent.putExtra("orderDetailUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/order/refund/")) {
                Intent intent = new Intent(context, UserApplyRefundActivity.class);
                intent.putExtra("refundUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/useraccount/balance/")) {
                context.startActivity(new Intent(context, PersonalBalanceActivity.class));
            } else if (url.contains("/order/invoice/")) { // 发票
                // Invoice URLs pass through UrlVerifyUtil.addVerify first. The reassigned url is
                // what reaches UserCommitOrderActivity.
                url = UrlVerifyUtil.addVerify(url);
                Intent intent = new Intent(context, UserCommitOrderActivity.class);
                intent.putExtra("orderUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/products/myfav/")) { // 我的收藏
                context.startActivity(new Intent(context, PersonalCollectListActivity.class));
            } else if (url.contains("/order/booking/")) { // 机票详情
                Intent intent = new Intent(context, BookingActivity.class);
                intent.putExtra("bookingUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/ffp/company_info/") || (url.contains("brand.html") && url.contains("/air"))) { // 航空详情
                Intent intent = new Intent(context, AirInfoActivity.class);
                intent.putExtra("airInfoUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/products/benefit/?benefit")) { // 更多特惠
                Intent intent = new Intent(context, DistinguishedSpecialActivity.class);
                intent.putExtra("distsUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/useraccount/ffp/edit/")) {
                Intent intent = new Intent(context, SoonOptCardActivity.class);
                intent.putExtra("socUrl", url);
                context.startActivity(intent);
            } else if (url.contains("/staticpage/products/customize.html")) { // 自定义
                // The customize and VIP pages both open MyIndexActivity, with the URL under the
                // same "campIndex" key.
                Intent intent = new Intent(context, MyIndexActivity.class);
                intent.putExtra("campIndex", url);
                context.startActivity(intent);
            } else if (url.contains("/staticpage/products/vip.html")) { // 特权 全部权益
                Intent intent = new Intent(context, MyIndexActivity.class);
                intent.putExtra("campIndex", url);
                context.startActivity(intent);
            } else if (url.contains("/staticpage/ota/booking.html")) {
                // The OTA booking page is kept in the generic web screen, like any path not listed
                // here.
                SceneHelper.routeWeb(context, url);
            } else if (url.contains("/staticpage/products/shopping.html")) { // 首页更多的商场之窗
                Intent intent = new Intent(context, C2RetailActivity.class);
                intent.putExtra("retailPage", url);
                context.startActivity(intent);
            } else {
                SceneHelper.routeWeb(context, url);
            }
        } else {
            // Non-matching http and https URLs stay in the app's web screen, except those on one
            // external domain, which are handed to the system browser. Anything else, such as an
            // unknown scheme, returns false so the caller knows it was not handled.
            if (url.startsWith("http")) {
                if (url.contains(".youyu.cn/")) {
                    // 交由系统浏览器打开
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } else
                    SceneHelper.routeWeb(context, url);
            } else
                return false;
        }

        // Every routed URL reports true, including those that only reached the generic web screen.
        return true;
    }
}
