/*
 * Shows a form for binding a frequent-flyer card to one airline, whose id, name, logo, colour and
 * number hint come from the launching intent. A different airline can be picked through
 * SelectAirlineActivity, and its result re-themes the same header views. Three text watchers share
 * the txtLen fields, so the bind button is enabled only while the card number, surname and given
 * name are all non-empty. Tapping bind posts the fields and the airline id as a form to the
 * card-add endpoint. On a success flag the activity stores the bound state, broadcasts
 * "boundFFPCard" on EventBus and finishes.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.bumptech.glide.Glide;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定里程卡
 */
public class FillOutFFPCardActivity extends AppSwipeActivity implements View.OnClickListener{

    /**
     * Made INVISIBLE rather than GONE when skipping is not allowed or once an airline has been
     * picked, so it keeps its layout space.
     */
    private View sltType;           //可选择航空公司
    private TextView ubaTv;         //不绑定航空公司
    private ImageView logoIv;       //航空LOGO
    private TextView acnTv;         //航空公司名称
    /**
     * The form container's background, captured once in initView and recoloured in place, both
     * there and in onActivityResult; initView must therefore run before any result arrives.
     */
    private Drawable drawable;      //航空公司背景色

    private ClearEditText ubcnCet;       //卡号
    private ClearEditText ubclCet;       //姓名--姓氏
    private ClearEditText ubcfCet;       //姓名--名称

    /**
     * The watchers write these counts and read all three, so the button state always reflects the
     * latest length of every field; each starts at 0.
     */
    private int txtLen1;    //第一步编辑框内容长度(卡号)
    private int txtLen2;    //第一步编辑框内容长度(姓氏)
    private int txtLen3;    //第一步编辑框内容长度(名字)

    private TextView bindTv;    //第一步绑卡
    private ScrollView firStepSv;

    /**
     * Stays -1 when no "airId" extra is given, and is then sent to the server as the string "-1".
     */
    private long airId;         //航空公司库Id
    private String airName;     //航空公司名称
    private String logoUrl;     //航空公司logo
    private String bgClr;       //航空公司背景色
    private boolean hasUnbind;  //是否可以不绑定航空公司

