/*
 * Drives the app's log-in, profile and account screens end to end under Robolectric. Each test
 * builds an AppHost, often signs a fresh phone number in with AppHost.signIn, and starts
 * activities from intents. It clicks views, runs the main looper with host.pass, or waits with
 * host.waitForNext for the intent a step starts. Results are checked in SharedPref, in the latest
 * toast, and on the server through AppHost.request, with SMS codes read back from
 * StubServer.lastCode. Web screens load no real page: tests call the WebView client's
 * shouldOverrideUrlLoading as a page would and answer its evaluateJavascript callbacks themselves.
 */
package com.android.mileslife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.Zone;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.cpn.CampaignActivity;
import com.android.mileslife.view.activity.cpn.MyIndexActivity;
import com.android.mileslife.view.activity.cpn.MyRankActivity;
import com.android.mileslife.view.activity.cpn.MyRuleActivity;
import com.android.mileslife.view.activity.me.ChooseRouteActivity;
import com.android.mileslife.view.activity.me.DetailRouteActivity;
import com.android.mileslife.view.activity.InviteGiftDetailActivity;
import com.android.mileslife.view.activity.me.PersonalBalanceActivity;
import com.android.mileslife.view.activity.me.PersonalCollectListActivity;
import com.android.mileslife.view.activity.me.PersonalInviteGiftActivity;
import com.android.mileslife.view.activity.me.PersonalMilesPlanActivity;
import com.android.mileslife.view.activity.me.PersonalNoticeListActivity;
import com.android.mileslife.view.activity.me.UserAddDelivAddrsActivity;
import com.android.mileslife.view.activity.me.UserManaDelivAddrsActivity;
import com.android.mileslife.view.activity.ntv.ShowMilesActivity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.fragment.fms.BindEmailFragment;
import com.android.mileslife.view.fragment.fms.BindPhoneFragment;
import com.android.mileslife.view.widget.dialog.StoreDialog;
import com.android.mileslife.view.activity.ntv.BindPhoneActivity;
import com.android.mileslife.view.activity.ntv.FillOutFFPCardActivity;
import com.android.mileslife.view.activity.ntv.ProfileInitActivity;
import com.android.mileslife.view.activity.ntv.SelectAirlineActivity;
import com.android.mileslife.view.activity.ntv.UserLoginActivity;
import com.android.mileslife.view.activity.ntv.UserSelectZoneActivity;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import stubserver.StubServer;

/** Log-in, profile and account. */
@RunWith(AppRunner.class)
public class AccountJobsTest {

    /** Launch, skip the guide: the tab shell. */
    private static MainActivity openMain(AppHost host) {
        // The launcher intent starts the first screen. The two waits take the next two screens it
        // leads to, ending at the guide.
        host.start(AppHost.launcherIntent());
        host.start(host.waitForNext(2000));
        Activity guide = host.start(host.waitForNext(6000));
        // Tapping the skip text on the guide must start MainActivity; the cast fails if the chain
        // ends anywhere else.
        return (MainActivity) host.start(host.tap(guide, guide.getString(R.string.scr_skip), 2000));
    }

    /**
     * setText fires the field's text watchers as typing would, but sends no key events; a wrong id
     * fails with a cast or null error.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A random Singapore mobile number (8 digits), fresh in the way AppHost.freshPhone is. */
    private static String freshSgPhone() {
        // Drops the first four characters of freshPhone and prefixes a 9, so an 11-character value
        // gives 9 followed by its last 7 digits: eight digits, still unique per run.
        return "9" + AppHost.freshPhone().substring(4);
    }

    private static WebView web(Activity activity) {
        // The web screens used here all place their WebView under this shared id.
        return activity.findViewById(R.id.cmm_web_view);
    }

