/*
 * Shows a hotel listing web page with a native drop-down filter menu on top of it. Filter tabs are
 * fetched from the server as a JSON array and parsed into DropBean groups in the shared datas
 * list, which the menu adapter reads. The page opens a tab by navigating to an
 * "android:tapfilter-N" URL. When the user picks a filter, onFilterDone joins the chosen
 * parameters into sendUrl, refetches the tabs with those parameters and closes the menu. The close
 * listener then passes sendUrl and the tab labels back to the page through its appReturn function.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.DropBean;
import com.android.mileslife.model.entity.InnerLevel;
import com.android.mileslife.model.entity.TwoLevelTag;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.widget.ddmenu.DropMenuAdapterV1;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.constant.SieConstant;
import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.interfaces.FilterData;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2HotelActivity extends H5Activity implements View.OnClickListener,
        OnFilterDoneListener {

    private DropDownMenu dropDownMenu;
    /**
     * Filter groups shared by the tag parser and the menu adapter. The adapter is built on this
     * same list instance, so the list is cleared and refilled rather than replaced.
     */
    private LinkedList<DropBean> datas = new LinkedList<>();
    /**
     * loadUrl is the page URL after UrlVerifyUtil.addVerify and is the base for filtered URLs.
     * sendUrl is loadUrl with the current filter parameters inserted; it stays null until the
     * first onFilterDone.
     */
    private String loadUrl, sendUrl;
    /**
     * Raw URL from the intent, used as the origin URL for links handed to DeliveryUrl.
     */
    private String receiveUrl;

    @Override
    public String url() {
        // Returns the unmodified extra, while loadUrl keeps the verified copy for building filter
        // URLs later.
        receiveUrl = getIntent().getStringExtra("secHotelPage");
        loadUrl = UrlVerifyUtil.addVerify(receiveUrl);
        return receiveUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        setTitleBarPicOpt(R.drawable.search_org_ico);
        dropDownMenu = findViewById(R.id.dropDownMenu);
        dropDownMenu.setOnCloseListener(new DropDownMenu.OnCloseListener() {
            @Override
            public void closed() {

                // Reads the labels at tab positions 0 to 3 and escapes each one with
                // JSONObject.quote. With sendUrl "u" and labels A, B, C and D, the result is
                // {"url": "u","filterTxt": ["A","B","C","D"]}.
                String tabJson = "{\"url\": \"" + sendUrl + "\"" + "," +
                        "\"filterTxt\": ["
                        + JSONObject.quote(dropDownMenu.getIndicator().getChildAtCurPos(0).getText().toString())
                        + ","
                        + JSONObject.quote(dropDownMenu.getIndicator().getChildAtCurPos(1).getText().toString())
                        + ","
                        + JSONObject.quote(dropDownMenu.getIndicator().getChildAtCurPos(2).getText().toString())
                        + ","
                        + JSONObject.quote(dropDownMenu.getIndicator().getChildAtCurPos(3).getText().toString())
                        + "]}";
                // Hides the tab bar again after closing, so it is visible only while the page has
                // asked for a tab.
                dropDownMenu.setHideTabBar(true);
                LogPrinter.d("hotel close url = "+sendUrl+"\n tabJson = " + tabJson);
                // Hands the filter state to the page's appReturn function; the value it returns is
                // only logged.
                webView.evaluateJavascript("javascript:appReturn(" + tabJson
                        + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogPrinter.d("hotel tabJson ret = " + value);
                    }
                });
            }
        });
        // The bar starts hidden; interceptURL shows it only after tags have loaded.
        dropDownMenu.setHideTabBar(true);
        // Starts the first, unfiltered tag download.
        getCache();
    }

    private void initFilterDropDownView() {
        // The first parsed response creates the adapter over datas, with this activity as the
        // filter listener. Later responses only call update(), because the adapter already holds
        // the refilled list.
        if (dropDownMenu.getmMenuAdapter() == null) {
            DropMenuAdapterV1 adapter = new DropMenuAdapterV1(this, datas, this);
            dropDownMenu.setMenuAdapter(adapter);
        } else {
            dropDownMenu.getmMenuAdapter().update();
        }
    }


    @Override
    public void title(String title) {
        super.title(title);
        setTitleBarTxt(title);
    }

    @Override
    public void viewOnClick(View v) {
        // The title-bar search icon opens SearchActivity with tab index 1, port "旅行" and sub-port
        // "酒店".
        switch (v.getId()) {
            case R.id.cmm_item_opt_iv:
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("tabIndex", 1);
                intent.putExtra("searchPort", "旅行");
                intent.putExtra("secPort", "酒店");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void loaded(WebView view, String url) {
        // Clears the WebView history after every load, so back navigation never steps through
        // pages loaded earlier.
        view.clearHistory();
    }

    @Override
    public boolean interceptURL(WebView webView, String url) {
        LogPrinter.d("2级酒店 web = "+url);
        // For "android:tapfilter-2", the text after the first '-' is "2", so tab 2 opens. Empty or
        // non-numeric text falls back to tab 0. The bar is shown only when tags exist, but showTab
        // runs either way.
        if (url.contains("android:tapfilter-")) {
            if (datas.size() > 0)
                dropDownMenu.setHideTabBar(false);
            int pos = 0;
            String postion = url.substring(url.indexOf("-") + 1, url.length());
            if (!TextUtils.isEmpty(postion)) {
                try {
                    pos = Integer.parseInt(postion);
                } catch (Exception e) {
                }
            }
            dropDownMenu.showTab(pos);
            return true;
        } else {
            // All other URLs are routed by DeliveryUrl, with receiveUrl as the origin URL.
            return DeliveryUrl.startOptUrl(this, webView, null, receiveUrl, url);
        }
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.c2_hotel_activity;
    }

    @Override
    public void onFilterDone(int position, int type, FilterData data) {

        // Type 0 shows the triangle on the indicator; any other type clears it.
        if(type==0){
            dropDownMenu.getIndicator().setTriangle();
        }else{
            dropDownMenu.getIndicator().setNull();
        }
        
        dropDownMenu.setPositionIndicatorText(data.getTabIndex(), data.getTabTxt());
        LogPrinter.d("酒店 params = "+data.getMaps().toString());

        // Joins the non-empty parameter values with "&" and drops the leading one. For the values
        // "a=1", "" and "b=2", this gives "&a=1&b=2" and then "a=1&b=2". The order follows the
        // map's iteration order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry params : (Set<Map.Entry>) data.getMaps().entrySet()) {
            String upLoadParams = (String) params.getValue();
            if (!TextUtils.isEmpty(upLoadParams)) {
                sb.append("&");
                sb.append(upLoadParams);
            }
        }
        if (sb.length() > 0)
            sb.deleteCharAt(0);

        // sendUrl must be set before close() below, because close fires the listener that sends
        // sendUrl to the page.
        sendUrl = UrlVerifyUtil.insertParams(loadUrl, sb.toString());

        // Drops the old tags before the refetch; jsonTagAnalyze clears the list again when the new
        // response arrives.
        if (datas.size() > 0)
            datas.clear();
        // Refetches the tags with the selected parameters, so the returned options match the
        // current filter.
        downTags(sb.toString());
        dropDownMenu.setHideTabBar(true);
        dropDownMenu.close();
    }

    /**
     * A null params value uses the bare tab URL; otherwise the parameters are inserted into it.
     * The verify step is added last. A parse failure is only printed and a network error is
     * ignored, so datas keeps whatever it held, possibly empty after onFilterDone.
     */
    private void downTags(String params) {
        String tagsUrl = null;
        if(params != null){
            tagsUrl = UrlVerifyUtil.insertParams(SieConstant.MILES_DOMAIN_URL +
                    "/api/v2/products/travel/tab/?format=json&category=酒店",params);
        }else{
            tagsUrl = SieConstant.MILES_DOMAIN_URL +
                    "/api/v2/products/travel/tab/?format=json&category=酒店";
        }
        
        LogPrinter.d("hotel tags url = "+tagsUrl);
        OkHttpTool
                .get()
                .url(UrlVerifyUtil.addVerify(tagsUrl))
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("hotel tags -- filter = " + response);
                        try {
                            // The response must be a top-level JSON array; anything else ends in
                            // the catch.
                            JSONArray array = new JSONArray(response);
                            jsonTagAnalyze(array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception ex) {

                    }
                });
    }

    /**
     * Only triggers the unfiltered download; nothing is read from storage here.
     */
    private void getCache() {
        downTags(null);
    }

    /**
     * Builds a flat list: the optional header (level 1), one level-2 item per entry of subOption's
     * "options" carrying args, name, value and tab, then the optional footer (level 3). Two
     * options with a header and a footer give four entries.
     */
    private LinkedList<InnerLevel> addMultiGroup(JSONObject subOption, InnerLevel h_title, InnerLevel footer) throws JSONException {

        JSONArray subGroup = subOption.optJSONArray("options");
        LinkedList<InnerLevel> subInners = new LinkedList<>();

        if (h_title != null)
            subInners.add(h_title);

        for (int j = 0; j < subGroup.length(); j++) {
            InnerLevel subLevel = new InnerLevel(subGroup.getJSONObject(j).optString("args"),
                    subGroup.getJSONObject(j).optString("name"),
                    subGroup.getJSONObject(j).optString("value"),
                    subGroup.getJSONObject(j).optString("tab"), 2);
            subInners.add(subLevel);
        }

        if (footer != null)
            subInners.add(footer);

        return subInners;
    }

    /**
     * Turns one JSON node into a TwoLevelTag with the node's name and args, whose inner list has
     * one level-2 InnerLevel per entry in its "options".
     */
    private TwoLevelTag addZuTags(JSONObject subJson)
            throws JSONException {
        TwoLevelTag tag = new TwoLevelTag(subJson.optString("name"), subJson.optString("args"));
        JSONArray subArr = subJson.optJSONArray("options");
        LinkedList<InnerLevel> list2 = new LinkedList<>();
        for (int k = 0; k < subArr.length(); k++) {
            InnerLevel innerLevel = new InnerLevel(subArr.getJSONObject(k).optString("args"),
                    subArr.getJSONObject(k).optString("name"),
                    subArr.getJSONObject(k).optString("value"),
                    subArr.getJSONObject(k).optString("tab"), 2);

            list2.add(innerLevel);
        }
        tag.setInnerLevels(list2);
        return tag;
    }

    /**
     * Each top-level group becomes one DropBean. Whether the first option of a group has its own
     * "options" sets isBoth for the whole group. If it does not, the group's options form a single
     * TwoLevelTag. If it does, each child becomes its own TwoLevelTag.
     */
    private void jsonTagAnalyze(JSONArray array) throws JSONException {
        datas.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject group = array.getJSONObject(i);
            DropBean bean = new DropBean();

            bean.setArgs(group.optString("args"));
            bean.setTabName(group.optString("name"));

            JSONArray subArrs = group.optJSONArray("options");
            JSONObject subOption = subArrs.getJSONObject(0);
            boolean isBoth = subOption.has("options");
            bean.setBoth(isBoth);

            if (!isBoth) {
                bean.setData(addZuTags(group));
                datas.add(bean);
            } else {
                LinkedList<TwoLevelTag> tl_tags = new LinkedList<>();

                JSONArray subGroupArrs = group.optJSONArray("options");
                for (int j = 0; j < subGroupArrs.length(); j++) {

                    // A child whose first grandchild has "options" is three deep: each grandchild
                    // becomes header, items and footer inside one TwoLevelTag. A child with only
                    // plain options goes through addZuTags. A child with no "options" is skipped.
                    if (subGroupArrs.getJSONObject(j)
                            .getJSONArray("options")
                            .getJSONObject(0).has("options")) {
                        JSONArray subGroup = subGroupArrs.getJSONObject(j).getJSONArray("options");
                        InnerLevel h_title = null;
                        InnerLevel footer = null;

                        LinkedList<InnerLevel> subInners = new LinkedList<>();
                        for (int k = 0; k < subGroup.length(); k++) {
                            h_title = new InnerLevel(subGroup.getJSONObject(k).optString("args"),
                                    subGroup.getJSONObject(k).optString("name"),
                                    null, null, 1);
                            // Each grandchild adds its own header and footer. Two grandchildren
                            // with three options each therefore give 2 × (1 + 3 + 1) = 10 entries.
                            footer = new InnerLevel(null, null, null, null, 3);
                            subInners.addAll(addMultiGroup(subGroup.getJSONObject(k), h_title, footer));
                        }

                        TwoLevelTag subTags = new TwoLevelTag(subGroupArrs.getJSONObject(j).optString("name"),
                                subGroupArrs.getJSONObject(j).optString("args"));
                        subTags.setInnerLevels(subInners);
                        tl_tags.add(subTags);

                    } else if (subGroupArrs.getJSONObject(j).has("options")){
                        LogPrinter.d("两层 arr - "+subGroupArrs.getJSONObject(j).toString());
                        tl_tags.add(addZuTags(subGroupArrs.getJSONObject(j)));
                    }
                }

                bean.setData(tl_tags);
                datas.add(bean);
            }
        }

        // The adapter is created or refreshed only after datas has been completely rebuilt.
        initFilterDropDownView();
    }


}
