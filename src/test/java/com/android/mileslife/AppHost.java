package com.android.mileslife;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UnifyApp;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Random;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/**
 * The host's part under Robolectric, shared by the start and the tests: starts the server stand-in, starts
 * activities from intents the way Android resolves them, answers permission prompts as a user who allows them,
 * lets time pass on the main looper in step with real time (timers and network replies), and follows each
 * activity the app starts. It does nothing that the app's own classes do.
 */
public final class AppHost {

    /** Every activity started so far, in order. */
    public final List<Activity> screens = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered = new HashSet<>();
    /** Each activity started for a result, with the activity that asked for it. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();

    public AppHost() {
        StubServer.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent a launcher sends: ACTION_MAIN, CATEGORY_LAUNCHER, aimed at the manifest's launcher activity. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** The intent a browser or another app sends for a link. */
    public static Intent viewIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the activity that the intent resolves to, through its whole start-up. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Activity start(Intent intent) {
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            throw new IllegalStateException("No activity handles " + intent);
        }
        String name = info.activityInfo.name;
        try {
            Class cls = Class.forName(name);
            if (info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                // singleTop, singleTask: a live instance gets the intent through onNewIntent
                for (int i = screens.size() - 1; i >= 0; i--) {
                    if (screens.get(i).getClass() == cls && !screens.get(i).isFinishing()) {
                        ActivityController controller = controllers.get(i);
                        controller.pause().newIntent(intent).resume();
                        answerPermissions();
                        return screens.get(i);
                    }
                }
            }
            Activity caller = top();
            ShadowActivity.IntentForResult asked = caller == null ? null : shadowOf(caller).peekNextStartedActivityForResult();
            ActivityController controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = (Activity) controller.get();
            if (asked != null && asked.intent == intent && asked.requestCode >= 0) {
                resultTo.put(activity, caller);
            }
            // as on Android, activities that finished are destroyed once the next one shows
            closeFinished();
            screens.add(activity);
            controllers.add(controller);
            answerPermissions();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Grants what the app asked for and hands the answer back, as a user who taps "Allow". */
    public void answerPermissions() {
        for (Activity activity : screens) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                shadowOf(app()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }

    /**
     * Lets up to maxMillis pass, main-looper time in step with real time; returns the next activity the app
     * starts in that time, or null when it started none (it waits for the user).
     */
    public Intent waitForNext(long maxMillis) {
        for (long waited = 0; waited <= maxMillis; waited += 50) {
            answerPermissions();
            shadowMainLooper().idle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            // the platform's permission prompt is answered by answerPermissions, not followed
            if (next != null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                return next;
            }
            closeFinished();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
            shadowMainLooper().idleFor(Duration.ofMillis(50));
        }
        return null;
    }

    /** Lets the given time pass without following anything. */
    public void pass(long millis) {
        Intent next = waitForNext(millis);
        if (next != null) {
            throw new AssertionError("Unexpected start of " + next);
        }
    }

    /** Starts the intent and each activity the app starts after it, until the app waits for the user. */
    public Activity follow(Intent first, long quietMillis, Screens out) {
        Intent intent = first;
        Activity last = null;
        for (int step = 0; intent != null && step < 20; step++) {
            last = start(intent);
            intent = waitForNext(quietMillis);
            if (out != null) {
                out.print(last);
            }
        }
        return last;
    }

    /**
     * Taps the view that shows the text, in the dialog on top of the activity if one shows, else in the activity;
     * returns the activity the app then starts, if any.
     */
    public Intent tap(Activity activity, String text, long maxMillis) {
        Dialog dialog = shownDialog(activity);
        View view = dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
        view = view != null ? view : find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("Nothing shows \"" + text + "\" on " + activity.getClass().getSimpleName());
        }
        // as a finger's tap, it reaches the innermost clickable view there
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return waitForNext(maxMillis);
    }

    /** The shown view whose text (or content description) is the given text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence shown = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (shown != null && text.equals(shown.toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints what a screen shows. */
    public interface Screens {
        void print(Activity activity);
    }

    /** The texts, buttons and web pages that the view tree shows, one a line. */
    public static List<String> describe(View root) {
        List<String> lines = new ArrayList<>();
        walk(root, lines);
        return lines;
    }

    private static void walk(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            lines.add("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
            String script = shadowOf((WebView) view).getLastEvaluatedJavascript();
            if (script != null) {
                lines.add("page ran: " + script);
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                boolean button = view instanceof Button || view.isClickable();
                lines.add(button ? "[" + text.toString().trim() + "]" : text.toString().trim());
            }
        } else if (view instanceof ImageView && view.isClickable() && view.getContentDescription() != null) {
            lines.add("[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                walk(group.getChildAt(i), lines);
            }
        }
    }

    /** The dialog on top of the activity, if one shows. */
    public static Dialog shownDialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity ? dialog : null;
    }

