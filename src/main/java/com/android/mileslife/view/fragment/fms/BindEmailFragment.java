/*
 * Lets the user enter or change their email address. The field is pre-filled with the stored
 * email, and the confirm button only becomes clickable while the field holds text. A click checks
 * the email format and then posts it to the user-info endpoint. A 200 or 201 response stores the
 * email the server returned, shows a toast, returns RESULT_OK with that email under "uEmail" and
 * finishes the host activity. Every toast is guarded by getContext() because the response can
 * arrive after the fragment has detached.
 */
package com.android.mileslife.view.fragment.fms;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;
import com.dortalin.lorvador.droid.base.core.util.ValidationUti;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: 绑定邮箱和重绑定邮箱
 */
public class BindEmailFragment extends SuperFragment {
    private ClearEditText putEmailCet;
    private TextView erTv;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.email);
    }

    @Override
    protected void initViews(View centerView) {
        super.initViews(centerView);
        putEmailCet = (ClearEditText) getCenterView().findViewById(R.id.pi_put_email_edit_text);
        setETListener(putEmailCet);
        erTv = (TextView) getCenterView().findViewById(R.id.user_email_rebind_tv);
        erTv.setOnClickListener(this);
        // The button starts out disabled. Setting the pre-filled text below fires the TextWatcher,
        // which enables the button again.
        erTv.setClickable(false);
        String userEmail = SharedPref.getEmail();
        // A stored email that is empty or the literal text "null" is treated as missing and not
        // shown.
        if (!TextUtils.isEmpty(userEmail) && !userEmail.equals("null")) {
            putEmailCet.setText(userEmail);
            putEmailCet.setSelection(userEmail.length());
        }
        KeyBoardUtil.openKeyboard(getContext(), putEmailCet);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard when the screen stops, since initViews opened it for the field.
        KeyBoardUtil.closeKeyboard(getActivity());
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.bind_email_layout;
    }

    private void setETListener(EditText et) {
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Switches the button between its enabled and disabled look and its clickability
                // based on whether any text is present, spaces included. onClick trims the text
                // before checking it.
                if (s.toString().length() < 1) {
                    erTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                    erTv.setClickable(false);
                } else {
                    erTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                    erTv.setClickable(true);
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
        switch (v.getId()) {
            case R.id.user_email_rebind_tv:
                String email = putEmailCet.getText().toString().trim();
                // Empty or badly formatted input only shows a format error toast, and no request
                // is sent.
                if (TextUtils.isEmpty(email) || !ValidationUti.isEmail(email)) {
                    if (getContext() != null) {
                        showToast(getString(R.string.email_fmt_err));
                    }
                } else {
                    resetEmail(email);
                }
                break;
            case R.id.cmm_item_back_iv:
                KeyBoardUtil.closeKeyboard(getActivity());
                break;
        }
        // super.onClick runs after every case here, including the back button, so the keyboard is
        // already closed when the base class handles back.
        super.onClick(v);
    }

    private void resetEmail(final String email) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        // The request is tagged with this fragment, and its verification parameters are added to
        // the endpoint URL.
        OkHttpTool.postForm()
                .tag(this)
                .params(params)
                .url(UrlVerifyUtil.addVerify(SieConstant.UPDATE_USER_INFO_URL))
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (getContext() != null) {
                            showToast(getString(R.string.req_error) + e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> response) {
                        int code = (int) response.get("code");
                        // Both 200 and 201 count as success. Any other code only shows the failure
                        // toast.
                        if (code == 200 || code == 201) {
                            String body = (String) response.get("body");
                            String tipSubTitle = "";
                            String emailUpdated = "";
                            try {
                                JSONObject object = new JSONObject(body);
                                emailUpdated = object.optString("email");
                                // The toast suffix and the returned email come from the response's
                                // "email" field. If the body fails to parse, both stay empty, so
                                // the toast has no suffix, nothing is stored, and the result still
                                // carries an empty uEmail.
                                tipSubTitle = ": " + emailUpdated;
                                SharedPref.storeUserEmail(emailUpdated);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (getContext() != null) {
                                showToast(getString(R.string.set_success) + tipSubTitle);
                            }
                            Activity activity = getActivity();
                            if (activity != null) {
                                Intent intent = new Intent();
                                intent.putExtra("uEmail", emailUpdated);
                                // Hands the updated email back to the caller through the activity
                                // result before finishing.
                                activity.setResult(Activity.RESULT_OK, intent);
                                KeyBoardUtil.closeKeyboard(activity);
                                activity.finish();
                            }
                        } else {
                            if (getContext() != null) {
                                showToast(getString(R.string.set_fail));
                            }
                        }
                    }
                });
    }
}
