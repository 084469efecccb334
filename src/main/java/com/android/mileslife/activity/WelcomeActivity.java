/*
 * Shows the splash layout in portrait, then opens ProductActivity and finishes. A background
 * thread sleeps 650 ms before calling jumpAppMainActivity, and pressing back calls it as well. A
 * shared AtomicBoolean lets only the first call launch the next screen.
 */
package com.android.mileslife.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.android.mileslife.ProductActivity;
import com.android.mileslife.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class WelcomeActivity extends Activity {
	/**
	 * Set once by the first jumpAppMainActivity call, so the timer thread and a back press cannot
	 * both start ProductActivity.
	 */
	private final AtomicBoolean jumped = new AtomicBoolean(false);
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.welcome_activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, the jump happens at once rather than being
                    // skipped.
                    Thread.sleep(650);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                jumpAppMainActivity();
            }
        }).start();
	}

	/**
	 * The string is read as seconds and multiplied by 1000 for Date; for example, "10" becomes
	 * 10000 ms. Formatting uses the default locale and time zone, and non-numeric input throws
	 * NumberFormatException.
	 */
	public String UnixTimeStampToDate(String timestampString, String formats) {
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(formats).format(new Date(timestamp));
        return date;
    }

    @Override
    public void onBackPressed() {
        jumpAppMainActivity();
        super.onBackPressed();
    }

    public void jumpAppMainActivity() {
        // compareAndSet succeeds only for the first caller; every later call returns at once.
        if (!jumped.compareAndSet(false, true)) {
            return;
        }
        Intent intent = new Intent(WelcomeActivity.this, ProductActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