    /** Writes a PNG of the view tree; false where the machine's graphics can't draw it. */
    public static boolean snapshot(View root, File file) {
        try {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /** The device's GPS has a fix at the place, and the app holds the location permissions, as after the user allowed them. */
    public static void placeDevice(double lat, double lng) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A +86 mobile number no earlier call in this JVM gave (the server refuses a second code within 60 s). */
    public static String freshPhone() {
        return "139" + String.format(java.util.Locale.US, "%08d", new Random().nextInt(100_000_000));
    }

    /**
     * A signed-in user, made the way the app's phone log-in (UserLoginActivity.loginPost) leaves it: a log-in code
     * for "+86-phone", the log-in form through the app's HTTP client (its cookie jar keeps the session cookies),
     * the same SharedPref keys, and the cookies copied into the WebView's store. Returns the server's answer.
     */
    public static JSONObject signIn(String phone) {
        String user = "+86-" + phone;
        request("GET", SieConstant.smsCodeApi(user, "login"));
        String body = request("POST", SieConstant.USER_LOGIN_URL, "username", user, "login_type", "2",
                "code", StubServer.lastCode(user));
        try {
            JSONObject json = new JSONObject(body);
            SharedPref.store("rebindPN", json.optString("valid_date"));
            SharedPref.storeLoginState(true);
            SharedPref.storeApiKey(json.getString("apikey"));
            SharedPref.storeUserName(json.getString("username"));
            SharedPref.storeUserPhone(json.getString("phone"));
            SharedPref.storeUserEmail(json.optString("email"));
            SharedPref.storeLoginType(11);
            SharedPref.store("uNick", json.optString("nickname"));
            SharedPref.store("uiCdGrade", json.getInt("level"));
            SharedPref.store("uiCdNo", json.getString("number"));
            SharedPref.store("uiInviteCode", json.getString("invite_code"));
            SharedPref.store("uiDateJoined", json.getString("date_joined"));
            SharedPref.store("refer_company", json.optString("refer_company"));
            UnifyApp.syncNativeCookies(app(), SieConstant.PERSONAL_NEW_BALANCE_URL);
            return json;
        } catch (JSONException e) {
            throw new AssertionError("log-in refused: " + body, e);
        }
    }

    /**
     * A request of the signed-in session through the app's HTTP client (cookies, and the api key that
     * UrlVerifyUtil adds), as a server page does it; form is name, value, ... for a POST. Returns the body.
     */
    public static String request(String method, String url, String... form) {
        Request.Builder builder = new Request.Builder().url(UrlVerifyUtil.addVerify(url));
        if ("POST".equals(method)) {
            FormBody.Builder body = new FormBody.Builder();
            for (int i = 0; i + 1 < form.length; i += 2) {
                body.add(form[i], form[i + 1]);
            }
            builder.post(body.build());
        }
        try (Response response = OkHttpTool.getInstance().getOkHttpClient().newCall(builder.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new AssertionError(method + " " + url, e);
        }
    }

    /**
     * Takes each activity that has finished through onPause, onStop and onDestroy, as Android does soon after
     * finish(); timers and handlers that the app stops there no longer start anything.
     */
    @SuppressWarnings("rawtypes")
    public void closeFinished() {
        for (int i = 0; i < screens.size(); i++) {
            Activity activity = (Activity) controllers.get(i).get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                ActivityController controller = controllers.get(i);
                controller.pause().stop().destroy();
            }
        }
    }

    /** Takes every activity still alive through onPause, onStop and onDestroy, as when the process ends. */
    @SuppressWarnings("rawtypes")
    public void closeAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = (Activity) controllers.get(i).get();
            if (!activity.isDestroyed()) {
                ActivityController controller = controllers.get(i);
                controller.pause().stop().destroy();
            }
        }
    }

    /** The instance that now stands for the activity: after the app called recreate(), the new one. */
    public Activity current(Activity activity) {
        int i = screens.indexOf(activity);
        if (i < 0) {
            return activity;
        }
        screens.set(i, (Activity) controllers.get(i).get());
        return screens.get(i);
    }

    /**
     * The finished activity is gone and the one under it shows again; as on Android, the result the finished one set
     * goes back first to the activity that started it for one. Returns the activity now on show.
     */
    public Activity back(Activity finished) {
        Activity caller = resultTo.remove(finished);
        if (caller != null) {
            returnResult(caller, finished.getIntent(), finished);
        }
        closeFinished();
        return top();
    }

    /** The newest activity that has not finished. */
    private Activity top() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    /** Hands the result that a finished activity set to the activity that started it for a result, as Android does. */
    public static void returnResult(Activity caller, Intent started, Activity finished) {
        ShadowActivity done = shadowOf(finished);
        shadowOf(caller).receiveResult(started, done.getResultCode(), done.getResultIntent());
        shadowMainLooper().idle();
    }

    /** A finger tap (down, then up) at the middle of the view, through its window's touch dispatch. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowMainLooper().idle();
    }

    /**
     * Another app (a payment app) returns to a live activity with an intent aimed at it on top (FLAG_ACTIVITY_SINGLE_TOP):
     * the activity gets it through onPause, onNewIntent and onResume.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void bringBack(Activity activity, Intent intent) {
        int i = screens.indexOf(activity);
        if (i < 0) {
            throw new IllegalStateException("not started here: " + activity);
        }
        ActivityController controller = controllers.get(i);
        controller.pause().newIntent(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).resume();
        shadowMainLooper().idle();
    }

    /**
     * The screens started over the activity are gone (finished): Android takes the activity, covered until now,
     * through onPause and onStop, then brings it back with onRestart, onStart and onResume. (This host leaves a
     * covered activity resumed, so both halves run here.)
     */
    @SuppressWarnings("rawtypes")
    public void returnTo(Activity activity) {
        int i = screens.indexOf(activity);
        if (i < 0) {
            throw new IllegalStateException("not started here: " + activity);
        }
        ActivityController controller = controllers.get(i);
        controller.pause().stop().restart().start().resume();
        shadowMainLooper().idle();
    }
}
