package com.android.mileslife.view.activity.ntv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.fragment.fms.InitCreditCardFragment;
import com.android.mileslife.view.fragment.fms.InitEmailNickFragment;
import com.android.mileslife.view.fragment.fms.InitFFPCardFragment;
import com.android.mileslife.view.fragment.fms.NextStepCallBack;
import com.android.mileslife.view.fragment.fms.NextStepListener;
import com.android.mileslife.xutil.SharedPref;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;

/**
 * 首登资料向导: 1. 邮箱和昵称 (InitEmailNickFragment) 2. 常旅客卡 (InitFFPCardFragment, whose
 * airline pick leads on to FillOutFFPCardActivity or LinkSkywardsFragment) 3. 信用卡
 * (InitCreditCardFragment).
 * <p>
 * Next stays disabled until the step's fragment enables it through nextClickable. Next on step 1
 * saves the email and nickname and moves on only when the server took them; on step 2 it moves on
 * through the fragment's callback; on step 3 it closes the wizard. Skip moves to the next step
 * without saving, and closes the wizard on the last one; back closes it at any step.
 */
public class ProfileInitActivity extends AppSwipeActivity implements View.OnClickListener, NextStepListener,
        NextStepCallBack {

    private static final int STEP_COUNT = 3;

    private TextView stepTv;
    private TextView nextTv;
    private int step = -1;
    private Fragment stepFm;

    /**
     * Opens the wizard with the caller's intent, so its extras (e.g. "inviteCC", the invite code
     * that InitEmailNickFragment locks in) reach the steps.
     */
    public static void navigateProfileInit(Activity activity, Intent intent) {
        intent.setClass(activity, ProfileInitActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_profile_init;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.cmm_item_back_iv).setOnClickListener(this);
        ((TextView) findViewById(R.id.cmm_item_title_tv)).setText(R.string.ns_profile_init_title);
        stepTv = (TextView) findViewById(R.id.profile_init_step_tv);
        nextTv = (TextView) findViewById(R.id.profile_init_next_tv);
        nextTv.setOnClickListener(this);
        findViewById(R.id.profile_init_skip_tv).setOnClickListener(this);

        showStep(0);
    }

    private void showStep(int newStep) {
        if (newStep >= STEP_COUNT) {
            KeyBoardUtil.closeKeyboard(this);
            finish();
            return;
        }
        step = newStep;
        switch (step) {
            case 0:
                InitEmailNickFragment emailNickFm = new InitEmailNickFragment();
                emailNickFm.setNextStepCallBack(this);
                stepFm = emailNickFm;
                break;
            case 1:
                InitFFPCardFragment ffpCardFm = new InitFFPCardFragment();
                ffpCardFm.setNextStepCallBack(this);
                stepFm = ffpCardFm;
                break;
            default:
                stepFm = new InitCreditCardFragment();
                break;
        }
        stepTv.setText(getString(R.string.ns_profile_init_step, step + 1, STEP_COUNT));
        nextTv.setText(step == STEP_COUNT - 1 ? R.string.done : R.string.ns_next_step);
        nextClickable(false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile_init_content_fl, stepFm)
                .commitAllowingStateLoss();
    }

    /**
     * Enables or disables Next; the step fragments call it as their input changes.
     */
    @Override
    public void nextClickable(boolean isClickable) {
        nextTv.setEnabled(isClickable);
        nextTv.setBackgroundResource(isClickable ? R.drawable.login_reg_bg_selector : R.drawable.cant_select_gray_orange);
    }

    /**
     * The step's own answer to Next: true moves on, false leaves the step open to try again.
     */
    @Override
    public void onNext(boolean status) {
        if (status) {
            showStep(step + 1);
        } else {
            nextClickable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_back_iv:
                KeyBoardUtil.closeKeyboard(this);
                finish();
                break;
            case R.id.profile_init_skip_tv:
                KeyBoardUtil.closeKeyboard(this);
                showStep(step + 1);
                break;
            case R.id.profile_init_next_tv:
                // No double submit while the step's request runs.
                nextClickable(false);
                if (stepFm instanceof InitEmailNickFragment) {
                    ((InitEmailNickFragment) stepFm).initEmailNick();
                } else if (stepFm instanceof InitFFPCardFragment) {
                    ((InitFFPCardFragment) stepFm).triggerFFPFm();
                } else {
                    // Next on the last step is enabled only once a credit card is listed.
                    SharedPref.storeIsBindCard(true);
                    showStep(step + 1);
                }
                break;
        }
    }
}
