/*
 * Shows a form for linking a frequent-flyer account with an id and password, styled from the
 * fragment arguments: airline name, logo URL, background colour and the text used as the id
 * field's hint. An agreement toggle enables or disables the submit view. postEsInfo sends both
 * fields as a JSON body to the ek_login endpoint; a "success" status stores esLinked, posts
 * "boundFFPCard" on the EventBus so InitFFPCardFragment reloads its cards, and closes the
 * activity, while any other status shows an error dialog.
 */
package com.android.mileslife.view.fragment.fms;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.bumptech.glide.Glide;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;

import okhttp3.Call;
import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links an Emirates Skywards account by posting its login credentials.
 */

public class LinkSkywardsFragment extends SuperFragment {

    /**
     * Reset to false on each initViews; every tap on skywards_agr_iv flips it and sets the toggle
     * image plus the submit view's background and enabled state to match.
     */
    boolean sltAgr = false;

    private ImageView saIv;
    private TextView sbmTv;
    private String airName;
    private String bgClr;
    private long airId;
    private String logoUrl;
    ClearEditText emlCet;
    ClearEditText pwdCet;


    @Override
    protected String getTitleTxt() {
        return getString(R.string.link_em);
    }

    @Override
    protected int getBackType() {
        return super.getBackType();

    }

