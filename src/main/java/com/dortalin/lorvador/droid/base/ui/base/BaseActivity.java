/*
 * Base activity that fixes the creation order for subclasses: a pre-layout hook, then the layout
 * id the subclass supplies, then initView with the saved state. Starting an activity through an
 * explicit component slides in from the right. Finishing and receiving a new intent slide in from
 * the left. finishSilently suppresses the exit slide, and a back press also dismisses the shared
 * toast.
 */
package com.dortalin.lorvador.droid.base.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.dortalin.lorvador.droid.base.R;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set only by finishSilently and never reset; finish reads it to decide whether to play the
     * exit animation.
     */
    private boolean silentDismiss = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so subclasses get a place for calls that must come before
        // the content is set.
        pre_setContentView();
        setContentView(getContentViewResId());
        initView(savedInstanceState);
    }

    protected void pre_setContentView() {
    }

    protected void createTitleBar() {
    }

    public void toast(String info) {
        ToastTip.show(info);
    }

    protected abstract int getContentViewResId();

    protected abstract void initView(@Nullable Bundle savedInstanceState);

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Only explicit intents get the slide; implicit ones, whose component is null, keep the
        // default transition.
        if (intent != null && intent.getComponent() != null)
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    public void finishSilently() {
        silentDismiss = true;
        finish();
    }

    private void backPrevious(boolean withAnim) {
        if (withAnim)
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish because overridePendingTransition takes effect only right
        // after finish or startActivity.
        backPrevious(!silentDismiss);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears any visible toast so it doesn't linger over the previous screen.
        ToastTip.dismiss();
    }


}
