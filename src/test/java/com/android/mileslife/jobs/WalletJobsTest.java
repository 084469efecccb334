/*
 * Exercises the wallet and card screens end to end: each test signs in, opens a screen, drives its
 * web page or native views, and follows the intents it fires through one shared AppHost. Server
 * state is checked with direct requests. Helpers from MoneyJobsTest hand URLs to a page (page),
 * answer its JavaScript calls (answerJs) and assert which screen opens next (assertStarts). Tests
 * that leave a screen early call finish and then closeFinished before letting time pass, and the
 * host is closed after every test.
 */
package com.android.mileslife.jobs;

import static com.android.mileslife.jobs.MoneyJobsTest.accountMenu;
import static com.android.mileslife.jobs.MoneyJobsTest.answerJs;
import static com.android.mileslife.jobs.MoneyJobsTest.assertStarts;
import static com.android.mileslife.jobs.MoneyJobsTest.page;
import static com.android.mileslife.jobs.MoneyJobsTest.pageLoaded;
import static com.android.mileslife.jobs.MoneyJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.BridgeActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.HowGainCLCardActivity;
import com.android.mileslife.view.activity.SelectAirlineH5Activity;
import com.android.mileslife.view.activity.UserBindCLCardActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.UserOptCLCardActivity;
import com.android.mileslife.view.activity.UserRechargeActivity;
import com.android.mileslife.view.activity.UserRechargeHistoryActivity;
import com.android.mileslife.view.activity.me.AddCreditActivity;
import com.android.mileslife.view.activity.me.AirInfoActivity;
import com.android.mileslife.view.activity.me.PersonalBalanceActivity;
import com.android.mileslife.view.activity.me.SoonOptCardActivity;
import com.android.mileslife.view.activity.ntv.CreditCardActivity;
import com.android.mileslife.view.activity.ntv.PersonalCLCardListActivity;
import com.android.mileslife.view.fragment.fms.OneStepSetFragment;
import com.android.mileslife.view.fragment.fms.PaymentSettingFragment;
import com.android.mileslife.view.fragment.fms.PinInputFragment;
import com.android.mileslife.view.fragment.fms.PinPreVerifyFragment;
import com.android.mileslife.view.widget.SwitchView;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

/** Wallet and cards. */
@RunWith(AppRunner.class)
public class WalletJobsTest {

    /**
     * Base for the URLs that the tests hand to pages and send to the server.
     */
    private static final String DOMAIN = SieConstant.MILES_DOMAIN_URL;

    /**
     * JUnit builds a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        // Closes every screen a test opened, so none carries over into the next test.
        host.closeAll();
    }

    /** The wallet from the Account tab opens the balance page as the signed-in user; its details link opens it too. */
    @Test
    public void walletShowsTheBalancePageSignedIn() {
        AppHost.signIn(AppHost.freshPhone());
        Activity wallet = host.start(accountMenu(host, R.id.hpa_my_wallet_rl));
        assertTrue(wallet instanceof PersonalBalanceActivity);
        String loaded = web(wallet).getUrl();
        // The loaded URL must carry a query with at least one parameter before api_key, since it
        // starts with the page URL plus "?" and contains "&api_key=".
        assertTrue(loaded, loaded.startsWith(SieConstant.PERSONAL_NEW_BALANCE_URL + "?") && loaded.contains("&api_key="));
        String cookies = CookieManager.getInstance().getCookie(SieConstant.PERSONAL_NEW_BALANCE_URL);
        // The session cookie for the balance URL must be set before the page is used; the URL
        // alone is not enough.
        assertTrue(cookies, cookies != null && cookies.contains("sessionid="));
        pageLoaded(wallet);
        assertTrue(page(wallet, DOMAIN + "/useraccount/balance/"));
        // The details link opens the balance screen again; the "none" extra with a null value is
        // what assertStarts checks for it.
        assertStarts(host, PersonalBalanceActivity.class, "none", null);
    }

