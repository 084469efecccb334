// Stand-in for Google Analytics (com.google.android.gms.analytics.ecommerce): the e-commerce action a hit reports; not the real library.
package com.google.android.gms.analytics.ecommerce;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new LinkedHashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        params.put("&ti", transactionId);
        return this;
    }

    public ProductAction setTransactionRevenue(double revenue) {
        params.put("&tr", Double.toString(revenue));
        return this;
    }

    /** The measurement-protocol parameters of this action. */
    public Map<String, String> build() {
        return Collections.unmodifiableMap(params);
    }
}
