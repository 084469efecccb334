package com.android.mileslife.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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

import com.android.mileslife.R;
import com.android.mileslife.adapter.CommonAdapter;
import com.android.mileslife.adapter.ViewHolder;
import com.android.mileslife.application.InitApplication;
import com.android.mileslife.cache.ACache;
import com.android.mileslife.constant.SieConstant;
import com.android.mileslife.util.UrlVerifyUtil;
import com.android.mileslife.widget.ClearEditText;
import com.android.mileslife.widget.taglayout.FlowLayout;
import com.android.mileslife.widget.taglayout.TagAdapter;
import com.android.mileslife.widget.taglayout.TagFlowLayout;
import com.lee.okhttplib.OkHttpTool;
import com.lee.okhttplib.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener {
    //搜索关键字的输入框
    private ClearEditText searchCE;
    //历史记录布局
    private LinearLayout hstLl;
    //热门搜索上下布局文本框
    private TextView gupTv, gunderTv;
    private CommonAdapter<String> hisAdapter;
    private TagFlowLayout upFl;
    private TagAdapter<String> upAdapter;
    private TagFlowLayout underFl;
    private TagAdapter<String> underAdapter;
    //数据集合
    private LinkedList<String> upList = new LinkedList<>();
    private LinkedList<String> underList = new LinkedList<>();
    private LinkedList<Integer> upPkList = new LinkedList<>();
    private LinkedList<Integer> underPkList = new LinkedList<>();
    private LinkedList<String> hisDatas;
    private String upGName, underGName;
    //两个标签对应的不同pk
    private String pk2 = "", pk1 = "", type = "";
    private boolean isPay;

    //缓存
    private ACache aCache;

    @Override
    protected void onRestart() {
        super.onRestart();
        openKeybord(searchCE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        MobclickAgent.onEvent(SearchActivity.this, "openSearchPage");

        aCache = ACache.get(this);

        isPay = getIntent().getBooleanExtra("isPay", false);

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

        LinearLayout bottomView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_activity_lv_bottom_item, null);

        historyLv.addFooterView(bottomView);

        hisDatas = new LinkedList<>();
        LinkedList<String> hisList = (LinkedList<String>) aCache.getAsObject("skWord" + type);
        if (null != hisList) {
            hisDatas.addAll(hisList);
        }
        if (hisDatas.size() == 0) {
            hstLl.setVisibility(View.GONE);
        }

        hisAdapter = new CommonAdapter<String>(this, hisDatas, R.layout.his_view_item) {
            @Override
            public void convert(ViewHolder holder, String s) {
                holder.setText(R.id.search_his_tv, s);
            }
        };

        historyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == parent.getCount() - 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
                    builder.setMessage("清除所有历史记录?").setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            hisDatas.clear();
                            hstLl.setVisibility(View.GONE);
                            hisAdapter.notifyDataSetChanged();
                            aCache.put("skWord" + type, hisDatas);
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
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

        upFl = (TagFlowLayout) findViewById(R.id.search_tag_area_tfl);
        underFl = (TagFlowLayout) findViewById(R.id.search_tag_type_tfl);

        upAdapter = new TagAdapter<String>(upList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.search_activity_tag_view, upFl, false);
                tv.setText(s);
                return tv;
            }
        };

        upFl.setAdapter(upAdapter);
        upFl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                pk1 = "" + String.valueOf(upPkList.get(position));
                InitApplication.sieLog.debug("注意是否对应tag - pk1 = " + pk1);
                String skWordStr = upList.get(position);
                startSearch(skWordStr);

                return false;
            }
        });

        underAdapter = new TagAdapter<String>(underList) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.search_activity_tag_view, underFl, false);
                tv.setText(s);
                return tv;
            }
        };
        underFl.setAdapter(underAdapter);
        underFl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                pk2 = "" + String.valueOf(underPkList.get(position));
                InitApplication.sieLog.debug("underPkList size = " + underPkList.size());
                InitApplication.sieLog.debug("注意是否对应tag - pk2 = " + pk2);
                String skWordStr = underList.get(position);
                startSearch(skWordStr);
                return false;
            }
        });

        boolean noUp = true, noUnder = true;
        //读取缓存
        LinkedList<String> cUpTag = (LinkedList<String>) aCache.getAsObject("cUpTag" + type);
        if (null != cUpTag && cUpTag.size() > 0) {
            String cUpTitle = aCache.getAsString("cUpTitle" + type);

            upGName = aCache.getAsString("upGName" + type);

            LinkedList<Integer> cUpPk = (LinkedList<Integer>) aCache.getAsObject("cUpPk" + type);
            upList.addAll(cUpTag);
            upPkList.addAll(cUpPk);

            LinkedList<String> cUnderTag = (LinkedList<String>) aCache.getAsObject("cUnderTag" + type);
            String cUnderTitle = null;
            if (null != cUnderTag && cUnderTag.size() > 0) {
                cUnderTitle = aCache.getAsString("cUnderTitle" + type);

                underGName = aCache.getAsString("underGName" + type);

                LinkedList<Integer> cUnderPk = (LinkedList<Integer>) aCache.getAsObject("cUnderPk" + type);
                underList.addAll(cUnderTag);
                underPkList.addAll(cUnderPk);
            }

            if (null != cUpTitle && upList.size() > 0 && upPkList.size() > 0) {
                gupTv.setText(cUpTitle);
                upAdapter.notifyDataChanged();
                noUp = false;
            }
            if (null != cUnderTitle && underList.size() > 0 && underPkList.size() > 0) {
                gunderTv.setText(cUnderTitle);
                underAdapter.notifyDataChanged();
                noUnder = false;
            }
        }
        //如果读取缓存失败，拉取新tag数据
        if (noUp && noUnder) {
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
        String url = UrlVerifyUtil.addVerify(String.format("http://www.app-host.example/products/search/hot/?city=%s&is_pay=%s", InitApplication.cityName, isPay));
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
                        InitApplication.sieLog.debug("tags = " + response);
                        try {
                            JSONObject obj = new JSONObject(response);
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
        InitApplication.sieLog.debug("upGName = " + upGName);
        InitApplication.sieLog.debug("underGName = " + underGName);

        aCache.put("upGName" + type, upGName, 3600);
        aCache.put("underGName" + type, underGName, 3600);

        if (null != upGName) {
            JSONObject upGroup = obj.optJSONObject(upGName);
            if (null != upGroup) {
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
                    if (tagArr.length() > 0) {
                        if (null != typeName1) {
                            gupTv.setText(typeName1);
                        }
                        upAdapter.notifyDataChanged();
                        //缓存上去
                        aCache.put("cUpTitle" + type, typeName1, 3600);
                        aCache.put("cUpTag" + type, upList, 3600);
                        aCache.put("cUpPk" + type, upPkList, 3600);
                    }
                }
            }
        }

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
                        underAdapter.notifyDataChanged();
                        //缓存上去
                        aCache.put("cUnderTitle" + type, typeName2, 3600);
                        aCache.put("cUnderTag" + type, underList, 3600);
                        aCache.put("cUnderPk" + type, underPkList, 3600);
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
        imm.showSoftInput(editText, InputMethodManager.RESULT_SHOWN);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    //EditText 监听回车的回调函数
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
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
            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
            String is_pay = "true";
            String behindStr = "&" + upGName + "=" + pk1 + "&" + underGName + "=" + pk2 + "&version=" + SieConstant.appVersion + "&api_key=" + InitApplication.pApiKey + "&username=" + InitApplication.pName + "&city=" + InitApplication.cityName + "&is_pay=";
            String searchParams = behindStr + is_pay;
            if (!isPay) {
                is_pay = "false";
                searchParams = behindStr + is_pay;
            }
            intent.putExtra("searchParams", searchParams);
            intent.putExtra("searchContent", skWordStr);
            startActivityForResult(intent, 0x22C);
            pk1 = "";
            pk2 = "";

            closeKeybord(searchCE);
            boolean isRemove = hisDatas.remove(skWordStr);
            hisDatas.add(0, skWordStr);
            if (!isRemove) {
                aCache.put("skWord" + type, hisDatas);
            }
            hstLl.setVisibility(View.VISIBLE);
            hisAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        aCache.put("skWord" + type, hisDatas);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_activity_item_back_iv:
                closeKeybord(searchCE);
                finish();
                break;
        }
    }
}