    @Override
    protected int getCenterViewID() {

        return R.layout.link_ffp_acc_fragment;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        sltAgr = false;
        //get fm views
        saIv = (ImageView) getCenterView().findViewById(R.id.skywards_agr_iv);
        ImageView logoIv = (ImageView) getCenterView().findViewById(R.id.air_comp_logo_iv);
        saIv.setOnClickListener(this);
        sbmTv = (TextView) getCenterView().findViewById(R.id.link_ffp_acc_sbm_tv);
        sbmTv.setOnClickListener(this);
        //get name
        TextView nameTv = (TextView) getCenterView().findViewById(R.id.air_comp_name_tv);
        //listen views
        View submitTv = getCenterView().findViewById(R.id.link_ffp_acc_sbm_tv);
        // Same view id as sbmTv, so the same listener is set on it twice; this reference also
        // posts the delayed keyboard opening below.
        submitTv.setOnClickListener(this);
        //get edit text
        emlCet = (ClearEditText) getCenterView().findViewById(R.id.link_ffp_email_edit_text);
        pwdCet = (ClearEditText) getCenterView().findViewById(R.id.link_ffp_pwd_edit_text);
        //get arguments
        String airNoLen = getArguments().getString("airNoLen");
        // getArguments must be non-null here; airId defaults to -1 and airName to "" when absent.
        bgClr = getArguments().getString("bgClr");
        airId = getArguments().getLong("airId", -1);
        airName = getArguments().getString("airName", "");
        nameTv.setText(airName);
        logoUrl = getArguments().getString("logoUrl");
        //show key board
        submitTv.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later on the UI thread, after initViews has returned, to open the
                // keyboard for emlCet.
                KeyBoardUtil.openKeyboard(getActivity(), emlCet);
            }
        }, 100);
        //set bg
        Drawable gradientDrawable = getCenterView().findViewById(R.id.link_es_ll).getBackground();
        // Colour is applied only when bgClr is non-empty; the background's runtime type decides
        // which setter is used, and a drawable of any other type keeps its colour.
        if (!TextUtils.isEmpty(bgClr)) {
            if (gradientDrawable instanceof ShapeDrawable) {
                ((ShapeDrawable) gradientDrawable).getPaint().setColor(Color.parseColor(bgClr));
            } else if (gradientDrawable instanceof GradientDrawable) {
                ((GradientDrawable) gradientDrawable).setColor(Color.parseColor(bgClr));
            } else if (gradientDrawable instanceof ColorDrawable) {
                ((ColorDrawable) gradientDrawable).setColor(Color.parseColor(bgClr));
            }
        }
        //load logo
        if (!TextUtils.isEmpty(logoUrl) && getActivity() != null) {
            // Loaded only when a logo URL was passed and the fragment has an activity, which
            // Glide.with needs.
            Glide.with(this).load(logoUrl).dontAnimate().into(logoIv);
        }
        //set hint
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(15, true);
        // The hint is sized 15dp (the true flag makes the size density-independent) over its whole
        // length, using airNoLen when given, else the inp_hint_es_name string.
        if (!TextUtils.isEmpty(airNoLen)) {
            SpannableString spannableString = new SpannableString(airNoLen);
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emlCet.setHint(new SpannedString(spannableString));
        } else {
            SpannableString spannableString = new SpannableString(getString(R.string.inp_hint_es_name));
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emlCet.setHint(new SpannedString(spannableString));
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Back view: runs after SuperFragment's onClick, closes the keyboard and then finishes the
        // activity.
        if (v.getId() == R.id.cmm_item_back_iv) {
            v.setTag("backFixed");
            KeyBoardUtil.closeKeyboard(getActivity());
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (v.getId() == R.id.skywards_agr_iv) {
            sltAgr = !sltAgr;
            if (sltAgr) {
                saIv.setImageResource(R.drawable.slt_cart);
                sbmTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                sbmTv.setEnabled(true);
            } else {
                saIv.setImageResource(R.drawable.un_slt_cart);
                sbmTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                sbmTv.setEnabled(false);
            }
        } else if (v.getId() == R.id.link_ffp_acc_sbm_tv) {
            // Hides the keyboard before sending the request.
            KeyBoardUtil.closeKeyboard(getActivity());
            postEsInfo();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the keyboard when leaving, e.g. after finishing on success or on back.
        KeyBoardUtil.closeKeyboard(getActivity());
    }

    private void postEsInfo() {
        // The id is trimmed but the password is sent exactly as typed, so spaces in it are kept.
        String emaValStr = emlCet.getText().toString().trim();
        String pwdStr = pwdCet.getText().toString();
        //build the body with JSONObject so quotes in the input are escaped
        JSONObject body = new JSONObject();
        try {
            body.put("uid", emaValStr);
            body.put("password", pwdStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = body.toString();
        // Sent as application/json in UTF-8 to MILES_DOMAIN_URL + "/ffp/ek_login/", passed through
        // UrlVerifyUtil.addVerify.
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        OkHttpTool.postStringWithType()
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/ffp/ek_login/"))
                .typeContent(JSON, str)
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Callbacks can arrive after the fragment is detached; getString needs an
                        // attached fragment, so messages show only while a context exists.
                        if (getContext() != null) {
                            showToast(getString(R.string.req_error) + e.getMessage());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("res - " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.optString("status");
                            // Only an exact, case-sensitive "success" counts; a missing status or
                            // e.g. "fail" leads to the error dialog.
                            if (!TextUtils.isEmpty(status) && status.equals("success")) {
                                //show message
                                if (getContext() != null) {
                                    showToast(getString(R.string.added));
                                }
                                // Stored locally; the event below reaches
                                // InitFFPCardFragment.onEvent, which reloads the bound cards.
                                SharedPref.store("esLinked", true);
                                EventBus.getDefault().post("boundFFPCard");
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                if (getContext() != null) {
                                    // Single-button dialog: the title and message report the
                                    // failure, the sub-message is hidden and OK only dismisses it.
                                    new XXDialog(getContext(), R.layout.cmm_dialog_layout) {
                                        @Override
                                        public void convert(final Dialog dialog, DialogViewHolder holder) {
                                            //set title
                                            holder.setText(R.id.cmm_dialog_title, getString(R.string.link_es_err));
                                            holder.setViewGone(R.id.cmm_dialog_sub_msg);
                                            holder.setText(R.id.cmm_dialog_msg, getString(R.string.link_es_gl));
                                            //set content
                                            holder.setText(R.id.confirm_btn, getString(R.string.action_ok));
                                            holder.keepOneAction(R.id.cancel_btn);
                                            holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });
                                        }
                                    }.setSize(getContext(), 0, 0).placeWithFade(XXDialog.MID).showDialog(getActivity());
                                }
                            }
                        } catch (JSONException e) {
                            // A non-JSON response gets the same toast as a network error, with the
                            // parser's message appended.
                            e.printStackTrace();
                            if (getContext() != null) {
                                showToast(getString(R.string.req_error) + e.getMessage());
                            }
                        }
                    }
                });
    }


}