    /** The page goes to the URL (a link or an android: command), as its WebView hands it to the app's client. */
    private static boolean pageSends(Activity activity, String url) {
        WebView web = web(activity);
        // Calls the client the screen registered, as the WebView would on navigation; true means
        // the app handled the URL itself instead of letting the WebView load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** The page answers the last script the app ran in it (evaluateJavascript's callback). */
    private static void pageAnswers(Activity activity, String value) {
        // The shadow keeps only the most recent callback, so this must follow the script whose
        // reply is wanted before any other script runs.
        ValueCallback<String> callback = shadowOf(web(activity)).getLastEvaluatedJavascriptCallback();
        assertNotNull(callback);
        callback.onReceiveValue(value);
    }

    /** The page the screen loaded is the given one, with the user's language, api key and name. */
    private static void assertLoadedSignedIn(Activity activity, String page) {
        String loaded = shadowOf(web(activity)).getLastLoadedUrl();
        // Splits the expected page at '#': the loaded URL must start with the part before it and
        // end with the fragment, which leaves room for the app's query parameters in between.
        String base = page.contains("#") ? page.substring(0, page.indexOf('#')) : page;
        assertTrue(loaded, loaded.startsWith(base));
        assertTrue(loaded, loaded.contains("language="));
        // api_key and username must be adjacent and in this order, using the values SharedPref
        // holds after sign-in.
        assertTrue(loaded, loaded.contains("api_key=" + SharedPref.getApiKey() + "&username=" + SharedPref.getUserName()));
        if (page.contains("#")) {
            assertTrue(loaded, loaded.endsWith(page.substring(page.indexOf('#'))));
        }
    }

    private static Intent tapRow(AppHost host, Activity main, int row) {
        main.findViewById(row).performClick();
        // A 500 ms wait for the intent the click starts; a row that opens nothing fails here
        // instead of handing null on.
        Intent next = host.waitForNext(500);
        assertNotNull(next);
        return next;
    }

    private static void assertOpens(Intent intent, Class<?> screen) {
        // Compares only the component class, so an intent with no explicit component fails with a
        // NullPointerException rather than an assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A messaging app on the device that takes text shares (Android's ACTION_SEND). */
    private static void installTextShareApp() throws Exception {
        ComponentName app = new ComponentName("com.example.messages", "com.example.messages.ShareActivity");
        ShadowPackageManager packages = shadowOf(AppHost.app().getPackageManager());
        // Registers a fake activity in Robolectric's package manager so that resolving a
        // plain-text ACTION_SEND intent finds a target.
        packages.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        // Implicit activity intents are resolved with CATEGORY_DEFAULT, so the filter needs that
        // category to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(app, filter);
    }

    /** Picks the platform on the share board that shows. */
    private static void pickOnShareBoard(Activity activity, String platform) {
        // The board must be an AlertDialog whose list holds the platform names; any other dialog
        // fails the cast.
        AlertDialog board = (AlertDialog) AppHost.shownDialog(activity);
        assertNotNull(board);
        ListView items = board.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their toString, and the first exact match wins.
            if (platform.equals(items.getItemAtPosition(i).toString())) {
                // performItemClick runs the list's item-click listener as a tap would, with the id
                // set to the position.
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + platform + " on the share board");
    }

    /** Account tab, log-in, zone picker (+86), voice code, session and cookies, tab refreshed. */
    @Test
    public void logInWithVoiceCodeFromAccountTab() {
        AppHost host = new AppHost();
        MainActivity main = openMain(host);
        // Opens the account tab through the bottom bar; the pass lets the tab appear before its
        // log-in text is searched for.
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(1000);
        Intent toLogin = host.tap(main, main.getString(R.string.lbl_login_register), 1000);
        Activity login = host.start(toLogin);
        assertTrue(login instanceof UserLoginActivity);

        login.findViewById(R.id.user_area_switch_rl).performClick();
        Intent toZone = host.waitForNext(500);
        Activity zones = host.start(toZone);
        assertTrue(zones instanceof UserSelectZoneActivity);
        ListView list = zones.findViewById(R.id.user_select_zone_lv);
        int china = -1;
        // The china < 0 condition stops the scan at the first +86 entry of the zone list.
        for (int i = 0; i < list.getCount() && china < 0; i++) {
            if ("+86".equals(((Zone) list.getItemAtPosition(i)).getZone_code())) {
                china = i;
            }
        }
        list.performItemClick(null, china, china);
        // Delivers the zone screen's result to the log-in screen for request toZone; the zone
        // label is then read back from the log-in screen.
        AppHost.returnResult(login, toZone, zones);
        assertEquals("+86", ((TextView) login.findViewById(R.id.user_phone_zone_code_tv)).getText().toString());

        String phone = AppHost.freshPhone();
        type(login, R.id.user_phone_number_login_edit_text, phone);
        // A zero wait only taps. The voice code is requested only after the confirm button of the
        // dialog this tap opens.
        host.tap(login, login.getString(R.string.scr_voice_code), 0);
        Dialog ask = AppHost.shownDialog(login);
        ask.findViewById(R.id.confirm_btn).performClick();
        host.pass(1500);
        // The pass above lets the request finish first. StubServer keys codes as zone, dash, then
        // number.
        String code = StubServer.lastCode("+86-" + phone);
        assertNotNull(code);
        type(login, R.id.user_sms_code_login_edit_text, code);
        // With a correct code the tap returns the intent for the screen after log-in within 3 s.
        Intent next = host.tap(login, login.getString(R.string.scr_login), 3000);

        // a new user without nickname/e-mail goes on to the profile wizard
        assertEquals(ProfileInitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(SharedPref.getLoginState());
        assertEquals(phone, SharedPref.getUserPhone());
        assertFalse(SharedPref.getApiKey().isEmpty());
        // The session must reach the WebView's CookieManager for web page URLs, or pages opened
        // later would not see the log-in.
        String webCookies = CookieManager.getInstance().getCookie(SieConstant.PERSONAL_NEW_BALANCE_URL);
        assertTrue(webCookies, webCookies != null && webCookies.contains("sessionid="));

        // "logged": the account tab is made again and shows the masked phone
        host.pass(1500);
        // Masks the middle four digits: 13812345678 becomes 138****5678, the first three
        // characters, four stars, then everything from index 7 on.
        String masked = phone.substring(0, 3) + "****" + phone.substring(7);
        // The describe listing is the failure message, so a missing masked number shows what the
        // tab did contain.
        assertNotNull(AppHost.describe(main.getWindow().getDecorView()).toString(),
                AppHost.find(main.getWindow().getDecorView(), masked));
    }

    /** WeChat sign-in (China build), then the server log-in; a new WeChat account is asked for a phone. */
    @Test
    public void wechatLogInOfNewAccountAsksForPhone() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), UserLoginActivity.class));
        // the user backs out of WeChat's consent screen, then allows it
        login.findViewById(R.id.user_third_party_login_iv).performClick();
        // Cancel starts nothing within 500 ms and leaves a toast made of a fixed prefix followed
        // by tp_oauth_cancel.
        assertNull(host.tap(login, "Cancel", 500));
        assertEquals("微信" + login.getString(R.string.tp_oauth_cancel), ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.user_third_party_login_iv).performClick();
        Intent next = host.tap(login, "Allow", 3000);

