/*
 * Robolectric tests that drive the app through AppHost, which starts activities, taps views and
 * waits for the next intent they fire, and check settings, customer service, sharing, QR scanning,
 * web-page helpers, analytics and push rules. A web page's side is played by hand: pageSends hands
 * a link to the WebView's client as a page navigation would, the app then evaluates JavaScript,
 * and pageAnswers feeds the page's reply to that last script's callback, so these two must be
 * called in that order. State outside a test is shared: SharedPref, the static App.cityLatLong and
 * S.appLang, and the recorders of Umeng, Adjust, Facebook, Google Analytics and Udesk, which is
 * why some tests reset values or count events from a baseline.
 */
package com.android.mileslife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.mileslife.App;
import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.activity.ntv.PreviewPhotoActivity;
import com.android.mileslife.view.activity.ntv.ScanerQrActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.activity.test.TestActivity;
import com.android.mileslife.view.fragment.fms.CustomerServiceFragment;
import com.android.mileslife.view.widget.SwitchView;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.constant.TrackName;
import com.android.mileslife.xutil.constant.TrackPlugin;
import com.adjust.sdk.Adjust;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.cookie.CookieSharedPrefsPersistor;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import cn.udesk.UdeskSDKManager;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * Settings, customer service, sharing, QR scan, page helpers, analytics and the developer screen.
 */
@RunWith(AppRunner.class)
public class SettingsJobsTest {

    /**
     * Page used by the share and helper tests; the share tests expect the clickfrom tag appended
     * to exactly this link.
     */
    private static final String SHARED_PAGE = SieConstant.MILES_DOMAIN_URL + "/staticpage/event/anniversary.html";

