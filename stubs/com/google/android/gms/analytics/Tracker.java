// Stand-in for Google Analytics (com.google.android.gms.analytics): keeps every hit it is sent in memory (see sentHits()) instead of sending it
// over the network; not the real library.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {

    private static final List<Map<String, String>> SENT = new CopyOnWriteArrayList<>();

    private final int configResId;
    private final Map<String, String> fields = new LinkedHashMap<>();
    private boolean advertisingIdCollection;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }

    /** The screen name goes with every later hit of this tracker. */
    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    /** A parameter that goes with every later hit of this tracker; a null value removes it. */
    public void set(String key, String value) {
        if (key == null) return;
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    /** Records the hit: this tracker's parameters overlaid with the hit's own. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>(fields);
        if (params != null) hit.putAll(params);
        SENT.add(Collections.unmodifiableMap(hit));
    }

    /** Stand-in only: every hit sent by any tracker, oldest first (read-only). */
    public static List<Map<String, String>> sentHits() {
        return Collections.unmodifiableList(SENT);
    }
}
