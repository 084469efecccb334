/*
 * Edits the user's nickname and sends it to the server. Setup fills the field from the stored
 * "uNick" value and opens the keyboard. A text watcher keeps the save button enabled only while
 * the field is not empty. Saving posts the trimmed text as a form. On a 200 or 201 reply it reads
 * the nickname from the JSON body, stores it, returns it to the calling activity and finishes. The
 * keyboard is closed on stop, on back and after success.
 */
package com.android.mileslife.view.fragment.fms;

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

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNickFragment extends SuperFragment {
    private ClearEditText putNickCet;
    private TextView nrTv;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.nick);
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        putNickCet = (ClearEditText) getCenterView().findViewById(R.id.pi_put_nick_edit_text);
        // The watcher is attached before the prefill below, so setText fires it and a stored
        // nickname enables the save button right away.
        setETListener(putNickCet);
        nrTv= (TextView)getCenterView().findViewById(R.id.user_nick_rebind_tv);
        nrTv.setOnClickListener(this);
        // Disabled until the watcher sees at least one character.
        nrTv.setClickable(false);
        String orgNickStr = SharedPref.getString("uNick", "");
        // An empty value and the literal string "null" both count as no nickname, leaving the
        // field empty.
        if (!TextUtils.isEmpty(orgNickStr) && !orgNickStr.equals("null")) {
            putNickCet.setText(orgNickStr);
            putNickCet.setSelection(orgNickStr.length());
        }
        KeyBoardUtil.openKeyboard(getContext(), putNickCet);
    }

    @Override
    public void onStop() {
        super.onStop();
        KeyBoardUtil.closeKeyboard(getActivity());
    }

    private void setETListener(EditText et) {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a completely empty field disables the button; the length is taken before
                // any trimming.
                if (s.toString().length() < 1) {
                    nrTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                    nrTv.setClickable(false);
                } else {
                    nrTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                    nrTv.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            // The back icon only closes the keyboard here; navigation is left to the base handler
            // that runs after the switch.
            case R.id.cmm_item_back_iv:
                KeyBoardUtil.closeKeyboard(getActivity());
                break;
            case R.id.user_nick_rebind_tv:
                resetNick();
                break;
        }
        super.onClick(v);
    }

    private void resetNick() {
        HashMap<String, String> map = new HashMap<>();
        // Whitespace around the typed nickname is trimmed before sending.
        map.put("nickname", putNickCet.getText().toString().trim());
        OkHttpTool
                .postForm()
                .tag(this)
                .params(map)//重置昵称
                .url(UrlVerifyUtil.addVerify(SieConstant.UPDATE_USER_INFO_URL))
                .build()
                .asyncExecute(new MapCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The callback can run after the fragment is detached, so a null context
                        // skips the toast.
                        if (getContext() != null)
                            showToast(getString(R.string.req_error) + e.getMessage());
                    }

                    @Override
                    public void onResponse(HashMap<String, Object> map) {
                        int rspCode = (int) map.get("code");
                        // Only codes 200 and 201 count as success; any other code shows the
                        // failure toast and keeps the screen open.
                        if (rspCode == 200 || rspCode == 201) {
                            String rspData = (String) map.get("body");
                            // If the body fails to parse, both strings stay empty: the toast shows
                            // only the success text and an empty nickname is returned. A body
                            // {"nickname":"abc"} gives the suffix ": abc".
                            String uNickAppends = "";
                            String uNick = "";
                            try {
                                JSONObject jsonObject = new JSONObject(rspData);
                                uNick = jsonObject.optString("nickname");
                                uNickAppends=": "+uNick;
                                //重绑储存
                                SharedPref.store("uNick", uNick);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (getContext() != null)
                                showToast(getString(R.string.set_success)+uNickAppends);
                            //转递昵称给上层页面
                            Intent intent=new Intent();
                            intent.putExtra("uNick",uNick);
                            if(getActivity()!=null)
                                getActivity().setResult(-1,intent);
                            KeyBoardUtil.closeKeyboard(getActivity());
                            if (getActivity() != null)
                                getActivity().finish();
                        } else {
                            if (getContext() != null)
                                showToast(getString(R.string.set_fail));
                        }
                    }
                });

    }

    @Override
    protected int getCenterViewID() {
        return R.layout.set_nick_layout;
    }
}
