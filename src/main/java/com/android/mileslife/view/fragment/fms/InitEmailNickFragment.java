/*
 * Collects an e-mail, a nickname and an optional invitation code during profile setup, then saves
 * them to the server. Text watchers switch the host ProfileInitActivity's next button on when the
 * e-mail box gains text and off when it empties, tracking this in emailBoxFit. When initEmailNick
 * is called, a code the user typed is first checked by detectIcode, and only an accepted code lets
 * postEmailNick send the e-mail and nickname. A code passed in through the launching intent skips
 * that check. Outcomes reach nextStepCallBack.onNext, with true sent only after a 200 or 201
 * answer while the fragment is attached.
 */
package com.android.mileslife.view.fragment.fms;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.ntv.ProfileInitActivity;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.MapCallback;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.dortalin.lorvador.droid.base.core.util.ValidationUti;

import java.net.HttpURLConnection;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首登: 填写邮箱和昵称
 *
 */

public class InitEmailNickFragment extends Fragment {
    private ClearEditText putEmailCet;
    private ClearEditText putNickCet;
    private ClearEditText putIcodeCet;

    /**
     * Receives the step outcome; every call site checks it for null, so leaving it unset just
     * drops outcomes.
     */
    private NextStepCallBack nextStepCallBack;

    //标志邮箱框是否有内容
    private boolean emailBoxFit;
    /**
     * True when the invitation code came from the launching intent; that code is shown read-only
     * and initEmailNick does not check it again.
     */
    private boolean hadVerifyCode;

    public void setNextStepCallBack(NextStepCallBack nextStepCallBack) {
        this.nextStepCallBack = nextStepCallBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init_email_nick_fragment, container, false);
        putEmailCet = (ClearEditText) view.findViewById(R.id.p_init_put_email_edit_text);
        putNickCet = (ClearEditText) view.findViewById(R.id.p_init_put_name_edit_text);
        putIcodeCet = (ClearEditText) view.findViewById(R.id.p_init_put_icode_edit_text);

        // Read from the inviteCC extra; an absent extra gives null, which TextUtils.isEmpty treats
        // the same as empty.
        String inviteCode = "";
        if (getActivity() != null) {
            inviteCode = getActivity().getIntent().getStringExtra("inviteCC");
        }

        if (!TextUtils.isEmpty(inviteCode)) {
            hadVerifyCode = true;
            putIcodeCet.setEnabled(false);
            putIcodeCet.setText(inviteCode);
        }

        // Watchers are attached after any intent code is filled in, so setting that text does not
        // trigger the code watcher.
        setETListener();

        // Focuses the e-mail box with the keyboard open; onStop closes it again.
        KeyBoardUtil.openKeyboard(getContext(), putEmailCet);

