/*
 * Base AppCompatActivity that wraps its base context through UnifyApp, shows toasts through
 * ToastTip and calls ToastTip.dismiss after the default back handling.
 */
package com.android.mileslife.view.activity.dor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.mileslife.xutil.UnifyApp;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

/**
 * My own Activity wrapper
 */
@SuppressLint("Registered")
public class AppActivity extends AppCompatActivity {

  public void toast(String msg) {
    ToastTip.show(msg);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    ToastTip.dismiss();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(UnifyApp.attachContext(newBase));
  }
}
