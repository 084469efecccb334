/*
 * Launcher trampoline that sets no content view: onCreate applies the app language through
 * UnifyApp.changeAppLanguage, then onResume starts SplashActivity and finishes itself with no
 * transition animation.
 */
package com.android.mileslife.view.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.android.mileslife.xutil.UnifyApp;

/*
    启动入口：设置应用语言后跳转到闪屏页
 */
public class Start extends AppCompatActivity{
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnifyApp.changeAppLanguage(getApplicationContext(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
