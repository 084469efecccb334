/*
 * Dialog that shows a looping frame animation above a message. The three-argument constructor sets
 * the layout, centres the window and fills in the text. The animation starts when the window gains
 * focus and stops when focus is lost or the dialog stops. The one- and two-argument constructors
 * set no content view.
 */
package com.android.mileslife.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;

/**
 * Title: CustomProgressDialog<br>
 * Description: 自定义网络访问的ProgressDialog<br>
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Background of the loading image, captured when focus is gained; null before that.
	 */
	private AnimationDrawable anim;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomProgressDialog(Context context, String msg) {
		// The message-only constructor applies the CustomProgressDialog style.
		this(context, R.style.CustomProgressDialog, msg); // 默认设置
	}

	public CustomProgressDialog(Context context, int theme, String msg) {
		super(context, theme);
		setContentView(R.layout.custom_wait_dialog_anim_layout); // 指定dialog要显示的XML;
		getWindow().getAttributes().gravity = Gravity.CENTER; // 设置对齐方式；
		TextView tv = (TextView) this.findViewById(R.id.id_tv_loadingmsg); // 显示提示语
		// A layout without the message view simply shows no text.
		if (tv != null) {
			tv.setText(msg);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
			// Fetched again on every focus gain; the image background must be an AnimationDrawable
			// for this cast.
			anim = (AnimationDrawable) imageView.getBackground();
			anim.start();
		} else if (anim != null && anim.isRunning()) {
			anim.stop();
		}
	}

	@Override
	protected void onStop() {
		// anim is only set once the window has gained focus
		if (anim != null && anim.isRunning()) {
			anim.stop();
		}
		super.onStop();
	}
}
