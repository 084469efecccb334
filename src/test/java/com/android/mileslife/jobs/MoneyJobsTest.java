/*
 * Robolectric tests walk the cart, checkout, payment, result, order-list and refund screens
 * against a stub HTTP server, with AppHost starting screens, catching the next started Intent and
 * sending requests as the signed-in user. Web-backed screens are driven by calling their
 * WebViewClient directly (page, pageLoaded, pageStarted) and by answering their evaluateJavascript
 * callbacks (answerJs), so each test plays the web page's part. Server state is read back as JSON
 * through cartJson, serverLine and orderStatus. A second shopper, signed in by raw HTTP outside
 * the app's session, buys stock to expire a cart line; its key sits in a static field, so
 * otherShopperCancels must follow otherShopperBuys within the same test.
 */
package com.android.mileslife.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.model.ICartModel;
import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackage;
import com.android.mileslife.model.impl.CartModelImpl;
import com.android.mileslife.view.activity.CheckOrderDetailActivity;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.OrderResultActivity;
import com.android.mileslife.view.activity.ReviewActivity;
import com.android.mileslife.view.activity.UserApplyRefundActivity;
import com.android.mileslife.view.activity.UserCLCardListActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.activity.UserMilesVoucherActivity;
import com.android.mileslife.view.activity.me.PersonalOrderListActivity;
import com.android.mileslife.view.activity.me.UserManaDelivAddrsActivity;
import com.android.mileslife.view.activity.ntv.BalancePayActivity;
import com.android.mileslife.view.activity.ntv.ShoppingCartActivity;
import com.android.mileslife.view.fragment.fms.SearchOrderFragment;
import com.android.mileslife.view.fragment.fms.SelectDayFragment;
import com.android.mileslife.view.widget.pay.PopEnterPassword;
import com.android.mileslife.xutil.constant.SieConstant;

import com.pingplusplus.android.PaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** Cart, checkout and payment. */
@RunWith(AppRunner.class)
public class MoneyJobsTest {

    /**
     * Base of every app-facing URL; intent extras are compared with exact strings built from it,
     * so the screens must pass URLs on unchanged.
     */
    private static final String DOMAIN = SieConstant.MILES_DOMAIN_URL;

