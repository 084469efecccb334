/*
 * initViews reads turnOn once from the arguments and wires the PIN box, the error text and the
 * submit button. A text watcher enables submit only while PinInputFragment.isPin accepts the text.
 * A submit click disables the button and sends the PIN and the wanted state to the server.
 * onResponse finishes the activity on success, clears the box and shows the error on a refusal,
 * and re-enables submit on a request or parse failure. turnOn drives the hint, the request value,
 * the stored preference and the posted event.
 */
package com.android.mileslife.view.fragment.fms;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns password-free ("one step") payment on or off, as PaymentSettingFragment's switch asks
 * through the "isOn" argument ("on" or "off"). The change is confirmed with the 6-digit pay PIN.
 * When the server takes it, "free_password" is stored, "oneStepOpened" or "oneStepClosed" is
 * posted for PaymentSettingFragment's switch, and this screen closes; leaving without it keeps
 * the setting as it was.
 */
public class OneStepSetFragment extends SuperFragment {

    private TextView errTv;
    private EditText pinEt;
    private TextView nextTv;
    /**
     * This is false when the arguments are missing or "isOn" holds anything but "on", so such a
     * screen asks to turn the setting off.
     */
    private boolean turnOn;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.ns_one_step_title);
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.fragment_pin_input;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        turnOn = getArguments() != null && "on".equals(getArguments().getString("isOn"));

        TextView hintTv = getCenterView().findViewById(R.id.pin_input_hint_tv);
        errTv = getCenterView().findViewById(R.id.pin_input_err_tv);
        pinEt = getCenterView().findViewById(R.id.pin_input_et);
        nextTv = getCenterView().findViewById(R.id.pin_input_next_tv);
        // Clicks on the button reach this fragment's onClick.
        nextTv.setOnClickListener(this);

        hintTv.setText(turnOn ? R.string.ns_one_step_on_hint : R.string.ns_one_step_off_hint);
        nextTv.setText(R.string.submit);
        // Submit stays disabled until the box holds an accepted PIN.
        setNextEnabled(false);

        pinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error hides once the user types again. Clearing the box after a refusal
                // gives length 0, so the error shown just after stays visible.
                if (s.length() > 0) {
                    errTv.setVisibility(View.INVISIBLE);
                }
                // The button is enabled or disabled again on every edit, following isPin.
                setNextEnabled(PinInputFragment.isPin(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard is opened 100 ms later rather than during initViews. The getActivity check
        // skips this if the fragment has been detached by then.
        pinEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    KeyBoardUtil.openKeyboard(getActivity(), pinEt);
                }
            }
        }, 100);
    }

    private void setNextEnabled(boolean enabled) {
        nextTv.setEnabled(enabled);
        // The background changes with the enabled state.
        nextTv.setBackgroundResource(enabled ? R.drawable.login_reg_bg_selector : R.drawable.cant_select_gray_orange);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.pin_input_next_tv) {
            String pin = pinEt.getText().toString();
            // The PIN is checked again before sending. Disabling the button first stops a second
            // tap from sending a second request.
            if (PinInputFragment.isPin(pin)) {
                setNextEnabled(false);
                postFreePassword(pin);
            }
        }
    }

    private void postFreePassword(String pin) {
        Map<String, String> params = new HashMap<>();
        params.put("password", pin);
        // The wanted state is sent as the string "true" or "false".
        params.put("free_password", turnOn ? "true" : "false");

        OkHttpTool.postForm().tag(this).params(params)
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/payment/pay_password/free/"))
                .build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Once the fragment has no context, failures change nothing on screen.
                if (getContext() != null) {
                    setNextEnabled(true);
                    showToast(getString(R.string.req_error) + e.getMessage());
                }
            }

            @Override
            public void onResponse(String s) {
                LogPrinter.d("free password = " + s);
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject ret = new JSONObject(s);
                    // A missing or non-boolean "success" reads as false and takes the refusal
                    // branch.
                    if (ret.optBoolean("success")) {
                        // The stored value is the state just requested, matching the event posted
                        // below.
                        SharedPref.store("free_password", turnOn);
                        showToast(getString(R.string.set_success));
                        KeyBoardUtil.closeKeyboard(getActivity());
                        EventBus.getDefault().post(turnOn ? "oneStepOpened" : "oneStepClosed");
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        // A wrong PIN: clear the box and say why.
                        pinEt.setText("");
                        String error = ret.optString("error");
                        // A missing or empty "error" gives "", so the generic failure text is
                        // shown.
                        errTv.setText(error.length() > 0 ? error : getString(R.string.set_fail));
                        errTv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // When the body is not JSON, the PIN is kept and submit is enabled again so
                    // the user can retry.
                    setNextEnabled(true);
                    showToast(getString(R.string.set_fail));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // The keyboard is closed whichever way the screen is left, even after the success path has
        // already closed it.
        KeyBoardUtil.closeKeyboard(getActivity());
        super.onDetach();
    }
}
