/*
 * Wraps a Dialog that shows an animated ProgressDrawable above a message line. The constructor
 * builds the whole dialog at once through createLoading, so setCancelable, showLoading and
 * closeLoading all act on that one dialog. The drawable's animation is started in showLoading and
 * stopped in closeLoading or in the cancel listener, so it runs only while the dialog is up.
 */
package com.android.mileslife.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mileslife.R;

/**
 * Loading框
 */
public class Loading {

    private Context context;
    private Dialog mDialog;
    private String msg;
    private boolean isCancelable;
    private ProgressDrawable progressDrawable;

    public Loading(Context context, String msg) {
        this.context = context;
        this.msg = msg;
        createLoading();
    }

    /**
     * Only changes whether a touch outside cancels; the back key can still cancel, because
     * createLoading calls setCancelable(true) on the dialog.
     */
    public void setCancelable(boolean cancelable) {
        isCancelable = cancelable;
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * 创建Loading框
     */
    private void createLoading() {
        View mView = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
        LinearLayout loadingLayout = mView.findViewById(R.id.loading_ll);
        ImageView flowerIv = mView.findViewById(R.id.flower_iv);
        progressDrawable = new ProgressDrawable();
        flowerIv.setImageDrawable(progressDrawable);
        TextView msgTv = mView.findViewById(R.id.loading_tv);
        msgTv.setText(msg);
        mDialog = new Dialog(context, R.style.LoadingStyle);
        mDialog.setCancelable(true);
        // A back-key cancel does not go through closeLoading, so the animation is stopped here as
        // well.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                progressDrawable.stop();
            }
        });
        // createLoading runs from the constructor, so isCancelable is still false here and outside
        // taps do not cancel until setCancelable(true) is called.
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.setContentView(loadingLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
    }

    /**
     * 展示Loading
     */
    public void showLoading() {
        // The isShowing guard keeps repeated calls from restarting the animation or showing the
        // dialog twice.
        if (mDialog != null && !mDialog.isShowing()) {
            progressDrawable.start();
            mDialog.show();
        }
    }

    /**
     * 关闭Loading
     */
    public void closeLoading() {
        if (mDialog != null && mDialog.isShowing()) {
            progressDrawable.stop();
            mDialog.dismiss();
        }
    }

}
