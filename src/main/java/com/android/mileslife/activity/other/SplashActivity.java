/*
 * Shows the splash layout and warns on systems below API level 19. It then starts a background
 * thread that waits two seconds, opens the welcome screen and finishes this one.
 */
package com.android.mileslife.activity.other;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.android.mileslife.R;
import com.android.mileslife.activity.BaseActivity;
import com.android.mileslife.activity.WelcomeActivity;

/**
 * Title: SplashActivity<br>
 * Description: 软件启动，闪屏页<br>
 */
public class SplashActivity extends BaseActivity implements Runnable {

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.splash_activity);
        if (Build.VERSION.SDK_INT < 19){
            showToast("检测到你的手机系统版本低于4.4,建议更新,以免影响使用所有功能.");
        }
        // This activity is the Runnable, so run() below executes on the new thread and initView
        // returns without waiting.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void viewOnClick(View view) {
    }

    @Override
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the welcome screen still opens.
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClass(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }
}
