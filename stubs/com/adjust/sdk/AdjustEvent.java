// Stand-in for the Adjust SDK (com.adjust.sdk): an event to track, with optional revenue and order id; not the real SDK.
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    /** Lets the backend drop a second event with the same id (e.g. a transaction counted twice). */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEventToken() {
        return eventToken;
    }

    /** The revenue; null when none was set. */
    public Double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "AdjustEvent{" + eventToken + (revenue != null ? ", revenue=" + revenue + " " + currency : "")
                + (orderId != null ? ", orderId=" + orderId : "") + "}";
    }
}
