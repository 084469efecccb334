/*
 * Builds one locale into a copy of the context's configuration, then returns a wrapped context
 * whose resources use it. How the locale is applied depends on the Android version.
 */
package com.android.mileslife.xutil;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps a base context so that its resources resolve in the given locale (used from
 * attachBaseContext).
 */
public class LocaleContextWrapper extends ContextWrapper {

    private LocaleContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static ContextWrapper wrap(Context context, Locale locale) {
        // A copy, so that on API 17 and later the base context's own configuration stays
        // unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(locale);
            // A one-entry list, so resources don't fall back to the user's other languages.
            configuration.setLocales(new LocaleList(locale));
            context = context.createConfigurationContext(configuration);
        } else if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            // Below API 17 there is no configuration context, so the base resources are updated in
            // place and every user of them sees the change.
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }
}