    /**
     * JUnit 4 builds a new test instance per test method, so each test gets its own host.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        // An @After method runs even when the test failed, so the screens a test started are
        // closed before the next one.
        host.closeAll();
    }

    /** The cart lists the server's lines, saves a changed count, deletes by swipe, clears expired, checks out. */
    @Test
    public void cartEditsDeletesClearsExpiredAndChecksOut() throws Exception {
        // A new phone gives a new account, so the row counts asserted below start from an empty
        // cart.
        AppHost.signIn(AppHost.freshPhone());
        Activity deal = host.start(new Intent(AppHost.app(), MilesPackageDetailActivity.class)
                .putExtra("milesPackageDUrl", DOMAIN + "/products/detail_product/501/"));
        // the deal page (its part played here) adds lines, then shows the cart button
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5011", "count", "2");
        // No count is sent here, so the line has count 1; the totals below price 5041 at 99 per
        // unit.
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5041");
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5032");
        // another shopper buys the last 5032, so that line expires
        String otherOrder = otherShopperBuys("5032");
        // The finally block cancels the other shopper's order even when an assertion fails, so
        // stock taken for 5032 is released.
        try {
            // The android: command the deal page sends to show the cart button, which must come
            // before the button is clicked.
            page(deal, "android:showbuycart");
            deal.findViewById(R.id.cart_num_bv_fl).performClick();
            Intent next = host.waitForNext(2000);
            assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
            Activity cart = host.start(next);
            // Gives the cart screen time to fetch the lines from the server before the list is
            // counted.
            host.pass(1500);
            RecyclerView list = cart.findViewById(R.id.cart_commodity_rv);
            // header 101, 5011, header 103, 5041, expired 5032, clear row
            assertEquals(6, list.getAdapter().getItemCount());
            // The 2 matches the two valid lines; counting units (2 of 5011 plus 1 of 5041) would
            // give 3, and the expired line is left out.
            assertEquals("购物车（2）", text(cart, R.id.bar_title_tv));
            // recommendations (shown once the cart is empty) came with it, after the empty-cart row
            RecyclerView recommended = cart.findViewById(R.id.cart_empty_rv);
            // More than one item, because the empty-cart row comes first in that adapter.
            assertTrue(recommended.getAdapter().getItemCount() > 1);

            cart.findViewById(R.id.all_slt_action_tv).performClick();
            // Select-all ticks the valid lines only: 2 × 298 + 99 = 695; the expired 5032 adds
            // nothing.
            assertEquals("¥" + (2 * 298 + 99), text(cart, R.id.total_money_tv));
            cart.findViewById(R.id.bar_opt_tv).performClick(); // edit
            host.pass(100);
            // Row 1 is 5011; plus raises its count from 2 to 3, so the total becomes 3 × 298 + 99
            // = 993.
            row(list, 1).findViewById(R.id.cart_plus).performClick();
            assertEquals("¥" + (3 * 298 + 99), text(cart, R.id.total_money_tv));
            cart.findViewById(R.id.bar_opt_tv).performClick(); // done: the counts go to the server
            // Waits for the count update to reach the server before serverLine reads it back.
            host.pass(800);
            assertEquals(3, serverLine("5011").getInt("count"));

            // Row 3 is 5041, the only line under the second header; its swipe action is found by
            // its text and confirmed in the dialog.
            AppHost.find(row(list, 3), "删除").performClick();
            AppHost.find(AppHost.shownDialog(cart).getWindow().getDecorView(), "确定").performClick();
            host.pass(800);
            assertNull(serverLine("5041"));
            // Four rows: header 101, 5011, expired 5032 and the clear row; header 103 went with
            // its only line.
            assertEquals(4, list.getAdapter().getItemCount());

            // After the delete, position 3 is the clear row.
            row(list, 3).findViewById(R.id.clear_expired_tv).performClick();
            host.pass(800);
            // Only header 101 and 5011 are left, and the server reports an empty expired list.
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(0, cartJson().getJSONArray("expires").length());

            // 5011 is still ticked from select-all, so the checkout URL carries only its id.
            cart.findViewById(R.id.add_up_tv).performClick();
            next = host.waitForNext(1000);
            assertEquals(UserCommitOrderActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(DOMAIN + "/order/buy/?ids=5011", next.getStringExtra("orderUrl"));
        } finally {
            otherShopperCancels(otherOrder);
        }
    }

    /** The checkout page opens vouchers, the frequent-flyer card list, addresses and the day picker. */
    @Test
    public void checkoutOpensVouchersCardsAddressesAndDays() {
        AppHost.signIn(AppHost.freshPhone());
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5111");
        // isCart marks a checkout that comes from cart lines.
        Activity checkout = host.start(new Intent(AppHost.app(), UserCommitOrderActivity.class)
                .putExtra("orderUrl", DOMAIN + "/order/buy/?ids=5111").putExtra("isCart", true));
        String loaded = web(checkout).getUrl();
        // The screen keeps the given query and appends its own parameters after "&", one of them
        // the api key.
        assertTrue(loaded, loaded.startsWith(DOMAIN + "/order/buy/?ids=5111&") && loaded.contains("&api_key="));
        // Marks the first page as finished so the links below count as the user's and not as
        // redirects.
        pageLoaded(checkout);

        // A true return means the app took the link itself instead of letting the WebView load it,
        // and started the matching screen.
        assertTrue(page(checkout, DOMAIN + "/order/list_voucher/?ids=5111"));
        assertStarts(host, UserMilesVoucherActivity.class, "umvUrl", DOMAIN + "/order/list_voucher/?ids=5111");
        assertTrue(page(checkout, DOMAIN + "/ffp/ffa/select/?ids=5111"));
        assertStarts(host, UserCLCardListActivity.class, "cardListUrl", DOMAIN + "/ffp/ffa/select/?ids=5111");
        assertTrue(page(checkout, DOMAIN + "/useraccount/address/select/"));
        assertStarts(host, UserManaDelivAddrsActivity.class, "manaAddrUrl", DOMAIN + "/useraccount/address/select/");

        // the page asks for a use day under its date rule
        page(checkout, "android:selectDate");
        // Checks that the app asked the page for its date rule, then answers with an open range
        // and no blocked days.
        answerJs(checkout, "javascript:getDate()", "{\"startTime\":\"2000-1-1\",\"endTime\":\"2100-12-31\",\"unUse\":[]}");
        Intent pick = host.waitForNext(500);
        assertEquals(SelectDayFragment.class, pick.getSerializableExtra("fmClazz"));
        Activity days = host.start(pick);
        host.pass(500);
        tapAnyDay(days);
        days.findViewById(R.id.date_confirm_tv).performClick();
        // The picker returns the chosen day as its result; the regex accepts months and days with
        // one or two digits.
        String day = shadowOf(days).getResultIntent().getStringExtra("sltDay");
        assertTrue(day, day.matches("\\d{4}-\\d{1,2}-\\d{1,2}"));
        // Handing the picker's result back makes the checkout pass the day to the page's initDate.
        AppHost.returnResult(checkout, pick, days);
        assertEquals("javascript:if (typeof initDate == 'function') initDate('" + day + "');",
                shadowOf(web(checkout)).getLastEvaluatedJavascript());
    }

    /** A charge goes to the payment SDK stand-in; its unpaid answer asks to cancel, and cancelling cancels the order. */
    @Test
    public void gatewayPaymentAnsweredUnpaidCancelsTheOrder() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        // The order is placed before the screen opens, so the payment steps act on a real order
        // number.
        String order = placeOrder("5111");
        Activity checkout = host.start(new Intent(AppHost.app(), UserCommitOrderActivity.class)
                .putExtra("orderUrl", DOMAIN + "/order/buy/?id=5111"));

        page(checkout, "android:uppayLayout");
        host.pass(200);
        // no UnionPay wallet here: the page hears "not supported"
        assertEquals("javascript:if (typeof getAndroidPay == 'function') getAndroidPay('1','00');",
                shadowOf(web(checkout)).getLastEvaluatedJavascript());

        // CMB Life: not installed, so it comes back cancelled; the user keeps the order to pay later
        page(checkout, "android:cmblifePay");
        // Answers the app's request for the app-link URL and order id; the wallet app is absent,
        // so nothing opens it.
        answerJs(checkout, "javascript:emitCmblifeUrl()", "{\"cmbProtocol\":\"cmblife://pay?x=1\",\"orderId\":\"" + order + "\"}");
        // Bringing the checkout back to the front is what makes it show the keep-or-cancel dialog.
        host.bringBack(checkout, new Intent(AppHost.app(), UserCommitOrderActivity.class));
        AppHost.shownDialog(checkout).findViewById(R.id.confirm_btn).performClick(); // "Pay later"
        assertEquals(checkout.getString(R.string.can_continue_pay), ShadowToast.getTextOfLatestToast());
        // The order status stays as placed, since the user chose to pay later.
        assertEquals("P", orderStatus(order));

        page(checkout, "android:payment");
        // The page's charge data: order number, payment channel and amount, answered to
        // getChargeId.
        answerJs(checkout, "javascript:getChargeId()", "{\"order_no\":\"" + order + "\",\"channel\":\"alipay\",\"amount\":26800}");
        Intent pay = host.waitForNext(500);
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        Activity sdk = host.start(pay);
        // The SDK screen hands back its result without any payment, which the checkout takes as
        // unpaid.
        AppHost.returnResult(checkout, pay, sdk);
        Dialog ask = AppHost.shownDialog(checkout);
        assertNotNull(ask);
        assertEquals(checkout.getString(R.string.is_cancel_pay),
                ((TextView) ask.findViewById(R.id.cmm_dialog_msg)).getText().toString());
        // Choosing cancel in the dialog cancels the order on the server and closes the checkout.
        ask.findViewById(R.id.cancel_btn).performClick();
        host.pass(800);
        assertEquals(checkout.getString(R.string.cancel_order), ShadowToast.getTextOfLatestToast());
        assertTrue(checkout.isFinishing());
        assertEquals("X", orderStatus(order));
    }