    /**
     * Request code for the airline picker; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int REQ_SLT_AIR = 0x91;

    @Override
    protected int getContentViewResId() {
        return R.layout.fillout_ffp_card_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        //有数据传入
        hasUnbind = getIntent().getBooleanExtra("hasUnbind", false);
        // Used only as hint text for the card-number field; it is never parsed as a number.
        String airLen = getIntent().getStringExtra("airNoLen");
        bgClr = getIntent().getStringExtra("bgClr");
        airId = getIntent().getLongExtra("airId", -1);
        airName = getIntent().getStringExtra("airName");
        // Defaulted to an empty string so the label and the formatted skip hint never show the
        // word null.
        if (airName == null) airName = "";
        logoUrl = getIntent().getStringExtra("logoUrl");

        firStepSv = (ScrollView) findViewById(R.id.fir_step_sv);

        sltType = findViewById(R.id.slt_air_type_rl); //选择航空公司
        ubaTv = (TextView) findViewById(R.id.un_bind_air_tv);   //不绑定航空
        acnTv = (TextView) findViewById(R.id.air_comp_name_tv); //航空公司名称
        acnTv.setText(airName); //为this.airName赋值后使用

        //选组件还是不绑定这个模型UI
        if (!hasUnbind){
            sltType.setVisibility(View.INVISIBLE);
            ubaTv.setVisibility(View.GONE);
        } else {
            // The localized template receives the airline name, so the skip option names the
            // airline it skips.
            ubaTv.setText(String.format(getString(R.string.skip_bind_hint_txt), airName));
        }

        //航空LOGO
        logoIv = (ImageView) findViewById(R.id.air_comp_logo_iv);

        ubcnCet = (ClearEditText) findViewById(R.id.user_bind_card_no_edit_text);            //卡号
        ubclCet = (ClearEditText) findViewById(R.id.user_bind_card_lname_edit_text);         //姓名--姓氏
        ubcfCet = (ClearEditText) findViewById(R.id.user_bind_card_fname_edit_text);         //姓名--名字

        // One 15dip span (true selects dip units) is reused for every hint so the hints render
        // smaller than typed text; each SpannableString gets its own copy of the span's range.
        AbsoluteSizeSpan sp = new AbsoluteSizeSpan(15, true);
        SpannableString ss = new SpannableString(getString(R.string.input_hint_last_name));
        ss.setSpan(sp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ubclCet.setHint(new SpannedString(ss));

        ss = new SpannableString(getString(R.string.input_hint_first_name));
        ss.setSpan(sp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ubcfCet.setHint(new SpannedString(ss));

        //标题栏定义
        findViewById(R.id.cmm_item_back_iv).setOnClickListener(this);
        ((TextView) findViewById(R.id.cmm_item_title_tv)).setText(R.string.bind_ffp_card);
        bindTv = (TextView) findViewById(R.id.user_fir_step_bind_tv);
        bindTv.setOnClickListener(this);
        findViewById(R.id.cse_other_air_tv).setOnClickListener(this);

        // An empty or absent airline-specific hint falls back to the generic card-number hint.
        if (!TextUtils.isEmpty(airLen)){
            ss = new SpannableString(airLen);
            ss.setSpan(sp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ubcnCet.setHint(new SpannedString(ss));
        } else {
            ss = new SpannableString(getString(R.string.input_hint_mb_no));
            ss.setSpan(sp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ubcnCet.setHint(new SpannedString(ss));
        }

        if (!TextUtils.isEmpty(logoUrl)){
            Glide.with(this).load(logoUrl).dontAnimate().into(logoIv);
        }

        drawable = findViewById(R.id.bind_card_fir_step_ll).getBackground();
        // Only shape, gradient and plain colour drawables are recoloured; any other background
        // keeps its colour. bgClr must be a string Color.parseColor accepts, for example
        // "#1A4C8B".
        if (!TextUtils.isEmpty(bgClr)){
            if (drawable instanceof ShapeDrawable){
                ((ShapeDrawable)drawable).getPaint().setColor(Color.parseColor(bgClr));
            } else if (drawable instanceof GradientDrawable){
                ((GradientDrawable)drawable).setColor(Color.parseColor(bgClr));
            } else if (drawable instanceof ColorDrawable){
                ((ColorDrawable)drawable).setColor(Color.parseColor(bgClr));
            }
        }

        // Registered last, so the hints set above are already in place before any watcher runs.
        addInputListener(ubcnCet, ubclCet, ubcfCet);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 输入框弹出后, 进本页面, 需要关闭输入框
        KeyBoardUtil.closeKeyboard(this);
    }

    /**
     * 添加输入监听
     * @param numbEt            卡号
     * @param lastNameEt        姓氏
     * @param firstNameEt       名字
     */
    private void addInputListener(EditText numbEt, EditText lastNameEt, EditText firstNameEt){
        numbEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLen1 = s.toString().length();
                // Example: card "123", surname "LI", given name still empty gives lengths 3, 2 and
                // 0, so the button stays grey and disabled until the given name gets a character.
                if (txtLen1> 0 && txtLen2> 0 && txtLen3> 0){
                    bindTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                    bindTv.setEnabled(true);
                } else {
                    bindTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                    bindTv.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        lastNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLen2 = s.toString().length();
                if (txtLen2> 0 && txtLen1> 0 && txtLen3> 0){
                    bindTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                    bindTv.setEnabled(true);
                } else {
                    bindTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                    bindTv.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        firstNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                txtLen3 = s.toString().length();
                if (txtLen3> 0 && txtLen2> 0 && txtLen1> 0){
                    bindTv.setBackgroundResource(R.drawable.login_reg_bg_selector);
                    bindTv.setEnabled(true);
                } else {
                    bindTv.setBackgroundResource(R.drawable.cant_select_gray_orange);
                    bindTv.setEnabled(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        numbEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The three fields scroll the form to 0, 50dp and 100dp, which keeps the
                    // focused field near the top as the keyboard opens.
                    firStepSv.smoothScrollTo(0, 0);
                }
            }
        });

        lastNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firStepSv.smoothScrollTo(0, AppConfig.dip2px(50));
                }
            }
        });

        firstNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    firStepSv.smoothScrollTo(0, AppConfig.dip2px(100));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code changes nothing, so the current airline
        // stays.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_SLT_AIR){
            // Once an airline is chosen, the skip option and picker row are hidden the same way as
            // when skipping is not allowed.
            sltType.setVisibility(View.INVISIBLE);
            ubaTv.setVisibility(View.GONE);

            logoUrl = data.getStringExtra("logoUrl");
            LogPrinter.d("logoUrl = " + logoUrl);
            // Only the view update is guarded; the field itself takes the returned value even when
            // it is null.
            if (logoUrl != null){
                Glide.with(this).load(logoUrl).dontAnimate().into(logoIv);
            }

            airName = data.getStringExtra("airName");
            if (airName != null){
                acnTv.setText(airName);
            }

            bgClr = data.getStringExtra("bgClr");
            // Same recolouring as in initView, applied to the shared drawable so the visible
            // background changes without reloading.
            if (bgClr != null){
                if (drawable instanceof ShapeDrawable){
                    ((ShapeDrawable)drawable).getPaint().setColor(Color.parseColor(bgClr));
                } else if (drawable instanceof GradientDrawable){
                    ((GradientDrawable)drawable).setColor(Color.parseColor(bgClr));
                } else if (drawable instanceof ColorDrawable){
                    ((ColorDrawable)drawable).setColor(Color.parseColor(bgClr));
                }
            }

            String airLen = data.getStringExtra("airNoLen");
            if (airLen != null){
                SpannableString ss = new SpannableString(airLen);
                AbsoluteSizeSpan sp = new AbsoluteSizeSpan(15, true);
                ss.setSpan(sp, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ubcnCet.setHint(new SpannedString(ss));
            }
            // Overwritten on every accepted result, so a result without "airId" sets it back to
            // -1.
            airId = data.getLongExtra("airId", -1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cmm_item_back_iv:         // 退出
                finish();
                break;

            // This id has an empty case, so a click on it does nothing.
            case R.id.cmm_item_opt_tv:
                break;

            case R.id.user_fir_step_bind_tv:    // 绑定
                postBindAirCard();
                break;

            case R.id.cse_other_air_tv:         // 其他航空公司
                // Clearing the number also resets txtLen1 to 0 through its watcher, which disables
                // the button until a number for the new airline is typed.
                ubcnCet.setText("");
                Intent slt = new Intent(FillOutFFPCardActivity.this, SelectAirlineActivity.class);
                slt.putExtra("hasUnbind", hasUnbind);
                startActivityForResult(slt, REQ_SLT_AIR);
                break;
        }
    }

    /**
     * 提交身份绑定的航空
     */
    private void postBindAirCard() {
        Map<String, String> mapData = new HashMap<>();
        // Only the card number is trimmed; both name fields are sent exactly as typed, spaces
        // included.
        mapData.put("number", ubcnCet.getText().toString().trim());    //卡号
        mapData.put("last_name", ubclCet.getText().toString());        //姓
        mapData.put("first_name", ubcfCet.getText().toString());       //名

        // The id is concatenated into a decimal string, because the form parameters are all
        // strings.
        mapData.put("company", airId + "");                 //绑定的航空ID

        LogPrinter.d("airId = " + airId);
        LogPrinter.d("numb = " + ubcnCet.getText().toString().trim());
        LogPrinter.d("card name = " + ubcfCet.getText().toString() + "--" + ubclCet.getText().toString());
        // The endpoint is built on the shared domain constant and wrapped by
        // UrlVerifyUtil.addVerify before the form is sent asynchronously.
        OkHttpTool.postForm().params(mapData).url(
                UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/ffa/add/")).build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        String excStr = e.getMessage();
                        // A null message, or one whose encoded size reaches 512 * 1024 = 524,288
                        // bytes, produces no toast at all.
                        if (excStr == null || excStr.getBytes().length >= 512 * 1024){
                            return;
                        }
                        Toast.makeText(FillOutFFPCardActivity.this, getString(R.string.req_error) + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's "msg" is shown whatever the outcome; optString yields
                            // an empty string when the key is absent.
                            Toast.makeText(FillOutFFPCardActivity.this,
                                    jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            // A missing or non-boolean "success" counts as false, so the page
                            // stays open for another attempt.
                            if (jsonObject.optBoolean("success", false)){
                                //表示已经绑定了里程卡
                                SharedPref.storeIsBindCard(true);
                                // Other screens can react to this plain string event on EventBus;
                                // it is posted before finish so subscribers hear it while this
                                // screen closes.
                                EventBus.getDefault().post("boundFFPCard");
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
