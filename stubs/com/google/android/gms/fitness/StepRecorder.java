// Stand-in for Google Fit's recording on this device (com.google.android.gms.fitness): hands on the platform's step counter (SensorManager,
// Sensor.TYPE_STEP_COUNTER), as the location stand-in hands on the platform's location. A subscription starts listening;
// each reading adds the steps taken since the reading before to the day's count, kept in the app's preferences with the
// subscription; not the real library.
package com.google.android.gms.fitness;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class StepRecorder implements SensorEventListener {

    /** The recorder of the running app. */
    private static StepRecorder recorder;

    private final Context app;
    private final SharedPreferences kept;
    private boolean listening;

    private StepRecorder(Context app) {
        this.app = app;
        this.kept = app.getSharedPreferences("google_fit_steps", Context.MODE_PRIVATE);
    }

    /** Subscribes the app to step recording and listens to the counter; true when it was subscribed already. */
    static synchronized boolean subscribe(Context context) {
        StepRecorder r = of(context);
        boolean already = r.kept.getBoolean("subscribed", false);
        r.kept.edit().putBoolean("subscribed", true).apply();
        r.listen();
        return already;
    }

    /** The steps counted today. */
    static synchronized int today(Context context) {
        StepRecorder r = of(context);
        if (r.kept.getBoolean("subscribed", false)) r.listen();
        return r.kept.getInt(day(), 0);
    }

    private static StepRecorder of(Context context) {
        Context app = context.getApplicationContext();
        if (recorder == null || recorder.app != app) recorder = new StepRecorder(app);
        return recorder;
    }

    private void listen() {
        if (listening) return;
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        listening = counter != null && manager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // the counter gives the steps since the device started; a lower reading means it started again
        float total = event.values[0];
        float last = kept.getFloat("last", -1f);
        SharedPreferences.Editor edit = kept.edit().putFloat("last", total);
        if (last >= 0) {
            edit.putInt(day(), kept.getInt(day(), 0) + (int) (total >= last ? total - last : total));
        }
        edit.apply();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String day() {
        return "steps." + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