    /** The balance pays with the 6-digit pay password: a wrong one is refused (attempts left shown), the right one pays. */
    @Test
    public void balancePaymentRefusesWrongPasswordAndPaysWithTheRightOne() throws Exception {
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        // The balance payment needs a pay password on the account before the board can be used.
        setPayPassword(user.getString("phone"), "246810");
        // a top-up with a recharge card (the top-up page's part)
        AppHost.request("POST", DOMAIN + "/recharge/card/", "code", "MLCARD-0100-7Q4K");
        String order = placeOrder("5041");
        Activity checkout = host.start(new Intent(AppHost.app(), UserCommitOrderActivity.class)
                .putExtra("orderUrl", DOMAIN + "/order/buy/?id=5041"));

        page(checkout, "android:passwordPay");
        // The board opens in its own screen; the typed digits come back to the checkout, which
        // passes them to the page's paying().
        typePayPassword(host, checkout, "111111");
        assertEquals("javascript:if (typeof paying == 'function') paying('111111');",
                shadowOf(web(checkout)).getLastEvaluatedJavascript());
        // the page pays with it and the server refuses
        JSONObject refused = new JSONObject(AppHost.request("POST", DOMAIN + "/payment/balance/pay/",
                "orderid", order, "password", "111111"));
        assertFalse(refused.getBoolean("success"));

        page(checkout, "android:passwordPay");
        typePayPassword(host, checkout, "246810");
        // After one refusal the board, opened again, shows the failed-tries hint with 2 filled
        // into the string resource.
        TextView hint = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_ret_hint_tv);
        assertEquals(String.format(checkout.getString(R.string.bp_error_hint), "2"), hint.getText().toString());
        assertEquals("javascript:if (typeof paying == 'function') paying('246810');",
                shadowOf(web(checkout)).getLastEvaluatedJavascript());
        assertTrue(new JSONObject(AppHost.request("POST", DOMAIN + "/payment/balance/pay/",
                "orderid", order, "password", "246810")).getBoolean("success"));

