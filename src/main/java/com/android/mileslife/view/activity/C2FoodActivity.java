/*
 * Shows a food listing web page with a native drop-down filter menu over it. Filter tabs come from
 * JSON tag data read from ACache, or downloaded per city and cached when the cache has nothing
 * usable. jsonTagAnalyze turns that data into DropBeans and installs a DropMenuAdapter. The page
 * opens a tab by navigating to "android:tapfilter-N". Choices return through onFilterDone, which
 * rebuilds the query string and sendUrl, and the menu's close listener passes sendUrl and the tab
 * labels to the page's appReturn function. The query and distance also feed the map screen.
 */
package com.android.mileslife.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.DropBean;
import com.android.mileslife.model.entity.InnerLevel;
import com.android.mileslife.model.entity.MutableLatLng;
import com.android.mileslife.model.entity.TwoLevelTag;
import com.android.mileslife.view.activity.ntv.SearchActivity;
import com.android.mileslife.view.widget.ddmenu.DropMenuAdapter;
import com.android.mileslife.xutil.DeliveryUrl;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.baiiu.filter.DropDownMenu;
import com.baiiu.filter.interfaces.FilterData;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.dortalin.lorvador.droid.base.core.util.KeyBoardUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2FoodActivity extends H5Activity implements OnFilterDoneListener {

    private DropDownMenu dropDownMenu;
    private LinkedList<DropBean> datas = new LinkedList<>();
    /**
     * Distance handed to the map screen; onFilterDone resets it to -111 before each rebuild, so
     * -111 remains when the current choice has no distance entry.
     */
    private int selDis = -111;
    /**
     * Query built from the latest filter choice, with no leading ampersand once onFilterDone ends,
     * e.g. sort=1&distance=2000; the map URL reuses it.
     */
    private StringBuilder urlParams = new StringBuilder();
    private String receiveUrl;
    /**
     * loadUrl with the filter parameters inserted, sent to the page on menu close; it is null
     * until onFilterDone first runs.
     */
    private String sendUrl;
    /**
     * receiveUrl after UrlVerifyUtil.addVerify, used only as the base for filter parameters, while
     * url() returns the raw receiveUrl.
     */
    private String loadUrl;
    private ACache aCache;
    @Override
    public String url() {
        receiveUrl = getIntent().getStringExtra("secFoodPage");
        loadUrl = UrlVerifyUtil.addVerify(receiveUrl);
        return receiveUrl;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        setTitleBarPicOpt(R.drawable.icon_map);
        setSecBarOpt(R.drawable.search_org_ico);
        dropDownMenu = (DropDownMenu) findViewById(R.id.dropDownMenu);
        dropDownMenu.setOnCloseListener(new DropDownMenu.OnCloseListener() {
            @Override
            public void closed() {
                String tabJson = "";
                int curSize = dropDownMenu.getIndicator().getChildCount();
                String tabStr = "";
                // Labels are joined with "," so that the quotes added at tabJson complete a JSON
                // string array; only 2, 3 or 4 tabs are handled, and any other count leaves the
                // list string empty.
                if ( curSize == 3 ) {
                    tabStr = esc(dropDownMenu.getIndicator().getChildAtCurPos(0).getText().toString()) + "\",\"" + esc(dropDownMenu.getIndicator().getChildAtCurPos(1).getText().toString()) + "\",\"" + esc(dropDownMenu.getIndicator().getChildAtCurPos(2).getText().toString());
                } else if ( curSize == 4 ) {
                    tabStr = esc(dropDownMenu.getIndicator().getChildAtCurPos(0).getText().toString()) + "\",\"" + esc(dropDownMenu.getIndicator().getChildAtCurPos(1).getText().toString()) + "\",\"" + esc(dropDownMenu.getIndicator().getChildAtCurPos(2).getText().toString()) + "\",\"" + esc(dropDownMenu.getIndicator().getChildAtCurPos(3).getText().toString());
                } else if ( curSize == 2) {
                    tabStr = esc(dropDownMenu.getIndicator().getChildAtCurPos(0).getText().toString()) + "\",\"" + esc(dropDownMenu.getIndicator().getChildAtCurPos(1).getText().toString());
                }
                // For labels Area and Sort this gives {"url": "…","filterTxt": ["Area","Sort"]};
                // labels pass through esc, sendUrl is inserted as is.
                tabJson = "{\"url\": \"" + sendUrl + "\",\"filterTxt\": [\"" + tabStr + "\"]}";
                dropDownMenu.setHideTabBar(true);
                LogPrinter.d("close url = " + sendUrl + "\n tabJson = " + tabJson);
                webView.evaluateJavascript("javascript:appReturn(" + tabJson + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        LogPrinter.d("tabJson ret = " + value);
                    }
                });
            }
        });
        // The tab bar starts hidden and is hidden again on each close; interceptURL shows it when
        // the page opens a tab.
        dropDownMenu.setHideTabBar(true);
        aCache = ACache.init(this);
        // When tags come from the network, the menu adapter is set later, in the response
        // callback.
        getCache();
    }

    @Override
    protected void onResume() {
        // Clears the shared needRefresh flag and closes any open soft keyboard before the base
        // class resumes.
        S.needRefresh = false;
        KeyBoardUtil.hideKeyboardWithAc(this);
        super.onResume();
    }
    @Override
    protected int getContentViewResId() {
        return R.layout.c2_food_activity;
    }

    /**
     * Escapes s for use inside a JSON string literal: JSONObject.quote wraps and escapes it, then
     * the outer quotes are cut, e.g. a"b gives a\"b.
     */
    private static String esc(String s) {
        String q = JSONObject.quote(s);
        return q.substring(1, q.length() - 1);
    }

    private void initFilterDropDownView() { //条件过滤
        DropMenuAdapter adapter = new DropMenuAdapter(this, datas, this);
        dropDownMenu.setMenuAdapter(adapter);
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.cmm_item_opt_iv:  //地图
                  Intent intent = new Intent();
                  // Map search for the current city in the 美食 category, with the current filter
                  // query appended when one exists.
                  String mapShowUrl = SieConstant.MILES_DOMAIN_URL + "/products/v2/search/?category=美食&city=" + App.cityName.getCityVal() + (urlParams.length() > 0 ? "&" + urlParams.toString() : "");
                  intent.putExtra("mapShowUrl", mapShowUrl);
                  intent.putExtra("distance", selDis);
                  intent.putExtra("hasTypeTabs", false);
                  intent.putExtra("typeTabIndex", -1);
                  DeliveryUrl.routeMap(this, intent);
                break;
            case R.id.cmm_item_sec_opt_iv: //搜索
                Intent in = new Intent(this, SearchActivity.class);
                in.putExtra("tabIndex", 0);
                in.putExtra("searchPort", "本地");
                in.putExtra("secPort", "美食");
                startActivity(in);
                break;
        }
    }

    @Override
    public void webStart(WebView webView, String url) {
        // Clearing history at every page start leaves no earlier pages to go back to inside the
        // WebView.
        webView.clearHistory();
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        LogPrinter.d("2级美食 web = " + url);
        // The digits after the first hyphen in the URL pick the tab, e.g. android:tapfilter-2
        // opens tab 2; an empty or non-numeric suffix falls back to tab 0, and true keeps the
        // WebView from loading the marker URL.
        if ( url.contains("android:tapfilter-") ) {
             // The tab bar is shown only after tag data has produced at least one DropBean.
             if ( datas.size() > 0 ) {
                 dropDownMenu.setHideTabBar(false);
             }
             int currTabIndex = 0;
             String tabIndex = url.substring(url.indexOf("-") + 1, url.length());
             if ( ! TextUtils.isEmpty(tabIndex) ) {
                 try {
                      currTabIndex = Integer.parseInt(tabIndex);
                 } catch (Exception e) {

                 }
             }
             dropDownMenu.showTab(currTabIndex);
             return true;
        } else {
            return DeliveryUrl.startOptUrl(this, view, null, receiveUrl, url);
        }
    }

    @Override
    public void onFilterDone(int position, int state, FilterData filterData) {
        // State 0 draws the triangle on the indicator; any other state clears it.
        if ( state == 0x0000 ) {
            dropDownMenu.getIndicator().setTriangle();
        } else {
            dropDownMenu.getIndicator().setNull();
        }
        dropDownMenu.setPositionIndicatorText(filterData.getTabIndex(), filterData.getTabTxt());
        LogPrinter.d("FilterData hashMap = " + filterData.getMaps().toString());
        Iterator iter = filterData.getMaps().entrySet().iterator();
        // Query and distance are rebuilt from scratch, so only what filterData holds now is
        // applied.
        urlParams = new StringBuilder();
        selDis = -111;
        while ( iter.hasNext() ) {
            Map.Entry entry = (Map.Entry) iter.next();
            String val = (String) entry.getValue();
            if ( !TextUtils.isEmpty(val) ) {
                // distance=2000 sets selDis to 2000; a non-integer suffix falls back to 4000, and
                // only the resulting number is appended.
                if ( val.startsWith("distance=") ) {
                    String distance = val.substring(val.indexOf("=") + 1, val.length());
                    try {
                        selDis = Integer.parseInt(distance);
                    } catch (Exception e) {
                        selDis = 4000;
                    }
                    urlParams.append("&distance=").append(selDis);
                } else {
                    urlParams.append("&").append(val);
                    // Other values mentioning distance pass through unchanged, followed by the
                    // city's latitude and longitude, and the map distance becomes 4000.
                    if ( val.contains("distance") ) {
                        MutableLatLng cityLatLong = App.cityLatLong;
                        urlParams.append("&lat=").append(cityLatLong.getLatitude()).append("&lng=").append(cityLatLong.getLongitude());
                        selDis = 4000;
                    }
                }
            }
        }
        if ( urlParams.length() > 0 ) {
            // Every part was appended with a leading &, so the first is dropped:
            // &sort=1&distance=2000 becomes sort=1&distance=2000.
            if ( urlParams.indexOf("&") == 0 ) {
                 urlParams.deleteCharAt(0);
            }
        }
        sendUrl = UrlVerifyUtil.insertParams(loadUrl, urlParams.toString());
        dropDownMenu.setHideTabBar(true);
        // The close listener set in initView is where sendUrl is passed to the page.
        dropDownMenu.close();
    }


    /**
     * 下载标签
     */
    private void downTags() {
        // The tag endpoint takes the city value as a format argument; the city value 新加坡, compared
        // ignoring case, uses a separate fixed endpoint.
        String patternUrl = String.format(SieConstant.RTT_TAG_URL, App.cityName.getCityVal());
        if ( App.cityName.getCityVal().equalsIgnoreCase("新加坡") ) {
            patternUrl = SieConstant.MILES_DOMAIN_URL+"/api/v1/products/search/mlf/sg/tab/";
        }
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(patternUrl)).build().asyncExecute(new StringCallback() {
            @Override
            public void onResponse(String s) {
                LogPrinter.d("pd tags = " + s);
                try {
                    JSONArray array = new JSONArray(s);
                    jsonTagAnalyze(array);
                    // The reply is cached under a per-city key with lifetime 60 * 5 = 300 only
                    // after it parses, so a malformed reply is neither cached nor shown; network
                    // errors are ignored.
                    aCache.put("all_rtt_tag_"+App.cityName.getCityVal(), s, 60 * 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    private void getCache() {
         // A missing entry, the text null or an empty string triggers a download; cached JSON that
         // yields no DropBean triggers one too, while JSON that fails to parse is only logged.
         String str = aCache.getAsString("all_rtt_tag_"+App.cityName.getCityVal());
         LogPrinter.d("tag = " + str);
         if ( null == str || "null".equals(str) || str.length() <= 0 ) {
             downTags();
         } else {
             try {
                 JSONArray array = new JSONArray(str);
                 jsonTagAnalyze(array);
                 if ( datas.size() == 0 ) {
                      downTags();
                 }
             } catch (JSONException e) {
                 e.printStackTrace();
             }
         }
    }

    /**
     * Builds one tag group from an object's name and args; each options entry becomes an
     * InnerLevel from args, name, value and tab in that order, and a missing options array gives
     * an empty group.
     */
    private TwoLevelTag addZuTags(JSONObject jsonObject) throws JSONException {
        TwoLevelTag twoLevelTag = new TwoLevelTag(jsonObject.optString("name"), jsonObject.optString("args"));
        JSONArray jsonArray = jsonObject.optJSONArray("options");
        if (jsonArray == null) jsonArray = new JSONArray();
        LinkedList<InnerLevel> innerLevels = new LinkedList<>();
        for ( int j = 0; j < jsonArray.length(); j++ ) {
            innerLevels.add(new InnerLevel(jsonArray.getJSONObject(j).optString("args"), jsonArray.getJSONObject(j).optString("name"), jsonArray.getJSONObject(j).optString("value"), jsonArray.getJSONObject(j).optString("tab")));
        }
        twoLevelTag.setInnerLevels(innerLevels);
        return twoLevelTag;
    }

    /**
     * Each top-level object with an options array becomes one tab appended to the datas field;
     * others are skipped, and a new adapter over the whole list is installed after the loop, even
     * when nothing was added.
     */
    private void jsonTagAnalyze(JSONArray array) throws JSONException { //外层数组解析
                for ( int i = 0; i < array.length(); i++ ) {
                    JSONObject fatherJsonObject = array.getJSONObject(i);
                    if ( fatherJsonObject.has("options") ) {
                         JSONArray jsonArray = fatherJsonObject.getJSONArray("options");
                         boolean hasSecondLevel = false;
                         //一级标签中  判断二级标签是否存在
                         for (int k = 0; k < jsonArray.length(); k++) {
                             if ( jsonArray.getJSONObject(k).has("options") ) {
                                  hasSecondLevel = true;
                                  break;
                             }
                         }
                         DropBean dropBean = new DropBean();
                         dropBean.setTabName(fatherJsonObject.optString("name"));
                         dropBean.setArgs(fatherJsonObject.optString("args"));
                         dropBean.setBoth(hasSecondLevel); //表示二级标签存在与否
                         // With no nested options, the parent object is the single group whose
                         // options are the choices; otherwise each option becomes its own
                         // TwoLevelTag group.
                         if (! hasSecondLevel ) {
                             TwoLevelTag twoLevelTag = addZuTags(fatherJsonObject);
                             dropBean.setData(twoLevelTag);
                         } else {
                             LinkedList<TwoLevelTag> datas = new LinkedList<>();
                             for ( int j = 0; j < jsonArray.length(); j++ ) {
                                   datas.add(addZuTags(jsonArray.getJSONObject(j)));
                             }
                             dropBean.setData(datas);
                         }
                         datas.add(dropBean);
                    }
                }
                initFilterDropDownView();
    }
}
