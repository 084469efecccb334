/*
 * Hosts the web form for adding or editing one delivery address and links it to a native
 * province-city-area picker. When the form asks for the picker, the current selection in lsAddr
 * seeds it through AddressInitTask. The picked names and ids go back to the page as JSON through
 * areaRender. In edit mode, the page's getAddress() result seeds lsAddr once the page loads, and a
 * delete icon in the title bar posts a delete request for the id taken from the page URL. Each
 * pause asks the previous screen to refresh.
 */
package com.android.mileslife.view.activity.me;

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
import com.android.mileslife.xutil.constant.SieConstant;
import com.lorvador.components.picker.AddressPicker;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 新增/编辑 配送地址
 */
public class UserAddDelivAddrsActivity extends H5Activity implements View.OnClickListener {

    /**
     * The page URL from the "addDaUrl" extra; it is also where the id for deletion comes from, and
     * it is passed along for URLs handled by DeliveryUrl.
     */
    private String sendAddrStr;
    /**
     * Read from the "isDaEdit" extra in initView; it turns on both the delete icon and the
     * read-back of the saved address in loaded.
     */
    private boolean isDaEdit;
    /**
     * Always three entries in province, city, area order; task.execute passes them in that order,
     * so any change here must keep it.
     */
    private String[] lsAddr = {"北京市" , "北京市" , "东城区"}; //用来填充地址组件对象的数据 格式如此

    /**
     * Filled on the first delete and reused by later ones.
     */
    private String daId = null; //用来删除delivery addrs;


    @Override
    public String url() {
        sendAddrStr = getIntent().getStringExtra("addDaUrl");
        return sendAddrStr;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        setTitleBarBack(BackIcon.DEF_ICON , 0);

        isDaEdit = getIntent().getBooleanExtra("isDaEdit" , false);

        if (isDaEdit){
            setTitleBarPicOpt(R.drawable.delete_icon);
        }

    }

