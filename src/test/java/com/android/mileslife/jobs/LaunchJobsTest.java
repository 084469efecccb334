package com.android.mileslife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.activity.cpn.CampaignActivity;
import com.android.mileslife.view.activity.exc.GuideActivity;
import com.android.mileslife.view.activity.exc.SplashActivity;
import com.android.mileslife.view.activity.exc.Start;
import com.android.mileslife.view.activity.me.PersonalOrderListActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.activity.ntv.LanguageActivity;
import com.android.mileslife.view.activity.ntv.PersonalSettingActivity;
import com.android.mileslife.view.activity.ntv.SelectCityActivityV1;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.android.mileslife.xutil.upgrade.StorageUtil;
import com.android.mileslife.xutil.upgrade.UpdateChecker;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;
/** Launch, guide, tab shell, pushed and linked pages, city, language, currency, update check. */
@RunWith(AppRunner.class)
public class LaunchJobsTest {

    private final AppHost host = new AppHost();

    /**
     * The statics as a new process has them: Robolectric keeps them from the tests before, whose screens may
     * still be subscribed to the event bus (and would recreate themselves on a language or currency event).
     */
    @Before
    public void freshProcess() throws ReflectiveOperationException {
        App.isCheckedCity = false;
        Field checking = UpdateChecker.class.getDeclaredField("isDowning");
        checking.setAccessible(true);
        checking.setBoolean(null, false);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @After
    public void closeScreens() {
        host.closeAll();
    }

    /** A later start in Shanghai shows Shanghai's campaign over the global one; tapping it opens the page. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void launchShowsTheCitysCampaignAndTheTapOpensIt() {
        SharedPref.store("appVersionCode", 1);
        host.start(AppHost.launcherIntent());
        Activity splash = host.start(host.waitForNext(2000));
        assertTrue(splash instanceof SplashActivity);
        assertNull(host.waitForNext(2000));
        assertNotNull(((ImageView) splash.findViewById(R.id.splash_campaign_pic_iv)).getDrawable());
        assertNotNull(ACache.init(splash).getAsString("devCityList"));

        Intent page = host.tap(splash, splash.getString(R.string.scr_ad), 500);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://events.partner.example/shanghai-weekend/", page.getDataString());
        // the campaign keeps the splash from moving on to the main screen
        host.pass(4000);
    }

    /** The first start in Chinese shows the three Chinese guide pages; the last page's button opens Main. */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void guideEndsWithTheStartButtonOnItsLastPage() {
        host.start(AppHost.launcherIntent());
        host.start(host.waitForNext(2000));
        Activity guide = host.start(host.waitForNext(3000));
        assertTrue(guide instanceof GuideActivity);
        assertEquals(1, SharedPref.getInt("appVersionCode", 0));

        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View skip = guide.findViewById(R.id.skip_tv);
        View startButton = guide.findViewById(R.id.start);
        assertEquals(View.GONE, startButton.getVisibility());
        pager.setCurrentItem(2, false);
        assertEquals(View.INVISIBLE, skip.getVisibility());

        // the last page's own text reads the same as the button: the button is tapped by its id
        startButton.performClick();
        Activity main = host.start(host.waitForNext(1000));
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.hp_tab_mall_rl).getVisibility());
    }

    /**
     * A user who has a city gets asked when the location is in another listed city; switching shows it in
     * the Local tab, sets its currency and binds the device; back returns to Local, a second back exits.
     */
    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void tabShellAsksToSwitchToTheLocatedCity() {
        App.cityName.setCity("新加坡", "Singapore", "新加坡", "Singapore");
        SharedPref.store("adjustedDefArea", true);
        locateAt(13.7563, 100.5018, "TH", "Thailand", "Bangkok");

        Activity main = launchToMain();
        Dialog ask = dialogShowing(main.getString(R.string.switch_city));
        touchText(ask.getWindow().getDecorView(), main.getString(R.string.switch_city));
        host.pass(1500);

        assertEquals("曼谷", App.cityName.getCityVal());
        assertEquals("THB", SharedPref.getString("ccyVal", ""));
        assertEquals("Bangkok", ((TextView) main.findViewById(R.id.local_item_city_tv)).getText().toString());
        assertTrue(SharedPref.getBoolean("visitorDeviceBinded", false));
        // the server knows the device: unbinding it answers 204 (404 for an unknown one)
        assertEquals(204, status("DELETE", String.format(SieConstant.USER_PUSH_BIND,
                App.Companion.getSelf().getPhoneToken(), "曼谷")));

        main.findViewById(R.id.hp_tab_travel_rl).performClick();
        assertTrue(main.findViewById(R.id.hp_tab_hotel_tv).isSelected());
        back(main);
        assertTrue(main.findViewById(R.id.hp_tab_food_tv).isSelected());
        back(main);
        assertEquals(main.getString(R.string.app_hint_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** A mileslifeweb:// link and a pushed page (fcm:push_url) open the native screens of their paths. */
    @Test
    public void linkAndPushOpenTheNativeScreenOfThePath() {
        SharedPref.store("appVersionCode", 1);
        String campaign = SieConstant.MILES_DOMAIN_URL + "/products/campaign/5/";
        Activity main = host.start(AppHost.viewIntent("mileslifeweb://url:" + campaign));
        assertTrue(main instanceof MainActivity);
        Intent opened = host.waitForNext(1000);
        assertEquals(CampaignActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(campaign, opened.getStringExtra("campaignUrl"));

        String orders = SieConstant.MILES_DOMAIN_URL + "/order/myorders/";
        Activity start = host.start(AppHost.launcherIntent().putExtra("fcm:push_url", orders));
        assertTrue(start instanceof Start);
        // Start hands the page to Main (initUrl) and, as on every start, starts the splash
        Intent first = host.waitForNext(1000);
        Intent second = host.waitForNext(100);
        Intent toMain = MainActivity.class.getName().equals(first.getComponent().getClassName()) ? first : second;
        assertEquals(orders, toMain.getStringExtra("initUrl"));
        assertTrue(host.start(toMain) == main);
        Intent opened2 = host.waitForNext(1000);
        assertEquals(PersonalOrderListActivity.class.getName(), opened2.getComponent().getClassName());
    }

    /** The city label opens the picker from the cached list; the chosen city shows, its currency follows. */
    @Test
    public void selectedCityShowsInTheLocalTabWithItsCurrency() {
        Activity main = launchToMain();
        Intent open = host.tap(main, "Singapore", 1000);
        Activity picker = host.start(open);
        assertTrue(picker instanceof SelectCityActivityV1);
        touchText(picker, "Bangkok");
        assertTrue(picker.isFinishing());
        AppHost.returnResult(main, open, picker);

        assertEquals("Bangkok", ((TextView) main.findViewById(R.id.local_item_city_tv)).getText().toString());
        assertEquals("曼谷", App.cityName.getCityVal());
        assertEquals("THB", SharedPref.getString("ccyVal", ""));
        String page = shadowOf((WebView) main.findViewById(R.id.fm_cmm_mwv)).getLastLoadedUrl();
        assertTrue(page, page.contains("city=曼谷") && page.contains("currency=THB"));
    }

    /** Settings, Language, 简体中文: reported, stored, and Main comes back in Chinese with the Mall tab. */
    @Test
    public void languageSwitchBringsMainBackInChineseWithTheMallTab() {
        String token = boundDevice();
        Activity main = launchToMain();
        Activity language = host.start(openSettingsRow(main, R.string.scr_set_language));
        assertTrue(language instanceof LanguageActivity);
        touchText(language, "简体中文");
        Intent back = host.waitForNext(2000);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        host.start(back);
        host.pass(500);

        assertEquals("zh", SharedPref.getString("LocaleLang", ""));
        assertEquals("CN", SharedPref.getString("LocaleRegion", ""));
        assertEquals("zh-hans", S.appLang);
        assertEquals("zh-hans", StubServer.deviceLanguage(token));
        Activity again = host.current(main);
        assertTrue(again != main);
        assertEquals(View.VISIBLE, again.findViewById(R.id.hp_tab_mall_rl).getVisibility());
        assertEquals("跳过", again.getString(R.string.scr_skip));
    }

    /** Settings, Currency, USD: stored, and the pages that follow carry currency=USD. */
    @Test
    public void currencySwitchIsSentWithThePagesThatFollow() {
        Activity main = launchToMain();
        Activity common = host.start(openSettingsRow(main, R.string.scr_set_currency));
        assertTrue(common instanceof CommonActivity);
        touchText(common, "USD｜US＄");
        Intent back = host.waitForNext(1000);
        assertEquals("USD", SharedPref.getString("ccyVal", ""));
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        host.start(back);
        host.pass(500);

        Activity again = host.current(main);
        String page = shadowOf((WebView) again.findViewById(R.id.fm_cmm_mwv)).getLastLoadedUrl();
        assertTrue(page, page.contains("currency=USD"));
    }

    /** Main's daily check offers 1.1; Confirm downloads it and hands it to the installer. */
    @Test
    public void updateOfferDownloadsThePackageForTheInstaller() {
        Activity main = launchToMain();
        host.pass(2500);
        Dialog offer = dialogShowing(main.getString(R.string.action_confirm));
        assertNotNull(AppHost.find(offer.getWindow().getDecorView(), "v1.1\n\n1. New city: Kuala Lumpur\n2. Faster cart checkout"));
        touchText(offer.getWindow().getDecorView(), main.getString(R.string.action_confirm));

        Intent install = host.waitForNext(5000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        assertEquals("sie.pn.install.apk.provider", apk.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(StorageUtil.getCacheDirectory(main), "milesApp.apk").length() > 0);
        // offered today: the next start does not check again
        assertNotNull(ACache.init(main).getAsString("todayForUd"));
    }

    /** Mistake: tapping the language already in use only names it; nothing is switched or reported. */
    @Test
    public void tappingTheCurrentLanguageChangesNothing() {
        String token = boundDevice();
        Activity main = launchToMain();
        Activity language = host.start(openSettingsRow(main, R.string.scr_set_language));
        touchText(language, "English");
        host.pass(1000);
        assertEquals("English", ShadowToast.getTextOfLatestToast());
        assertFalse(language.isFinishing());
        assertEquals("en", S.appLang);
        assertEquals("en", SharedPref.getString("LocaleLang", ""));
        assertNull(StubServer.deviceLanguage(token));
        assertTrue(host.current(main) == main);
    }

    /** Rule: changeAppLanguage stores the pair it is given and answers the server's language code. */
    @Test
    public void changeAppLanguageMapsLocalesToServerCodes() {
        Context app = AppHost.app();
        // empty follows the system locale (en-US here): English without a region, stored
        assertEquals("en", UnifyApp.changeAppLanguage(app, "", null));
        assertEquals("en", SharedPref.getString("LocaleLang", ""));
        assertEquals("", SharedPref.getString("LocaleRegion", "x"));
        assertEquals("zh-hans", UnifyApp.changeAppLanguage(app, "zh", "CN"));
        assertEquals("zh-hans", UnifyApp.changeAppLanguage(app, "zh", ""));
        assertEquals("zh-hant", UnifyApp.changeAppLanguage(app, "zh", "HK"));
        assertEquals("zh-hant", UnifyApp.changeAppLanguage(app, "zh", "TW"));
        assertEquals("en", UnifyApp.changeAppLanguage(app, "en", "SG"));
        // null restores the stored pair
        UnifyApp.changeAppLanguage(app, "zh", "TW");
        assertEquals("zh-hant", UnifyApp.changeAppLanguage(app, null, null));
        assertEquals("TW", SharedPref.getString("LocaleRegion", ""));
    }

    /** Rule: browseWeb sends the server's paths to their native screens, anything else to the web screen. */
    @Test
    public void browseWebRoutesServerPathsToNativeScreens() {
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        host.pass(300);
        String base = SieConstant.MILES_DOMAIN_URL;

        Intent search = route(main, base + "/products/v2/search/?category=%E7%BE%8E%E9%A3%9F", SearchPageActivity.class);
        assertTrue(search.getBooleanExtra("hasMap", false));
        assertFalse(search.hasExtra("isPrivileges"));
        assertTrue(DeliveryUrl.browseWeb(main, base + "/staticpage/products/search.html?q=tea",
                base + "/staticpage/products/vip.html"));
        Intent fromVip = host.waitForNext(200);
        assertFalse(fromVip.getBooleanExtra("hasMap", true));
        assertTrue(fromVip.getBooleanExtra("isPrivileges", false));

        assertEquals(base + "/staticpage/products/detail.html?id=3", route(main,
                base + "/staticpage/products/detail.html?id=3", MilesPayDetailActivity.class).getStringExtra("milePayDUrl"));
        assertTrue(route(main, base + "/order/invoice/12/", UserCommitOrderActivity.class)
                .getStringExtra("orderUrl").contains("language=en"));
        assertEquals(base + "/about/", route(main, base + "/about/", HelperActivity.class).getStringExtra("web_url"));
        // a server path on another host is only a web page
        String foreign = "https://pages.other.example/" + SieConstant.MATCH_URL + "/products/campaign/1/";
        assertEquals(foreign, route(main, foreign, HelperActivity.class).getStringExtra("web_url"));
        assertEquals(Intent.ACTION_VIEW, route(main, "https://m.youyu.cn/card/", null).getAction());
        assertFalse(DeliveryUrl.browseWeb(main, "ftp://files.example/app.apk", null));
        host.pass(200);
    }

    /** Rule: the update check offers only a newer version, comparing the versions part by part. */
    @Test
    public void updateCheckOffersOnlyANewerVersion() {
        Activity settings = host.start(new Intent(AppHost.app(), PersonalSettingActivity.class));
        // the stand-in server offers 1.1
        assertTrue(offered(settings, "1.0"));
        assertTrue(offered(settings, "1.0.5"));
        assertTrue(offered(settings, "0.9.12"));
        assertTrue(offered(settings, "1.0-beta"));
        assertFalse(offered(settings, "1.1"));
        assertFalse(offered(settings, "1.1.0"));
        assertFalse(offered(settings, "1.10"));
        assertEquals(settings.getString(R.string.has_no_update), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- helpers

    /** With the given version installed, a check from Settings: whether the upgrade dialog is offered. */
    private boolean offered(Activity settings, String installed) {
        PackageInfo info = shadowOf(AppHost.app().getPackageManager())
                .getInternalMutablePackageInfo(AppHost.app().getPackageName());
        info.versionName = installed;
        touchText(settings, settings.getString(R.string.scr_set_check_update));
        host.pass(1500);
        Dialog offer = AppHost.shownDialog(settings);
        if (offer == null || offer instanceof ProgressDialog) {
            return false;
        }
        offer.dismiss();
        return true;
    }

    /** Routes the url from the activity; returns the intent started, checked against the expected screen. */
    private Intent route(Activity from, String url, Class<?> screen) {
        assertTrue(DeliveryUrl.browseWeb(from, url, null));
        Intent started = host.waitForNext(200);
        assertNotNull(url, started);
        if (screen != null) {
            assertEquals(url, screen.getName(), started.getComponent().getClassName());
        }
        return started;
    }

    /** Account tab, the settings icon, then the settings row with the given text; returns what the row starts. */
    private Intent openSettingsRow(Activity main, int row) {
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(300);
        Activity settings = host.start(host.tap(main, main.getString(R.string.lbl_settings), 1000));
        assertTrue(settings instanceof PersonalSettingActivity);
        touchText(settings, settings.getString(row));
        Intent next = host.waitForNext(1000);
        assertNotNull(next);
        return next;
    }

    private static void touchText(Activity activity, String text) {
        touchText(activity.getWindow().getDecorView(), text);
    }

    /** A finger tap on the shown text, scrolled into view first as the user would. */
    private static void touchText(View root, String text) {
        View view = AppHost.find(root, text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\"");
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        AppHost.touch(view);
    }

    /** A later start (the guide already seen): launcher, splash, then the main screen. */
    private Activity launchToMain() {
        SharedPref.store("appVersionCode", 1);
        host.start(AppHost.launcherIntent());
        host.start(host.waitForNext(2000));
        Intent toMain = host.waitForNext(6000);
        // the splash has finished: Android takes it down before its 4 s timer could start Main again
        host.closeFinished();
        Activity main = host.start(toMain);
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** A device bound for pushes as Main's bind leaves it (server and SharedPref); returns its token. */
    private static String boundDevice() {
        String token = App.Companion.getSelf().getPhoneToken();
        AppHost.request("POST", String.format(SieConstant.USER_PUSH_BIND, token, "新加坡"));
        SharedPref.store("visitorDeviceBinded", true);
        return token;
    }

    /** The device's last known location and what the platform geocoder says of it. */
    private static void locateAt(double lat, double lng, String countryCode, String country, String city) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(Locale.ENGLISH);
        address.setCountryCode(countryCode);
        address.setCountryName(country);
        address.setLocality(city);
        PlaceGeocoder.place = address;
    }

    private static Dialog dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppHost.find(dialog.getWindow().getDecorView(), text) != null) {
                return dialog;
            }
        }
        throw new AssertionError("No dialog shows \"" + text + "\"");
    }

    /** The HTTP status the server answers to a request through the app's client. */
    private static int status(String method, String url) {
        Request request = new Request.Builder().url(UrlVerifyUtil.addVerify(url)).method(method, null).build();
        try (Response response = OkHttpTool.getInstance().getOkHttpClient().newCall(request).execute()) {
            return response.code();
        } catch (IOException e) {
            throw new AssertionError(method + " " + url, e);
        }
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The platform geocoder of a device that knows the test's place (Robolectric's answers nothing). */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        static Address place;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place == null ? Collections.<Address>emptyList() : Collections.singletonList(place);
        }
    }
}