        page(checkout, "android:balancepay");
        // The value is a JSON string with quotes, the form evaluateJavascript hands back.
        answerJs(checkout, "javascript:getOrderOrderId()", "\"" + order + "\"");
        Intent result = host.waitForNext(500);
        assertEquals(OrderResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(order, result.getStringExtra("orderNo"));
        assertEquals("S", orderStatus(order));
    }

    /** A 2c2p card payment in the web helper: back is held while paying; after the gateway's done page the order state is checked. */
    @Test
    public void webGatewayPaymentChecksTheOrderState() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        String order = placeOrder("5111");
        Activity checkout = host.start(new Intent(AppHost.app(), UserCommitOrderActivity.class)
                .putExtra("orderUrl", DOMAIN + "/order/buy/?id=5111"));
        pageLoaded(checkout);
        // The gateway link as the page gives it; the app opens it in the web helper screen.
        String payUrl = DOMAIN + "/payment/2c2p/pay/package/?orderId=" + order + "&auto=1";
        assertTrue(page(checkout, payUrl));
        Intent next = host.waitForNext(500);
        assertEquals(HelperActivity.class.getName(), next.getComponent().getClassName());
        Activity gateway = host.start(next);
        // Both the app's own pay URL and then the gateway's page are loaded, so the helper knows
        // payment is under way.
        pageStarted(gateway, payUrl);
        pageStarted(gateway, "https://demo2.2c2p.com/2C2PFrontEnd/RedirectV3/payment");
        gateway.onBackPressed();
        // Back does nothing while the gateway's page is shown.
        assertFalse(gateway.isFinishing()); // held while paying
        // The gateway's done page on the app's domain makes the helper look up the order state;
        // the pause lets that answer arrive.
        pageStarted(gateway, DOMAIN + "/payment/2c2p/frontend/callback/?orderId=" + order);
        host.pass(1200);
        gateway.onBackPressed();
        host.pass(800);
        // the gateway took no money: the order is still unpaid, so both screens close without a result page
        assertEquals("P", orderStatus(order));
        assertTrue(gateway.isFinishing());
        assertTrue(checkout.isFinishing());
    }

    /** The result page of an order and of a top-up, and its review, booking and order links. */
    @Test
    public void resultPageOpensReviewBookingAndOrder() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        String order = placeOrder("5111");
        Activity result = host.start(new Intent(AppHost.app(), OrderResultActivity.class).putExtra("orderNo", order));
        // ORDER_STATE_URL already carries a query, so the screen's own parameters start with "&".
        assertTrue(web(result).getUrl().startsWith(String.format(SieConstant.ORDER_STATE_URL, order) + "&"));
        pageLoaded(result);
        assertTrue(page(result, DOMAIN + "/order/review/?orderid=" + order));
        Intent review = host.waitForNext(500);
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        // The review screen also appends its parameters after the review URL's own query.
        assertTrue(web(host.start(review)).getUrl().startsWith(DOMAIN + "/order/review/?orderid=" + order + "&"));
        assertTrue(page(result, DOMAIN + "/order/booking/?orderid=" + order));
        assertStarts(host, HelperActivity.class, "web_url", DOMAIN + "/order/booking/?orderid=" + order);
        assertTrue(page(result, "android:checkOrder"));
        Intent detail = host.waitForNext(500);
        assertEquals(CheckOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // ORDER_DETAIL_URL has no query, so the parameters start with "?".
        assertTrue(web(host.start(detail)).getUrl().startsWith(String.format(SieConstant.ORDER_DETAIL_URL, order) + "?"));

        // isTopUp switches the result page to the recharge URL, built with the top-up number.
        Activity topUp = host.start(new Intent(AppHost.app(), OrderResultActivity.class)
                .putExtra("orderNo", "R" + order).putExtra("isTopUp", true));
        assertTrue(web(topUp).getUrl().startsWith(String.format(SieConstant.RECHARGE_BALANCE_URL, "R" + order) + "&"));
    }

    /** My orders from the Account tab: the list, a search, a pending order's detail paid through the SDK (unpaid). */
    @Test
    public void myOrdersListSearchDetailAndPayPending() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        String order = placeOrder("5111");
        // accountMenu opens the main screen, its Account tab and the orders row, and returns the
        // intent that row starts.
        Activity list = host.start(accountMenu(host, R.id.hpa_orders_menu_ll));
        assertTrue(list instanceof PersonalOrderListActivity);
        assertTrue(web(list).getUrl().startsWith(SieConstant.USER_ORDER_LIST_WEB_URL + "?"));

        list.findViewById(R.id.cmm_item_opt_tv).performClick();
        Intent searchIntent = host.waitForNext(500);
        assertEquals(SearchOrderFragment.class, searchIntent.getSerializableExtra("fmClazz"));
        Activity search = host.start(searchIntent);
        ((TextView) search.findViewById(R.id.search_activity_item_search_key_cet)).setText("Lane");
        search.findViewById(R.id.search_item_search_tv).performClick();
        assertStarts(host, HelperActivity.class, "web_url", DOMAIN + "/staticpage/order/ordersearch.html?name=Lane#/");

        // Marks the list's page finished so the detail link counts as a user tap.
        pageLoaded(list);
        String detailUrl = DOMAIN + "/order/detail_order/order/" + order + "/";
        assertTrue(page(list, detailUrl));
        Intent next = host.waitForNext(500);
        assertEquals(detailUrl, next.getStringExtra("orderDetailUrl"));
        Activity detail = host.start(next);
        page(detail, "android:payment");
        answerJs(detail, "javascript:getChargeId()", "{\"order_no\":\"" + order + "\",\"channel\":\"wx\",\"amount\":26800}");
        Intent pay = host.waitForNext(500);
        Activity sdk = host.start(pay);
        AppHost.returnResult(detail, pay, sdk);
        // The SDK screen closed without paying, so the detail screen shows the cancel-pay toast
        // and the order stays unpaid.
        assertEquals(detail.getString(R.string.cancel_pay), ShadowToast.getTextOfLatestToast());
        assertEquals("P", orderStatus(order));
    }

    /** The refund link of an order opens the refund page, which closes when the page returns to the order. */
    @Test
    public void refundPageOpensFromTheOrderAndClosesBackToIt() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        String order = placeOrder("5111");
        Activity detail = host.start(new Intent(AppHost.app(), CheckOrderDetailActivity.class)
                .putExtra("orderDetailUrl", DOMAIN + "/order/detail_order/order/" + order + "/"));
        pageLoaded(detail);
        String refundUrl = DOMAIN + "/order/refund/?orderid=" + order;
        // The detail screen opens refund links in the refund screen and passes the link on
        // unchanged.
        assertTrue(page(detail, refundUrl));
        Intent next = host.waitForNext(500);
        assertEquals(UserApplyRefundActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(refundUrl, next.getStringExtra("refundUrl"));
        Activity refund = host.start(next);
        String loaded = web(refund).getUrl();
        assertTrue(loaded, loaded.startsWith(refundUrl + "&") && loaded.contains("&api_key="));
        pageLoaded(refund);
        // When the refund page goes back to this order's detail URL, the refund screen finishes
        // itself.
        assertTrue(page(refund, DOMAIN + "/order/detail_order/order/" + order + "/"));
        assertTrue(refund.isFinishing());
    }

    /** A harmless mistake: checking out with no line ticked only says so. */
    @Test
    public void checkoutWithNothingTickedIsRefused() {
        AppHost.signIn(AppHost.freshPhone());
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5011");
        Activity cart = host.start(new Intent(AppHost.app(), ShoppingCartActivity.class));
        host.pass(1000);
        cart.findViewById(R.id.add_up_tv).performClick();
        // Nothing is ticked on a freshly opened cart, so checkout only shows this toast and starts
        // no screen.
        assertEquals("还没有选中任何商品哦", ShadowToast.getTextOfLatestToast());
        host.pass(300);
    }

    /**
     * The cart model: totals count only ticked deal rows (count x price); deleting ticked rows sends their line
     * ids and drops an emptied merchant's header; clearing the expired block removes it and the clear row.
     */
    @Test
    public void cartModelTotalsDeletesAndClearsExpired() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5011", "count", "2");
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5012");
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5041", "count", "3");
        AppHost.request("POST", DOMAIN + "/order/shopping_cart/add/", "package_id", "5032");
        String other = otherShopperBuys("5032");
        try {
            // The model is used without any screen; its callbacks fire once the request answers,
            // hence the pauses.
            CartModelImpl model = new CartModelImpl();
            final Cart[] loaded = new Cart[1];
            model.readDealsFromRemote();
            model.getDeals(new ICartModel.LoadDealsCallback() {
                @Override
                public void onDealsLoaded(Cart cart, boolean loadOn) {
                    loaded[0] = cart;
                }

                @Override
                public void onFailure(boolean isTailOut) {
                }
            });
            host.pass(800);
            List<CartPackage> rows = model.getCollection();
            // header 101, 5011, 5012 (ends the group), header 103, 5041, expired 5032, clear row
            assertEquals(7, rows.size());
            // No row is ticked yet, so the total is 0.
            assertEquals(0, loaded[0].getTotalMoney());
            rows.get(2).setSelected(true);
            rows.get(3).setSelected(true); // a header: not a deal, adds nothing
            rows.get(4).setSelected(true);
            rows.get(5).setSelected(true); // expired: adds nothing
            model.changeHeaderOrAllItems();
            // Only ticked valid lines count: 5012 at 568 × 1 plus 5041 at 99 × 3 = 865; miles 600
            // × 1 plus 100 × 3 = 900.
            assertEquals(568 + 3 * 99, loaded[0].getTotalMoney());
            assertEquals(600 + 3 * 100, loaded[0].getTotalMiles());

            // The expired row is unticked first, so the delete sends only 5012 and 5041.
            rows.get(5).setSelected(false);
            final int[] deleted = {-1};
            model.delSltItems(new ICartModel.DelSltDealsCallback() {
                @Override
                public void onDeleted(int totalNum, boolean isAll) {
                    deleted[0] = totalNum;
                }

                @Override
                public void onFailure(String sError) {
                    fail(sError);
                }
            });
            host.pass(800);
            // The callback's number here is 4, the units of the two deleted lines: 1 of 5012 plus
            // 3 of 5041.
            assertEquals(1 + 3, deleted[0]);
            assertNull(serverLine("5012"));
            assertNull(serverLine("5041"));
            // header 101, 5011 (now ends its group), expired 5032, clear row
            assertEquals(4, rows.size());
            // With 5012 gone, 5011 becomes the last line of its group and takes the group-end
            // flag.
            assertTrue(rows.get(1).isPart_end());

            final int[] cleared = new int[3];
            model.clearExpiredItems(new ICartModel.ClearExpiredDealsCallback() {
                @Override
                public void onDeleted(int totalNum, int totalCheckedNum, int totalCheckedSize) {
                    cleared[0] = totalNum;
                    cleared[1] = totalCheckedNum;
                    cleared[2] = totalCheckedSize;
                }

                @Override
                public void onFailure(String sError) {
                    fail(sError);
                }
            });
            host.pass(800);
            // The clear callback reports 1, 2 and 2 for its three numbers; afterwards only header
            // 101 and 5011 remain.
            assertArrayEquals(new int[]{1, 2, 2}, cleared);
            assertEquals(2, rows.size());
            assertEquals(0, cartJson().getJSONArray("expires").length());
        } finally {
            otherShopperCancels(other);
        }
    }

    /**
     * The pay password board: digits typed before the failed-tries answer are cleared when it tells of a failure;
     * exactly 6 digits (after a delete) go back as the result; a seventh is ignored.
     */
    @Test
    public void payPasswordBoardTakesSixDigits() throws Exception {
        JSONObject user = AppHost.signIn(AppHost.freshPhone());
        setPayPassword(user.getString("phone"), "135790");
        String order = placeOrder("5041");
        // A payment with a wrong password beforehand, so the board's failed-tries query finds a
        // failure.
        AppHost.request("POST", DOMAIN + "/payment/balance/pay/", "orderid", order, "password", "000000");
        // A bare activity is enough to host the board's popup and to receive its result.
        Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        PopEnterPassword board = new PopEnterPassword(activity);
        View keys = board.getContentView();
        press(keys, "9", "9");
        // The failed-tries answer arrives during this pause; it shows the hint and clears the two
        // digits typed before it.
        host.pass(800);
        TextView hint = keys.findViewById(R.id.pay_ret_hint_tv);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertNull(AppHost.find(keys, "●")); // the two typed digits were cleared
        // The delete removes the 3, so 1, 2, 4, 5, 6 leaves five digits and the board stays open.
        press(keys, "1", "2", "3", "⌫", "4", "5", "6");
        assertFalse(activity.isFinishing());
        // The 7 completes six digits and finishes the host activity; the 8 comes after that and is
        // not in the result.
        press(keys, "7", "8");
        assertTrue(activity.isFinishing());
        assertEquals("124567", shadowOf(activity).getResultIntent().getStringExtra("mbPayPwd"));
    }

    // ---------------------------------------------------------------------------------------

    /** The page sends an android: command or a link: handed to the WebView's client as the page's navigation. */
    static boolean page(Activity activity, String url) {
        android.webkit.WebView web = activity.findViewById(R.id.cmm_web_view);
        // Returns the client's answer: true when the app handled the URL or command itself instead
        // of loading it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    static android.webkit.WebView web(Activity activity) {
        return activity.findViewById(R.id.cmm_web_view);
    }

    /** The WebView finished its page (so a later http link counts as the user's, not a redirect). */
    static void pageLoaded(Activity activity) {
        android.webkit.WebView web = web(activity);
        // Reports the WebView's current URL as finished, which the screens use to tell the user's
        // links from redirects.
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
    }

    /** The WebView starts loading a page (a redirect of the page, or a link it followed). */
    static void pageStarted(Activity activity, String url) {
        android.webkit.WebView web = web(activity);
        // Start and finish are both reported, so each call acts as one full page load of that URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** The page answers the script the app just ran (its value JSON-encoded, as evaluateJavascript gives it). */
    static void answerJs(Activity activity, String script, String value) {
        org.robolectric.shadows.ShadowWebView web = shadowOf(web(activity));
        // The app's last script must be the expected one, so the answer reaches the callback of
        // the right request.
        assertEquals(script, web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(value);
        // Runs the main-thread work the callback posted, so started screens and toasts exist when
        // the test reads them.
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idle();
    }

    static void assertStarts(AppHost host, Class<?> screen, String extra, String value) {
        Intent next = host.waitForNext(500);
        // A null intent means no screen started in time; the message names the expected screen.
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(extra));
    }

    /** Main screen, Account tab, then the menu row: the intent it starts. */
    static Intent accountMenu(AppHost host, int menuId) {
        Activity main = host.start(new Intent(AppHost.app(), com.android.mileslife.view.MainActivity.class));
        host.pass(1000);
        main.findViewById(R.id.hp_tab_mime_rl).performClick();
        host.pass(1000);
        main.findViewById(menuId).performClick();
        Intent next = host.waitForNext(1000);
        assertNotNull(next);
        return next;
    }

    /** The pay board the page asked for: its 6 digits typed; the board's answer handed back to the checkout. */
    static Activity typePayPassword(AppHost host, Activity checkout, String digits) {
        // The board is a screen of its own; its keys live in the latest popup window, not in the
        // activity's layout.
        Intent boardIntent = host.waitForNext(500);
        assertEquals(BalancePayActivity.class.getName(), boardIntent.getComponent().getClassName());
        Activity board = host.start(boardIntent);
        host.pass(600);
        View keys = shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        for (char c : digits.toCharArray()) {
            AppHost.find(keys, String.valueOf(c)).performClick();
        }
        // Six digits must have finished the board before its result is handed back to the
        // checkout.
        assertTrue(board.isFinishing());
        AppHost.returnResult(checkout, boardIntent, board);
        return board;
    }

    /** A day of the shown month tapped on the picker (the first cell the picker takes). */
    static void tapAnyDay(Activity picker) {
        RecyclerView months = picker.findViewById(R.id.pickerView);
        View month = months.getChildAt(0);
        View confirm = picker.findViewById(R.id.date_confirm_tv);
        // Scans the first month view from the bottom up and left to right in 20-pixel steps,
        // stopping at the first tap that makes confirm clickable.
        for (int y = month.getHeight() - 5; y > 0 && !confirm.isClickable(); y -= 20) {
            for (int x = 5; x < month.getWidth() && !confirm.isClickable(); x += 20) {
                // Only an ACTION_UP event is sent at each point, so a tap here is a single up
                // event.
                android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0);
                month.dispatchTouchEvent(up);
                up.recycle();
            }
        }
        assertTrue("no day could be picked", confirm.isClickable());
    }

    /** The order as the checkout page places it (POST /order/buy/): its number. */
    static String placeOrder(String packageId) throws Exception {
        JSONObject placed = new JSONObject(AppHost.request("POST", DOMAIN + "/order/buy/?id=" + packageId));
        // On failure the message shows the whole server reply.
        assertEquals(placed.toString(), "success", placed.getString("result"));
        return placed.getString("orderId");
    }

    static String orderStatus(String order) throws Exception {
        // format=json asks the detail URL for data instead of the page.
        return new JSONObject(AppHost.request("GET", DOMAIN + "/order/detail_order/order/" + order + "/?format=json"))
                .getString("status");
    }

    /** The pay password as the PIN set-up leaves it: an SMS code for the account's phone, then the PIN. */
    static void setPayPassword(String phone, String pin) throws Exception {
        // Asks for an SMS code first, so the stub server has a code for this phone to hand out.
        AppHost.request("GET", SieConstant.smsCodeApi(phone, "password_reset"));
        JSONObject set = new JSONObject(AppHost.request("POST", DOMAIN + "/payment/pay_password/set/",
                "phone", phone, "code", stubserver.StubServer.lastCode(phone), "password", pin));
        assertTrue(set.toString(), set.getBoolean("success"));
    }

    static void press(View keys, String... texts) {
        for (String text : texts) {
            AppHost.find(keys, text).performClick();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row view of an adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling and running the main looper lets the list bind a holder for the position;
        // without it an off-screen row has no holder.
        list.scrollToPosition(position);
        org.robolectric.shadows.ShadowLooper.shadowMainLooper().idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    static JSONObject cartJson() throws Exception {
        return new JSONObject(AppHost.request("GET", DOMAIN + "/order/shopping_cart/"));
    }

    /** The signed-in user's valid cart line of a package, or null. */
    static JSONObject serverLine(String packageId) throws Exception {
        // Only the shopping_carts groups are scanned, so a line in the expired block counts as
        // absent and yields null.
        JSONArray groups = cartJson().getJSONArray("shopping_carts");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray lines = groups.getJSONObject(i).getJSONArray("packages");
            for (int j = 0; j < lines.length(); j++) {
                // package_id is read as a number and compared as text with the id string.
                if (String.valueOf(lines.getJSONObject(j).getLong("package_id")).equals(packageId)) {
                    return lines.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /**
     * Set by otherShopperBuys and read by otherShopperCancels; each call to the former replaces
     * it.
     */
    private static String otherKey;

    /** Another user (outside the app, by its api key) orders one of a package; returns the order number. */
    static String otherShopperBuys(String packageId) throws Exception {
        // The prefixed phone goes out in a raw query and form, so its "+" is encoded as %2B.
        String phone = "+86-" + AppHost.freshPhone();
        raw("GET", "/useraccount/send_code/?phone=" + phone.replace("+", "%2B") + "&action=login", null);
        JSONObject user = new JSONObject(raw("POST", "/useraccount/login/",
                "username=" + phone.replace("+", "%2B") + "&login_type=2&code=" + stubserver.StubServer.lastCode(phone)));
        // The other shopper's key and user name as query parameters, put on each of its later
        // requests.
        otherKey = "api_key=" + user.getString("apikey") + "&username=" + user.getString("username");
        // An empty form still sends a POST with an empty body; a null form sends no body.
        return new JSONObject(raw("POST", "/order/buy/?" + otherKey + "&id=" + packageId, "")).getString("orderId");
    }

    static void otherShopperCancels(String orderNo) throws Exception {
        raw("POST", "/order/cancel/order/" + orderNo + "/?" + otherKey, "");
    }

    private static String raw(String method, String path, String form) throws Exception {
        // The stub server's base URL comes from a system property; paths are appended as given.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("stubserver.url") + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With "\\A" as delimiter the whole body is one token; an empty body gives "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
