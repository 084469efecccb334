/*
 * Adds or edits one delivery address in a web form, with a native province, city and district
 * picker. When the "isDaEdit" extra is true, the screen shows a delete icon and, once the page
 * loads, reads the current address from the page into lsAddr. The page asks for the picker through
 * an android:showAreaPicker URL. The chosen area is written back to the page and to lsAddr, so the
 * next picker opens on it. Delete extracts the id from the page URL once and posts it to the
 * server.
 */
package com.android.mileslife.view.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.xutil.AddressInitTask;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.lorvador.sie.base.core.okhttp.OkHttpTool;
import com.lorvador.sie.base.core.okhttp.callback.StringCallback;
import com.sie.pickview.AddressPicker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FUNCTION: 添加快递地址
 */

public class UserAddDelivAddrsActivity extends H5Activity implements View.OnClickListener{

    /**
     * Raw page URL from the "addDaUrl" extra. delDelivAddr parses the id from it, and it goes
     * unchanged to DeliveryUrl.startOptUrl for unmatched URLs.
     */
    private String sendAddrStr;
    private boolean isDaEdit;
    /**
     * Province, city and district, in that order, used as the picker's starting selection. The
     * constructor sets a fixed default until the page or the picker replaces it.
     */
    private String[] lsAddr;
    /**
     * Cached address id. It stays null until delDelivAddr first parses it, then is reused.
     */
    private String daId;

    public UserAddDelivAddrsActivity(){
        lsAddr = new String[]{"北京市", "北京市", "东城区"};
        daId = null;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(H5Activity.BackIcon.DEF_ICON, 0);

        isDaEdit = getIntent().getBooleanExtra("isDaEdit", false);
        if(isDaEdit){
            setTitleBarPicOpt(R.drawable.delete_icon);
        }

        sendAddrStr = getIntent().getStringExtra("addDaUrl");
        LogPrinter.d("add deliv url - " + UrlVerifyUtil.addVerify(sendAddrStr));
        loadWebUrl(UrlVerifyUtil.addVerify(sendAddrStr));
    }

    @Override
    protected void onPause() {
        // Runs on every pause, not only on exit, so it also fires when another screen covers this
        // one.
        pressBackRefreshA();
        super.onPause();
    }

    @Override
    public void loaded(WebView view, String url) {
        if(isDaEdit) {
            // Only edit mode reads the page's address. evaluateJavascript returns the JSON-encoded
            // result, so an object result arrives as JSON text that parses directly. If a key is
            // missing, entries written before that key stay updated and the rest keep their old
            // values.
            view.evaluateJavascript("javascript:getAddress()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("addr = " + value);
                    try {
                        JSONObject obj = new JSONObject(value);
                        lsAddr[0] = obj.getJSONObject("province").getString("provinceName");
                        lsAddr[1] = obj.getJSONObject("city").getString("cityName");
                        lsAddr[2] = obj.getJSONObject("area").getString("areaName");
                        LogPrinter.d("lsAddr[0] = " + lsAddr[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("user add addr url = " + url);
        boolean ret = false;
        if(url.startsWith("android:reloadPreviousPage")) {
            ret = true;
            pressBackRefreshA();
            finish();
        }
        else if(url.contains("android:showAreaPicker")){
            ret = true;
            new AddressInitTask(UserAddDelivAddrsActivity.this, new AddressInitTask.ChooseRes() {
                @Override
                public void getAddr(final AddressPicker picker) {
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override//{"provinceId":"11","provinceName":"北京"},"city":{"cityId":"51","cityName":"北京市"},"area":{"areaId":"190","areaName":"东城区"}}
                        public void onAddressPicked(String province, String pid, String city, String
                                cid, String district, String did) {
                            try {
                                // Builds the payload areaRender expects from the picked names and
                                // ids. The outer object is joined as text because each part is a
                                // JSONObject whose toString already yields valid JSON.
                                JSONObject subObj1 = new JSONObject();
                                subObj1.put("provinceId", pid);
                                subObj1.put("provinceName", province);
                                JSONObject subObj2 = new JSONObject();
                                subObj2.put("cityId", cid);
                                subObj2.put("cityName", city);
                                JSONObject subObj3 = new JSONObject();
                                subObj3.put("areaId", did);
                                subObj3.put("areaName", district);

                                StringBuilder sb = new StringBuilder();
                                sb.append("{\"province\":").append(subObj1).append(",\"city\":").append(subObj2).
                                        append(",\"area\":").append(subObj3).append("}");
                                LogPrinter.d("upload addr = " + sb.toString());
                                // Keeping the pick lets the next showAreaPicker open on it instead
                                // of the earlier value.
                                lsAddr[0] = province;
                                lsAddr[1] = city;
                                lsAddr[2] = district;
                                view.evaluateJavascript("javascript:areaRender(" + sb.toString() + ")", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {

                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    picker.show();
                }
            }).execute(new String[]{lsAddr[0], lsAddr[1], lsAddr[2]});
        }
        else if (url.contains("android:back")) {
            ret = true;
            finish();
        }

        else
            ret = DeliveryUrl.startOptUrl(this, view, null, sendAddrStr, url);

        return ret;
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()){
            case R.id.cmm_item_opt_iv: //delete
                delDelivAddr();
                break;
        }
    }

    private void delDelivAddr() {
        // The id is parsed only on the first delete; later calls reuse the cached value.
        if(daId == null) {
            // Lookbehind and lookahead keep only the value. For example "edit/?id=42&x=1" gives
            // "42". Only a key named exactly "id" matches.
            String reg = "(?<=[?&]id=)\\w+(?=&|$)";
            Pattern pattern = Pattern.compile(reg);
            Matcher m = pattern.matcher(sendAddrStr);
            if (m.find()) {
                daId = m.group();
                LogPrinter.d("reg daId = " + daId);
            }
        }

        String delDaUrl = "https://www.orderhub.example/useraccount/address/delete/?id=" + daId;
        LogPrinter.d("delDaUrl = " + delDaUrl);

        // Sent as a POST with no body fields. The id travels in the query string of the URL
        // produced by addVerify.
        OkHttpTool.post()
                .url(UrlVerifyUtil.addVerify(delDaUrl))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows a toast; the screen stays open so the user
                        // can try again.
                        toast(getString(R.string.del_fail));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optBoolean reads a missing "result" as false, so such a reply shows
                            // the "error" text; optString returns "" when that key is absent.
                            boolean result = obj.optBoolean("result");
                            if(result){
                                toast(getString(R.string.del_success));
                                // Success closes the screen, and onPause then runs
                                // pressBackRefreshA as it does on any exit.
                                finish();
                            }
                            else
                                toast("" + obj.optString("error"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast(getString(R.string.del_fail));
                        }
                    }
                });
    }
}
