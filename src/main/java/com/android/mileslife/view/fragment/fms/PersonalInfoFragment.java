/*
 * Shows the signed-in user's account details and opens the screens that edit them. initViews fills
 * the name, phone, nickname and email from SharedPref. The nickname and email screens are started
 * for a result, and onActivityResult writes their returned values straight into the text views.
 * Binding a phone and managing addresses are started without a result.
 */
package com.android.mileslife.view.fragment.fms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.me.UserManaDelivAddrsActivity;
import com.android.mileslife.view.activity.ntv.CommonActivity;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.constant.SieConstant;

public class PersonalInfoFragment extends SuperFragment {

    /**
     * Request codes that onActivityResult uses to tell which editor returned.
     */
    private static final int REQ_CODE_NICK = 101;
    private static final int REQ_CODE_EMAIL = 102;

    private TextView nickTv;
    private TextView emailTv;

    @Override
    protected String getTitleTxt() {
        return getString(R.string.personal_info);
    }

    @Override
    protected int getBackType() {
        return super.getBackType();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        RelativeLayout curActRl = getCenterView().findViewById(R.id.pi_cur_account_rl);

        RelativeLayout nickSetRl = getCenterView().findViewById(R.id.pi_nick_rl);

        RelativeLayout emailRl = getCenterView().findViewById(R.id.pi_bind_email_rl);

        RelativeLayout phonePageRl = getCenterView().findViewById(R.id.pi_bind_phone_rl);

        RelativeLayout addrsPageRl = getCenterView().findViewById(R.id.pi_my_addrs_rl);


        TextView userPhoneNameTv = getCenterView().findViewById(R.id.user_name);

        TextView userPhoneNoTv = getCenterView().findViewById(R.id.user_phone_no);

        nickTv = getCenterView().findViewById(R.id.user_nick);

        emailTv = getCenterView().findViewById(R.id.user_email);

        phonePageRl.setOnClickListener(this);
        emailRl.setOnClickListener(this);
        nickSetRl.setOnClickListener(this);
        addrsPageRl.setOnClickListener(this);
        curActRl.setOnClickListener(this);

        // 回填数据
        if (SharedPref.getLoginState()) {
            String nick = SharedPref.getUserPhone();

            // The stored phone may carry a prefix before a dash; everything through the first dash
            // is dropped, e.g. "86-12345" becomes "12345".
            if (nick.contains("-")) {
                nick = nick.substring(nick.indexOf("-") + 1);
            }

            String phone;
            // For login type 1 the name row shows the stored nickname; for any other type it shows
            // the phone number with its prefix stripped.
            if (1 == SharedPref.getLoginType()) {
                nick = SharedPref.getUserNick();
                phone = SharedPref.getUserPhone();
            } else {
                phone = SharedPref.getUserPhone();
            }

            // The phone is stripped again here because the type-1 branch reloaded it unstripped.
            if (phone.contains("-")) {
                phone = phone.substring(phone.indexOf("-") + 1);
            }

            userPhoneNoTv.setText(phone);
            userPhoneNameTv.setText(nick);
        }

        // This is a separate "uNick" key, distinct from getUserNick above.
        String nickRet = SharedPref.getString("uNick", "");

        String emailRet = SharedPref.getEmail();

        LogPrinter.d("nick - " + nickRet);

        LogPrinter.d("email - " + emailRet);

        // The literal text "null" is treated as absent too, so the layout default stays.
        if (!TextUtils.isEmpty(nickRet) && !nickRet.equals("null")) {
            nickTv.setText(nickRet);
        }

        if (!TextUtils.isEmpty(emailRet) && !emailRet.equals("null")) {
            emailTv.setText(emailRet);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        Intent intent;
        Bundle data;

        switch (v.getId()) {

            case R.id.pi_nick_rl:
                intent = new Intent(getActivity(), CommonActivity.class);

                data = new Bundle();

                data.putSerializable("fmClazz", SetNickFragment.class);

                intent.putExtras(data);

                startActivityForResult(intent, REQ_CODE_NICK);

                // The current-account row gets a click listener but its case below does nothing.
                break;
            case R.id.pi_bind_email_rl:
                intent = new Intent(getActivity(), CommonActivity.class);

                data = new Bundle();

                data.putSerializable("fmClazz", BindEmailFragment.class);

                intent.putExtras(data);

                startActivityForResult(intent, REQ_CODE_EMAIL);

                break;
            case R.id.pi_bind_phone_rl:
                intent = new Intent(getActivity(), CommonActivity.class);

                data = new Bundle();

                data.putSerializable("fmClazz", BindPhoneFragment.class);

                intent.putExtras(data);

                startActivity(intent);

                break;
            case R.id.pi_my_addrs_rl:
                intent = new Intent(getActivity(), UserManaDelivAddrsActivity.class);

                // The address page is a web page, built from the site domain plus a fixed path.
                intent.putExtra("manaAddrUrl",
                        SieConstant.MILES_DOMAIN_URL + "/useraccount/address/show/");

                startActivity(intent);
                break;
            case R.id.pi_cur_account_rl:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed editors leave the displayed values as they were.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {

                case REQ_CODE_NICK:

                    // The extra key must match what SetNickFragment puts in the result intent; a
                    // missing extra sets the text to null.
                    String ret = data.getStringExtra("uNick");
                    nickTv.setText(ret);

                    LogPrinter.d("ssss ac ret - " + ret);

                    break;
                case REQ_CODE_EMAIL:

                    String email = data.getStringExtra("uEmail");
                    emailTv.setText(email);

                    break;

            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getCenterViewID() {
        return R.layout.personal_info_layout;
    }

}
