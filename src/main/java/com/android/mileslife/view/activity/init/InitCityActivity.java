/*
 * Shows a three-column grid of eight preset cities and hands the chosen one back to the calling
 * activity. initView puts the caller's "curCity" extra into a header label and pairs each display
 * name with a Chinese value in a Tag list. initAdapter then binds that list to the grid. Tapping a
 * cell returns both strings as the result and finishes. A separate text link opens MainActivity on
 * tab 1 instead. The inherited web hooks are neutralised: url() returns null and interceptURL()
 * returns false.
 */
package com.android.mileslife.view.activity.init;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.Tag;
import com.android.mileslife.view.MainActivity;
import com.android.mileslife.view.activity.H5Activity;
import com.android.mileslife.view.adapter.TagRecyclerAdapter;
import com.android.mileslife.view.adapter.rcyc.GridSpacingItemDecoration;
import com.android.mileslife.xutil.constant.S;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 定位城市选择页面
 */
public class InitCityActivity extends H5Activity {

    private RecyclerView recyclerView;
    /**
     * One Tag per city, in the same order as cityHans; the click listener looks items up here by
     * adapter position.
     */
    private LinkedList<Tag> cityList = new LinkedList<>();
    private LinkedList<String> cityHans = new LinkedList<>();

    @Override
    protected int getContentViewResId() {
        settleNotH5();
        return R.layout.init_city_activity;
    }

    @Override
    public String url() {
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean interceptURL(WebView view, String url) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleBarBack(BackIcon.DEF_ICON, 0);
        setTitleBarTxt(getString(R.string.city_loc));
        TextView jmTv = (TextView) findViewById(R.id.init_city_jump_mpkg_tv);
        jmTv.setOnClickListener(this);

        TextView iccTv = (TextView) findViewById(R.id.ica_cur_city);
        String cCity = getIntent().getStringExtra("curCity");
        // Appends the extra to the label text taken from the layout; when the caller sent no
        // "curCity", string concatenation appends the text "null".
        String s = iccTv.getText().toString() + cCity;
        iccTv.setText(s);

        recyclerView = (RecyclerView) findViewById(R.id.init_city_rv);

        // 默认显示的中文的名字：
        List<String> asList = Arrays.asList("上海","北京","苏州","广州","杭州","成都","深圳","新加坡");
        // cityHans always holds the Chinese names, so the value sent back is the same whatever the
        // display language.
        cityHans.addAll(asList);

        // 如果 选择的是了英语，则使用以下英文：
        if (S.appLang.endsWith("en")) {
            asList = Arrays.asList("Shanghai","Beijing","Suzhou","Guangzhou","Hangzhou","Chengdu","Shenzhen","Singapore");
        }


        // Both lists have eight entries in matching order, so asList.get(i) stays in range; a new
        // city must go into both lists at the same index.
        for (int i = 0; i < cityHans.size(); ++i) {
            Tag tag = new Tag();
            tag.setName(asList.get(i));
            tag.setValue(cityHans.get(i));
            cityList.add(tag);
        }
        initAdapter();
    }

    private int dip2px(float dipValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, for example 17dp at density 1.5 gives 25.5 + 0.5 = 26, and
        // at density 3.0 gives 51.5, truncated to 51.
        return (int) (dipValue * scale + 0.5f);
    }

    private void initAdapter() {
        GridLayoutManager gm1 = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gm1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3,dip2px(17f),dip2px(20f),0,true));

        TagRecyclerAdapter adapter = new TagRecyclerAdapter(cityList, R.layout.flow_tag_item);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TagRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                Intent data = new Intent();
                // "cityNameSelect" always carries the Chinese value, while "curCityDisplay"
                // carries the name in the current display language.
                data.putExtra("cityNameSelect",cityList.get(position).getValue());
                data.putExtra("curCityDisplay",cityList.get(position).getName());
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }

    @Override
    public void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.init_city_jump_mpkg_tv:
                Intent intent = new Intent(this,MainActivity.class);
                // Asks MainActivity to open on tab 1; this activity then finishes so back does not
                // return here.
                intent.putExtra("tabIndex",1);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}
