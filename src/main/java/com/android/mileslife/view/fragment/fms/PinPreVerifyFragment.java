/*
 * Verifies the user by SMS code before setting a payment PIN. Tapping "get code" requests a
 * "password_reset" code for the stored phone and unlocks the next button once text is typed.
 * Tapping next posts the phone and the typed code; on success it opens PinInputFragment with the
 * code as "vCode". When the PIN flow finishes, the "pinDone" EventBus event closes this screen's
 * activity. EventBus registration runs from initViews to onDetach.
 */
package com.android.mileslife.view.fragment.fms;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class PinPreVerifyFragment extends SuperFragment {

    /**
     * Stays false until a code has been requested, so typing alone never enables the next button.
     */
    private boolean isGainSmsClicked;

    private ClearEditText pnvCet;
    private TextView nextStepTv;
    private TextView pgscTv;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.set_pp);
    }

    @Override
    protected int getBackType() {
        return super.getBackType();
    }

    @Subscribe
    public void onEvent(String props) {

        // Other string events are ignored.
        switch (props) {
            case "pinDone":
                getActivity().finish();
        }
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

        pnvCet = getCenterView().findViewById(R.id.ps_numb_verify_edit_text);

        nextStepTv = getCenterView().findViewById(R.id.ps_next_step_tv);

        nextStepTv.setOnClickListener(this);

        // setOnClickListener makes the view clickable, so this must come after it to keep next
        // disabled at first.
        nextStepTv.setClickable(false);

        pgscTv = getCenterView().findViewById(R.id.ps_gain_sms_code_tv);

        pgscTv.setOnClickListener(this);

        // 设置输入框Listener
        setETListener(pnvCet);
    }

    private void setETListener(EditText et) {

        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // s 为用户输入字符序列
                if (isGainSmsClicked) {

                    // Only an empty field disables next; any single character, spaces included,
                    // enables it.
                    if (s.toString().length() < 1) {
                        nextStepTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                        nextStepTv.setClickable(false);
                    } else {
                        nextStepTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                        nextStepTv.setClickable(true);
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ps_next_step_tv:

                // The wait toast appears before the request, on every tap.
                Toast.makeText(getActivity(), R.string.bp_pay_wait, Toast.LENGTH_SHORT).show();

                verifySmsCode();

                break;
            case R.id.ps_gain_sms_code_tv:
                isGainSmsClicked = true;

                pgscTv.setSelected(true);
                // Blocks repeat requests; nothing in this class makes it clickable again.
                pgscTv.setClickable(false);

                gainSmsCode(SharedPref.getUserPhone());
                break;
        }

    }

    private void verifySmsCode() {
        Map<String, String> payData = new HashMap<>();

        payData.put("phone", SharedPref.getUserPhone());
        // The code is trimmed here and again when passed on, so both uses send the same value.
        payData.put("code", pnvCet.getText().toString().trim());

        // Network errors are ignored, so a failed request only leaves the wait toast.
        OkHttpTool.postForm().tag(this).params(payData).url(UrlVerifyUtil.addVerify(SieConstant.VERIFY_SMS_CODE_URL)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String s) {
                JSONObject ret;

                try {
                    ret = new JSONObject(s);

                    // optBoolean treats a missing or non-boolean "success" as false, which shows
                    // the wrong-code toast.
                    if (ret.optBoolean("success")) {
                        // The response can arrive after the fragment has detached, and then there
                        // is no activity to start the PIN step from.
                        if (getActivity() == null) return;
                        Intent intent = new Intent(getActivity(), CommonActivity.class);

                        if (pnvCet.getText() == null) return;

                        Bundle data = new Bundle();

                        data.putSerializable("fmClazz", PinInputFragment.class);
                        data.putString("vCode", pnvCet.getText().toString().trim());

                        intent.putExtras(data);

                        startActivity(intent);
                    } else {
                        // getContext is null once detached, and the toast needs it.
                        if (getContext() != null)
                            showToast(getString(R.string.vcode_err));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void gainSmsCode(String phone) {

        // The phone is passed through as stored, prefix included.
        final String url = SieConstant.smsCodeApi(phone, "password_reset");

        LogPrinter.d("验证码 url = " + url);

        OkHttpTool.get().tag(this).url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (getContext() != null)
                    showToast(getString(R.string.req_error) + e.getMessage());
            }

            @Override
            public void onResponse(HashMap<String, Object> stringObjectHashMap) {
                // The map callback carries the response text under "body"; a non-string value
                // there would throw on this cast.
                String ret = (String) stringObjectHashMap.get("body");

                String errorMsg = null;
                boolean sent = false;
                try {
                    JSONObject mResult = new JSONObject(ret);

                    sent = mResult.isNull("error");
                    errorMsg = mResult.optString("error");

                } catch (JSONException e) {
                    // On a parse failure sent stays false and errorMsg stays null, so a non-null
                    // body shows the failure toast with "null" appended.
                    App.Companion.getSelf().reportException(this, e);
                }


                // A missing or null error, e.g. {"error":null}, counts as sent. Any other non-null
                // body counts as failed, with the error text appended. A null body shows no toast.
                if (ret != null && !sent) {

                    if (getContext() != null)
                        showToast(getString(R.string.code_get_fail) + errorMsg);

                } else if (ret != null) {

                    if (getContext() != null)
                        showToast(getString(R.string.view_sms_code));
                }

            }
        });
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.pin_set_layout;
    }
}
