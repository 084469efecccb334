package com.android.mileslife.jobs;

import static com.android.mileslife.jobs.MoneyJobsTest.accountMenu;
import static com.android.mileslife.jobs.MoneyJobsTest.pageLoaded;
import static com.android.mileslife.jobs.MoneyJobsTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.android.mileslife.AppHost;
import com.android.mileslife.AppRunner;
import com.android.mileslife.R;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.ntv.GMapActivity;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Play build (System property mileslife.build = play), set for each test and cleared after it, so that
 * the other tests stay on the China build.
 */
@RunWith(AppRunner.class)
public class PlayJobsTest {

    private final AppHost host = new AppHost();

    @Before
    public void playBuild() {
        System.setProperty("mileslife.build", "play");
    }

    @After
    public void chinaBuild() {
        host.closeAll();
        System.clearProperty("mileslife.build");
        LaunchJobsTest.PlaceGeocoder.place = null;
    }

    /**
     * "Health and steps" asks for the fitness permission; refused, the page gets no steps and the user the
     * code's message; allowed, the page gets the day's steps counted on the device, signed with the server's token,
     * and again later with the steps walked since.
     */
    @Test
    public void stepsForMilesSendsTheSignedDayStepsToThePage() throws Exception {
        AppHost.signIn(AppHost.freshPhone());
        SensorManager sensors = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        Intent health = accountMenu(host, R.id.hpa_health_rl);
        // the Account tab's event reached the Play build's Adjust stand-in too
        assertTrue(Adjust.trackedEvents().toString().contains("openPersonalCenter"));
        Activity page = host.start(health);
        pageLoaded(page);
        answerConsent(page, "Cancel");
        assertTrue(ShadowToast.showedToast(page.getString(R.string.unable_get_steps)));
        String js = shadowOf(web(page)).getLastEvaluatedJavascript();
        assertFalse(js, js != null && js.contains("initSteps"));
        // the code opens Google sign-in again; the user leaves it and opens the page again
        assertEquals(SignInHubActivity.class.getName(), host.waitForNext(500).getComponent().getClassName());
        page = host.start(new Intent(health));
        pageLoaded(page);
        answerConsent(page, "Allow");
        host.pass(1500);
        JSONObject first = steps(page);
        assertEquals("0", first.getString("steps"));

        // the counter reports (as on registration), the user walks 120 steps; the page is opened again
        for (float total : new float[]{5000, 5120}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[]{total}).setTimestamp(System.nanoTime()).build());
        }
        Activity again = host.start(new Intent(health));
        pageLoaded(again);
        host.pass(1500);
        JSONObject second = steps(again);
        assertEquals("120", second.getString("steps"));
        assertNotEquals(first.getString("sign"), second.getString("sign"));
    }

    /** On the Play build the map opens in GMapActivity with the server's merchant near the user as a marker. */
    @Test
    @Config(shadows = LaunchJobsTest.PlaceGeocoder.class)
    public void mapOpensTheGoogleMapWithTheServersMerchants() {
        AppHost.signIn(AppHost.freshPhone());
        BrowseJobsTest.placeDevice(1.2805, 103.8545);
        // the platform geocoder names the place (else the map asks Google's web geocoder)
        LaunchJobsTest.PlaceGeocoder.place = new Address(Locale.ENGLISH);
        LaunchJobsTest.PlaceGeocoder.place.setAddressLine(0, "1 Marina Way");
        Activity main = host.start(new Intent(AppHost.app(), MainActivity.class));
        assertTrue(BrowseJobsTest.page(BrowseJobsTest.web(main), "android:appMap"));
        Activity map = host.start(host.waitForNext(500));
        assertTrue(map instanceof GMapActivity);
        host.pass(2500);

        GoogleMap[] google = new GoogleMap[1];
        ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.g_map_container)).getMapAsync(m -> google[0] = m);
        host.pass(100);
        Marker merchant = null;
        for (Marker m : google[0].markers()) {
            if (m.getTag() instanceof Integer) {
                merchant = m;
            }
        }
        assertNotNull(merchant);
        google[0].performMarkerClick(merchant);
        host.pass(1500);
        assertEquals("Marina Seafood", ((TextView) map.findViewById(R.id.mct_name_p1_tv)).getText().toString());
    }

    /** The consent screen the page asked for: the user taps Allow or Cancel; its result goes back to the page. */
    private void answerConsent(Activity page, String answer) {
        Intent asked = host.waitForNext(1000);
        assertEquals(SignInHubActivity.class.getName(), asked.getComponent().getClassName());
        Activity consent = host.start(asked);
        host.tap(consent, answer, 0);
        AppHost.returnResult(page, asked, consent);
    }

    /** The payload of the page's last initSteps call, checked against the server's token and the step-signing key. */
    private static JSONObject steps(Activity page) throws Exception {
        String js = shadowOf(web(page)).getLastEvaluatedJavascript();
        String call = "javascript:if (typeof initSteps == 'function') initSteps('";
        assertTrue(js, js != null && js.startsWith(call));
        JSONObject payload = new JSONObject(js.substring(call.length(), js.length() - 3));
        String token = new JSONObject(AppHost.request("GET", SieConstant.MILES_DOMAIN_URL
                + "/api/v1/promotion/steptomiles/token/")).getJSONObject("data").getString("token");
        assertEquals(SharedPref.getUserPhone(), payload.getString("user"));
        String signed = "day=" + payload.getString("day") + "&device=" + payload.getString("device")
                + "&steps=" + payload.getString("steps") + "&token=" + token + "&user=" + payload.getString("user");
        assertEquals(hmac(signed), payload.getString("sign"));
        return payload;
    }

    private static String hmac(String text) throws Exception {
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        try (InputStream in = AppHost.app().getAssets().open("sign/step_sign.key")) {
            for (int b = in.read(); b >= 0; b = in.read()) {
                key.write(b);
            }
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.toString("UTF-8").trim().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