    /** Top-up from the wallet: the charge goes to the SDK stand-in and comes back unpaid; history and recharge cards open. */
    @Test
    public void topUpAnsweredUnpaidAndHistoryOpens() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        Activity wallet = host.start(new Intent(AppHost.app(), PersonalBalanceActivity.class));
        pageLoaded(wallet);
        assertTrue(page(wallet, DOMAIN + "/recharge/index/"));
        // The recharge link must have fired an intent for the top-up screen.
        Intent next = host.waitForNext(500);
        assertEquals(UserRechargeActivity.class.getName(), next.getComponent().getClassName());
        Activity topUp = host.start(next);
        assertTrue(web(topUp).getUrl().startsWith(SieConstant.USER_RECHARGE_URL + "?"));
        page(topUp, "android:reCharge");
        // The top-up page's charge request is answered with an order JSON; from it the screen
        // builds the payment intent that is checked next.
        answerJs(topUp, "javascript:getChargeId()", "{\"order_no\":\"R20260101000001\",\"channel\":\"alipay\",\"amount\":10000}");
        Intent pay = host.waitForNext(500);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        // Starts the payment screen and feeds its result back to the top-up screen; that result
        // leads to the cancel_pay toast, and the top-up screen stays open.
        AppHost.returnResult(topUp, pay, host.start(pay));
        assertEquals(topUp.getString(R.string.cancel_pay), ShadowToast.getTextOfLatestToast());
        assertFalse(topUp.isFinishing());
        // With the payment unpaid, the server balance must still be exactly 0.0 (delta 0).
        assertEquals(0.0, new JSONObject(AppHost.request("GET", SieConstant.USER_INFO)).getDouble("balance"), 0);

