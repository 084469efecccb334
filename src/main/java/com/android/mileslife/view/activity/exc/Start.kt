/*
 * Entry activity that only routes elsewhere and never sets its own layout. onCreate applies the
 * app language, then scans the launch extras; a push extra with a URL sends the user straight to
 * MainActivity with that URL and ends here. Otherwise onResume either finishes, so an already
 * running task comes forward, or hands off to SplashActivity. Umeng is told of resume and pause in
 * matching pairs.
 */
package com.android.mileslife.view.activity.exc

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.android.mileslife.view.MainActivity
import com.android.mileslife.xutil.UnifyApp
import com.umeng.analytics.MobclickAgent

class Start : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UnifyApp.changeAppLanguage(applicationContext, null, null)

        var intent = intent
        val pushDatas = intent.extras
        if (pushDatas != null) {
            for (key in pushDatas!!.keySet()) {
                val value = pushDatas!!.get(key)
                Log.d("fbStart", "Key:  " + key + " , Value:  " + value)

                // The key is matched ignoring case, and a null value is skipped like any other
                // key.
                if (key.equals("fcm:push_url", ignoreCase = true) && value != null) {
                    Log.d("fbStart", "go main activity")
                    val `in` = Intent(this, MainActivity::class.java)
                    `in`.putExtra("initUrl", value as String)
                    // CLEAR_TASK together with NEW_TASK empties the existing task, so MainActivity
                    // becomes its only activity.
                    `in`.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(`in`)
                    finish()
                    // Returning stops the scan at the first matching key.
                    return
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                // Launched from the launcher while a task already exists: just resume it
                finish()
                return
            }
        }
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
        // Zero enter and exit animations keep the hand-off to the splash screen from showing a
        // transition.
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
