package com.android.mileslife.view.activity.test;

/**
 * One charge request of the Ping++ test payment: the channel (e.g. "upacp") and the amount in
 * cents. The test screen always asks the demo server for a test-mode charge.
 */
public class PaymentRequest {

    String channel;
    int amount;
    boolean livemode = false;

    public PaymentRequest(String channel, int amount) {
        this.channel = channel;
        this.amount = amount;
    }
}
