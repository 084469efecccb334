/*
 * Drives the airline picker on a HelperActivity title. supportAirs fetches the airline list from
 * /api/v1/company/ and fills the DropTitleView, pre-selecting the entry whose name matches the
 * current title text. initDropListener reacts to a tap on another airline: it retitles, shows
 * loading and reloads the WebView with that airline's mileage page. The title TextView links the
 * two: the tap listener writes it and supportAirs reads it to choose the selected entry.
 */
package com.android.mileslife.model.impl;

import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.model.entity.AirLine;
import com.android.mileslife.view.activity.HelperActivity;
import com.android.mileslife.view.widget.DropTitleView;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperModel {

    private HelperActivity context;

    public HelperModel(HelperActivity context) {
        this.context = context;
    }

    public void initDropListener(DropTitleView dropTitleView, TextView titleTv, WebView webView) {
        dropTitleView.setOnTapListener(al -> { //航空公司选择监听
            // Tapping the airline already shown does nothing, so no reload happens.
            if (titleTv.getText() != null &&
                    !titleTv.getText().toString().equals(al.getAlName())) {
                titleTv.setText(al.getAlName());

                // Loading is only shown when a HelperActivity was passed in; the page still
                // reloads without it.
                if (context != null) {
                    context.startLoading();
                }

                // The id goes in twice, as the ffpid value and after a #/ fragment, so id 7 gives
                // ffpid=7#/7.
                String alId = al.getId() + "#/" + al.getId();
                // Clears the back stack before the new airline's page loads.
                webView.clearHistory();
                webView.loadUrl(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/staticpage/ffp/mileage_info.html?ffpid=" + alId));
            }
        });
    }

    public void supportAirs(DropTitleView dropTitleView, TextView titleTv) { //支持航司
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(SieConstant.MILES_DOMAIN_URL + "/api/v1/company/"))
                .build()
                .asyncExecute(new StringCallback() {
                    // Network failures are ignored and the drop list keeps what it had.
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("支持航司 airs = " + response);
                        try {
                            final JSONObject jsonObject = new JSONObject(response);
                            // getJSONArray, getInt and getString throw on a missing key, so one
                            // bad entry aborts the whole list and nothing is set on the view.
                            final JSONArray objects = jsonObject.getJSONArray("objects");
                            JSONObject objSub;
                            LinkedList<AirLine> airLines = new LinkedList<>();
                            AirLine al;
                            int id;
                            String name;
                            for (int i = 0; i < objects.length(); i++) {
                                al = new AirLine();
                                objSub = objects.getJSONObject(i);
                                id = objSub.getInt("id");
                                name = objSub.getString("name");
                                al.setId(id);
                                al.setAlName(name);
                                // The entry matching the title shown now starts as selected.
                                if (!TextUtils.isEmpty(name) && name.equals(titleTv.getText().toString())) {
                                    al.setSelected(true);
                                }
                                airLines.add(al);
                            }
                            // The list is set first and the UI updated after, so the view draws
                            // the new entries.
                            dropTitleView.setList(airLines);
                            dropTitleView.updateListUI();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