    @Override
    public void loaded(final WebView webView, String url) {
        // Only in edit mode does the page hold a saved address; its names replace the Beijing
        // defaults so the picker opens on the saved area.
        if (isDaEdit){ //修改edit 地址的处理
            webView.evaluateJavascript("javascript:getAddress()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    LogPrinter.d("addr = " + value);

                    try {
                        // The callback value is the JSON of getAddress()'s return value; if one of
                        // the three objects is missing, getJSONObject throws, entries assigned
                        // before the failure keep their new values, and the rest keep their old
                        // ones.
                        JSONObject jB = new JSONObject(value);
                        lsAddr[0] = jB.getJSONObject("province").getString("provinceName");
                        lsAddr[1] = jB.getJSONObject("city").getString("cityName");
                        lsAddr[2] = jB.getJSONObject("area").getString("areaName");
                        LogPrinter.d("lsAddr[0] = " + lsAddr[0]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });
        }


    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        // True for the picker and back links; the fallback branch takes whatever
        // DeliveryUrl.startOptUrl reports.
        boolean flag = true;

        LogPrinter.d("user add addr url = " + url);

        if (url.contains("android:showAreaPicker")){ //地址选择器
            // The task receives the current selection and hands a ready picker to getAddr; the
            // listener is attached before show(), so the first pick already reaches it.
            AddressInitTask task = new AddressInitTask(UserAddDelivAddrsActivity.this, new AddressInitTask.ChooseRes() {
                @Override
                public void getAddr(AddressPicker picker) {
                    picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
                        @Override
                        public void onAddressPicked(String provinceName, String provinceId, String cityName, String cityId, String countyName, String countyId) {
                            //JSON格式: {"province":{"provinceId":"","provinceName":""},"city":{"cityId":"","cityName":""},"area":{"areaId":"","areaName":""}}
                            try {
                                JSONObject pJB = new JSONObject();
                                pJB.put("provinceId", provinceId);
                                pJB.put("provinceName", provinceName);
                                JSONObject cJB = new JSONObject();
                                cJB.put("cityId", cityId);
                                cJB.put("cityName", cityName);
                                JSONObject cyJB = new JSONObject();
                                cyJB.put("areaId", countyId);
                                cyJB.put("areaName", countyName);

                                // The outer object is concatenated from the three JSONObject
                                // strings, giving the format shown above with a fixed province,
                                // city, area key order.
                                StringBuilder addrSB = new StringBuilder("{\"province\":");
                                addrSB.append(pJB).append(",");
                                addrSB.append("\"city\":").append(cJB).append(",");
                                addrSB.append("\"area\":").append(cyJB);
                                addrSB.append("}");

                                LogPrinter.d("upload addr = " + addrSB.toString());

                                //记录下点击选的数据 用来 edit 显示用
                                lsAddr[0] = provinceName;
                                lsAddr[1] = cityName;
                                lsAddr[2] = countyName;

                                //把地址数据上传给web h5 webJS函数: areaRender(areaObj)
                                webView.evaluateJavascript("javascript:areaRender(" + addrSB.toString() + ")", new ValueCallback<String>() {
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
            });
            // The three current names are the task's arguments, so the picker reopens on the last
            // picked or loaded area.
            task.execute(lsAddr[0] , lsAddr[1] , lsAddr[2]);

        }else if (url.contains("android:back")){
            finish();
        }else{
            // Other URLs go to DeliveryUrl.startOptUrl together with this page's URL, and its
            // result becomes the return value.
            flag = DeliveryUrl.startOptUrl(this , webView , null , sendAddrStr , url);
        }

        return flag;
    }

    @Override
    public void viewOnClick(View v) {
        // Only the title-bar option icon, which is added only in edit mode, is handled here.
        switch (v.getId()){
            case R.id.cmm_item_opt_iv:
                //进行 删除 配送地址
                delDelivAddr();
                break;
        }

    }


    @Override
    protected int getContentViewResId() {
        return R.layout.cmm_h5_content;
    }


    @Override
    protected void onPause() {
        // Runs on every pause, including when another activity covers this one, and before
        // super.onPause().
        pressBackRefreshA(); //刷新 前一个activity的数据
        super.onPause();
    }

    private void delDelivAddr(){
        //已经选择要删除 配送地址 with daId = ....
        if (daId == null){
            // Takes the word characters after "id=" up to "&" or the end. For example,
            // "?id=42&x=1" gives "42". Only a parameter named exactly "id" matches, so
            // "?uid=7&id=42" gives "42".
            Pattern pattern = Pattern.compile("(?<=[?&]id=)\\w+(?=&|$)"); //正则匹配 [id=xxx -->xxx]/search params
            // Searches sendAddrStr; with no match, daId stays null, so the next click searches
            // again.
            Matcher matcher = pattern.matcher(sendAddrStr);
            if (matcher.find()){
                daId = matcher.group(); //只有调用了find()后，group()才能确定member m_end。
                LogPrinter.d("reg daId = " + daId);

            }
        }

        // The id goes in as a query parameter, and the whole URL passes through
        // UrlVerifyUtil.addVerify before the POST, which carries no body parameters.
        String delDaUrl = SieConstant.MILES_DOMAIN_URL + "/useraccount/address/delete/?id=" + daId;
        LogPrinter.d("delDaUrl = " + delDaUrl);
        OkHttpTool.post()
                .url(UrlVerifyUtil.addVerify(delDaUrl))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jb = new JSONObject(response);
                            // A true "result" closes the form after the toast; otherwise the
                            // server's "error" text is shown and the form stays open. A body that
                            // is not JSON only prints the stack trace.
                            if (jb.optBoolean("result")){
                                //del ok
                                toast(getString(R.string.del_success));
                                finish();
                            }else{
                                //del fail
                                toast("" + jb.optString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // The "" + turns a null exception message into the text "null" instead of
                        // failing.
                        toast("" + e.getMessage());
                    }
                });
    }
}
