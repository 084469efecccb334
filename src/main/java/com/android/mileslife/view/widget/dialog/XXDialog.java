/*
 * Abstract builder-style wrapper around a Dialog that uses XXDialogStyle. The constructor gets a
 * DialogViewHolder for the layout, sets its convert view as the dialog content and then calls the
 * abstract convert, so subclasses bind their views before any other method runs. Most public
 * methods change the dialog or its cached window and return this, so placement, size, dimming and
 * listeners can be chained before showDialog. dismiss and cancelDialog act only while the dialog
 * is showing.
 */
package com.android.mileslife.view.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.mileslife.R;

/**
 * 自定义弹窗
 */

public abstract class XXDialog {


    private View mRootView;
    private Dialog mDialog;
    private Window mDialogWindow;

    /**
     * MOVE makes placeOfShow set a slide animation for the chosen side; FADE sets none, so the
     * window keeps the animation from its style.
     */
    private static final int MOVE = 0x11;
    private static final int FADE = 0x10;

    /**
     * Position codes for placeWithFade and placeWithMove; any other value leaves the window
     * unchanged.
     */
    public static final int MID = 0;
    public static final int BOTTOM = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int TOP = 4;

    private DialogViewHolder dilaogVh;

    /**
     * Called from the constructor, so a subclass's own field initializers and constructor body
     * have not run yet when it is invoked.
     */
    public abstract void convert(Dialog dialog,DialogViewHolder holder);

    public XXDialog(@NonNull Context context, int layoutId) {
        dilaogVh = DialogViewHolder.get(context, layoutId);
        mRootView = dilaogVh.getConvertView();
        mDialog = new Dialog(context, R.style.XXDialogStyle);
        // The window is taken once and kept in mDialogWindow for the placement, size and dim
        // methods.
        Window dialogWindow = mDialog.getWindow();
        mDialog.setContentView(mRootView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialogWindow = dialogWindow;
        convert(mDialog,dilaogVh);
    }

    public static AlertDialog.Builder createNormalDialogBuilder(Context context, String title, String msg) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
    }

    public XXDialog showDialog(Activity activity) {
        // The activity is used only for this check, which skips showing while it is finishing;
        // showing an already visible dialog is also skipped.
        if (mDialog != null && !mDialog.isShowing() && activity != null && !activity.isFinishing()) {
            mDialog.show();
        }
        return this;
    }

    /**
     * Values outside 0..1 are ignored; for example 0.5 sets dimAmount to 0.5f.
     */
    public XXDialog backgroundLight(double alpha) {
        if (alpha < 0.0 || alpha > 1.0)
            return this;
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        lp.dimAmount = (float) alpha;
        mDialogWindow.setAttributes(lp);
        return this;
    }

    private XXDialog placeOfShow(int style, int position) {
        switch (position) {
            // MID uses the bottom slide animation too, only with centered gravity. LEFT, RIGHT and
            // TOP also add FLAG_DIM_BEHIND; MID and BOTTOM do not add it here.
            case MID:
                if (style == MOVE)
                    mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
                mDialogWindow.setGravity(Gravity.CENTER);
                break;
            case BOTTOM:
                if (style == MOVE)
                    mDialogWindow.setWindowAnimations(R.style.window_bottom_in_bottom_out);
                mDialogWindow.setGravity(Gravity.BOTTOM);
                break;
            case LEFT:
                if (style == MOVE)
                    mDialogWindow.setWindowAnimations(R.style.window_left_in_left_out);
                mDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mDialogWindow.setGravity(Gravity.LEFT);
                break;
            case RIGHT:
                if (style == MOVE)
                    mDialogWindow.setWindowAnimations(R.style.window_right_in_right_out);
                mDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mDialogWindow.setGravity(Gravity.RIGHT);
                break;
            case TOP:
                if (style == MOVE)
                    mDialogWindow.setWindowAnimations(R.style.window_top_in_top_out);
                mDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                mDialogWindow.setGravity(Gravity.TOP);
                break;
            default:
                break;
        }
        return this;
    }

    public XXDialog placeWithFade(int position) {
        return placeOfShow(FADE, position);
    }

    public XXDialog placeWithMove(int position) {
        return placeOfShow(MOVE, position);
    }

    /**
     * Changes lp and hands it to the dialog's onWindowAttributesChanged instead of calling
     * setAttributes as backgroundLight does; fullWidth, fullHeight and setSize work the same way.
     */
    public XXDialog fullScreen() {
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(lp);
        return this;
    }

    public XXDialog fullWidth() {
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(lp);
        return this;
    }

    public XXDialog fullHeight() {
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.onWindowAttributesChanged(lp);
        return this;
    }

    /**
     * Converts dp to pixels with rounding: 33 dp at density 1.5 gives 49.5 + 0.5 = 50 px. Without
     * resources or display metrics the dp value is returned unscaled.
     */
    private int dip2px(Context ctx, float dip) {
        if (ctx.getResources() == null || ctx.getResources().getDisplayMetrics() == null)
            return (int) dip;
        return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * width and height are in dp, and 0 means wrap content. For example setSize(ctx, 300, 0) at
     * density 2 gives a 600 px wide window with wrapped height.
     */
    public XXDialog setSize(Context context, int width, int height) {
        WindowManager.LayoutParams lp = mDialogWindow.getAttributes();
        if (width != 0)
            lp.width = dip2px(context, width);
        else
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;

        if (height != 0)
            lp.height = dip2px(context, height);
        else
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.onWindowAttributesChanged(lp);
        return this;
    }

    public void cancelDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            // This goes through dismiss rather than Dialog.cancel, so an OnCancelListener set
            // through setOnCancelListener is not called here.
            dismiss();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    /**
     * Each listener setter replaces the listener set before it on the dialog.
     */
    public XXDialog setDialogDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDialog.setOnDismissListener(dismissListener);
        return this;
    }

    public XXDialog setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mDialog.setOnCancelListener(cancelListener);
        return this;
    }

    public XXDialog setCancelAble(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    public XXDialog setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
        mDialog.setOnKeyListener(keyListener);
        return this;
    }

    public XXDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }
}
