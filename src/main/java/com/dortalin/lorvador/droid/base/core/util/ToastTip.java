/*
 * Shows messages through one shared Toast and replaces its text on later calls; the one-argument
 * form picks the duration from the text length, and dismiss cancels the Toast.
 */
package com.dortalin.lorvador.droid.base.core.util;

import android.annotation.SuppressLint;
import android.widget.Toast;

public class ToastTip {

	private static Toast mToast;


	@SuppressLint("ShowToast")
	public static void show(CharSequence text, int duration) {
		// Null text, or text whose default-charset bytes reach 512 KiB, is dropped silently.
		if (text == null||text.toString().getBytes().length>=1024*512)
			return;
		if (mToast == null) {
			mToast = Toast.makeText(AppContext.me(), text, duration);
		} else {
			// Reuse keeps the first call's duration, so later durations are ignored.
			mToast.setText(text);
		}
		mToast.show();

	}

	public static void show(CharSequence text) {
		if (text == null)
			return;
		// More than 10 characters, e.g. 11, shows long.
		int duration = text.length() > 10 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

		show(text, duration);
	}

	public static void dismiss(){
		if (mToast!=null)
			mToast.cancel();
	}


}
