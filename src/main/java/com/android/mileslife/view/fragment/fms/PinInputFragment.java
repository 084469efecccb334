/*
 * Runs a two-pass PIN entry on one text field and then submits the result. A text watcher keeps
 * the button disabled until the field holds a valid PIN, and onClick moves through three cases
 * keyed on firstPin: record the first entry, reset after a mismatch, or submit. postPin sends a
 * form POST. Its callbacks run only while the fragment still has a context, and they re-enable the
 * button on every failure path so the user can retry.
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
 * Second step of setting the pay PIN, after PinPreVerifyFragment verified the SMS code ("vCode").
 * The 6-digit PIN is typed twice; when the two differ, the user starts again from the first. A
 * matching PIN is sent with the phone and the code; when the server takes it, "pay_password" is
 * stored, "pinDone" is posted (PaymentSettingFragment hides its "not set" hint and
 * PinPreVerifyFragment closes) and this screen closes.
 */
public class PinInputFragment extends SuperFragment {

    /**
     * isPin builds its pattern from this length, so changing it changes which entries are
     * accepted. It has package visibility, so other classes in the package can read it.
     */
    static final int PIN_LENGTH = 6;

    private TextView hintTv;
    private TextView errTv;
    private EditText pinEt;
    private TextView nextTv;
    /**
     * The PIN typed the first time; null while the first entry is being typed.
     */
    private String firstPin;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.set_pp);
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.fragment_pin_input;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        hintTv = getCenterView().findViewById(R.id.pin_input_hint_tv);
        errTv = getCenterView().findViewById(R.id.pin_input_err_tv);
        pinEt = getCenterView().findViewById(R.id.pin_input_et);
        nextTv = getCenterView().findViewById(R.id.pin_input_next_tv);
        nextTv.setOnClickListener(this);

        hintTv.setText(R.string.ns_pin_input_first);
        nextTv.setText(R.string.ns_next_step);
        setNextEnabled(false);

        // Typing any character hides a shown mismatch error. The button tracks isPin on every
        // change, so it is enabled only while the text is exactly a full-length digit string.
        pinEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    errTv.setVisibility(View.INVISIBLE);
                }
                setNextEnabled(isPin(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The keyboard opens 100 ms after the views are set up. The activity check skips this when
        // the fragment was detached in the meantime.
        pinEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    KeyBoardUtil.openKeyboard(getActivity(), pinEt);
                }
            }
        }, 100);
    }

    static boolean isPin(String s) {
        // String.matches must match the whole string, so with length 6 "123456" passes while
        // "12345", "1234567" and "12a456" fail. A null string gives false.
        return s != null && s.matches("[0-9]{" + PIN_LENGTH + "}");
    }

    /**
     * Enabling or disabling the button also swaps its background drawable, so the look always
     * follows the state.
     */
    private void setNextEnabled(boolean enabled) {
        nextTv.setEnabled(enabled);
        nextTv.setBackgroundResource(enabled ? R.drawable.login_reg_bg_selector : R.drawable.cant_select_gray_orange);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.pin_input_next_tv) {
            String pin = pinEt.getText().toString();
            // Input that is not a full PIN is ignored here even if a click arrives, so firstPin
            // can only ever hold a valid PIN.
            if (!isPin(pin)) {
                return;
            }
            if (firstPin == null) {
                // 第一次输入, 再输一次确认
                firstPin = pin;
                // Clearing the field fires the watcher with empty text, which disables the button
                // until the confirmation PIN is complete.
                pinEt.setText("");
                hintTv.setText(R.string.ns_pin_input_again);
                nextTv.setText(R.string.submit);
            } else if (!firstPin.equals(pin)) {
                // 两次不一致, 重新设置
                firstPin = null;
                pinEt.setText("");
                hintTv.setText(R.string.ns_pin_input_first);
                nextTv.setText(R.string.ns_next_step);
                // The error is shown after the field was cleared, so it stays visible until the
                // watcher sees the first new character.
                errTv.setText(R.string.ns_pin_mismatch);
                errTv.setVisibility(View.VISIBLE);
            } else {
                // The button stays disabled while the request runs, so a second tap cannot send it
                // again. Only the failure paths enable it again; success closes the screen
                // instead.
                setNextEnabled(false);
                postPin(pin);
            }
        }
    }

    private void postPin(String pin) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", SharedPref.getUserPhone());
        // The code comes from the "vCode" fragment argument. It becomes an empty string when the
        // fragment has no arguments.
        params.put("code", getArguments() == null ? "" : "" + getArguments().getString("vCode"));
        params.put("password", pin);

        OkHttpTool.postForm().tag(this).params(params)
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/payment/pay_password/set/"))
                .build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Once the fragment has no context, the button and toast are no longer touched.
                if (getContext() != null) {
                    setNextEnabled(true);
                    showToast(getString(R.string.req_error) + e.getMessage());
                }
            }

            @Override
            public void onResponse(String s) {
                LogPrinter.d("set pin = " + s);
                if (getContext() == null) {
                    return;
                }
                try {
                    JSONObject ret = new JSONObject(s);
                    // optBoolean yields false when "success" is missing or is not a boolean, so
                    // such a reply counts as a failure. optString yields "" for a missing "error".
                    if (ret.optBoolean("success")) {
                        SharedPref.store("pay_password", true);
                        showToast(getString(R.string.set_success));
                        KeyBoardUtil.closeKeyboard(getActivity());
                        EventBus.getDefault().post("pinDone");
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        setNextEnabled(true);
                        showToast(getString(R.string.set_fail) + " " + ret.optString("error"));
                    }
                } catch (JSONException e) {
                    setNextEnabled(true);
                    showToast(getString(R.string.set_fail));
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // The keyboard is closed when leaving the screen by any route, not only after a successful
        // submit.
        KeyBoardUtil.closeKeyboard(getActivity());
        super.onDetach();
    }
}