    /** Push off and on, clear the web cache, about/agreement/help, the update check, log out. */
    @Test
    public void settingsTogglePushClearCacheOpenPagesCheckVersionAndLogOut() throws Exception {
        AppHost host = new AppHost();
        logIn();
        File cached = new File(AppHost.app().getCacheDir(), "WebView/page.bin");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        // The settings row is reached as a user would, from the Account tab of the launched app,
        // and host.tap returns the intent the tap fired.
        Activity main = openAccountTab(host);
        Activity settings = host.start(host.tap(main, main.getString(R.string.lbl_settings), 2000));
        assertTrue(settings instanceof PersonalSettingActivity);

        SwitchView push = settings.findViewById(R.id.personal_msg_push_set_sv);
        // The switch starts on because logIn bound the device and stored deviceBinded as true.
        assertTrue(push.isChecked());
        push.performClick();
        host.pass(1500);
        assertFalse(SharedPref.getBoolean("deviceBinded", true));
        assertEquals(settings.getString(R.string.disable_push), ShadowToast.getTextOfLatestToast());
        push.performClick();
        host.pass(1500);
        assertTrue(SharedPref.getBoolean("deviceBinded", false));

        TextView cacheSize = settings.findViewById(R.id.nc_cache_size_tv);
        assertEquals(Formatter.formatFileSize(settings, 4096), cacheSize.getText().toString());
        // Clearing must both reset the label to "0 B" and delete the file written above.
        tapRow(settings, R.string.scr_set_clear_cache);
        assertEquals("0 B", cacheSize.getText().toString());
        assertFalse(cached.exists());

        // Each row must open HelperActivity with its page address; pageOf checks the class and
        // returns the web_url extra.
        assertEquals(SieConstant.APP_SETTING_ABOUT, pageOf(tapRow(host, settings, R.string.scr_set_about)));
        assertEquals(SieConstant.APP_SETTING_AGREEMENT, pageOf(tapRow(host, settings, R.string.scr_set_agreement)));
        assertEquals(SieConstant.HELP_URL, pageOf(tapRow(host, settings, R.string.scr_set_help)));

        tapRow(settings, R.string.scr_set_check_update);
        host.pass(1500);
        // The update check shows a dialog whose text must mention v1.1; it is dismissed so it does
        // not answer later shownDialog calls.
        Dialog update = AppHost.shownDialog(settings);
        assertNotNull(update);
        assertTrue(AppHost.describe(update.getWindow().getDecorView()).toString().contains("v1.1"));
        update.dismiss();

        // The WebView is taken before logging out because its last loaded address is checked
        // afterwards: the logout page is loaded in it to end the web session as well.
        WebView web = settings.findViewById(R.id.out_web_clear_cookie_wv);
        settings.findViewById(R.id.personal_setting_login_out_btn).performClick();
        // Logging out asks for confirmation first; only the dialog's confirm button starts it.
        AppHost.shownDialog(settings).findViewById(R.id.confirm_btn).performClick();
        Intent back = host.waitForNext(3000);
        assertEquals(SieConstant.USER_LOGOUT_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Logout must clear every trace of the session: the login flag, the API key, any sessionid
        // cookie in the app's jar and the Udesk token.
        assertFalse(SharedPref.getLoginState());
        assertEquals("", SharedPref.getApiKey());
        for (Cookie cookie : new CookieSharedPrefsPersistor(AppHost.app()).loadAll()) {
            assertFalse(cookie.name().equals("sessionid"));
        }
        assertEquals("", AppHost.app().getSharedPreferences("udesk_sdk", 0).getString("udesk_sdktoken", null));
        // Returning to MainActivity must show the log-in/register label on the Account tab instead
        // of the phone number.
        host.start(back);
        TextView userTv = main.findViewById(R.id.hpa_user_phone_tv);
        assertEquals(main.getString(R.string.lbl_login_register), userTv.getText().toString());
    }

    /**
     * In simplified Chinese: from settings, the chat (Udesk) with the user's details, the phone call after
     * the permission and its confirm, the Udesk feedback form; from a page's customer-service sheet, the chat.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void customerServiceChatsCallsAndTakesFeedback() throws Exception {
        AppHost host = new AppHost();
        String phone = logIn();
        // Settings is started directly here; the simplified Chinese qualifier selects the entries
        // checked below.
        Activity settings = host.start(new Intent(AppHost.app(), PersonalSettingActivity.class));
        Activity service = host.start(tapRow(host, settings, R.string.scr_set_service));
        tapRow(service, R.string.lbl_online_cs);
        // Udesk calls are recorded as "method:parameters" strings, so the screen and the user's
        // phone are checked on the last recorded one.
        assertTrue(lastUdeskScreen().startsWith("showConversationByImGroup:"));
        assertTrue(lastUdeskScreen().contains("cellphone=" + phone));

        // The phone entry shows a confirm dialog with the service title; only confirming fires
        // ACTION_CALL to the service number.
        tapRow(service, R.string.lbl_tel_cs);
        host.pass(300);
        Dialog confirm = AppHost.shownDialog(service);
        assertNotNull(AppHost.find(confirm.getWindow().getDecorView(), service.getString(R.string.kefu_title)));
        confirm.findViewById(R.id.confirm_btn).performClick();
        Intent call = host.waitForNext(500);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-000-0000", call.getDataString());

        tapRow(service, R.string.problem_feedback);
        assertTrue(lastUdeskScreen().startsWith("goToForm:"));
        assertTrue(lastUdeskScreen().contains("cellphone=" + phone));

        // The same chat is reachable from a page: the customerService link opens a sheet whose
        // online option enters the Udesk chat.
        Activity page = host.start(new Intent(AppHost.app(), HelperActivity.class).putExtra("web_url", SieConstant.HELP_URL));
        assertTrue(pageSends(page, "android:customerService"));
        tapIn(AppHost.shownDialog(page), page.getString(R.string.onl_phone));
        assertTrue(lastUdeskScreen().startsWith("entryChat:"));
        assertTrue(lastUdeskScreen().contains("cellphone=" + phone));
    }

    /**
     * A page's share goes to WeChat as a mini-program card and to Moments as a web link, each tagged with
     * where it went; the page hears of each share.
     */
    @Test
    public void sharePageToWeChatMiniProgramAndMomentsTellsThePage() {
        AppHost host = new AppHost();
        // An app for com.tencent.mm taking ACTION_SEND of plain text is installed so the share
        // intents resolve to that package.
        installApp("com.tencent.mm", Intent.ACTION_SEND, "text/plain");
        Activity page = host.start(new Intent(AppHost.app(), HelperActivity.class).putExtra("web_url", SHARED_PAGE));
        WebView web = webViewOf(page.getWindow().getDecorView());

        // With isWxmp true the text carries the link tagged wechatsession plus mini=true, and the
        // page is told through shareSuccessWithPlatform.
        Intent sent = shareTo(host, page, true, "WeChat");
        assertEquals("com.tencent.mm", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(SHARED_PAGE + "?clickfrom=wechatsession&mini=true"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("shareSuccessWithPlatform('wechatsession')"));

        // With isWxmp false the share is a web link: the title goes in the subject and the link is
        // tagged wechattimeline.
        sent = shareTo(host, page, false, "Moments");
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Anniversary", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(SHARED_PAGE + "?clickfrom=wechattimeline"));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("shareSuccessWithPlatform('wechattimeline')"));
    }

    /** Scan on the Local tab; the picture handed on holds a QR code whose link opens its screen. */
    @Test
    public void scanReadsQrCodeFromPictureAndOpensItsLink() throws Exception {
        AppHost host = new AppHost();
        Activity main = openMain(host);
        // The Local tab's scan title opens ScanerQrActivity, and its pick button asks for a
        // picture through a chooser.
        Activity scan = host.start(host.tap(main, main.getString(R.string.ns_scan_title), 1000));
        assertTrue(scan instanceof ScanerQrActivity);
        Intent pick = host.tap(scan, scan.getString(R.string.ns_scan_pick), 500);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

        String link = SieConstant.MILES_DOMAIN_URL + "/products/detail_pay_product/5/";
        // The chooser's result is faked with a PNG that encodes the product link, as a gallery
        // would hand it back.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(qrPicture(link)));
        // The wait is long because the picture is decoded before the link is opened; the detail
        // screen gets the link as milePayDUrl and the scan screen finishes.
        Intent opened = host.waitForNext(5000);
        assertEquals(MilesPayDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(link, opened.getStringExtra("milePayDUrl"));
        assertTrue(scan.isFinishing());
    }

    /**
     * A page's phone link (after its confirm), e-mail link, copy, location, comment input, video and photo
     * preview.
     */
    @Test
    public void pageHelpersCallMailCopyLocateCommentPlayAndPreview() {
        AppHost host = new AppHost();
        // A mail app is installed so the mailto link's SENDTO intent resolves.
        installEmailApp();
        Activity page = host.start(new Intent(AppHost.app(), HelperActivity.class).putExtra("web_url", SHARED_PAGE));
        WebView web = webViewOf(page.getWindow().getDecorView());

        // The dialog shows the number with plain hyphens, while the intent keeps the encoded link
        // unchanged and uses ACTION_VIEW, unlike the settings call which uses ACTION_CALL.
        assertTrue(pageSends(page, "tel:400%EF%BC%8D555%EF%BC%8D0100"));
        Dialog confirm = AppHost.shownDialog(page);
        assertNotNull(AppHost.find(confirm.getWindow().getDecorView(), "400-555-0100"));
        confirm.findViewById(R.id.confirm_btn).performClick();
        Intent call = host.waitForNext(500);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:400%EF%BC%8D555%EF%BC%8D0100", call.getDataString());

        assertTrue(pageSends(page, "mailto:care@service.example"));
        Intent mail = host.waitForNext(500);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(page.getString(R.string.contact_cs), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(pageSends(page, "android:copy"));
        // The page answers copyStr() with a JSON string; the clipboard gets it without quotes, so
        // the app parses the reply rather than copying it raw.
        pageAnswers(web, "javascript:copyStr()", "\"1 Raffles Place, Singapore\"");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 Raffles Place, Singapore", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // App.cityLatLong is static and shared with other tests, so it is set for the check and
        // put back to zero afterwards.
        App.cityLatLong.setLatitude(1.2839);
        App.cityLatLong.setLongitude(103.8515);
        assertTrue(pageSends(page, "android:getLocation"));
        // The location reaches the page only after a delay, as latlngUpdate(lat,lng) with the
        // values set above.
        host.pass(1200);
        assertEquals("javascript:latlngUpdate(1.2839,103.8515)", shadowOf(web).getLastEvaluatedJavascript());
        App.cityLatLong.setLatitude(0);
        App.cityLatLong.setLongitude(0);

        assertTrue(pageSends(page, "android:showCommentInput"));
        // The page's getArticle() reply supplies the input's hint, here "Your review".
        pageAnswers(web, "javascript:getArticle()", "{\"placeholder\":\"Your review\"}");
        host.pass(100);
        Dialog sheet = AppHost.shownDialog(page);
        EditText box = sheet.findViewById(R.id.comment_dialog_et);
        assertEquals("Your review", box.getHint().toString());
        // Quotes in the comment must be escaped in the script: Great "laksa" becomes
        // getComment("Great \"laksa\"").
        box.setText("Great \"laksa\"");
        sheet.findViewById(R.id.comment_dialog_send_tv).performClick();
        assertEquals("javascript:getComment(\"Great \\\"laksa\\\"\")", shadowOf(web).getLastEvaluatedJavascript());

        String video = SieConstant.MILES_DOMAIN_URL + "/media/video/tour.mp4";
        assertTrue(pageSends(page, "playvideo:" + video));
        Activity player = host.start(host.waitForNext(500));
        VideoView videoView = viewOf(player.getWindow().getDecorView(), VideoView.class);
        assertEquals(video, shadowOf(videoView).getVideoURIString());
        // The prepared callback is fired by hand; the player must start the video on it.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());

        assertTrue(pageSends(page, "android:getCommentPic"));
        // The page sends two photos with index 1; the preview counts from one, so it shows "2/2".
        pageAnswers(web, "javascript:getCommentPic()", "{\"list\":[\"" + SieConstant.MILES_DOMAIN_URL
                + "/media/review/1/600x400.png\",\"" + SieConstant.MILES_DOMAIN_URL + "/media/review/2/600x400.png\"],\"index\":1}");
        Activity photos = host.start(host.waitForNext(500));
        assertTrue(photos instanceof PreviewPhotoActivity);
        assertEquals("2/2", ((TextView) photos.findViewById(R.id.preview_photo_index_tv)).getText().toString());
    }

    /**
     * Launch, the Account tab and a help page reach Umeng as events and page views; the China build sends
     * nothing to Adjust, Facebook or Google Analytics.
     */
    @Test
    public void analyticsEventsAndPagesReachUmengOnly() {
        AppHost host = new AppHost();
        // Each recorder keeps everything since the process began, so sizes are taken first and
        // only what follows is checked.
        int before = MobclickAgent.recordedEvents().size();
        int adjust = Adjust.trackedEvents().size();
        int facebook = AppEventsLogger.loggedEvents().size();
        int google = Tracker.sentHits().size();
        Activity main = openAccountTab(host);
        Activity settings = host.start(host.tap(main, main.getString(R.string.lbl_settings), 2000));
        host.start(tapRow(host, settings, R.string.scr_set_help));

        List<String> events = MobclickAgent.recordedEvents();
        events = events.subList(before, events.size());
        // Launch, the Local home page, the Account tab event and page, and the help page must each
        // reach Umeng.
        for (String expected : new String[]{"event:openApp", "pageStart:" + TrackName.LocalHome.name(),
                "event:" + TrackPlugin.EventName.ToMine.getValue(), "pageStart:" + TrackName.AccountHome.name(),
                "pageStart:" + TrackName.Help.name()}) {
            assertTrue(expected + " in " + events, events.contains(expected));
        }
        // The Account page must be recorded before the help page opened from it.
        assertTrue(events.indexOf("pageStart:" + TrackName.AccountHome.name())
                < events.indexOf("pageStart:" + TrackName.Help.name()));
        // The China build is in force here because no mileslife.build property is set, so the
        // other three recorders must stay unchanged.
        assertEquals(adjust, Adjust.trackedEvents().size());
        assertEquals(facebook, AppEventsLogger.loggedEvents().size());
        assertEquals(google, Tracker.sentHits().size());
    }

    /** A long press on the Local search box opens no test screen (debug is off); a tap opens search. */
    @Test
    public void longPressOnSearchBoxOpensNoTestScreen() {
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        host.pass(500);
        View search = main.findViewById(R.id.local_item_search_ll);
        // The long press must fire nothing: the first intent after it has to be the tap's
        // SearchActivity.
        search.performLongClick();
        host.pass(500);
        search.performClick();
        assertEquals(SearchActivity.class.getName(), host.waitForNext(500).getComponent().getClassName());
        // TestActivity is declared and resolvable, so its not opening comes from the long-press
        // handling, not from a missing screen.
        assertNotNull(AppHost.app().getPackageManager().resolveActivity(new Intent(AppHost.app(), TestActivity.class), 0));
    }

    /** A harmless mistake: share info without a link shares nothing and tells the user so. */
    @Test
    public void shareInfoWithoutLinkSaysNothingToShare() {
        AppHost host = new AppHost();
        Activity page = host.start(new Intent(AppHost.app(), HelperActivity.class).putExtra("web_url", SHARED_PAGE));
        WebView web = webViewOf(page.getWindow().getDecorView());
        assertTrue(pageSends(page, "android:share"));
        // An empty adUrl is the case under test; the other fields are filled so only the link is
        // missing.
        pageAnswers(web, "javascript:if (typeof getShareInfo == 'function') getShareInfo();",
                "{\"title\":\"Anniversary\",\"desc\":\"\",\"image\":\"\",\"adUrl\":\"\"}");
        assertEquals(page.getString(R.string.no_share_url), ShadowToast.getTextOfLatestToast());
        // No share board appears, since this test opens no other dialog before the share.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        host.pass(300);
    }

    /**
     * Rule: turning push on without the notification permission opens the app's notification settings and puts
     * the switch back off.
     */
    @Test
    public void pushSwitchWithoutNotificationPermissionOpensSettingsAndStaysOff() {
        AppHost host = new AppHost();
        // Notifications are turned off for the app before settings opens, so the switch starts
        // off.
        shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        Activity settings = host.start(new Intent(AppHost.app(), PersonalSettingActivity.class));
        SwitchView push = settings.findViewById(R.id.personal_msg_push_set_sv);
        assertFalse(push.isChecked());
        push.performClick();
        // Turning the switch on must open the app's notification settings for this package instead
        // of binding the device.
        Intent opened = host.waitForNext(500);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(AppHost.app().getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        host.pass(500);
        // After the settings screen opens, the switch must be back off.
        assertFalse(push.isChecked());
    }

    /**
     * Rule: customer service offers e-mail and the feedback page in English and traditional Chinese, and the phone
     * and the Udesk form in simplified Chinese; only English hides the chat.
     */
    @Test
    public void customerServiceEntriesFollowTheLanguage() {
        AppHost host = new AppHost();
        installEmailApp();
        // S.appLang is static, so it is saved here and restored in finally even when a check
        // fails.
        String language = S.appLang;
        try {
            for (String lang : new String[]{"en", "zh-hant", "zh-hans"}) {
                S.appLang = lang;
                Bundle fragment = new Bundle();
                fragment.putSerializable("fmClazz", CustomerServiceFragment.class);
                Activity service = host.start(new Intent(AppHost.app(), CommonActivity.class).putExtras(fragment));
                // Only zh-hans swaps e-mail for a phone dialog and the feedback page for the Udesk
                // form; the message argument names the failing language.
                boolean chinese = lang.equals("zh-hans");
                // The online chat row is hidden for English only.
                assertEquals(lang, lang.equals("en") ? View.GONE : View.VISIBLE,
                        service.findViewById(R.id.onl_cs_rl).getVisibility());
                service.findViewById(R.id.tel_cs_rl).performClick();
                Intent mail = host.waitForNext(300);
                // waitForNext may return null here: zh-hans fires no intent from this row and
                // shows a dialog, the others send a mailto intent.
                assertEquals(lang, chinese ? null : "mailto:support@company.example", mail == null ? null : mail.getDataString());
                assertEquals(lang, chinese, AppHost.shownDialog(service) != null);
                // The Udesk screen count before the tap lets zh-hans prove that exactly one form
                // opened.
                int forms = UdeskSDKManager.getInstance().openedScreens().size();
                service.findViewById(R.id.send_back_rl).performClick();
                Intent feedback = host.waitForNext(300);
                assertEquals(lang, chinese ? null : SieConstant.APP_SETTING_FEEDBACK,
                        feedback == null ? null : feedback.getStringExtra("web_url"));
                assertEquals(lang, chinese ? forms + 1 : forms, UdeskSDKManager.getInstance().openedScreens().size());
            }
        } finally {
            S.appLang = language;
        }
    }

    /**
     * Rule: a shared link is tagged with where it went as the first query parameter, before the page's own and
     * before a hash route; a link it can't tag stays as it is.
     */
    @Test
    public void sharedLinksAreTaggedWithTheirPlatform() {
        // Trace: "?a=1" gets "clickfrom=line&" right after "?"; "x.html#/" gets "?clickfrom=line"
        // before the hash; "/p/" gets "?clickfrom=line"; "/p", with no slash, query or hash, stays
        // as it is.
        String[][] cases = {
                {"https://h.example/p/?a=1", "https://h.example/p/?clickfrom=line&a=1"},
                {"https://h.example/s/x.html#/", "https://h.example/s/x.html?clickfrom=line#/"},
                {"https://h.example/s/x.html?a=1#/d", "https://h.example/s/x.html?clickfrom=line&a=1#/d"},
                {"https://h.example/p/", "https://h.example/p/?clickfrom=line"},
                {"https://h.example/p", "https://h.example/p"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], c[1], UrlVerifyUtil.insertParams(c[0], "clickfrom=line"));
        }
    }

    /* ---------------- helpers ---------------- */

    /**
     * A session as the log-in screen leaves it: a code from the server, the log-in answer stored in SharedPref and
     * the session cookie in the app's cookie jar (then in the WebView's), the device bound for pushes.
     */
    private static String logIn() throws Exception {
        // Signs in a fresh phone, then binds the device for pushes with a verified POST, accepting
        // 200 or 201.
        JSONObject json = AppHost.signIn(AppHost.freshPhone());
        OkHttpClient client = OkHttpTool.getInstance().getOkHttpClient();
        String bind = UrlVerifyUtil.addVerify(String.format(SieConstant.USER_PUSH_BIND,
                App.Companion.getSelf().getPhoneToken(), App.cityName.getCityVal()));
        try (Response response = client.newCall(new Request.Builder().url(bind)
                .post(RequestBody.create(null, new byte[0])).build()).execute()) {
            assertTrue(response.code() == 200 || response.code() == 201);
        }
        // Storing deviceBinded as the log-in screen would leaves the settings switch on.
        SharedPref.store("deviceBinded", true);
        return json.getString("phone");
    }

    /** Starts the app from the launcher through the guide, then opens the Account tab. */
    private static Activity openAccountTab(AppHost host) {
        Activity main = openMain(host);
        // The Account tab needs a short pass for its content to load before rows are tapped.
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(500);
        return main;
    }

    private static Activity openMain(AppHost host) {
        // The launcher screen hands on to a second screen, which opens the guide after up to six
        // seconds; skipping the guide opens MainActivity.
        host.start(AppHost.launcherIntent());
        host.start(host.waitForNext(2000));
        Activity guide = host.start(host.waitForNext(6000));
        Activity main = host.start(host.tap(guide, guide.getString(R.string.scr_skip), 2000));
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** A mail app on the device, for the e-mail links. */
    private static void installEmailApp() {
        // The filter matches SENDTO intents with a mailto link in the default category, the ones
        // the e-mail checks expect.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
    }

    /** The page asks to share, answers getShareInfo(), and the user picks the platform on the board. */
    private static Intent shareTo(AppHost host, Activity page, boolean miniProgram, String platform) {
        WebView web = webViewOf(page.getWindow().getDecorView());
        assertTrue(pageSends(page, "android:share"));
        // The app must ask the page for getShareInfo() before the reply is fed to that script's
        // callback.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("getShareInfo()"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"title\":\"Anniversary\","
                + "\"desc\":\"Miles for every year\",\"image\":\"" + SieConstant.MILES_DOMAIN_URL
                + "/media/ad/12/750x300.png\",\"adUrl\":\"" + SHARED_PAGE + "\",\"isWxmp\":" + miniProgram + "}");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.m_sel_share), shadowOf(board).getTitle().toString());
        // The board is picked by its item text, so a renamed platform makes indexOf return -1 and
        // the click misses.
        shadowOf(board).clickOnItem(Arrays.asList(shadowOf(board).getItems()).indexOf(platform));
        return host.waitForNext(500);
    }

    /** A PNG picture of a QR code holding the text, as a gallery hands it on. */
    private static Uri qrPicture(String text) throws Exception {
        // A 360 by 360 module matrix is drawn pixel by pixel, black for set modules and white
        // otherwise.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // Every call overwrites the same qr.png in the cache.
        File file = new File(AppHost.app().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** An app on the device that takes the action for the MIME type. */
    private static void installApp(String pkg, String action, String type) {
        ComponentName component = new ComponentName(pkg, pkg + ".Share");
        ShadowPackageManager pm = shadowOf(AppHost.app().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws a checked exception on a bad type; it is rethrown unchecked so
            // callers need no throws clause.
            filter.addDataType(type);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalArgumentException(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /** The page's answer to the script the app ran last, which must be the given one. */
    private static void pageAnswers(WebView web, String script, String value) {
        // The script must match exactly so the reply reaches the callback of the script the test
        // means, not an earlier one.
        assertEquals(script, shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(value);
    }

    /** The page's part: it navigates to the link, which the WebView hands to the app's client. */
    private static boolean pageSends(Activity page, String link) {
        WebView web = webViewOf(page.getWindow().getDecorView());
        // Returns whether the app's client took the link over instead of letting the WebView load
        // it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private static WebView webViewOf(View root) {
        return viewOf(root, WebView.class);
    }

    /**
     * Depth-first search from the root, the root itself included: the first view of the type wins,
     * and null means none in the tree.
     */
    private static <T extends View> T viewOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the option of a dialog that shows the text. */
    private static void tapIn(Dialog dialog, String text) {
        // Fails with the text in the message when no view shows it, instead of a null pointer
        // error on click.
        View option = AppHost.find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", option);
        option.performClick();
    }

    private static String lastUdeskScreen() {
        List<String> opened = UdeskSDKManager.getInstance().openedScreens();
        // An empty list gives "", so startsWith checks fail as assertions.
        return opened.isEmpty() ? "" : opened.get(opened.size() - 1);
    }

    /** Taps the row that shows the text, as a finger on the row's label would. */
    private static void tapRow(Activity activity, int text) {
        // Labels usually carry no click listener, so the search climbs parents until it reaches
        // the row that handles the tap.
        View view = AppHost.find(activity.getWindow().getDecorView(), activity.getString(text));
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static Intent tapRow(AppHost host, Activity activity, int text) {
        tapRow(activity, text);
        // Waits up to one second for the intent the row fires.
        return host.waitForNext(1000);
    }

    private static String pageOf(Intent intent) {
        // Each settings page row must open HelperActivity; its address comes back for comparison.
        assertEquals(HelperActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("web_url");
    }
}
