/*
 * Shows the payment settings screen: a row that opens PIN setup (PinPreVerifyFragment inside
 * CommonActivity) and a switch for password-free payment that opens OneStepSetFragment. The switch
 * and the "unset" hint start from the SharedPref flags "pay_password" and "free_password", then
 * downUserData fetches user info and overwrites both the views and those flags. Other screens
 * report back through EventBus string events that update the views without a refetch. The fragment
 * registers with EventBus in initViews and unregisters in onDetach, so events only arrive between
 * those two calls.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.widget.SwitchView;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentSettingFragment extends SuperFragment {

    private TextView unsetTv;
    private TextView oneStepTv;

    private SwitchView pinFreeSv;

    /**
     * Set when an EventBus event has just fixed the switch state, so the next onResume keeps that
     * state instead of reloading the stored flag.
     */
    private boolean ebSettled;

    @Override
    protected int getCenterViewID() {
        return R.layout.pay_set_layout;
    }

    @Override
    protected String getTitleTxt() {
        return getString(R.string.pay_set);
    }

    @Override
    protected int getBackType() {
        return super.getBackType();
    }

    /**
     * Receives plain string events; any string other than the three cases is ignored.
     */
    @Subscribe
    public void onEvent(String props) {
        switch (props) {

            // A PIN now exists, so the password-free switch becomes usable.
            case "pinDone":
                //隐藏未设置提示
                unsetTv.setVisibility(View.INVISIBLE);
                pinFreeSv.setEnabled(true);
                break;

            case "oneStepOpened":
                ebSettled = true;
                pinFreeSv.setChecked(true);
                break;

            case "oneStepClosed":
                ebSettled = true;
                pinFreeSv.setChecked(false);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from OneStepSetFragment posts an event before this runs, and the stored
        // "free_password" flag may not yet reflect it, so the stored value is only read when no
        // event arrived.
        if (!ebSettled) {
            boolean ret = SharedPref.getBoolean("free_password", false);
            LogPrinter.d("ret = " + ret);
            pinFreeSv.setChecked(ret);
        }

        // Cleared each time so only the resume right after an event skips the stored value.
        ebSettled = false;
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        EventBus.getDefault().register(this);

        RelativeLayout payPwSetRl = getCenterView().findViewById(R.id.personal_pay_pwd_rl);

        payPwSetRl.setOnClickListener(this);

        unsetTv = getCenterView().findViewById(R.id.pin_is_set_tv);

        oneStepTv = getCenterView().findViewById(R.id.personal_pin_free_tv);

        pinFreeSv = getCenterView().findViewById(R.id.personal_pin_free_set_sv);
        // Disabled until a payment PIN is known to exist, either from the stored flag below or
        // from the server response.
        pinFreeSv.setEnabled(false);
        LogPrinter.d("sv 0  = " + pinFreeSv.isChecked());

        if (!SharedPref.getBoolean("pay_password", false)) {
            unsetTv.setVisibility(View.VISIBLE);
        } else {
            pinFreeSv.setEnabled(true);
            // Opaque black marks the label as active once a PIN exists.
            oneStepTv.setTextColor(0xFF000000);
        }

        //下载用户资料
        downUserData();

        pinFreeSv.setOnSwitchListener(new SwitchView.OnSwitchListener() {
            @Override
            public void onSwitch(SwitchView switchView, boolean b) {


                Intent intent = new Intent(getActivity(), CommonActivity.class);
                LogPrinter.d("is on xxx = " + (b ? "on" : "off"));


                Bundle data = new Bundle();

                data.putSerializable("fmClazz", OneStepSetFragment.class);
                // The value sent is the opposite of b: when b is false, "isOn" is "on", and when b
                // is true, it is "off".
                data.putString("isOn", !b ? "on" : "off");

                intent.putExtras(data);

                startActivity(intent);

            }
        });

    }

    public void downUserData() {
        // Errors are ignored, so on a failed request the views keep their stored-flag state.
        OkHttpTool.get().tag(this).url(UrlVerifyUtil.addVerify(SieConstant.USER_INFO)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String s) {

                JSONObject ret = null;
                try {
                    ret = new JSONObject(s);

                    // optBoolean returns false for a missing or non-boolean key, so an absent
                    // "free_password" unchecks the switch and stores false.
                    if (ret.optBoolean("free_password")) {
                        pinFreeSv.setChecked(true);
                        LogPrinter.d("sv 2  = " + pinFreeSv.isChecked());

                        SharedPref.store("free_password", true);
                    } else {
                        pinFreeSv.setChecked(false);

                        SharedPref.store("free_password", false);
                    }

                    // The same default applies here: a missing "pay_password" shows the unset hint
                    // and stores false.
                    if (!ret.optBoolean("pay_password")) {
                        unsetTv.setVisibility(View.VISIBLE);

                        SharedPref.store("pay_password", false);
                    } else {
                        pinFreeSv.setEnabled(true);

                        oneStepTv.setTextColor(0xFF000000);

                        SharedPref.store("pay_password", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.personal_pay_pwd_rl:

                Intent intent = new Intent(getActivity(), CommonActivity.class);

                Bundle data = new Bundle();

                data.putSerializable("fmClazz", PinPreVerifyFragment.class);

                intent.putExtras(data);

                startActivity(intent);

                break;
        }
    }

}
