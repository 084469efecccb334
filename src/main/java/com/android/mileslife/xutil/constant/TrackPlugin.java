/*
 * Sends analytics events and purchase revenue to several tracking services through one static
 * entry point. bindEvent always reports to Umeng, and only when Check.isPlayAppID() is true does
 * it also report to Adjust, the Facebook app events logger and Google Analytics. sendAmount
 * reports purchases only in that same case, to Adjust and Google Analytics. Both get the Google
 * Analytics tracker from newTracker, which builds it once and shares it afterwards. EventName
 * lists event strings, and getEnumByVal maps a string back to its constant.
 */
package com.android.mileslife.xutil.constant;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.mileslife.R;
import com.android.mileslife.xutil.Check;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang3.StringUtils;

public class TrackPlugin {
    /**
     * Built lazily by newTracker and reused for every later hit, so values set on it, such as
     * screen name and currency, stay on it.
     */
    private static Tracker defaultTracker;

    /**
     * Synchronized so that concurrent first calls build only one tracker; the application context
     * is passed so the analytics instance is not tied to the caller's context.
     */
    public synchronized static Tracker newTracker(Context cxt) {
        if (TrackPlugin.defaultTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(cxt.getApplicationContext());
            TrackPlugin.defaultTracker = analytics.newTracker(R.xml.global_tracker);
            defaultTracker.enableAdvertisingIdCollection(true);
        }
        return TrackPlugin.defaultTracker;
    }

    public static void bindEvent(Context cxt, String event) {
        MobclickAgent.onEvent(cxt, event);
        // The remaining services are reached only when this check passes, while Umeng above
        // receives every event.
        if (Check.isPlayAppID()) {
            Adjust.trackEvent(new AdjustEvent(event));
            AppEventsLogger.newLogger(cxt).logEvent(event);
            Tracker tracker = newTracker(cxt);
            if (tracker != null) {
                // Sent under the fixed category Action, with the event string as the action.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Action")
                        .setAction(event)
                        .build());
            }
        }
    }

    /**
     * Reports a completed order: Adjust gets a Transaction event carrying revenue, currency and
     * order id, and Google Analytics gets a screen view carrying a purchase action with the same
     * id and revenue.
     */
    public static void sendAmount(Context cxt, String orderNo, double amount, String currency) {
        if (Check.isPlayAppID()) {
            AdjustEvent event = new AdjustEvent("Transaction");
            event.setRevenue(amount, currency);
            event.setOrderId(orderNo);
            Adjust.trackEvent(event);

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(orderNo)
                    .setTransactionRevenue(amount);

            HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                    .setProductAction(productAction);
            Tracker tracker = newTracker(cxt);
            if (tracker != null) {
                tracker.setScreenName("Transaction");
                // override currency
                tracker.set("&cu", currency);
                tracker.send(screenViewBuilder.build());
            }
        }
    }

    /**
     * Each constant carries the event string that getValue returns, and getEnumByVal looks
     * constants up by that string.
     */
    public enum EventName {
        TapPay("pay"),
        TapCollection("clickSubject"),
        ShowRatePopup("popupMarkWindow"),
        BuyOrder("buyOrder"),
        ShowMiles("showMiles"),
        PaySuccess("paySuccess"),
        TapRateUs("clickGoMark"),
        ToMine("openPersonalCenter"),
        TapNextRate("clickNextMark"),
        ToSearchPage("openSearchPage"),
        ToMyCollections("viewCollectList"),
        TapProducerCollect("clickCollect"),
        TapPackageCollect("clickMpkgCollect"),
        TapReferralBonus("clickReferralBonus"),
        ToSearchRetPage("intoSearchRetPage");

        private String value;

        EventName(String name) {
            this.value = name;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Scans the constants in order, comparing with StringUtils.equals, which tolerates null; no
     * constant has a null value, so a null or unknown string returns null, while "pay" gives
     * TapPay.
     */
    public static EventName getEnumByVal(String event) {
        for (EventName ev : EventName.values()) {
            if (StringUtils.equals(event, ev.getValue())) {
                return ev;
            }
        }
        return null;
    }
}