        return view;
    }

    private void setETListener() {
        putEmailCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text counts here; the e-mail format is only validated in postEmailNick.
                if (s.toString().length() > 0) {
                    emailBoxFit = true;
                    ((ProfileInitActivity) getActivity()).nextClickable(true);
                } else {
                    emailBoxFit = false;
                    ((ProfileInitActivity) getActivity()).nextClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        putIcodeCet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing a code re-enables the next button only while the e-mail box has text, and
                // never disables it.
                if (emailBoxFit && s.toString().length() > 0) {
                    ((ProfileInitActivity) getActivity()).nextClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyBoardUtil.closeKeyboard(getActivity());
    }

    /**
     * 初始化邮箱和昵称
     */
    public void initEmailNick() {
        // Three cases follow: a typed code is verified before saving, while an intent code or an
        // empty code goes straight to saving.
        String icode = putIcodeCet.getText().toString();

        if (!hadVerifyCode && !TextUtils.isEmpty(icode)) {
            detectIcode(icode);

        } else {
            postEmailNick();

        }
    }

    protected void postEmailNick() {
        String postEmail = putEmailCet.getText().toString();
        // An invalid e-mail stops here with a toast and without any onNext call, so the host
        // receives no outcome.
        if (!ValidationUti.isEmail(postEmail)) {
            Toast.makeText(
                    getContext(),
                    getString(R.string.email_fmt_err),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Form fields sent to the update endpoint; the nickname is sent as typed, even when empty.
        HashMap<String, String> map = new HashMap<>();
        map.put("email", postEmail);
        map.put("nickname", putNickCet.getText().toString());

        String url = UrlVerifyUtil.addVerify(SieConstant.UPDATE_USER_INFO_URL);
        // The request is tagged with this fragment; the callbacks below check getContext because
        // they can still run after the fragment has left.
        OkHttpTool.postForm().tag(this).params(map).url(url).build().asyncExecute(new MapCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The answer can arrive after the user left this step; nothing is shown then.
                if (getContext() == null) return;
                if (e.getMessage() != null && e.getMessage().getBytes().length < 524288) {
                    Toast.makeText(getContext(), getString(R.string.req_error) + e.getMessage(), Toast.LENGTH_SHORT).show();

                }
                if (nextStepCallBack != null) {
                    nextStepCallBack.onNext(false);
                }
            }

            @Override
            public void onResponse(HashMap<String, Object> resMap) {
                // MapCallback supplies the HTTP status under code and the raw body under body;
                // both 200 and 201 count as success.
                int code = (int) resMap.get("code");
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                    String body = (String) resMap.get("body");
                    try {
                        JSONObject jsonObj = new JSONObject(body);
                        String email = jsonObj.optString("email");
                        String nickname = jsonObj.optString("nickname");
                        String u = ": " + email + " / " + nickname;
                        //设置保存昵称
                        SharedPref.store("uNick", nickname);
                        SharedPref.storeUserEmail(email);
                        // What the server saved is kept even when the user has left this step.
                        if (getContext() != null)
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.set_success) + u,
                                    Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Without a context, neither the keyboard nor the callback is touched, so
                    // onNext(true) is sent only while the fragment is attached.
                    if (getContext() == null) return;
                    //收起软键盘
                    KeyBoardUtil.closeKeyboard(getActivity());

                    if (nextStepCallBack != null) {
                        nextStepCallBack.onNext(true);
                    }

                } else {
                    // Any other status is reported as a failure, with a toast and onNext(false).
                    if (getContext() == null) return;
                    Toast.makeText(getContext(), getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
                    if (nextStepCallBack != null) {
                        nextStepCallBack.onNext(false);
                    }
                }
            }
        });
    }

    /**
     * 验证激请码是否有效
     */
    private void detectIcode(String icode) {
        // Posts the code to the invitation-check URL; the JSON result flag decides whether saving
        // goes ahead.
        String url = UrlVerifyUtil.addVerify(SieConstant.INVITE_CODE_URL);
        OkHttpTool.postForm().url(url).addParams("code", icode).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (getContext() == null) return;
                ToastTip.show(InitEmailNickFragment.this.getString(R.string.referral_code) + getString(R.string.req_error) + e.getMessage());
                if (nextStepCallBack != null) {
                    nextStepCallBack.onNext(false);
                }
            }

            @Override
            public void onResponse(String ret) {
                // Left before the code was checked: the step's e-mail and nickname are not sent.
                if (getContext() == null) return;
                try {
                    JSONObject jsonObj = new JSONObject(ret);
                    // A missing result field reads as false, so the code is treated as rejected
                    // and the server's msg is shown.
                    boolean result = jsonObj.optBoolean("result");
                    if (result) {
                        postEmailNick();
                    } else {
                        String msg = jsonObj.optString("msg");
                        ToastTip.show(getString(R.string.referral_code) + " " + msg);
                        if (nextStepCallBack != null) {
                            nextStepCallBack.onNext(false);
                        }
                    }
                } catch (JSONException e) {
                    // An unparsable answer only logs the stack trace, with neither a save nor an
                    // onNext call.
                    e.printStackTrace();
                }
            }
        });
    }

}
