/*
 * Binds a phone number to the account whose username and api_key arrive as intent extras. A text
 * watcher keeps phoneStr and isValid in step with the phone field. Both click paths check isValid
 * before they act: one requests an SMS code and starts a 60-second countdown on the SMS button,
 * the other posts the phone number and the entered code. On a "true" result, the login state goes
 * into InitApplication's static fields and shared preferences, the device token is registered
 * through userBind, and the screen closes. onDestroy cancels the countdown so its ticks stop
 * touching smsTv.
 */
package com.android.mileslife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.ClearEditText;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.MapCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {
	
	private ClearEditText phoneEt,CodeEt;
	private TextView smsTv,confirmTv;
	private String phoneStr,smsCode,name="",key="";
	//手机号码是否有效
	private boolean isValid;
	/**
	 * Holds the latest countdown so onDestroy can cancel it; each SMS tap with a valid number
	 * creates a new timer here.
	 */
	private DecreaseCount dcount;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.bind_phone_activity);
		setTitleBarBack(0);
		setTitleBarTxt("绑定手机号");
		phoneEt = (ClearEditText) findViewById(R.id.user_phone_number_bind_edit_text);
		CodeEt = (ClearEditText) findViewById(R.id.user_sms_code_bind_edit_text);
		confirmTv = (TextView) findViewById(R.id.user_click_confirm_bind_tv);
		smsTv = (TextView) findViewById(R.id.user_gain_sms_code_bind_tv);
		// Selected is the "not ready" look of the SMS button; it is cleared only when the field
		// reaches 11 characters or the countdown finishes.
		smsTv.setSelected(true);
		
		// If an extra is missing the field becomes null, and String.format later writes it into
		// the bind URL as the text null.
		name = getIntent().getStringExtra("username");
		key = getIntent().getStringExtra("api_key");
		smsTv.setOnClickListener(this);
		confirmTv.setOnClickListener(this);
	
		// The watcher must be attached here, before any input, so that phoneStr and isValid always
		// reflect the field.
		phoneNumAddSpace(phoneEt);
	}
	
	@Override
	public void viewOnClick(View v) {
		switch (v.getId()) {
		case R.id.user_gain_sms_code_bind_tv:
			// isValid only means the field holds exactly 11 characters; the digits themselves are
			// not checked.
			if(isValid){
				gainSmsCode(phoneStr);
				// The countdown starts as soon as the request is sent, whether or not the SMS
				// request succeeds.
				countDownThread();
			}else{
				showToast("手机号错误");
			}
			break;
		case R.id.user_click_confirm_bind_tv:
			if(isValid){
				// The code is read at tap time and sent unchecked, so an empty field posts an
				// empty code.
				smsCode = CodeEt.getText().toString();
				bindPhonePost();
			}else{
				showToast("手机号错误");
			}
			break;
		}
	}
	
	private void countDownThread(){
		dcount = new DecreaseCount(60000,1000);
		dcount.start();
	}
	
	@Override
	protected void onDestroy() {
		if (dcount != null) {
			dcount.cancel();
		}
		super.onDestroy();
	}
	
	// 提交输入手机号码
	private void bindPhonePost() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phoneStr);
		params.put("code", smsCode);
		
		InitApplication.sieLog.debug("phone = "+phoneStr);
		InitApplication.sieLog.debug("code = "+smsCode);

		// Credentials travel in the query string; the log line below cuts the URL at "&api_key=",
		// so only the base with format=json is printed.
		String bindPUrl = "https://www.travelclub.example/useraccount/bind/?format=json";
		bindPUrl += String.format("&api_key=%s&username=%s&version=%s", key,name,SieConstant.appVersion);

		// 日志中不输出 api_key
		InitApplication.sieLog.debug("bindPUrl = "+bindPUrl.substring(0, bindPUrl.indexOf("&api_key=")));
		OkHttpTool.getInstance();
		OkHttpTool.postForm().params(params).url(bindPUrl).build()
				.asyncExecute(new MapCallback() {
					
					@Override
					public void onResponse(HashMap<String, Object> stringMap) {
						String body = (String) stringMap.get("body");
						InitApplication.sieLog.debug("body = "+ body);
						try {
							JSONObject obj = new JSONObject(body);
							String result = obj.getString("result");
							// Only a result equal to the text "true" counts as bound; anything
							// else takes the failure branch with the server's msg.
							if (result != null && result.equals("true")) {
								showToast("绑定手机号成功");
								
								InitApplication.isLogged = true;
								InitApplication.pName = name;
								InitApplication.pPhone  = phoneStr;
								InitApplication.pApiKey = key;
								
								// Read before user_name is overwritten below, so cname holds the
								// previously stored user; empty means none was stored and the VIP
								// choice screen follows.
								String cname = (String) InitApplication.spUtil.get("user_name", "");
								InitApplication.spUtil.put("app_login_flag", true);
								InitApplication.spUtil.put("api-key", key);
								InitApplication.spUtil.put("user_name", name);
								InitApplication.spUtil.put("wx_user_nick", InitApplication.pWxNick);
								InitApplication.spUtil.put("wx_user_phone", phoneStr);
								InitApplication.spUtil.put("login_type",1);
								
								//绑定设备
								userBind();
								
								if(cname != null && cname.equals("")){
									Intent intent = new Intent(BindPhoneActivity.this,UserChooseVIPActivity.class);
									intent.putExtra("isBindCard",true);
									startActivity(intent);
									finish();
								}
							} else {
								// A missing "msg" throws JSONException here and ends in the
								// generic failure toast below.
								String msg = obj.getString("msg");
								showToast("绑定失败:" + msg);
							}
						} catch (JSONException e) {
							InitApplication.reportException(this, e);
							showToast("绑定失败");
						}

						// Runs after every parsed or unparsable response, success or failure; only
						// onError leaves the screen open for a retry.
						finish();
					}

					@Override
					public void onError(Call call, Exception e) {
						showToast("网络不给力,请检查网络!");
					}
				});
	}
	//绑定设备
	private void userBind(){
		// Registers InitApplication.phoneToken with the notification endpoint; addVerify is
		// applied to the URL before posting.
		String deviceOptUrl = String.format("https://www.travelclub.example/notifications/android/%s/",
				InitApplication.phoneToken);
		deviceOptUrl = UrlVerifyUtil.addVerify(deviceOptUrl);
		
		OkHttpTool.getInstance();
		OkHttpTool.post().url(deviceOptUrl).build()
				.asyncExecute(new MapCallback() {
					
					@Override
					public void onResponse(HashMap<String, Object> stringMap) {
						int code = (Integer) stringMap.get("code");
						InitApplication.sieLog.debug("绑定设备code = "+ code);
						// 200 and 201 both count as bound or re-bound; any other code and any
						// error leave deviceBinded unchanged.
						if(code == 200||code==201){
							InitApplication.spUtil.put("deviceBinded", true);
							InitApplication.sieLog.debug("bind成功或者更新绑定成功..");
						}
					}

					@Override
					public void onError(Call call, Exception e) {
					}
				});
	}
	
	// 获取短信验证码
	private void gainSmsCode(String tel) {
		// The phone text is placed into the query as typed, with no encoding.
		String url = String.format("https://www.travelclub.example/useraccount/send_code/?phone=%s&action=bind", tel);
		OkHttpTool.getInstance();
		OkHttpTool.get().url(url).build().asyncExecute(new MapCallback() {
			
			@Override
			public void onResponse(HashMap<String, Object> stringMap) {
				String hint = (String) stringMap.get("body");
				String failReason = null;
				try {
					JSONObject obj = new JSONObject(hint);
					// failReason stays null if the body is not JSON or has no "error" key.
					failReason = obj.getString("error");
				} catch (JSONException e) {
					InitApplication.reportException(this, e);
				}

				// A body that contains the text "null" anywhere, such as an error field of null,
				// is read as "code sent"; any other body is shown as a failure with failReason.
				if (hint != null && !(hint.contains("null"))) {
					showToast("验证码接收失败: " + failReason);

				} else if (hint.contains("null")) {
					showToast("请查看短信验证码");
				}
			}

			@Override
			public void onError(Call call, Exception e) {
				showToast("网络不给力,请重试!");
			}
		});
	}
	
	/**
	 * Inserts no characters; it only tracks validity and the SMS button state, and it reads
	 * phoneEt directly instead of the field passed in.
	 */
	public void phoneNumAddSpace(EditText mEditText) {
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Below 11 characters the button turns "not ready"; at 12 or more nothing here
				// changes, so it keeps whatever state it had at 11.
				if(s.toString().length()<11){
					smsTv.setSelected(true);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
					phoneStr = phoneEt.getText().toString();
					isValid = false;
					// Exactly 11 is the only valid length: typing a 12th digit sets isValid false
					// while smsTv stays unselected.
					if(s.length()==11){
						 isValid = true;
						 smsTv.setSelected(false);
					 }
			}
		});
	}
	
	/**
	 * Locks smsTv for the countdown. The constructor disables the button before start() is called,
	 * so a second tap cannot start another request until onFinish re-enables it.
	 */
	class DecreaseCount extends CountDownTimer{

		public DecreaseCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			smsTv.setSelected(true);
			smsTv.setEnabled(false);
		}
		
		@Override
		public void onFinish() {
			smsTv.setText("重新获取");
			smsTv.setSelected(false);
			smsTv.setEnabled(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left using integer division, for example 45500 ms becomes "45s".
			smsTv.setText(millisUntilFinished/1000 + "s");
		}
	}
	
}
