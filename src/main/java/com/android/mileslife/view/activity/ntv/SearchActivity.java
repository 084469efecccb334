/*
 * Search screen with a keyword box, a saved history list and two groups of hot tags, each tag
 * carrying a numeric pk. History and tags are cached in ACache under keys ending in type ("T" when
 * isPay, otherwise empty), so paid and normal searches keep separate data. On start the tags come
 * from the cache; if neither group can be restored, they are downloaded, and the first two
 * distinct top-level keys of the response become the group names. Typing, a history row or a tag
 * all end in startSearch. startSearch builds a search URL that includes any selected tag pk, opens
 * SearchPageActivity for a result, and moves the keyword to the top of the history.
 */
package com.android.mileslife.view.activity.ntv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.chip.ChipGroup;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.view.adapter.listgrid.ListCmmAdapter;
import com.android.mileslife.view.adapter.listgrid.ListViewHolder;
import com.android.mileslife.view.widget.ClearEditText;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.android.mileslife.xutil.constant.SieConstant;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppSwipeActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    //搜索关键字的输入框
    private ClearEditText searchCE;
    //历史记录布局
    private LinearLayout hstLl;
    //热门搜索上下布局文本框
    private TextView gupTv, gunderTv;
    /**
     * Backed by hisDatas, with the most recent keyword first.
     */
    private ListCmmAdapter<String> hisAdapter;
    private ChipGroup upFl;
    private ChipGroup underFl;
    //数据集合
    private LinkedList<String> upList = new LinkedList<>();
    private LinkedList<String> underList = new LinkedList<>();
    /**
     * Parallel to upList: index i in both lists describes the same tag, and underPkList pairs with
     * underList the same way.
     */
    private LinkedList<Integer> upPkList = new LinkedList<>();
    private LinkedList<Integer> underPkList = new LinkedList<>();
    private LinkedList<String> hisDatas;
    /**
     * Top-level key names from the tag response. They are reused as query parameter names in the
     * search URL.
     */
    private String upGName, underGName;
    //两个标签对应的不同pk
    private String pk2 = "", pk1 = "", type = "";
    private boolean isPay;
    //入口: 本地/旅行/商城 及其子类 (调用方的 searchPort, secPort)
    private String searchPort, secPort;

    //缓存
    private ACache aCache;

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen reopens the keyboard on the search box.
        openKeybord(searchCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0x22C matches the request code used in startSearch. The returned search keyword is moved
        // to the front of the history without duplication. That new order is written to the cache
        // in onDestroy.
        if (requestCode == 0x22C) {
            if (resultCode == RESULT_OK) {
                String txt = data.getStringExtra("inputDb");
                String stxt = data.getStringExtra("searchDb");
                searchCE.setText(txt);
                searchCE.setSelection(txt.length());
                openKeybord(searchCE);
                if (null != stxt && !stxt.equals("")) {
                    hisDatas.remove(stxt);
                    hisDatas.add(0, stxt);
                    hisAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.search_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(SearchActivity.this, "openSearchPage");

        aCache = ACache.init(this);

        isPay = getIntent().getBooleanExtra("isPay", false);
        searchPort = getIntent().getStringExtra("searchPort");
        secPort = getIntent().getStringExtra("secPort");

        if (isPay) {
            type = "T";
        }

        gupTv = (TextView) findViewById(R.id.search_group_up_tv);
        gunderTv = (TextView) findViewById(R.id.search_group_under_tv);
        ImageView backIv = (ImageView) findViewById(R.id.search_activity_item_back_iv);
        backIv.setOnClickListener(this);

        ListView historyLv = (ListView) findViewById(R.id.search_history_lv);

        hstLl = (LinearLayout) findViewById(R.id.his_search_ll);

        searchCE = (ClearEditText) findViewById(R.id.search_activity_item_search_key_cet);
        searchCE.setOnEditorActionListener(this);

        searchCE.requestFocus();
        openKeybord(searchCE);

        // The footer becomes the last row of the history list and acts as the clear-history
        // button.
        LinearLayout bottomView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_activity_lv_bottom_item, null);

        historyLv.addFooterView(bottomView);

        hisDatas = new LinkedList<>();
        // History is stored under "skWord" plus type, for example "skWordT" in pay mode.
        LinkedList<String> hisList = (LinkedList<String>) getAsObject("skWord" + type);
        if (null != hisList) {
            hisDatas.addAll(hisList);
        }
        if (hisDatas.size() == 0) {
            hstLl.setVisibility(View.GONE);
        }

        hisAdapter = new ListCmmAdapter<String>(this, hisDatas, R.layout.his_view_item) {
            @Override
            public void convert(ListViewHolder holder, String s) {
                holder.setText(R.id.search_his_tv, s);
            }
        };

        historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer counts as a row, so with three history entries the count is 4 and
                // position 3 is the footer.
                if (position == parent.getCount() - 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                    builder.setMessage(R.string.ns_search_clear_history).setTitle(R.string.hint);
                    builder.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hisDatas.clear();
                            hstLl.setVisibility(View.GONE);
                            hisAdapter.notifyDataSetChanged();
                            // A saveTime of -1 stores the emptied history with no expiry.
                            putObject("skWord" + type, hisDatas, -1);
                        }
                    });
                    builder.setNegativeButton(R.string.action_cancel, null);
                    builder.create().show();
                } else {
                    // If the keyword matches a current up tag, that tag's pk is sent; otherwise a
                    // matching under tag is used. For example, "Sushi" at upList index 2 sets pk1
                    // to upPkList.get(2).
                    String keyStr = hisDatas.get(position);
                    int pkPos = upList.indexOf(keyStr);
                    if (pkPos > -1) {
                        pk1 = "" + String.valueOf(upPkList.get(pkPos));
                    } else {
                        int underPkPos = underList.indexOf(keyStr);
                        if (underPkPos > -1) {
                            pk2 = "" + String.valueOf(underPkList.get(underPkPos));
                        }
                    }
                    startSearch(keyStr);
                }

            }
        });

        historyLv.setAdapter(hisAdapter);

        upFl = (ChipGroup) findViewById(R.id.search_tag_area_tfl);
        underFl = (ChipGroup) findViewById(R.id.search_tag_type_tfl);

        // Each flag stays true unless its group was shown from the cache.
        boolean noUp = true, noUnder = true;
        //读取缓存
        LinkedList<String> cUpTag = (LinkedList<String>) getAsObject("cUpTag" + type);
        // The under group is read from the cache only when the up group's cached tags exist.
        if (null != cUpTag && cUpTag.size() > 0) {
            String cUpTitle = aCache.getAsString("cUpTitle" + type);

            upGName = aCache.getAsString("upGName" + type);

            LinkedList<Integer> cUpPk = (LinkedList<Integer>) getAsObject("cUpPk" + type);
            upList.addAll(cUpTag);
            upPkList.addAll(cUpPk);

            LinkedList<String> cUnderTag = (LinkedList<String>) getAsObject("cUnderTag" + type);
            String cUnderTitle = null;
            if (null != cUnderTag && cUnderTag.size() > 0) {
                cUnderTitle = aCache.getAsString("cUnderTitle" + type);

                underGName = aCache.getAsString("underGName" + type);

                LinkedList<Integer> cUnderPk = (LinkedList<Integer>) getAsObject("cUnderPk" + type);
                underList.addAll(cUnderTag);
                underPkList.addAll(cUnderPk);
            }

            // A group is shown only when its title, names and pks were all restored.
            if (null != cUpTitle && upList.size() > 0 && upPkList.size() > 0) {
                gupTv.setText(cUpTitle);
                notifyTags(upFl, upList, true);
                noUp = false;
            }
            if (null != cUnderTitle && underList.size() > 0 && underPkList.size() > 0) {
                gunderTv.setText(cUnderTitle);
                notifyTags(underFl, underList, false);
                noUnder = false;
            }
        }
        //如果读取缓存失败，拉取新tag数据
        if (noUp && noUnder) {
            // Tags are downloaded only when neither group came from the cache. The lists are
            // cleared first so the downloaded tags are not appended to partial cached data.
            upList.clear();
            upPkList.clear();
            underList.clear();
            underPkList.clear();
            //下载tag数据, 并缓存上去
            downTags();
        }
    }

    /**
     * 网络获取tag数据
     */
    private void downTags() {
        // is_pay is appended as true or false, and the city is the current selected city value.
        String url = UrlVerifyUtil.addVerify(String.format(SieConstant.MILES_DOMAIN_URL + "/products/search/hot/?city=%s&is_pay=%s", App.cityName.getCityVal(), isPay));
        OkHttpTool.getInstance()
                .get()
                .url(url)
                .build()
                .asyncExecute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String response) {
                        LogPrinter.d("tags = " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Key names are collected in the order keys() yields them.
                            // jsonTagAnalyze treats the first as the up group.
                            Iterator it = obj.keys();
                            LinkedList<String> keys = new LinkedList<>();
                            while (it.hasNext()) {
                                String key = it.next().toString();
                                keys.add(key);
                            }
                            jsonTagAnalyze(obj, keys);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 解析结果
     *
     * @param obj      结果全文
     * @param keys     不完全准确的结果集上下关键字
     * @throws JSONException 解析异常
     */
    private void jsonTagAnalyze(JSONObject obj, LinkedList keys) throws JSONException {
        // For example, keys [area, type] give up = area and under = type, and repeated names are
        // skipped. With a single key, underGName keeps its previous value and the under group is
        // then skipped if it equals upGName.
        Iterator it = keys.iterator();
        if (it.hasNext()) {
            upGName = it.next().toString();
            while (it.hasNext()) {
                underGName = it.next().toString();
                if (!underGName.equals(upGName)) {
                    break;
                }
            }
        }
        LogPrinter.d("upGName = " + upGName);
        LogPrinter.d("underGName = " + underGName);

        // Group names are cached for 3600 seconds (one hour), the same lifetime used for the tag
        // data below.
        aCache.put("upGName" + type, upGName, 3600);
        aCache.put("underGName" + type, underGName, 3600);

        if (null != upGName) {
            JSONObject upGroup = obj.optJSONObject(upGName);
            if (null != upGroup) {
                // getString and getJSONArray throw when a key is missing. That aborts the rest of
                // the parse, including the under group, and the exception is caught in onResponse.
                String typeName1 = upGroup.getString("name");
                JSONArray tagArr = upGroup.getJSONArray("objects");
                if (null != tagArr) {
                    for (int i = 0; i < tagArr.length(); i++) {
                        JSONObject object = tagArr.getJSONObject(i);
                        int pk = object.getInt("pk");
                        String tag = object.getString("name");
                        upList.add(tag);
                        upPkList.add(pk);
                    }
                    // The title and tags are displayed and cached only when the group has at least
                    // one tag.
                    if (tagArr.length() > 0) {
                        if (null != typeName1) {
                            gupTv.setText(typeName1);
                        }
                        notifyTags(upFl, upList, true);
                        //缓存上去
                        aCache.put("cUpTitle" + type, typeName1, 3600);
                        putObject("cUpTag" + type, upList, 3600);
                        putObject("cUpPk" + type, upPkList, 3600);
                    }
                }
            }
        }

        // This skips the under group when no second, distinct key was found.
        if (null != underGName && !underGName.equals(upGName)) {
            JSONObject underGroup = obj.optJSONObject(underGName);
            if (null != underGroup) {
                String typeName2 = underGroup.getString("name");
                JSONArray tagArr = underGroup.getJSONArray("objects");
                if (null != tagArr) {
                    for (int i = 0; i < tagArr.length(); i++) {
                        JSONObject object = tagArr.getJSONObject(i);
                        int pk = object.getInt("pk");
                        String tag = object.getString("name");
                        underList.add(tag);
                        underPkList.add(pk);
                    }
                    if (tagArr.length() > 0) {
                        if (null != typeName2) {
                            gunderTv.setText(typeName2);
                        }
                        notifyTags(underFl, underList, false);
                        //缓存上去
                        aCache.put("cUnderTitle" + type, typeName2, 3600);
                        putObject("cUnderTag" + type, underList, 3600);
                        putObject("cUnderPk" + type, underPkList, 3600);
                    }
                }
            }
        }

    }

    public void closeKeybord(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void openKeybord(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the keyboard and also force-toggles it on.
        imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    //EditText 监听回车的回调函数
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // The search starts on the keyboard's search action or on an Enter key event. An empty box
        // returns false and leaves the event to default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode()
                == KeyEvent.KEYCODE_ENTER)) {
            String skWordStr = searchCE.getText().toString();
            if (skWordStr.length() > 0) {
                startSearch(skWordStr);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 开启搜索，跳转Activity
     *
     * @param skWordStr String 类型关键词
     */
    private void startSearch(String skWordStr) {
        if (null != skWordStr) {
            Intent intent = new Intent(SearchActivity.this, SearchPageActivity.class);
            // The keyword is URL-encoded, for example "hot pot" becomes hot+pot, while the
            // category values are appended as they are. A typical result is
            // ...?format=html&name=hot+pot&category=本地&area=12&version=...&is_pay=false, where
            // area=12 comes from upGName plus pk1.
            StringBuilder searchUrl = new StringBuilder(SieConstant.SEARCH_URL).append("?format=html&name=");
            try {
                searchUrl.append(URLEncoder.encode(skWordStr, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                searchUrl.append(skWordStr);
            }
            if (null != searchPort && searchPort.length() > 0) {
                searchUrl.append("&category=").append(searchPort);
            }
            if (null != secPort && secPort.length() > 0) {
                searchUrl.append("&sub_category=").append(secPort);
            }
            // A tag filter is added only when its group name is known and a pk was selected for
            // this search.
            if (null != upGName && pk1.length() > 0) {
                searchUrl.append("&").append(upGName).append("=").append(pk1);
            }
            if (null != underGName && pk2.length() > 0) {
                searchUrl.append("&").append(underGName).append("=").append(pk2);
            }
            searchUrl.append("&version=").append(S.appVersion).append("&api_key=").append(SharedPref.getApiKey())
                    .append("&username=").append(SharedPref.getUserName()).append("&city=").append(App.cityName.getCityVal())
                    .append("&is_pay=").append(isPay);
            intent.putExtra("searchUrl", searchUrl.toString());
            // 本地的结果可在地图上看, 旅行/酒店/商城的不能 (同 MLocalFragment)
            intent.putExtra("hasMap", "本地".equals(searchPort));
            startActivityForResult(intent, 0x22C);
            // Cleared so the next typed search does not carry the previous tag filter.
            pk1 = "";
            pk2 = "";

            closeKeybord(searchCE);
            // Remove then add-at-front keeps a single copy of the keyword. The cache is written
            // right away only for a new keyword; a reorder is saved in onDestroy.
            boolean isRemove = hisDatas.remove(skWordStr);
            hisDatas.add(0, skWordStr);
            if (!isRemove) {
                putObject("skWord" + type, hisDatas, -1);
            }
            hstLl.setVisibility(View.VISIBLE);
            hisAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示一组热门标签, 点击标签即以其名搜索并带上其 pk
     */
    private void notifyTags(ChipGroup group, final LinkedList<String> tags, final boolean up) {
        // Rebuilds the chips from scratch. Each chip keeps its index and reads the matching pk
        // from the parallel pk list when clicked, then searches by the tag's name.
        group.removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.search_activity_tag_view, group, false);
            tv.setText(tags.get(position));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (up) {
                        pk1 = "" + String.valueOf(upPkList.get(position));
                        LogPrinter.d("注意是否对应tag - pk1 = " + pk1);
                    } else {
                        pk2 = "" + String.valueOf(underPkList.get(position));
                        LogPrinter.d("注意是否对应tag - pk2 = " + pk2);
                    }
                    startSearch(tags.get(position));
                }
            });
            group.addView(tv);
        }
    }

    /**
     * 以序列化字节缓存列表 (saveTime 秒, &lt;= 0 不过期)
     */
    private void putObject(String key, Serializable value, int saveTime) {
        // Converts the value to bytes with Java serialization and stores it in ACache for saveTime
        // seconds. Any error is only logged, and nothing is stored.
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            aCache.put(key, bos.toByteArray(), saveTime);
        } catch (Exception e) {
            LogPrinter.ex(e);
        }
    }

    private Object getAsObject(String key) {
        // Returns null when the key is missing or expired, or when the bytes cannot be
        // deserialized. Callers cast the result to a LinkedList.
        byte[] data = aCache.getAsBinary(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            return ois.readObject();
        } catch (Exception e) {
            LogPrinter.ex(e);
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Writes the history in its final order with no expiry, including reorders that
        // startSearch and onActivityResult did not save.
        putObject("skWord" + type, hisDatas, -1);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The back icon is the only view handled here: it hides the keyboard and closes the
        // screen.
        switch (v.getId()) {
            case R.id.search_activity_item_back_iv:
                closeKeybord(searchCE);
                finish();
                break;
        }
    }
}
