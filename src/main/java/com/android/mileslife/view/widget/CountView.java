/*
 * Counts a text view up from 0 to a target: showNumberWithAnimation has an ObjectAnimator drive
 * the "number" property through setNumber over 1400 ms, easing in and out.
 */
package com.android.mileslife.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import java.util.Locale;

public class CountView extends TextView {
	int duration;
	public CountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		duration = 1400;
	}
	
	public void showNumberWithAnimation(float _number) {
		ObjectAnimator oa = ObjectAnimator.ofFloat(this, "number", 0, _number);
		oa.setDuration(duration);
		oa.setInterpolator(new AccelerateDecelerateInterpolator());
		oa.start();
	}
	float number;
	public float getNumber() {
		return number;
	}
	public void setNumber(float number) {
		this.number = number;
		// 12.96 formats as "13.0" and shows "13"; the US locale keeps the '.' that substring looks
		// for.
		String aa = String.format(Locale.US, "%.1f", number);
		String number1 = aa.substring(0, aa.indexOf("."));
		setText(number1);
	}
}