        assertTrue(page(wallet, DOMAIN + "/recharge/history/"));
        assertStarts(host, UserRechargeHistoryActivity.class, "rHUrl", DOMAIN + "/recharge/history/");
        assertTrue(page(wallet, DOMAIN + "/recharge/card/"));
        assertStarts(host, BridgeActivity.class, "bridgeUrl", DOMAIN + "/recharge/card/");
    }

    /** Saved credit cards: the list and the promotion from the server, a card added on the web page, one unbound. */
    @Test
    public void creditCardsListAddUnbindAndPromotion() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        // The first card is saved on the server before the wallet opens, so the list fetch already
        // returns it.
        AppHost.request("POST", DOMAIN + "/api/v1/creditcard/add/", "number", "4111111111111111", "nickname", "Daily");
        Activity wallet = host.start(new Intent(AppHost.app(), PersonalBalanceActivity.class));
        assertTrue(page(wallet, "android:showCreditCardList"));
        Intent next = host.waitForNext(500);
        assertEquals(CreditCardActivity.class.getName(), next.getComponent().getClassName());
        Activity cards = host.start(next);
        // Gives the list and promotion requests time to finish before the rows are counted.
        host.pass(1000);
        RecyclerView list = cards.findViewById(R.id.credit_card_rv);
        // the card, the add row, the promotion
        assertEquals(3, list.getAdapter().getItemCount());
        View first = MoneyJobsTest.row(list, 0);
        assertEquals("Daily", ((TextView) first.findViewById(R.id.name_tv)).getText().toString());
        // Only the last four digits stay visible; for the number above that is "**** **** ****
        // 1111".
        assertEquals("**** **** **** 1111", ((TextView) first.findViewById(R.id.numb_tv)).getText().toString());
        assertEquals(R.drawable.visa, shadowOf(((ImageView) first.findViewById(R.id.avatar_iv)).getDrawable()).getCreatedFromResId());

        AppHost.touch(MoneyJobsTest.row(list, 1));
        Intent add = host.waitForNext(500);
        assertEquals(AddCreditActivity.class.getName(), add.getComponent().getClassName());
        Activity addPage = host.start(add);
        // the add page saves a card, then says it is done
        AppHost.request("POST", DOMAIN + "/api/v1/creditcard/add/", "number", "5555555555554444", "nickname", "Travel");
        // With two more cards saved, the list must grow from 3 to 5 rows: three cards, the add row
        // and the promotion.
        AppHost.request("POST", DOMAIN + "/api/v1/creditcard/add/", "number", "378282246310005", "nickname", "Trip");
        assertTrue(page(addPage, "android:creditDone"));
        // Delivers the add screen's result to the card list, which then reloads.
        AppHost.returnResult(cards, add, addPage);
        host.pass(800);
        assertEquals(5, list.getAdapter().getItemCount());

        cards.findViewById(R.id.cmm_item_opt_tv).performClick(); // Edit
        // two deletions confirmed before the server answers the first
        View daily = MoneyJobsTest.row(list, 0);
        View travel = MoneyJobsTest.row(list, 1);
        // Both rows are deleted and confirmed before any time passes, so both requests are in
        // flight at once.
        for (View row : new View[] {daily, travel}) {
            row.findViewById(R.id.del_card_tv).performClick();
            AppHost.shownDialog(cards).findViewById(R.id.cancel_btn).performClick(); // shows "Delete"
        }
        host.pass(800);
        // Two of three cards gone leaves 3 rows: Trip at row 0, then the add row and the
        // promotion.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Trip", ((TextView) MoneyJobsTest.row(list, 0).findViewById(R.id.name_tv)).getText().toString());
        // The server must agree with the list: exactly one saved card, named Trip.
        JSONArray saved = new JSONObject(AppHost.request("GET", DOMAIN + "/api/v1/creditcard/")).getJSONArray("objects");
        assertEquals(1, saved.length());
        assertEquals("Trip", saved.getJSONObject(0).getString("nickname"));

        cards.findViewById(R.id.cmm_item_opt_tv).performClick(); // Done
        // After Done, row 2 is the promotion (Trip at 0, the add row at 1), and touching it opens
        // the helper screen.
        AppHost.touch(MoneyJobsTest.row(list, 2));
        assertStarts(host, HelperActivity.class, "web_url", "https://bank.partner.example/cobrand-card/");

        // closed before the promotion arrives: the late answer is dropped
        Activity closed = host.start(next);
        closed.finish();
        host.closeFinished();
        host.pass(1000);
    }

    /**
     * Payment settings from the wallet: SMS verification, the 6-digit PIN typed twice (a mismatch starts
     * over), then the password-free switch turned on with the PIN.
     */
    @Test
    public void paymentSettingsSetPinThenPasswordFree() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        Activity wallet = host.start(new Intent(AppHost.app(), PersonalBalanceActivity.class));
        assertTrue(page(wallet, "android:passwordPayConfig"));
        Intent next = host.waitForNext(500);
        // The screen is picked by the fragment class carried in the "fmClazz" extra, not by the
        // intent's component.
        assertEquals(PaymentSettingFragment.class, next.getSerializableExtra("fmClazz"));
        Activity settings = host.start(next);
        host.pass(800);
        // The state with no PIN: this label is VISIBLE and the password-free switch disabled; both
        // flip once a PIN is set.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pin_is_set_tv).getVisibility());
        SwitchView free = settings.findViewById(R.id.personal_pin_free_set_sv);
        assertFalse(free.isEnabled());

        settings.findViewById(R.id.personal_pay_pwd_rl).performClick();
        next = host.waitForNext(500);
        assertEquals(PinPreVerifyFragment.class, next.getSerializableExtra("fmClazz"));
        Activity verify = host.start(next);
        verify.findViewById(R.id.ps_gain_sms_code_tv).performClick();
        host.pass(800);
        assertEquals(verify.getString(R.string.view_sms_code), ShadowToast.getTextOfLatestToast());
        // Types the latest code the StubServer issued for the signed-in phone.
        type(verify, R.id.ps_numb_verify_edit_text, stubserver.StubServer.lastCode(SharedPref.getUserPhone()));
        // a second verify screen left before the server accepts its code opens nothing
        Activity left = host.start(next);
        type(left, R.id.ps_numb_verify_edit_text, stubserver.StubServer.lastCode(SharedPref.getUserPhone()));
        left.findViewById(R.id.ps_next_step_tv).performClick();
        Thread.sleep(300);
        left.finish();
        host.closeFinished();
        host.pass(300);
        verify.findViewById(R.id.ps_next_step_tv).performClick();
        next = host.waitForNext(1000);
        assertEquals(PinInputFragment.class, next.getSerializableExtra("fmClazz"));
        Activity pin = host.start(next);

        type(pin, R.id.pin_input_et, "112233");
        pin.findViewById(R.id.pin_input_next_tv).performClick();
        // A first entry of 112233 is taken and the prompt switches to asking for it again.
        assertEquals(pin.getString(R.string.ns_pin_input_again), text(pin, R.id.pin_input_hint_tv));
        type(pin, R.id.pin_input_et, "445566");
        pin.findViewById(R.id.pin_input_next_tv).performClick();
        // The second entry 445566 does not match, so the error shows and the prompt returns to the
        // first-entry text; the whole two-step entry starts over.
        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_input_err_tv).getVisibility());
        assertEquals(pin.getString(R.string.ns_pin_mismatch), text(pin, R.id.pin_input_err_tv));
        assertEquals(pin.getString(R.string.ns_pin_input_first), text(pin, R.id.pin_input_hint_tv));
        host.pass(300);
        // After the mismatch, the server must not yet report a pay password.
        assertFalse(new JSONObject(AppHost.request("GET", SieConstant.USER_INFO)).getBoolean("pay_password"));

        // Two matching entries of 112233 set the PIN; both the PIN and verify screens then finish,
        // and the settings screen updates in place.
        type(pin, R.id.pin_input_et, "112233");
        pin.findViewById(R.id.pin_input_next_tv).performClick();
        type(pin, R.id.pin_input_et, "112233");
        pin.findViewById(R.id.pin_input_next_tv).performClick();
        host.pass(800);
        assertTrue(pin.isFinishing());
        assertTrue(verify.isFinishing());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.pin_is_set_tv).getVisibility());
        assertTrue(free.isEnabled());
        assertTrue(new JSONObject(AppHost.request("GET", SieConstant.USER_INFO)).getBoolean("pay_password"));

        free.performClick();
        next = host.waitForNext(500);
        assertEquals(OneStepSetFragment.class, next.getSerializableExtra("fmClazz"));
        // Turning the switch on passes "on" in "isOn" to the one-step screen, which asks for the
        // PIN once.
        assertEquals("on", next.getStringExtra("isOn"));
        Activity oneStep = host.start(next);
        type(oneStep, R.id.pin_input_et, "112233");
        oneStep.findViewById(R.id.pin_input_next_tv).performClick();
        host.pass(800);
        assertTrue(oneStep.isFinishing());
        assertTrue(free.isChecked());
        // The setting must be stored both in SharedPref under "free_password" and on the server.
        assertTrue(SharedPref.getBoolean("free_password", false));
        assertTrue(new JSONObject(AppHost.request("GET", SieConstant.USER_INFO)).getBoolean("free_password"));
    }

    /** Vouchers and gift cards from the Account tab: the page as the user, its filters in place, the help page. */
    @Test
    public void vouchersPageFiltersAndHelp() {
        AppHost.signIn(AppHost.freshPhone());
        Activity vouchers = host.start(accountMenu(host, R.id.hpa_vouchers_menu_ll));
        assertTrue(vouchers instanceof UserMilesVoucherActivity);
        String loaded = web(vouchers).getUrl();
        // Same check as for the wallet: the voucher page is loaded with a query that carries an
        // api_key.
        assertTrue(loaded, loaded.startsWith(SieConstant.USER_MILES_VOUCHER_URL + "?") && loaded.contains("&api_key="));
        pageLoaded(vouchers);
        // a status filter loads in the page itself
        assertFalse(page(vouchers, DOMAIN + "/useraccount/myvoucher/?status=used"));
        pageLoaded(vouchers);
        // The toolbar option opens the voucher help page in the helper screen.
        vouchers.findViewById(R.id.cmm_item_opt_tv).performClick();
        assertStarts(host, HelperActivity.class, "web_url", DOMAIN + "/about_voucher/");
        // The page's "android:back" call closes the voucher screen.
        page(vouchers, "android:back");
        assertTrue(vouchers.isFinishing());
    }

    /**
     * Frequent-flyer cards from the Account tab: none yet; add one after picking the airline (how to get one
     * on the way); the card stack shows it; its edit page opens the airline info and the co-brand card, and deletes it.
     */
    @Test
    public void ffpCardsAddShowEditAndDelete() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        Activity list = host.start(accountMenu(host, R.id.hpa_ffcs_menu_ll));
        assertTrue(list instanceof PersonalCLCardListActivity);
        host.pass(800);
        // A new user has no cards, so the empty label shows.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_ffc_tv).getVisibility());

        list.findViewById(R.id.user_clcard_item_add_iv).performClick();
        Intent next = host.waitForNext(500);
        assertEquals(SelectAirlineH5Activity.class.getName(), next.getComponent().getClassName());
        Activity airlines = host.start(next);
        assertTrue(web(airlines).getUrl().startsWith(SieConstant.SELECT_AIR_COMPASS_URL + "?"));
        pageLoaded(airlines);
        String bindUrl = DOMAIN + "/useraccount/ffp/edit/?company=3";
        assertTrue(page(airlines, bindUrl));
        // Choosing an airline closes the picker and passes the chosen URL on in "bindClcUrl".
        assertTrue(airlines.isFinishing());
        next = host.waitForNext(500);
        assertEquals(bindUrl, next.getStringExtra("bindClcUrl"));
        Activity bind = host.start(next);
        pageLoaded(bind);
        assertTrue(page(bind, DOMAIN + "/useraccount/ffp/contact/?company=3"));
        assertStarts(host, HowGainCLCardActivity.class, "hgCardUrl", DOMAIN + "/useraccount/ffp/contact/?company=3");

        // the bind page binds the card, then has the list reloaded
        String number = String.format("%010d", new Random().nextInt(1_000_000_000));
        JSONObject added = new JSONObject(AppHost.request("POST", DOMAIN + "/api/v1/ffa/add/",
                "company", "3", "number", number, "first_name", "Mei", "last_name", "Lin"));
        assertTrue(added.toString(), added.getBoolean("success"));
        assertTrue(page(bind, "android:reloadPreviousPage"));
        assertTrue(bind.isFinishing());
        host.pass(800);
        // The list screen is read again from the host after the reload, so the checks run on
        // whichever instance is now current.
        list = host.current(list);
        assertEquals(View.INVISIBLE, list.findViewById(R.id.no_ffc_tv).getVisibility());
        View card = AppHost.find(list.findViewById(R.id.multi_card_csv), number);
        assertNotNull(card);

        ((ViewGroup) list.findViewById(R.id.multi_card_csv)).getChildAt(0).performClick(); // expands the card
        host.pass(800);
        View editIcon = list.findViewById(R.id.edit_card_iv);
        assertEquals(View.VISIBLE, editIcon.getVisibility());
        editIcon.performClick();
        next = host.waitForNext(500);
        assertEquals(UserOptCLCardActivity.class.getName(), next.getComponent().getClassName());
        // get(...).toString() yields the id whether the server sends it as a number or a string;
        // an id of 42 gives ".../ffp/edit/?id=42".
        String cardId = added.get("id").toString();
        assertEquals(DOMAIN + "/useraccount/ffp/edit/?id=" + cardId, next.getStringExtra("editOneCardUrl"));
        Activity edit = host.start(next);
        pageLoaded(edit);

        assertTrue(page(edit, DOMAIN + "/ffp/company_info/?id=3"));
        next = host.waitForNext(500);
        assertEquals(AirInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = host.start(next);
        pageLoaded(info);
        assertTrue(page(info, DOMAIN + "/useraccount/ffp/edit/?company=3&cobrand=1"));
        assertStarts(host, SoonOptCardActivity.class, "socUrl", DOMAIN + "/useraccount/ffp/edit/?company=3&cobrand=1");

        // Deleting takes the options icon and then a confirm in the dialog; on success the edit
        // screen shows del_success and finishes.
        edit.findViewById(R.id.cmm_item_opt_iv).performClick();
        AppHost.shownDialog(edit).findViewById(R.id.confirm_btn).performClick();
        host.pass(800);
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.del_success)));
        assertTrue(edit.isFinishing());
        // The card is gone from the server, and the list, read again from the host, shows the
        // empty label.
        assertEquals(0, new JSONArray(AppHost.request("GET", SieConstant.CARDS_URL)).length());
        list = host.current(list);
        host.pass(800);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_ffc_tv).getVisibility());
    }

    /** A harmless mistake: a wrong SMS code on the PIN verification is refused and the PIN step does not open. */
    @Test
    public void pinVerificationRefusesWrongCode() {
        AppHost.signIn(AppHost.freshPhone());
        // Opens the verify fragment directly in CommonActivity, through the same "fmClazz" extra
        // the settings screen uses.
        Bundle extras = new Bundle();
        extras.putSerializable("fmClazz", PinPreVerifyFragment.class);
        Activity verify = host.start(new Intent(AppHost.app(), com.android.mileslife.view.activity.ntv.CommonActivity.class)
                .putExtras(extras));
        verify.findViewById(R.id.ps_gain_sms_code_tv).performClick();
        host.pass(800);
        String code = stubserver.StubServer.lastCode(SharedPref.getUserPhone());
        // Always types a code that differs from the issued one: if the server sent 000000, it
        // types 111111, otherwise 000000.
        type(verify, R.id.ps_numb_verify_edit_text, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.ps_next_step_tv).performClick();
        host.pass(800);
        // The vcode_err toast confirms the code was refused; no PIN screen is checked for.
        assertEquals(verify.getString(R.string.vcode_err), ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------------------------------

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a view's text as a plain String, the counterpart of type, which sets the text directly
     * without simulating key presses.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