        // A new third-party account has no phone yet, so it goes to the phone-bind screen,
        // carrying its server username and api key as extras.
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("username").startsWith("ml"));
        assertFalse(next.getStringExtra("api_key").isEmpty());
        assertTrue(login.isFinishing());
        // The app stays logged out until the phone is bound, even though the server already issued
        // an api key.
        assertFalse(SharedPref.getLoginState());
    }

    /** From the log-in screen, a new WeChat account binds a +65 phone; the next WeChat log-in goes straight in. */
    @Test
    public void bindPhoneAfterWechatLogIn() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), UserLoginActivity.class));
        login.findViewById(R.id.user_third_party_login_iv).performClick();
        Activity bind = host.start(host.tap(login, "Allow", 3000));
        String username = bind.getIntent().getStringExtra("username");

        String phone = freshSgPhone();
        // The bind screen's default zone is +65, which is why the number comes from freshSgPhone.
        assertEquals("+65", ((TextView) bind.findViewById(R.id.bind_phone_zone_code_tv)).getText().toString());
        type(bind, R.id.user_phone_number_bind_edit_text, phone);
        bind.findViewById(R.id.user_gain_sms_code_bind_tv).performClick();
        host.pass(1500);
        String code = StubServer.lastCode("+65-" + phone);
        // a wrong code is refused and the screen stays
        type(bind, R.id.user_sms_code_bind_edit_text, code.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.user_click_confirm_bind_tv).performClick();
        host.pass(1500);
        assertFalse(bind.isFinishing());
        // Only the start of the toast is checked, so any text after number_bind_fail is allowed.
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith(bind.getString(R.string.number_bind_fail)));
        type(bind, R.id.user_sms_code_bind_edit_text, code);
        bind.findViewById(R.id.user_click_confirm_bind_tv).performClick();
        Intent next = host.waitForNext(3000);

        assertEquals(ProfileInitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(bind.isFinishing());
        // A successful bind logs the user in, stores the phone with its zone prefix, and records
        // login type 1 for this route.
        assertTrue(SharedPref.getLoginState());
        assertEquals("+65-" + phone, SharedPref.getUserPhone());
        assertEquals(1, SharedPref.getLoginType());

        // WeChat again, already allowed: the account has a phone now, so the app's server log-in completes
        SharedPref.outLogin();
        login = host.start(new Intent(AppHost.app(), UserLoginActivity.class));
        login.findViewById(R.id.user_third_party_login_iv).performClick();
        next = host.waitForNext(3000);
        assertEquals(ProfileInitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SharedPref.getLoginState());
        // A nickname made for this route with the fixed prefix, and the same username the bind
        // screen received.
        assertTrue(SharedPref.getUserNick().startsWith("WeChat user "));
        assertEquals(username, SharedPref.getUserName());
    }

    /** The first-login wizard: e-mail and nickname, an airline card, then the credit card step. */
    @Test
    public void profileWizardSavesEmailNickAndAirlineCard() throws Exception {
        AppHost host = new AppHost();
        // A fresh phone signs in a new account that has no e-mail or nickname yet, which the
        // wizard expects.
        AppHost.signIn(AppHost.freshPhone());
        // a wizard left while its first step saves still keeps what the server saved
        Activity left = host.start(new Intent(AppHost.app(), ProfileInitActivity.class));
        type(left, R.id.p_init_put_email_edit_text, "mei.lin@example.com");
        type(left, R.id.p_init_put_name_edit_text, "Mei Lin");
        left.findViewById(R.id.profile_init_next_tv).performClick();
        // Thread.sleep, not host.pass, gives the save request time while the main looper stays
        // still. The screen is then finished before the reply is handled on the main thread.
        Thread.sleep(300);
        left.finish();
        host.closeFinished();
        host.pass(300);
        // After the closed screen is cleaned up and the looper runs, the nickname from the reply
        // must still reach SharedPref.
        assertEquals("Mei Lin", SharedPref.getString("uNick", ""));

        Activity wizard = host.start(new Intent(AppHost.app(), ProfileInitActivity.class));
        TextView next = wizard.findViewById(R.id.profile_init_next_tv);
        // Next is disabled until both the e-mail and nickname fields hold text.
        assertFalse(next.isEnabled());
        type(wizard, R.id.p_init_put_email_edit_text, "mei@example.com");
        type(wizard, R.id.p_init_put_name_edit_text, "Mei");
        assertTrue(next.isEnabled());
        next.performClick();
        host.pass(1500);
        // Reads the user record straight from the server to prove the e-mail was saved there, not
        // only shown.
        JSONObject user = new JSONObject(AppHost.request("GET", SieConstant.USER_INFO));
        assertEquals("mei@example.com", user.getString("email"));
        assertEquals("Mei", SharedPref.getString("uNick", ""));
        assertEquals(wizard.getString(R.string.ns_profile_init_step, 2, 3),
                ((TextView) wizard.findViewById(R.id.profile_init_step_tv)).getText().toString());

        // step 2: add an airline card
        assertFalse(next.isEnabled());
        RecyclerView cards = wizard.findViewById(R.id.init_ffp_card_rv);
        // The list starts with a single item whose touch opens the airline picker; after a card is
        // saved the count becomes 2.
        AppHost.touch(cards.getChildAt(0));
        Activity airlines = host.start(host.waitForNext(1000));
        assertTrue(airlines instanceof SelectAirlineActivity);
        host.pass(1000);
        ListView list = airlines.findViewById(R.id.select_airline_lv);
        // Takes the first airline once the pass above has let the list load.
        list.performItemClick(null, 0, 0);
        Activity fill = host.start(host.waitForNext(2000));
        assertTrue(fill instanceof FillOutFFPCardActivity);
        // A prefix of 1234 plus the fresh digits gives each run a card number no earlier run used.
        type(fill, R.id.user_bind_card_no_edit_text, "1234" + AppHost.freshPhone().substring(3));
        type(fill, R.id.user_bind_card_lname_edit_text, "Lin");
        type(fill, R.id.user_bind_card_fname_edit_text, "Mei");
        fill.findViewById(R.id.user_fir_step_bind_tv).performClick();
        host.pass(2000);
        // Saving closes the form screen and returns to the wizard, whose next button is enabled
        // again.
        assertTrue(fill.isFinishing());
        assertTrue(next.isEnabled());
        assertEquals(2, cards.getAdapter().getItemCount());
        next.performClick();
        host.pass(500);

        // step 3 (credit card): skip closes the wizard
        assertEquals(wizard.getString(R.string.ns_profile_init_step, 3, 3),
                ((TextView) wizard.findViewById(R.id.profile_init_step_tv)).getText().toString());
        // Skip on the last step closes the whole wizard.
        wizard.findViewById(R.id.profile_init_skip_tv).performClick();
        assertTrue(wizard.isFinishing());
    }

    /** (simplified Chinese, the China build's language) Miles, wallet, level, ad, then the rating prompt. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void accountTabShowsMilesWalletLevelAdAndAsksForRating() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        // left by a paid order, on the second visit
        SharedPref.store("is_buy", true);
        SharedPref.store("enterNum", 2);
        MainActivity main = openMain(host);
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(2000);

        // A new account shows zero miles and the zero-balance wallet text.
        assertEquals("0", ((TextView) main.findViewById(R.id.hpa_miles_count_tv)).getText().toString());
        assertEquals(main.getString(R.string.top_up_zero_shw),
                ((TextView) main.findViewById(R.id.hpa_my_wallet_tv)).getText().toString());
        // level 0: the membership offer with the server's message
        assertEquals(View.VISIBLE, main.findViewById(R.id.reg_ad_mb_ll).getVisibility());
        // At level 0 the offer shows the server's message, compared word for word.
        assertEquals("消费累积里程即可升级会籍", ((TextView) main.findViewById(R.id.reg_mb_ad_tv)).getText().toString());
        View ad = main.findViewById(R.id.hpa_ads_iv);
        assertEquals(View.VISIBLE, ((View) ad.getParent()).getVisibility());

        // back to the tab: the rating prompt; rating opens the store page and stops the prompt
        main.findViewById(R.id.hp_tab_local_rl).performClick();
        host.pass(300);
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(300);
        Dialog rate = AppHost.shownDialog(main);
        assertTrue(rate instanceof StoreDialog);
        rate.findViewById(R.id.hp_tv).performClick();
        // The rate control starts an ACTION_VIEW intent for a store page, and noPopupPF set to
        // true keeps the prompt from showing again.
        Intent store = host.waitForNext(500);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("http://app.qq.com/"));
        assertTrue(SharedPref.getBoolean("noPopupPF", false));

        // the menu
        assertOpens(tapRow(host, main, R.id.hpa_notifications_iv), PersonalNoticeListActivity.class);
        assertOpens(tapRow(host, main, R.id.hpa_likes_menu_ll), PersonalCollectListActivity.class);
        assertOpens(tapRow(host, main, R.id.hpa_invite_friends_rl), PersonalInviteGiftActivity.class);
        assertOpens(tapRow(host, main, R.id.hpa_miles_count_rl), PersonalMilesPlanActivity.class);
        assertOpens(tapRow(host, main, R.id.hpa_my_wallet_rl), PersonalBalanceActivity.class);
        String domain = SieConstant.MILES_DOMAIN_URL;
        assertEquals(domain + "/staticpage/account/membership.html#/guide/0",
                tapRow(host, main, R.id.reg_crown_rl).getStringExtra("web_url"));
        assertEquals(domain + "/staticpage/signIn/signIn.html#/", tapRow(host, main, R.id.hpa_sign_on_rl).getStringExtra("web_url"));
        assertEquals(domain + "/products/campaign/list/", tapRow(host, main, R.id.hpa_miles_challenge_rl).getStringExtra("web_url"));
    }

    /** Settings, personal info: nickname, e-mail, then a new phone number (rebind). */
    @Test
    public void editNicknameEmailAndRebindPhone() throws Exception {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        Activity settings = host.start(new Intent(AppHost.app(), PersonalSettingActivity.class));
        settings.findViewById(R.id.personal_info_rl).performClick();
        // The personal info screen that the settings row opens holds the nickname, e-mail and
        // phone rows.
        Activity info = host.start(host.waitForNext(500));

        info.findViewById(R.id.pi_nick_rl).performClick();
        Intent toNick = host.waitForNext(500);
        Activity nick = host.start(toNick);
        type(nick, R.id.pi_put_nick_edit_text, "Kai");
        nick.findViewById(R.id.user_nick_rebind_tv).performClick();
        host.pass(1500);
        // The nickname screen's result goes back to the info screen for request toNick, which then
        // shows the new value.
        AppHost.returnResult(info, toNick, nick);
        assertEquals("Kai", ((TextView) info.findViewById(R.id.user_nick)).getText().toString());

        info.findViewById(R.id.pi_bind_email_rl).performClick();
        Intent toEmail = host.waitForNext(500);
        Activity email = host.start(toEmail);
        type(email, R.id.pi_put_email_edit_text, "kai@example.com");
        email.findViewById(R.id.user_email_rebind_tv).performClick();
        host.pass(1500);
        AppHost.returnResult(info, toEmail, email);
        assertEquals("kai@example.com", ((TextView) info.findViewById(R.id.user_email)).getText().toString());

        info.findViewById(R.id.pi_bind_phone_rl).performClick();
        Activity phonePage = host.start(host.waitForNext(500));
        Intent toLogin = host.tap(phonePage, phonePage.getString(R.string.lbl_change_numb), 500);
        // The change-number text reuses the log-in screen in rebind mode, marked by isEditBindNo.
        assertTrue(toLogin.getBooleanExtra("isEditBindNo", false));
        Activity rebind = host.start(toLogin);
        String phone = freshSgPhone();
        type(rebind, R.id.user_phone_number_login_edit_text, phone);
        rebind.findViewById(R.id.user_gain_sms_code_login_tv).performClick();
        host.pass(1500);
        type(rebind, R.id.user_sms_code_login_edit_text, StubServer.lastCode("+65-" + phone));
        // The submit tap opens a confirm dialog; the rebind request is sent only by its confirm
        // button.
        host.tap(rebind, rebind.getString(R.string.submit), 0);
        AppHost.shownDialog(rebind).findViewById(R.id.confirm_btn).performClick();
        host.pass(1500);

        assertTrue(rebind.isFinishing());
        assertEquals(rebind.getString(R.string.number_bind_success), ShadowToast.getTextOfLatestToast());
        JSONObject user = new JSONObject(AppHost.request("GET", SieConstant.USER_INFO));
        // The server record must keep the nickname and e-mail set earlier alongside the new phone.
        assertEquals("+65-" + phone, user.getString("phone"));
        assertEquals("Kai", user.getString("nickname"));
        assertEquals("kai@example.com", user.getString("email"));
        // The app stores today's date as yyyy-MM-dd in rebindPN. The US locale keeps the digits
        // ASCII so the strings compare equal.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()),
                SharedPref.getString("rebindPN", ""));
    }

    /** The harmless mistakes of the log-in screen: no number, a malformed number, no code, a wrong code. */
    @Test
    public void logInRefusesMissingOrMalformedNumberMissingCodeAndWrongCode() {
        AppHost host = new AppHost();
        Activity login = host.start(new Intent(AppHost.app(), UserLoginActivity.class));
        // With no number typed, the refusal is local and immediate, so no pass is needed before
        // reading the toast.
        login.findViewById(R.id.user_gain_sms_code_login_tv).performClick();
        assertEquals(login.getString(R.string.number_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.user_phone_number_login_edit_text, "1234");
        login.findViewById(R.id.user_gain_sms_code_login_tv).performClick();
        host.pass(1500);
        // A four-digit number reaches the server, which refuses it. The toast appends the server's
        // message to code_get_fail, and no code is recorded.
        assertEquals(login.getString(R.string.code_get_fail) + "Invalid phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(null, StubServer.lastCode("+65-1234"));

        String phone = freshSgPhone();
        type(login, R.id.user_phone_number_login_edit_text, phone);
        login.findViewById(R.id.user_gain_sms_code_login_tv).performClick();
        host.pass(1500);
        assertNotNull(StubServer.lastCode("+65-" + phone));
        host.tap(login, login.getString(R.string.scr_login), 0);
        // An empty code is refused locally before any log-in request.
        assertEquals(login.getString(R.string.verify_login_unempty), ShadowToast.getTextOfLatestToast());

        String wrong = StubServer.lastCode("+65-" + phone).equals("000000") ? "111111" : "000000";
        type(login, R.id.user_sms_code_login_edit_text, wrong);
        // A wrong code is refused by the server: the toast shows login_fail, and the screen stays
        // open and logged out.
        host.tap(login, login.getString(R.string.scr_login), 1500);
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SharedPref.getLoginState());
    }

    /**
     * Rule: a phone number changes at most once in 180 days. After a change the app refuses the next one (and
     * so does the server); more than 180 days after it, the change opens again; exactly 180 days is still too soon.
     */
    @Test
    public void phoneRebindOnlyOnceIn180Days() throws Exception {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        String first = "+65-" + freshSgPhone();
        // The first rebind goes straight to the server, bypassing the UI, with a code requested
        // for the new number.
        AppHost.request("GET", SieConstant.smsCodeApi(first, "login"));
        JSONObject done = new JSONObject(AppHost.request("POST", SieConstant.USER_REBIND_URL,
                "phone", first, "code", StubServer.lastCode(first)));
        assertTrue(done.getBoolean("result"));
        // The server's valid_date is stored in rebindPN, the value the bind page checks before
        // allowing a change.
        SharedPref.store("rebindPN", done.getJSONObject("data").getString("valid_date"));

        Activity page = openBindPhonePage(host);
        // A refused change starts nothing within 300 ms and leaves the 180-day toast.
        assertEquals(null, host.tap(page, page.getString(R.string.lbl_change_numb), 300));
        assertEquals("The number can be changed once every 180 days", ShadowToast.getTextOfLatestToast());
        String second = "+65-" + freshSgPhone();
        AppHost.request("GET", SieConstant.smsCodeApi(second, "login"));
        JSONObject refused = new JSONObject(AppHost.request("POST", SieConstant.USER_REBIND_URL,
                "phone", second, "code", StubServer.lastCode(second)));
        // The server refuses a second change on its own, whatever the app shows.
        assertFalse(refused.getBoolean("result"));

        // Exactly 180 days ago is still refused, so only more than 180 days passes.
        SharedPref.store("rebindPN", daysAgo(180));
        page = openBindPhonePage(host);
        assertEquals(null, host.tap(page, page.getString(R.string.lbl_change_numb), 300));

        SharedPref.store("rebindPN", daysAgo(181));
        page = openBindPhonePage(host);
        // At 181 days the tap opens the log-in screen in rebind mode.
        Intent toLogin = host.tap(page, page.getString(R.string.lbl_change_numb), 300);
        assertEquals(UserLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("isEditBindNo", false));
    }

    /**
     * Rule: the e-mail check of the profile. Text without an address shape is refused before anything is sent;
     * an address the server finds malformed is refused by it; the screen stays open and the e-mail unchanged.
     */
    @Test
    public void profileEmailMustBeAnAddress() throws Exception {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        Bundle data = new Bundle();
        // CommonActivity shows the fragment class given under FM_PARAM; Class objects are
        // Serializable, so the class fits in the Bundle.
        data.putSerializable(CommonActivity.FM_PARAM, BindEmailFragment.class);
        Activity email = host.start(new Intent(AppHost.app(), CommonActivity.class).putExtras(data));

        type(email, R.id.pi_put_email_edit_text, "kai.example.com");
        // Text with no @ is refused by the app's own check, with no request, so the toast is read
        // at once.
        email.findViewById(R.id.user_email_rebind_tv).performClick();
        assertEquals(email.getString(R.string.email_fmt_err), ShadowToast.getTextOfLatestToast());
        type(email, R.id.pi_put_email_edit_text, "kai@example");
        email.findViewById(R.id.user_email_rebind_tv).performClick();
        // kai@example passes the app's check but the server refuses it, so a pass is needed before
        // the set_fail toast.
        host.pass(1500);
        assertEquals(email.getString(R.string.set_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(email.isFinishing());
        // The refused address left the server's e-mail empty.
        assertEquals("", new JSONObject(AppHost.request("GET", SieConstant.USER_INFO)).getString("email"));

        type(email, R.id.pi_put_email_edit_text, "kai@example.com");
        email.findViewById(R.id.user_email_rebind_tv).performClick();
        host.pass(1500);
        assertTrue(email.isFinishing());
        // A valid address closes the screen and is stored locally too.
        assertEquals("kai@example.com", SharedPref.getEmail());
    }

    private static Activity openBindPhonePage(AppHost host) {
        Bundle data = new Bundle();
        // Builds a new screen on each call, so it reads rebindPN as it stands at that moment.
        data.putSerializable(CommonActivity.FM_PARAM, BindPhoneFragment.class);
        return host.start(new Intent(AppHost.app(), CommonActivity.class).putExtras(data));
    }

    private static String daysAgo(int days) {
        // The L suffix makes the product a long: 181 days is 15,638,400,000 ms, more than an int
        // holds. The date is formatted in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * 86_400_000L));
    }

    /** (simplified Chinese: the area data) List, add with the area picker, then delete. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void deliveryAddressesAddWithAreaPickerAndDelete() throws Exception {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        String listPage = SieConstant.MILES_DOMAIN_URL + "/useraccount/address/show/";
        // The list screen takes the page to load from the manaAddrUrl extra.
        Activity list = host.start(new Intent(AppHost.app(), UserManaDelivAddrsActivity.class).putExtra("manaAddrUrl", listPage));
        assertLoadedSignedIn(list, listPage);

        // The edit URL without an id means add: the add screen opens with isDaEdit false. The
        // default of true makes a missing extra fail.
        assertTrue(pageSends(list, SieConstant.MILES_DOMAIN_URL + "/useraccount/address/edit/"));
        Intent toAdd = host.waitForNext(500);
        assertOpens(toAdd, UserAddDelivAddrsActivity.class);
        assertFalse(toAdd.getBooleanExtra("isDaEdit", true));
        Activity add = host.start(toAdd);
        // The page asks for the native area picker; the pass lets its data load before the dialog
        // is looked for.
        assertTrue(pageSends(add, "android:showAreaPicker"));
        host.pass(1500);
        Dialog picker = AppHost.shownDialog(add);
        assertNotNull(picker);
        AppHost.find(picker.getWindow().getDecorView(), add.getString(R.string.action_confirm)).performClick();
        String js = shadowOf(web(add)).getLastEvaluatedJavascript();
        // Confirming hands the chosen area back to the page as a JSON argument to areaRender, with
        // province, city and area objects.
        assertTrue(js, js.startsWith("javascript:areaRender({\"province\":") && js.contains("\"areaName\":\"东城区\""));
        // The JSON is cut out between the first '(' and the last ')' of the script.
        JSONObject area = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        // the page saves its form, then closes
        JSONObject saved = new JSONObject(AppHost.request("POST", SieConstant.MILES_DOMAIN_URL + "/useraccount/address/edit/",
                "name", "王小明", "phone", "13800000000",
                "province", area.getJSONObject("province").getString("provinceName"),
                "city", area.getJSONObject("city").getString("cityName"),
                "district", area.getJSONObject("area").getString("areaName"), "address", "东长安街1号"));
        // android:back finishes the add screen. returnTo then brings the list back, and it must
        // reload signed in.
        assertTrue(pageSends(add, "android:back"));
        assertTrue(add.isFinishing());
        host.returnTo(list);
        assertLoadedSignedIn(list, listPage);

        String id = saved.getString("id");
        // An edit URL carrying an id opens the same screen in edit mode; the default of false
        // makes a missing extra fail.
        assertTrue(pageSends(list, SieConstant.MILES_DOMAIN_URL + "/useraccount/address/edit/?id=" + id));
        Intent toEdit = host.waitForNext(500);
        assertTrue(toEdit.getBooleanExtra("isDaEdit", false));
        Activity edit = host.start(toEdit);
        // The option icon deletes the address; after it the server's JSON list holds no objects.
        edit.findViewById(R.id.cmm_item_opt_iv).performClick();
        host.pass(1500);
        assertTrue(edit.isFinishing());
        JSONArray left = new JSONObject(AppHost.request("GET", listPage + "?format=json")).getJSONArray("objects");
        assertEquals(0, left.length());
    }

    /** (simplified Chinese) The membership page opens signed in and gets the status bar height it asks for. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void membershipPageOpensSignedInAndGetsItsTopPadding() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        String page = SieConstant.MILES_DOMAIN_URL + "/staticpage/account/membership.html#/user";
        // HelperActivity loads whatever page the web_url extra names.
        Activity membership = host.start(new Intent(AppHost.app(), HelperActivity.class).putExtra("web_url", page));
        assertLoadedSignedIn(membership, page);
        assertTrue(pageSends(membership, "android:measurePaddingTop"));
        String js = shadowOf(web(membership)).getLastEvaluatedJavascript();
        // The app answers measurePaddingTop by calling getPaddingTop with a whole number and
        // nothing else.
        assertTrue(js, js.matches("javascript:getPaddingTop\\(\\d+\\)"));
        assertTrue(pageSends(membership, "android:back"));
        assertTrue(membership.isFinishing());
    }

    /** The daily check-in page shows its share button and shares its link (here by SMS). */
    @Test
    public void dailyCheckInPageSharesItsLink() throws Exception {
        AppHost host = new AppHost();
        installTextShareApp();
        AppHost.signIn(AppHost.freshPhone());
        String page = SieConstant.MILES_DOMAIN_URL + "/staticpage/signIn/signIn.html#/";
        Activity signIn = host.start(new Intent(AppHost.app(), HelperActivity.class).putExtra("web_url", page));
        assertLoadedSignedIn(signIn, page);
        // showShareButton makes the screen's option icon visible.
        assertTrue(pageSends(signIn, "android:showShareButton"));
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.cmm_item_opt_iv).getVisibility());
        assertTrue(pageSends(signIn, "android:share"));
        // android:share makes the app run a getShareInfo script, whose reply the test supplies
        // next.
        assertTrue(shadowOf(web(signIn)).getLastEvaluatedJavascript().contains("getShareInfo"));
        pageAnswers(signIn, "{\"title\":\"Daily check-in\",\"desc\":\"Check in for miles\",\"image\":\"\","
                + "\"adUrl\":\"" + page + "\"}");
        pickOnShareBoard(signIn, "SMS");
        Intent share = host.waitForNext(500);
        // The board's SMS choice starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text is the desc, a space, then the link with clickfrom=sms put before the fragment:
        // signIn.html#/ becomes signIn.html?clickfrom=sms#/.
        assertEquals("Check in for miles " + SieConstant.MILES_DOMAIN_URL + "/staticpage/signIn/signIn.html?clickfrom=sms#/",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * (China build) The health row opens the steps page signed in; without Google Fit the app has no steps
     * to give, so the page's request for them gets no answer and no Google sign-in starts.
     */
    @Test
    public void stepsPageOnChinaBuildOpensWithoutGoogleFit() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        MainActivity main = openMain(host);
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(500);
        // On the account tab, the health row opens the steps page inside HelperActivity.
        Intent toSteps = tapRow(host, main, R.id.hpa_health_rl);
        Activity steps = host.start(toSteps);
        assertTrue(steps instanceof HelperActivity);
        String page = SieConstant.MILES_DOMAIN_URL + "/staticpage/event/miles4miles.html#/";
        assertLoadedSignedIn(steps, page);
        assertTrue(pageSends(steps, "android:getSteps"));
        String js = shadowOf(web(steps)).getLastEvaluatedJavascript();
        // No script ran, or none handing steps to the page: the getSteps request gets no answer.
        assertTrue(js, js == null || !js.contains("initSteps"));
        host.pass(500);
    }

    /** A campaign from the miles-challenge list: the campaign screen, signed-in cookies, its ranking page. */
    @Test
    public void campaignFromChallengeListOpensWithSessionAndRanking() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        // Clears the WebView cookies so the session checked below can only come from opening the
        // campaign screen.
        CookieManager.getInstance().removeAllCookies(null);
        Activity challenges = host.start(new Intent(AppHost.app(), HelperActivity.class)
                .putExtra("web_url", SieConstant.MILES_DOMAIN_URL + "/products/campaign/list/"));
        String campaign = SieConstant.MILES_DOMAIN_URL + "/products/campaign/7/";
        assertTrue(pageSends(challenges, campaign));
        Intent toCampaign = host.waitForNext(500);
        assertOpens(toCampaign, CampaignActivity.class);
        // A campaign URL from the list opens CampaignActivity with the URL under campaignUrl.
        assertEquals(campaign, toCampaign.getStringExtra("campaignUrl"));
        Activity page = host.start(toCampaign);
        assertLoadedSignedIn(page, campaign);
        // The campaign screen shows its option icon once the page is loaded.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cam_opt_iv).getVisibility());
        String cookies = CookieManager.getInstance().getCookie(campaign);
        assertTrue(cookies, cookies != null && cookies.contains("sessionid="));

        String ranking = SieConstant.MILES_DOMAIN_URL + "/promotion/uefa/ranking/?campaign=7";
        // A ranking URL from inside the campaign opens MyRankActivity with the URL under rankUrl.
        assertTrue(pageSends(page, ranking));
        Intent toRank = host.waitForNext(500);
        assertOpens(toRank, MyRankActivity.class);
        assertEquals(ranking, toRank.getStringExtra("rankUrl"));
    }

    /** A campaign asks for the "my miles" poster: it is drawn, saved and handed to WeChat. */
    @Test
    public void myMilesPosterIsDrawnSavedAndSharedToWechat() {
        AppHost host = new AppHost();
        // Marks external storage as mounted so the poster can be written to the external cache
        // directory.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AppHost.signIn(AppHost.freshPhone());
        String campaignUrl = SieConstant.MILES_DOMAIN_URL + "/products/campaign/7/";
        Activity campaign = host.start(new Intent(AppHost.app(), CampaignActivity.class).putExtra("campaignUrl", campaignUrl));
        assertTrue(pageSends(campaign, "android:showMilesImg"));
        // android:showMilesImg opens the poster screen; the pass lets it draw and save the image.
        Activity poster = host.start(host.waitForNext(2000));
        assertTrue(poster instanceof ShowMilesActivity);
        host.pass(2000);
        assertNotNull(((android.widget.ImageView) poster.findViewById(R.id.qrcode_img_iv)).getDrawable());
        File saved = new File(poster.getExternalCacheDir(), "show_mm.jpg");
        // The file must exist with some content, since the share below sends this file.
        assertTrue(saved.exists() && saved.length() > 0);

        poster.findViewById(R.id.wx_hy_share_iv).performClick();
        Intent toWechat = host.waitForNext(500);
        assertEquals(Intent.ACTION_SEND, toWechat.getAction());
        // The share intent names its target package explicitly and points EXTRA_STREAM at the
        // saved file's file Uri.
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        assertEquals(android.net.Uri.fromFile(saved), toWechat.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The miles plan: the route list with its airline filter, a goal the page adds, its detail and delete. */
    @Test
    public void milesPlanFiltersRoutesAndDeletesAGoal() throws Exception {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        Activity plan = host.start(new Intent(AppHost.app(), PersonalMilesPlanActivity.class));
        assertLoadedSignedIn(plan, SieConstant.USER_MILES_PLAN_URL);

        String routes = SieConstant.MILES_DOMAIN_URL + "/promotion/milestone/list/";
        // The plan page's route link opens the choose-route screen; the pass lets its data load.
        assertTrue(pageSends(plan, routes));
        Activity choose = host.start(host.waitForNext(500));
        assertTrue(choose instanceof ChooseRouteActivity);
        host.pass(1000);
        choose.findViewById(R.id.select_aline_tv).performClick();
        RecyclerView airlines = choose.findViewById(R.id.cra_select_city_rv);
        assertEquals(View.VISIBLE, airlines.getVisibility());
        // The airline filter lists four entries; touching the one at index 1 sets the filter
        // label.
        assertEquals(4, airlines.getAdapter().getItemCount());
        AppHost.touch(airlines.getChildAt(1));
        assertEquals("Air China PhoenixMiles", ((TextView) choose.findViewById(R.id.select_aline_tv)).getText().toString());
        // Choosing an airline reloads the route page with company=1 added, still signed in.
        assertLoadedSignedIn(choose, routes + "?company=1");

        // the page adds a goal, then the plan page shows it
        JSONObject goal = new JSONObject(AppHost.request("POST", SieConstant.MILES_DOMAIN_URL + "/promotion/milestone/add/",
                "company", "1", "target", "80000"));
        String info = SieConstant.MILES_DOMAIN_URL + "/promotion/milestone/info/" + goal.getString("id") + "/";
        assertTrue(pageSends(plan, info));
        Activity detail = host.start(host.waitForNext(500));
        assertTrue(detail instanceof DetailRouteActivity);
        // The option icon on the detail screen deletes the goal; after it the server's route list
        // is empty.
        detail.findViewById(R.id.cmm_item_opt_iv).performClick();
        host.pass(1500);
        assertTrue(detail.isFinishing());
        assertEquals(0, new JSONArray(AppHost.request("GET", routes + "?format=json")).length());
    }

    /** Favourites open signed in; a favourite opens its product screen. */
    @Test
    public void favouritesOpenSignedInAndOpenAProduct() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        Activity favourites = host.start(new Intent(AppHost.app(), PersonalCollectListActivity.class));
        assertLoadedSignedIn(favourites, SieConstant.USER_COLLECT_LIST_WEB_URL);
        String product = SieConstant.MILES_DOMAIN_URL + "/products/detail_product/?id=1";
        // A product URL from the favourites page opens the package detail screen with the URL
        // under milesPackageDUrl.
        assertTrue(pageSends(favourites, product));
        Intent next = host.waitForNext(500);
        assertOpens(next, MilesPackageDetailActivity.class);
        assertEquals(product, next.getStringExtra("milesPackageDUrl"));
    }

    /** A new account's welcome notice lights the bell's badge; the bell opens the notices, which link on. */
    @Test
    public void unreadNoticeBadgeAndNoticeList() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        MainActivity main = openMain(host);
        // Opens the tab, leaves it and comes back; the badge is checked only after this return.
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(500);
        main.findViewById(R.id.hp_tab_local_rl).performClick();
        host.pass(1500);
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(500);
        View bell = main.findViewById(R.id.hpa_notifications_iv);
        TextView badge = findBadge(bell);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // A new account has one unread notice, its welcome, so the badge reads 1.
        assertEquals("1", badge.getText().toString());

        Activity notices = host.start(tapRow(host, main, R.id.hpa_notifications_iv));
        assertLoadedSignedIn(notices, SieConstant.USER_NOTICE_URL);
        // A voucher link in the notices opens the voucher screen.
        assertTrue(pageSends(notices, SieConstant.MILES_DOMAIN_URL + "/useraccount/myvoucher/"));
        assertOpens(host.waitForNext(500), UserMilesVoucherActivity.class);
    }

    /** The badge a BadgeView puts on its target: the TextView beside the target in the frame it wraps it in. */
    private static TextView findBadge(View target) {
        // The badge sits in the frame that wraps the bell, as the first TextView there other than
        // the bell itself.
        android.view.ViewGroup frame = (android.view.ViewGroup) target.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) != target && frame.getChildAt(i) instanceof TextView) {
                return (TextView) frame.getChildAt(i);
            }
        }
        // A missing badge fails with the target named, not with a null value further on.
        throw new AssertionError("no badge beside " + target);
    }

    /** The invite page shares the user's invite link (here by SMS) and opens the invite details. */
    @Test
    public void inviteFriendsSharesInviteLink() throws Exception {
        AppHost host = new AppHost();
        installTextShareApp();
        // signIn returns the user's server record, whose invite_code builds the expected link.
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        Activity invite = host.start(new Intent(AppHost.app(), PersonalInviteGiftActivity.class));
        assertLoadedSignedIn(invite, SieConstant.INVITE_GIFT_URL);
        String link = String.format(SieConstant.QRC_URL, user.optString("invite_code"));
        assertTrue(pageSends(invite, "android:share"));
        pageAnswers(invite, "{\"title\":\"Miles for friends\",\"desc\":\"Join me\",\"image\":\"\",\"adUrl\":\"" + link + "\"}");
        pickOnShareBoard(invite, "SMS");
        Intent sent = host.waitForNext(500).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the desc, a space, then the link with clickfrom=sms put before
        // invite_code.
        assertEquals("Join me " + SieConstant.MILES_DOMAIN_URL + "/useraccount/login/?clickfrom=sms&invite_code="
                + user.optString("invite_code"), sent.getStringExtra(Intent.EXTRA_TEXT));

        String details = SieConstant.MILES_DOMAIN_URL + "/useraccount/invitedetail/";
        assertTrue(pageSends(invite, details));
        Intent next = host.waitForNext(500);
        // The details link opens InviteGiftDetailActivity with the URL under igDetailUrl.
        assertOpens(next, InviteGiftDetailActivity.class);
        assertEquals(details, next.getStringExtra("igDetailUrl"));
    }

    /** (English, Singapore) The refer-a-merchant row opens the page for the city; its rule icon opens the terms. */
    @Test
    public void referMerchantForTheCityWithItsTerms() {
        AppHost host = new AppHost();
        AppHost.signIn(AppHost.freshPhone());
        MainActivity main = openMain(host);
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(500);
        Intent toRefer = tapRow(host, main, R.id.hpa_refer_merchant_rl);
        assertOpens(toRefer, MyIndexActivity.class);
        // The page carries the user's city as a query value, and the row sends it under campIndex.
        String page = SieConstant.MILES_DOMAIN_URL + "/products/refer_merchant/?city=新加坡";
        assertEquals(page, toRefer.getStringExtra("campIndex"));
        Activity refer = host.start(toRefer);
        assertLoadedSignedIn(refer, page);
        refer.findViewById(R.id.cmm_item_opt_iv).performClick();
        // The rule icon opens the terms in MyRuleActivity under ruleUrl.
        Intent terms = host.waitForNext(500);
        assertOpens(terms, MyRuleActivity.class);
        assertEquals(SieConstant.MILES_DOMAIN_URL + "/referMerchantTC.html#/", terms.getStringExtra("ruleUrl"));
    }

    /**
     * Rule: the cookie sync between the app's HTTP client and the WebView. A signed-in page that asks for log-in
     * (its WebView lost the session) gets the client's session cookie and reloads; the WebView's cookie then
     * signs a request in by itself. Signed out, the same request opens the log-in screen.
     */
    @Test
    public void webPageAskingForLogInGetsTheSessionCookie() throws Exception {
        AppHost host = new AppHost();
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        // Empties the WebView's cookies so the page starts without the session, as if it had lost
        // it.
        CookieManager.getInstance().removeAllCookies(null);
        Activity notices = host.start(new Intent(AppHost.app(), PersonalNoticeListActivity.class));
        // Signed in, android:login makes the app copy its HTTP client's session into the WebView
        // and reload the page signed in.
        assertTrue(pageSends(notices, "android:login"));
        assertLoadedSignedIn(notices, SieConstant.USER_NOTICE_URL);
        String cookie = CookieManager.getInstance().getCookie(SieConstant.USER_NOTICE_URL);
        assertNotNull(cookie);
        // the WebView's cookie alone (no api key) signs the user in
        HttpURLConnection request = (HttpURLConnection) new URL(SieConstant.USER_INFO).openConnection();
        request.setRequestProperty("Cookie", cookie);
        assertEquals(200, request.getResponseCode());
        try (java.io.InputStream in = request.getInputStream()) {
            // readAllBytes reads the whole body; the username must match the signed-in user.
            String body = new String(in.readAllBytes(), "UTF-8");
            assertEquals(user.getString("username"), new JSONObject(body).getString("username"));
        }

        SharedPref.outLogin();
        // Signed out, the same request has no session to copy, so the log-in screen opens instead.
        assertTrue(pageSends(notices, "android:login"));
        Intent toLogin = host.waitForNext(500);
        assertOpens(toLogin, UserLoginActivity.class);
    }
}
