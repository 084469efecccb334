/*
 * Drives the app's browse screens end to end under Robolectric through the AppHost harness. Each
 * test starts an activity and advances time with host.pass. It then follows the navigation by
 * taking the next started intent from host.waitForNext and starting that intent itself. The page
 * and web helpers find a screen's WebView and hand links straight to its WebViewClient; the
 * boolean it returns says whether the app took the link. Assertions read the shadow WebView's last
 * loaded URL or evaluated script, the extras of started intents, view visibility and server state
 * fetched with AppHost.request. Some tests store preferences, sign in or change S.appLang, and
 * they do so before the first screen starts.
 */
package com.android.mileslife.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.BridgeActivity;
import com.android.mileslife.view.activity.C2FoodActivity;
import com.android.mileslife.model.entity.DropBean;
import com.android.mileslife.model.entity.InnerLevel;
import com.android.mileslife.model.entity.TwoLevelTag;
import com.android.mileslife.view.activity.C2HotelActivity;
import com.android.mileslife.view.activity.C2RetailActivity;
import com.android.mileslife.view.activity.DistinguishedSpecialActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.MilesPPMoreActivity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.MilesPayDetailActivity;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.SpecialSubjectActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.activity.cpn.MyIndexActivity;
import com.android.mileslife.view.activity.cpn.MyRuleActivity;
import com.android.mileslife.view.activity.exc.GuideActivity;
import com.android.mileslife.view.activity.ntv.BMapActivity;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.activity.ntv.ShoppingCartActivity;
import com.android.mileslife.view.widget.BadgeView;
import com.android.mileslife.view.widget.ddmenu.DropMenuAdapterV1;
import com.android.mileslife.xutil.SharedPref;

import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.baidu.mapapi.map.BaiduMap;
import com.baiiu.filter.typeview.ListAndCstmView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;







/**
 * The Local, Travel and Mall tabs, search, results and filters, the category pages, the merchant map, deal
 * and pay-product detail, topic pages and the generic web screen. Robolectric's WebView loads nothing: each test
 * plays the page's part by handing the links it sends to the screen's WebViewClient.
 */
@RunWith(AppRunner.class)
public class BrowseJobsTest {

    /**
     * Prefix of every server URL compared below, taken from SieConstant.MILES_DOMAIN_URL so the
     * expected strings follow the domain the app itself uses.
     */
    private static final String HOST = SieConstant.MILES_DOMAIN_URL;

    /* ---------------- jobs ---------------- */

