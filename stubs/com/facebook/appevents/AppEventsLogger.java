// Stand-in for the Facebook SDK app events (com.facebook.appevents): keeps every logged event in memory (see loggedEvents()) instead of sending it; not the real SDK.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** Key of the event name in a logged event, as in the SDK's own event records. */
    public static final String EVENT_NAME_KEY = "_eventName";

    private static final List<Bundle> LOGGED = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Bundle event = parameters == null ? new Bundle() : new Bundle(parameters);
        event.putString(EVENT_NAME_KEY, eventName);
        LOGGED.add(event);
    }

    /** Stand-in only: every event logged by any logger, oldest first; each holds its parameters and EVENT_NAME_KEY (read-only). */
    public static List<Bundle> loggedEvents() {
        return Collections.unmodifiableList(LOGGED);
    }
}
