// Stand-in for the Adjust SDK (com.adjust.sdk): keeps every tracked event in memory (see trackedEvents()) instead of sending it; not the real SDK.
package com.adjust.sdk;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {

    private static final List<AdjustEvent> TRACKED = new CopyOnWriteArrayList<>();

    private Adjust() {}

    public static void trackEvent(AdjustEvent event) {
        if (event != null) TRACKED.add(event);
    }

    /** Stand-in only: every tracked event, oldest first (read-only). */
    public static List<AdjustEvent> trackedEvents() {
        return Collections.unmodifiableList(TRACKED);
    }
}