    /** The Local tab loads the city's page, sends the location to it and opens the food page it links. */
    @Test
    public void localTabShowsCityDealsSendsLocationAndOpensFood() {
        AppHost host = new AppHost();
        // The location is placed before the launcher starts; 1.2805 is what the latitude check
        // with tolerance 0.01 accepts as 1.28.
        placeDevice(1.2805, 103.8545);
        Activity start = host.start(AppHost.launcherIntent());
        // The screen the launcher hands over to is started without a check; the guide must follow
        // within 6000 ms of it.
        host.start(host.waitForNext(2000));
        Activity guide = host.start(host.waitForNext(6000));
        assertTrue(guide instanceof GuideActivity);
        // host.tap returns the intent started by tapping the skip text, waiting up to 2000 ms for
        // it.
        Activity main = host.start(host.tap(guide, guide.getString(R.string.scr_skip), 2000));
        assertTrue(main instanceof MainActivity);
        host.pass(500);

        // The Local tab's WebView is the first WebView in the tree, so web() is enough here; other
        // tabs need shownWeb.
        WebView web = web(main);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HOST + "/staticpage/products/localproducts.html?language=en&version="));
        assertTrue(url, url.endsWith("&city=新加坡&_user_city=Singapore"));

        // android:finish is the page's load-done signal; the test expects the app to fill
        // App.cityLatLong from the placed device and push it back as exactly one latlngUpdate call
        // with js_params.
        assertTrue(page(web, "android:finish"));
        assertEquals(1.28, App.cityLatLong.getLatitude(), 0.01);
        assertEquals("javascript:latlngUpdate(" + App.cityLatLong.js_params() + ")",
                shadowOf(web).getLastEvaluatedJavascript());

        // An ordinary page link is taken (true) and turned into a C2FoodActivity intent whose
        // secFoodPage extra is the link as sent, with no app parameters added yet.
        assertTrue(page(web, HOST + "/staticpage/products/food.html?city=新加坡"));
        Intent food = host.waitForNext(500);
        assertEquals(C2FoodActivity.class.getName(), food.getComponent().getClassName());
        assertEquals(HOST + "/staticpage/products/food.html?city=新加坡", food.getStringExtra("secFoodPage"));
    }

    /** The Travel tab loads the travel page for the city and opens the hotel page it links. */
    @Test
    public void travelTabShowsTravelPageAndOpensHotels() {
        AppHost host = new AppHost();
        // Starting MainActivity directly skips the launcher and guide screens.
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        main.findViewById(R.id.hp_tab_travel_rl).performClick();
        host.pass(300);

        // Several tab WebViews sit in the tree at once; shownWeb skips hidden tabs, where web()
        // would return the Local one.
        WebView web = shownWeb(main);
        String url = shadowOf(web).getLastLoadedUrl();
        // The query starts with language=en, then other app parameters, and the city comes last.
        assertTrue(url, url.startsWith(HOST + "/staticpage/products/travel.html?language=en&"));
        assertTrue(url, url.endsWith("city=新加坡"));

        assertTrue(page(web, HOST + "/staticpage/products/hotel.html?city=新加坡"));
        Intent hotels = host.waitForNext(500);
        assertEquals(C2HotelActivity.class.getName(), hotels.getComponent().getClassName());
        Activity hotel = host.start(hotels);
        // On the hotel screen the same link is loaded with app parameters first, so
        // hotel.html?city=... becomes hotel.html?language=en..., as addVerify orders them.
        assertTrue(shadowOf(web(hotel)).getLastLoadedUrl().startsWith(HOST + "/staticpage/products/hotel.html?language=en"));
    }

    /** In simplified Chinese the Mall tab shows the mall page with the cart badge; the cart icon opens the cart. */
    @Test
    public void mallTabInSimplifiedChineseShowsCartBadge() throws Exception {
        // Locale preferences are stored before any screen starts, so MainActivity builds its tabs
        // for this locale.
        SharedPref.store("LocaleLang", "zh");
        SharedPref.store("LocaleRegion", "CN");
        // signIn returns the user's JSON; its apikey must appear in the mall URL.
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        // One package is put in the server-side cart beforehand, which is why the badge must read
        // 1.
        AppHost.request("POST", HOST + "/order/shopping_cart/add/", "package_id", "5011", "count", "1");

        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hp_tab_mall_rl).getVisibility());
        main.findViewById(R.id.hp_tab_mall_rl).performClick();
        host.pass(1500);

        WebView web = shownWeb(main);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(HOST + "/staticpage/products/ebusiness.html?language=zh-hans&"));
        // With language zh-hans no currency parameter is added, matching the zh-hans case in
        // addVerifyAddsLanguageVersionCurrencyAndKey.
        assertTrue(url, url.contains("&api_key=" + user.getString("apikey") + "&") && !url.contains("currency="));
        assertTrue(url, url.endsWith("city=上海"));
        // badge() returns the BadgeView placed in the same parent as the cart icon.
        BadgeView badge = badge(main.findViewById(R.id.mall_item_cart_iv));
        assertEquals(1, badge.getBadgeCount());
        assertEquals(View.VISIBLE, badge.getVisibility());

        main.findViewById(R.id.mall_item_cart_iv).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), host.waitForNext(500).getComponent().getClassName());
    }

    /** The Local search box opens search; a keyword opens the results and stays in the history. */
    @Test
    public void searchKeywordOpensResultsAndIsKeptInHistory() {
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        main.findViewById(R.id.local_item_search_ll).performClick();
        // The search box click must start SearchActivity within 500 ms.
        Activity search = host.start(host.waitForNext(500));
        assertTrue(search instanceof SearchActivity);
        host.pass(1500);
        // the city's popular offers, from the server
        assertNotNull(AppHost.find(search.getWindow().getDecorView(), "Chilli crab feast"));

        // submit types the keyword, presses the keyboard's search key and returns the intent
        // started within 300 ms.
        Intent results = submit(host, search, "Marina");
        assertEquals(SearchPageActivity.class.getName(), results.getComponent().getClassName());
        String searchUrl = results.getStringExtra("searchUrl");
        // The category in the URL is the Local tab's search port; name carries the keyword
        // unencoded.
        assertTrue(searchUrl, searchUrl.startsWith(SieConstant.SEARCH_URL + "?format=html&name=Marina&category=本地&"));
        assertTrue(searchUrl, searchUrl.contains("&city=新加坡&is_pay=false"));
        Activity page = host.start(results);
        // The results screen shows its second option icon, and its WebView loads a URL that still
        // holds the keyword.
        assertEquals(View.VISIBLE, page.findViewById(R.id.cmm_item_sec_opt_iv).getVisibility());
        assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("name=Marina"));

        // The first search screen is finished, so the keyword can only show in the new screen if
        // the history outlived that activity.
        search.finish();
        main.findViewById(R.id.local_item_search_ll).performClick();
        Activity again = host.start(host.waitForNext(500));
        host.pass(300);
        assertNotNull(AppHost.find(again.getWindow().getDecorView(), "Marina"));
    }

    /** Harmless mistake: searching with an empty keyword starts nothing and keeps no history. */
    @Test
    public void emptyKeywordStartsNoSearch() {
        AppHost host = new AppHost();
        // The extras match what the Local tab sends: tab 0, its category port and an empty second
        // port.
        Activity search = host.start(new Intent(AppHost.app(), SearchActivity.class)
                .putExtra("tabIndex", 0).putExtra("searchPort", "本地").putExtra("secPort", ""));
        // Null means no screen started within the 300 ms submit waits.
        assertNull(submit(host, search, ""));
        // The history section stays GONE because nothing was stored.
        assertEquals(View.GONE, search.findViewById(R.id.his_search_ll).getVisibility());
    }

    /** A mall sub-list shows the drop-down filter; a pick reloads the results with it; food results sort. */
    @Test
    public void searchResultsFilterAndSort() {
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        // The Local WebView is kept and reused: each link handed to it starts a new screen,
        // whatever screen is on top.
        WebView local = web(main);

        // a mall sub-list: a drop-down from the server's tags (its sort group)
        page(local, HOST + "/products/v2/search/?category=%E7%94%9F%E6%B4%BB&sub_category=%E5%AE%B6%E5%B1%85");
        Activity list = host.start(host.waitForNext(500));
        assertTrue(list instanceof SearchPageActivity);
        // 1500 ms lets the server's tags arrive and build the drop-down before its labels are
        // tapped.
        host.pass(1500);
        tap(list, "Sort");
        tap(list, "Lowest price");
        String reloaded = shadowOf(web(list)).getLastLoadedUrl();
        // A pick reloads the results WebView with the chosen sort placed first in the query.
        assertTrue(reloaded, reloaded.startsWith(SieConstant.SEARCH_URL + "?sort=price&category="));

        // food results: the sort list of the food search
        page(local, HOST + "/products/v2/search/?category=%E7%BE%8E%E9%A3%9F&city=%E6%96%B0%E5%8A%A0%E5%9D%A1");
        Activity food = host.start(host.waitForNext(500));
        host.pass(1500);
        // Food results open their sort list from the option icon, and a pick is sent to the page
        // as a changeUrl script instead of a reload.
        food.findViewById(R.id.cmm_item_opt_iv).performClick();
        tap(food, "Nearest");
        String js = shadowOf(web(food)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:changeUrl('" + SieConstant.SEARCH_URL + "?sort=distance&category="));
    }

    /** The food, hotel and retail pages show their filter bar on the page's tapfilter and report a pick. */
    @Test
    public void categoryPagesFilterBars() {
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        WebView local = web(main);

        page(local, HOST + "/staticpage/products/food.html?city=新加坡");
        Activity food = host.start(host.waitForNext(500));
        host.pass(1500);
        // tapfilter-0 asks for the first filter tab; the pick comes back to the page as an
        // appReturn object holding the new url and the filterTxt labels.
        assertTrue(page(web(food), "android:tapfilter-0"));
        tap(food, "Marina Bay");
        String js = shadowOf(web(food)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:appReturn({\"url\": \"" + HOST + "/staticpage/products/food.html?biz_area="));
        assertTrue(js, js.contains("\"filterTxt\": [\"Marina Bay\""));

        // android:showHotelMore comes from the Local page and opens the hotel screen on the search
        // URL, with category first.
        page(local, "android:showHotelMore");
        Activity hotel = host.start(host.waitForNext(500));
        assertTrue(hotel instanceof C2HotelActivity);
        assertTrue(shadowOf(web(hotel)).getLastLoadedUrl().startsWith(SieConstant.SEARCH_URL + "?category=酒店&language=en"));
        host.pass(1500);
        // tapfilter-2 opens the third tab; picking All yields an empty brand parameter at the head
        // of the query.
        assertTrue(page(web(hotel), "android:tapfilter-2"));
        tap(hotel, "All");
        js = shadowOf(web(hotel)).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:appReturn({\"url\": \"" + SieConstant.SEARCH_URL + "?brand=&category=酒店"));
        // a two-level tab keeps the left row picked when the refreshed tags update the menu
        LinkedList<TwoLevelTag> areas = new LinkedList<>();
        for (String name : new String[] {"Orchard", "Marina Bay"}) {
            // Each area gets one inner level, so the right column has one entry per area.
            TwoLevelTag area = new TwoLevelTag(name, "biz_area");
            area.setInnerLevels(new LinkedList<>(Collections.singletonList(new InnerLevel("biz_area", name, name, name))));
            areas.add(area);
        }
        DropBean areaTab = new DropBean();
        // setBoth(true) makes this a two-level tab, which is why getView returns a ListAndCstmView
        // with a left list.
        areaTab.setBoth(true);
        areaTab.setData(areas);
        DropMenuAdapterV1 menu = new DropMenuAdapterV1(hotel, new LinkedList<>(Collections.singletonList(areaTab)), null);
        ListView left = ((ListAndCstmView) menu.getView(0, new FrameLayout(hotel))).getLeftListView();
        // The pause lets the menu view settle before the left list is clicked.
        host.pass(600);
        // Position 1 is the second area; update() rebuilds the menu, and the left list must keep
        // that row checked.
        left.performItemClick(null, 1, 1);
        menu.update();
        assertEquals(1, left.getCheckedItemPosition());

        page(local, HOST + "/staticpage/products/shopping.html");
        Activity retail = host.start(host.waitForNext(500));
        assertTrue(retail instanceof C2RetailActivity);
        host.pass(1500);
        assertTrue(page(web(retail), "android:tapfilter-0"));
        // The retail page's first filter tab shows a Type label.
        assertTrue(AppHost.find(retail.getWindow().getDecorView(), "Type") != null);
    }

    /** The map shows the merchants near the user; a marker opens the card with photos, and buy orders. */
    @Test
    public void mapShowsNearbyMerchantsCardAndBuy() throws Exception {
        // The user is signed in before the map opens, and the device is placed so that nearby
        // merchants are found.
        AppHost.signIn(AppHost.freshPhone());
        placeDevice(1.2805, 103.8545);
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(page(web(main), "android:appMap"));
        Intent mapIntent = host.waitForNext(500);
        // The map URL in the intent ends with the app's current city value.
        assertTrue(mapIntent.getStringExtra("mapShowUrl").endsWith("&city=" + App.cityName.getCityVal()));
        Activity map = host.start(mapIntent);
        assertTrue(map instanceof BMapActivity);
        // 2500 ms lets the merchants load and their markers be added to the map.
        host.pass(2500);

        BaiduMap baidu = ((MapView) map.findViewById(R.id.b_map)).getMap();
        Marker merchant = null;
        // Only markers whose mk_tag extra is an Integer count as merchants; the loop fails if a
        // second one appears, so exactly one must be within range.
        for (Overlay o : baidu.overlays()) {
            if (o instanceof Marker && ((Marker) o).getExtraInfo().get("mk_tag") instanceof Integer) {
                assertNull("one merchant within 2 km", merchant);
                merchant = (Marker) o;
            }
        }
        assertNotNull(merchant);
        // Clicking the marker fills and shows the merchant card after the pause.
        baidu.performMarkerClick(merchant);
        host.pass(1500);
        assertEquals(View.VISIBLE, map.findViewById(R.id.mct_card_detail).getVisibility());
        assertEquals("Marina Seafood", ((TextView) map.findViewById(R.id.mct_name_p1_tv)).getText().toString());
        // The card's horizontal list holds three photos.
        assertEquals(3, ((RecyclerView) map.findViewById(R.id.hori_pics_rcyc))
                .getAdapter().getItemCount());
        assertEquals(View.VISIBLE, map.findViewById(R.id.voucher_sign).getVisibility());

        map.findViewById(R.id.mct_buy_tv).performClick();
        Intent order = host.waitForNext(500);
        assertEquals(UserCommitOrderActivity.class.getName(), order.getComponent().getClassName());
        // Buy starts the order screen on the buy URL of producer 141, the merchant shown on the
        // card.
        assertEquals(HOST + "/order/buy/?producer=141", order.getStringExtra("orderUrl"));
    }

    /** Deal detail: collect and un-collect on the server, add to cart, share. */
    @Test
    public void dealDetailCollectAddToCartShare() throws Exception {
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        page(web(main), HOST + "/products/detail_product/541/");
        Activity deal = host.start(host.waitForNext(500));
        assertTrue(deal instanceof MilesPackageDetailActivity);
        WebView web = web(deal);
        host.pass(800);

        // Each click toggles the favourite; after 800 ms the server's fav endpoint must report the
        // new state, true then false.
        deal.findViewById(R.id.miles_pkg_collect_item_iv).performClick();
        host.pass(800);
        assertTrue(AppHost.request("GET", HOST + "/products/fav/?format=json&deal_id=541").contains("true"));
        deal.findViewById(R.id.miles_pkg_collect_item_iv).performClick();
        host.pass(800);
        assertTrue(AppHost.request("GET", HOST + "/products/fav/?format=json&deal_id=541").contains("false"));

        // showbuycart opens the cart control and addbuycart adds the deal; after 1300 ms the badge
        // reads 1 and the last logged app event is the add-to-cart one.
        assertTrue(page(web, "android:showbuycart"));
        assertTrue(page(web, "android:addbuycart"));
        host.pass(1300);
        assertEquals(1, badge(deal.findViewById(R.id.cart_num_bv_fl)).getBadgeCount());
        assertEquals("fb_mobile_add_to_cart", last(AppEventsLogger.loggedEvents()).getString("_eventName"));

        // Share asks the page for its share data through evaluateJavascript; the test answers the
        // callback with JSON, and a dialog must then be shown.
        deal.findViewById(R.id.miles_pkg_share_item_iv).performClick();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"title\":\"Chilli crab\",\"desc\":\"Feast\",\"image\":\"" + HOST + "/media/deal/541/408x272.png\","
                        + "\"adUrl\":\"" + HOST + "/products/detail_product/541/\"}");
        assertNotNull(AppHost.shownDialog(deal));
    }

    /** Pay-at-merchant detail: collect on the server, share, chat. */
    @Test
    public void payDetailCollectShareChat() throws Exception {
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        page(web(main), HOST + "/products/detail_pay_product/142/");
        Activity pay = host.start(host.waitForNext(500));
        assertTrue(pay instanceof MilesPayDetailActivity);
        WebView web = web(pay);
        host.pass(800);

        pay.findViewById(R.id.mpay_detail_collect_item_iv).performClick();
        host.pass(800);
        // The pay product's favourite is checked on the producer fav endpoint, keyed by
        // producer_id.
        assertTrue(AppHost.request("GET", HOST + "/products/fav/producer/?format=json&producer_id=142").contains("true"));

        pay.findViewById(R.id.mpay_detail_share_item_iv).performClick();
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(
                "{\"title\":\"Curry\",\"desc\":\"Orchard\",\"image\":\"" + HOST + "/media/producer/142/408x272.png\"}");
        assertNotNull(AppHost.shownDialog(pay));

        // The log is cleared first so only messages written after android:onlineChat are searched.
        ShadowLog.clear();
        assertTrue(page(web, "android:onlineChat"));
        boolean chat = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UdeskSDKManager")) {
            // The chat counts as started when any message under that tag begins with entryChat and
            // carries the signed-in username.
            chat |= item.msg.startsWith("entryChat") && item.msg.contains(user.getString("username"));
        }
        assertTrue(chat);
    }

    /** The topic and landing links open their screens with the page's URL; the privileges page its rules. */
    @Test
    public void topicAndLandingPagesOpenTheirScreens() {
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        WebView local = web(main);
        // Each row pairs a server path with the screen class its link must start.
        Object[][] links = {
                {"/products/detail_producer/141/", MilesPPMoreActivity.class},
                {"/products/collection/7/", SpecialSubjectActivity.class},
                {"/products/benefit/?benefit=3", DistinguishedSpecialActivity.class},
                {"/products/hotel/brand/2/", BridgeActivity.class},
                {"/staticpage/products/vip.html", MyIndexActivity.class},
        };
        Activity last = null;
        for (Object[] link : links) {
            assertTrue(page(local, HOST + link[0]));
            last = host.start(host.waitForNext(500));
            assertEquals(link[1], last.getClass());
            // Each screen loads its link passed through addVerify, so the two URLs must match
            // exactly.
            assertEquals(UrlVerifyUtil.addVerify(HOST + link[0]), shadowOf(web(last)).getLastLoadedUrl());
        }
        // After the loop, last is the vip page's screen; its second option icon opens the rules
        // screen with the clause URL.
        last.findViewById(R.id.cmm_item_sec_opt_iv).performClick();
        Intent rules = host.waitForNext(500);
        assertEquals(MyRuleActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals(HOST + "/travelVipClause.html#/", rules.getStringExtra("ruleUrl"));
    }

    /** Any other server page opens in the generic web screen; its log-in request syncs the session cookie. */
    @Test
    public void otherServerPageOpensInGenericWebScreenWithSession() throws Exception {
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        // Cookies are cleared so a sessionid found later can only come from handling
        // android:login.
        CookieManager.getInstance().removeAllCookies(null);
        AppHost host = new AppHost();
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(page(web(main), HOST + "/useraccount/help/"));
        Activity helper = host.start(host.waitForNext(500));
        assertTrue(helper instanceof HelperActivity);
        WebView web = web(helper);
        String url = shadowOf(web).getLastLoadedUrl();
        // Here currency comes before api_key, and username ends the URL.
        assertTrue(url, url.startsWith(HOST + "/useraccount/help/?language=en&version=" + S.appVersion + "&currency="));
        assertTrue(url, url.endsWith("&api_key=" + user.getString("apikey") + "&username=" + user.getString("username")));

        // android:login makes the screen copy the session into the WebView's cookie store for the
        // page's URL.
        assertTrue(page(web, "android:login"));
        String cookie = CookieManager.getInstance().getCookie(HOST + "/useraccount/help/");
        assertTrue(cookie, cookie != null && cookie.contains("sessionid="));
        // android:back closes the screen.
        assertTrue(page(web, "android:back"));
        assertTrue(helper.isFinishing());
    }

    /* ---------------- rules ---------------- */

    /** The parameters UrlVerifyUtil.addVerify gives the server's pages and API calls. */
    @Test
    public void addVerifyAddsLanguageVersionCurrencyAndKey() {
        // S.appLang is static and shared by every test; it is saved here and restored in finally
        // so later tests see the original language.
        String lang = S.appLang;
        try {
            S.appLang = "en";
            // The stored currency SGD is what the currency parameter carries below.
            SharedPref.store("ccyVal", "SGD");
            String v = S.appVersion;
            // a static page with a query: app parameters first, then the page's own
            assertEquals(HOST + "/staticpage/a.html?language=en&version=" + v + "&api_key=&username=&currency=SGD&city=x",
                    UrlVerifyUtil.addVerify(HOST + "/staticpage/a.html?city=x"));
            // a static page without a query: the fragment stays last
            assertEquals(HOST + "/staticpage/a.html?language=en&version=" + v + "&api_key=&username=&currency=SGD#/3",
                    UrlVerifyUtil.addVerify(HOST + "/staticpage/a.html#/3"));
            // a page outside /staticpage/, another host, null
            assertEquals(HOST + "/referMerchantTC.html#/", UrlVerifyUtil.addVerify(HOST + "/referMerchantTC.html#/"));
            // A URL on another host comes back unchanged.
            assertEquals("https://elsewhere.example/x/", UrlVerifyUtil.addVerify("https://elsewhere.example/x/"));
            // Null gives an empty string, not null.
            assertEquals("", UrlVerifyUtil.addVerify(null));
            // an API path: no key before log-in
            assertEquals(HOST + "/api/x/?language=en&version=" + v + "&currency=SGD", UrlVerifyUtil.addVerify(HOST + "/api/x"));
            // On an API path the URL's own query stays first and the app parameters follow, the
            // reverse of the static page order.
            assertEquals(HOST + "/api/x/?p=1&language=en&version=" + v + "&currency=SGD", UrlVerifyUtil.addVerify(HOST + "/api/x/?p=1"));
            // logged in, and simplified Chinese (no currency)
            SharedPref.storeApiKey("K1");
            SharedPref.storeUserName("u1");
            S.appLang = "zh-hans";
            assertEquals(HOST + "/api/x/?language=zh-hans&version=" + v + "&api_key=K1&username=u1",
                    UrlVerifyUtil.addVerify(HOST + "/api/x/"));
            assertEquals(HOST + "/staticpage/a.html?language=zh-hans&version=" + v + "&api_key=K1&username=u1&q=1",
                    UrlVerifyUtil.addVerify(HOST + "/staticpage/a.html?q=1"));
        } finally {
            S.appLang = lang;
        }
    }

    /** The H5 screens' client: android: commands reach the screen; url- links, log-in and time-out are its own. */
    @Test
    public void h5ClientHandlesAndroidCommands() {
        AppHost host = new AppHost();
        // The screen is started directly with its page URL in web_url.
        Activity helper = host.start(new Intent(AppHost.app(), HelperActivity.class)
                .putExtra("web_url", HOST + "/staticpage/x.html"));
        WebView web = web(helper);
        // a native screen's link, wrapped as android:url-
        assertTrue(page(web, "android:url-" + HOST + "/products/collection/9/"));
        assertEquals(SpecialSubjectActivity.class.getName(), host.waitForNext(300).getComponent().getClassName());
        // log-in asked by a page without a session: the log-in screen
        assertTrue(page(web, HOST + "/useraccount/login/?next=/x/"));
        assertEquals("com.android.mileslife.view.activity.ntv.UserLoginActivity",
                host.waitForNext(300).getComponent().getClassName());
        // a command of this screen: the share button
        assertTrue(page(web, "android:showShareButton"));
        assertEquals(View.VISIBLE, helper.findViewById(R.id.cmm_item_opt_iv).getVisibility());
        // a scheme nobody handles is left to the WebView
        assertFalse(page(web, "weird:thing"));
        // a copy request: the page's text reaches the clipboard, without its JSON quotes
        assertTrue(page(web, "android:copy"));
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"1 Marina Way\"");
        ClipboardManager clip = (ClipboardManager) helper.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 Marina Way", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /* ---------------- helpers ---------------- */

    /** The location the device knows, with the location and storage permissions granted, as after the user allowed them. */
    static void placeDevice(double lat, double lng) {
        // Only storage permission is granted here; AppHost.placeDevice sets the coordinates.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppHost.placeDevice(lat, lng);
    }

    /** The page's part: the link it navigates to, handed to the screen's WebViewClient; true when the app took it. */
    static boolean page(WebView web, String url) {
        // Returns the client's answer: true when the app took the link, false when the WebView
        // would load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * Returns the first WebView in the tree whether shown or not, or null when there is none.
     */
    static WebView web(Activity activity) {
        return first(activity.getWindow().getDecorView(), false);
    }

    /** The WebView of the tab on show. */
    private static WebView shownWeb(Activity activity) {
        return first(activity.getWindow().getDecorView(), true);
    }

    /**
     * Depth-first search in child order; with shownOnly a non-VISIBLE view cuts off its whole
     * subtree, so a visible WebView inside a hidden tab is skipped.
     */
    private static WebView first(View view, boolean shownOnly) {
        if (shownOnly && view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = first(((ViewGroup) view).getChildAt(i), shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with the text: a list row through its list, else the view or parent that takes clicks. */
    private static void tap(Activity activity, String text) {
        // The idle before lets pending layout, such as an opening drop-down, finish; the idle
        // after lets the click's handlers run.
        shadowMainLooper().idleFor(Duration.ofMillis(100));
        View view = AppHost.find(activity.getWindow().getDecorView(), text);
        assertNotNull("Nothing shows \"" + text + "\"", view);
        // Walks up to the nearest ancestor with a click listener, but stops at a list row, because
        // rows must be clicked through their list.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View
                && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // A row is clicked at its adapter position with that position's id, which reaches the
        // list's item-click listener.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowMainLooper().idleFor(Duration.ofMillis(100));
    }

    /** Types the keyword into the search box and presses the keyboard's search key. */
    private static Intent submit(AppHost host, Activity search, String keyword) {
        EditText box = search.findViewById(R.id.search_activity_item_search_key_cet);
        // The text is set before the editor action so the screen reads the keyword when it handles
        // the search key.
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return host.waitForNext(300);
    }

    private static BadgeView badge(View target) {
        // The badge must be a sibling of the target in the same parent; otherwise AssertionError
        // names the target.
        ViewGroup frame = (ViewGroup) target.getParent();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no badge on " + target);
    }

    private static <T> T last(List<T> list) {
        // Fails on an empty list instead of throwing an index error, then returns the last
        // element.
        assertFalse(list.isEmpty());
        return list.get(list.size() - 1);
    }
}
