package com.android.mileslife;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

/**
 * The start (not a test; Surefire leaves it out of `mvn test`): starts the app under Robolectric the way Android
 * would, from the manifest's launcher, and prints each screen it reaches. Run it with
 * {@code mvn -B -q test -Dtest=AppStart} (add {@code -Dlink=mileslifeweb://...} to open a link the way the app
 * receives one, or {@code -Dpush=<url>} for a pushed page; {@code {server}} in either stands for the server stand-in). Where the app waits for the user, {@code -Dtap=Skip,...}
 * taps the views showing those texts, one each time, as the user would ({@code hint=text} types into the field
 * showing that hint, {@code {code:+65-91234567}} standing for the SMS code the server sent there; when the tapped
 * screen closes, the one under it shows again, with the closed one's result if it had asked for one);
 * {@code -Dlaunches=2} opens the app from the launcher once more afterwards (a later start).
 * {@code -Dplace=1.2805,103.8545} gives the device's GPS a fix there, the app allowed to use it. {@code -Dmileslife.build=play} starts the Play build. Each page the app loads finishes loading (empty). PNGs go to
 * target/start/.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppStart.LoadingWebView.class)
public class AppStart {

    @Test
    public void start() {
        AppHost host = new AppHost();
        // {server} in a link stands for the server stand-in's address, which is only known once it runs
        String server = System.getProperty("mileslife.server");
        String link = System.getProperty("link", "").replace("{server}", server);
        String push = System.getProperty("push", "").replace("{server}", server);
        Intent first = !link.isEmpty() ? AppHost.viewIntent(link) : AppHost.launcherIntent();
        if (!push.isEmpty()) {
            first.putExtra("fcm:push_url", push);
        }
        if (!System.getProperty("place", "").isEmpty()) {
            // the device's GPS has a fix there (-Dplace=latitude,longitude), and the user let the app use it before
            String[] at = System.getProperty("place").split(",");
            AppHost.placeDevice(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        }
        File pngs = new File("target/start");
        int[] count = {0};
        AppHost.Screens printer = activity -> print(activity, pngs, ++count[0]);
        String[] taps = System.getProperty("tap", "").isEmpty() ? new String[0] : System.getProperty("tap").split(",");
        int launches = Integer.parseInt(System.getProperty("launches", "1"));
        for (int launch = 1; launch <= launches; launch++) {
            Activity shown = host.follow(launch == 1 ? first : AppHost.launcherIntent(), 6000, printer);
            for (String tap : launch == 1 ? taps : new String[0]) {
                Intent next;
                if (tap.contains("=")) {
                    // "hint=text" types into the field showing that hint; {code:PHONE} is the SMS code sent there
                    String hint = tap.substring(0, tap.indexOf('='));
                    String text = tap.substring(tap.indexOf('=') + 1);
                    if (text.startsWith("{code:")) {
                        text = StubServer.lastCode(text.substring(6, text.length() - 1));
                    }
                    System.out.println("\n-- the user types \"" + text + "\" into \"" + hint + "\"");
                    field(shown.getWindow().getDecorView(), hint).setText(text);
                    next = host.waitForNext(500);
                } else {
                    System.out.println("\n-- the user taps \"" + tap + "\"");
                    next = host.tap(shown, tap, 6000);
                    if (next == null && shown.isFinishing()) {
                        // the screen under it comes back (onRestart ... onResume), with the closed one's result
                        shown = host.back(shown);
                        host.returnTo(shown);
                        next = host.waitForNext(6000);
                    }
                    if (next == null) {
                        printer.print(shown);
                    }
                }
                if (next != null) {
                    shown = host.follow(next, 6000, printer);
                }
            }
        }
    }

    private static EditText field(View view, String hint) {
        if (view instanceof EditText && ((EditText) view).getHint() != null
                && hint.equals(((EditText) view).getHint().toString())) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = field(((ViewGroup) view).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(Activity activity, File pngs, int n) {
        StringBuilder out = new StringBuilder("\n== screen " + n + ": " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finished)" : "") + "\n   started with " + activity.getIntent() + "\n");
        for (String line : AppHost.describe(activity.getWindow().getDecorView())) {
            out.append("   ").append(line).append('\n');
        }
        Dialog dialog = AppHost.shownDialog(activity);
        if (dialog != null) {
            out.append("   dialog:\n");
            for (String line : AppHost.describe(dialog.getWindow().getDecorView())) {
                out.append("      ").append(line).append('\n');
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.append("   toast: ").append(toast).append('\n');
        }
        File png = new File(pngs, n + "-" + activity.getClass().getSimpleName() + ".png");
        if (AppHost.snapshot(activity.getWindow().getDecorView(), png)) {
            out.append("   png: ").append(png.getPath()).append('\n');
        }
        System.out.print(out);
    }

    /** Robolectric's WebView, except that each page it is given finishes loading (empty: no page is served), as on a device. */
    @Implements(WebView.class)
    public static class LoadingWebView extends ShadowWebView {
        @RealObject
        private WebView view;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            WebViewClient client = getWebViewClient();
            // not about:blank, whose cookies Robolectric's cookie store refuses where Android's has none
            if (client != null && !url.startsWith("about:")) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    client.onPageStarted(view, url, null);
                    client.onPageFinished(view, url);
                });
            }
        }

        /** The empty page defines nothing, so a script's value is null, as a WebView reports it. */
        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue("null"));
            }
        }
    }
}
