/*
 * Gates test-only entry points behind a fixed debug flag and passes URLs through.
 */
package com.android.mileslife.xutil

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.mileslife.view.activity.test.TestActivity

class TestModeUtil {
    companion object {

        /**
         * Fixed at false, so isDebug always returns false and openTestActivity never starts
         * TestActivity.
         */
        private val debug = false

        fun isDebug() : Boolean {
            return debug
        }

        fun openTestActivity(activity : Activity) {
            if (isDebug()) activity.startActivity(Intent(activity, TestActivity::class.java))
        }


        fun injectFixedUrl(url : String) :String{
            // Passes the URL through unchanged.
            return url
        }

        fun openDbInfo(ctx : Context) {

        }

    }
}
