/*
 * Small Activity and Context helpers for reading dimensions, showing guarded toasts and launching
 * activities with string extras.
 */
package com.android.mileslife.xutil

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.annotation.DimenRes
import android.widget.Toast

fun Any.getDimension(context : Context, @DimenRes resId : Int) = context.resources.getDimension(resId)

fun Activity.toast(message : CharSequence, duration : Int = Toast.LENGTH_SHORT) {
    // length 小于 1/2 M 就可以弹出
    val mString = message.toString()
    // Messages whose UTF-8 bytes reach 512 KiB are dropped silently instead of shown.
    if (mString.toByteArray().size >= 1024 * 512) return
    Toast.makeText(this, message, duration).show()
}


inline fun <reified T : Activity> Activity.navigate(params : HashMap<String, String>?) {
    val intent = Intent(this, T::class.java).apply {
        // A null map starts T with no extras; otherwise each pair becomes a String extra and is
        // also printed to stdout.
        params ?.forEach { (k, v) ->
            println("$k = $v")
            putExtra(k, v)
        }
    }
    startActivity(intent)
}
