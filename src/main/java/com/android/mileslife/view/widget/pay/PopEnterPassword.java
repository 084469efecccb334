/*
 * Shows a password popup over an Activity and hands the entered PIN back to that Activity as its
 * result. The constructor inflates the layout, starts an asynchronous request for the failure
 * count, and wires two listeners on the PasswordView. Finishing input puts the password in a
 * result Intent under "mbPayPwd", sets RESULT_OK and finishes the Activity. The cancel image
 * finishes the Activity without setting a result here. When the failure-count response reports at
 * least one failure, the hint text is shown and the entered digits are cleared.
 */
package com.android.mileslife.view.widget.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PopEnterPassword extends PopupWindow {

    /**
     * Kept as an Activity, not a Context, because the listeners call setResult, finish and
     * overridePendingTransition on it.
     */
    private Activity mContext;
    private View mMenuView;
    private PasswordView pwdView;
    /**
     * Looked up inside pwdView rather than mMenuView, and it only becomes visible when
     * countFailPin reports a failure.
     */
    private final TextView pRetTv;

    public PopEnterPassword(Activity context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.miles_pin_start, null);
        pwdView = (PasswordView) mMenuView.findViewById(R.id.pwd_view);
        pRetTv = (TextView) pwdView.findViewById(R.id.pay_ret_hint_tv);
        // Fired before the listeners are attached; its reply arrives later and touches only pRetTv
        // and pwdView, which are both assigned above.
        countFailPin();
        pwdView.setOnFinishInput(new OnPasswordInputFinish() {
            @Override
            public void inputFinish(String password) {
                Intent intent = new Intent();
                intent.putExtra("mbPayPwd", password);
                // The result has to be set before finish so the calling Activity receives the
                // password.
                mContext.setResult(Activity.RESULT_OK, intent);
                Toast.makeText(mContext, R.string.bp_pay_wait, Toast.LENGTH_SHORT).show();
                dismiss();
                mContext.finish();
                // Called right after finish, as the platform expects, giving no enter animation
                // and a fading_out exit.
                mContext.overridePendingTransition(0, R.anim.fading_out);
            }

        });

        pwdView.getImgCancel().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                mContext.finish();
                mContext.overridePendingTransition(0, R.anim.fading_out);
            }
        });
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.pop_enter_ainm);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

    private void countFailPin() {
        // Queries the pay-password failure count, and UrlVerifyUtil.addVerify decorates the URL
        // before it is sent.
        String requestUrl = SieConstant.MILES_DOMAIN_URL + "/payment/pay_password/fail/?format=json";
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(requestUrl)).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception exception) {
            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("rep = " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing "number" field yields 0, which leaves the hint hidden and the
                    // input untouched.
                    int num = json.optInt("number", 0);
                    if (num > 0) {
                        pRetTv.setVisibility(View.VISIBLE);
                        // The format argument is 3 minus the failure count as text; for example,
                        // num 1 gives "2" and num 3 gives "0".
                        String hint = String.format(mContext.getString(R.string.bp_error_hint), "" + (3 - num));
                        pRetTv.setText(hint);
                        pwdView.cleanInputPin();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the popup stays usable without the hint.
                    e.printStackTrace();
                }
            }
        });
    }


}
