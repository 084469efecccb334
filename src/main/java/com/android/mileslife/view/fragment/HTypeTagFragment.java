/*
 * Shows hotel category tags for the current city in a two-column grid. When the view is built, the
 * tags are read from a cache keyed by city. If that entry is missing or yields no tags, they are
 * downloaded, and the raw response is cached. Both paths refill the list the adapter shares and
 * then refresh it. Tapping a tag opens SearchPageActivity with a hotel search URL that carries the
 * tag's args=value pair.
 */
package com.android.mileslife.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.PkgPicTag;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.adapter.TagPicRecyclerAdapter;
import com.android.mileslife.view.adapter.rcyc.GridSpacingItemDecoration;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.util.LinkedList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * description  : 酒店分类推荐
 */

public class HTypeTagFragment extends Fragment {

    /**
     * The adapter keeps this same instance, so it is only cleared and refilled and never
     * reassigned; otherwise the grid would stop seeing updates.
     */
    private LinkedList<PkgPicTag> tagList = new LinkedList<>();
    private TagPicRecyclerAdapter mAdapter;

    /**
     * Set in onCreate, which runs before onCreateView, so the instance exists by the time getCache
     * is called.
     */
    private ACache aCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.init(getContext());
    }

    /**
     * Rounds to the nearest pixel: 9dp at density 2.75 is 24.75 + 0.5, truncated to 25.
     */
    private int dip2px(float dipValue) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ht_bytype_fragment, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.hotel_pic_tag_rv);
        // manager
        GridLayoutManager gm1 = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gm1);
        // Two columns, 9dp below each item, and an 11dp gap halved to each side of every item,
        // including the outer edges because allMargin is true. There are no header rows.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dip2px(9), dip2px(11),0,true));

        mAdapter = new TagPicRecyclerAdapter(getContext(), tagList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new TagPicRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object object) {
                // Positions index tagList directly because the decoration and list have no header
                // rows.
                startSearch(tagList.get(position).getArgs()+"="+tagList.get(position).getValue());
            }
        });
        // Must come after mAdapter is assigned, because parsing calls
        // mAdapter.notifyDataSetChanged.
        getCache();
        return rootView;
    }

    private void startSearch(String tagPV) {
        Intent intent = new Intent(getActivity(), SearchPageActivity.class);
        // The tag pair is inserted as given, and the category is fixed to hotels.
        StringBuilder behindStrSb = new StringBuilder();
        behindStrSb
                .append("https://www.travel-app.example/products/v2/search/?format=html")
                .append("&version=").append(S.appVersion)
                .append("&" + tagPV)
                .append("&category=" + "酒店")
                .append("&api_key=").append(SharedPref.getApiKey())
                .append("&username=").append(SharedPref.getUserName());
        LogPrinter.d("near by tag = " + tagPV);
        //只启动列表即可
        intent.putExtra("searchUrl", behindStrSb.toString());
        intent.putExtra("hasMap", false);
        startActivity(intent);
    }

    //查缓存
    private void getCache() {
        // The key is the same per-city format that downHotelTags writes, so each city has its own
        // cached entry.
        String arr = aCache.getAsString("hotel_type_tags_" + App.cityName.getCityVal());
        LogPrinter.d("hotel all tag = " + arr);
        if (arr != null && arr.length() > 0) {
            JSONArray array;
            try {
                array = new JSONArray(arr);
                jsonTagAnalyze(array);
                // A cached array that holds no deal_tag options leaves the list empty and falls
                // back to the server. If parsing throws, the exception is only printed and no
                // download starts.
                if (tagList.size() == 0) {
                    //服务器请求
                    downHotelTags();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //服务器请求
            downHotelTags();
        }
    }

    //服务器请求
    private void downHotelTags() {
        // The city is captured once, so the cache key matches the city that was requested even if
        // App.cityName changes before the response arrives.
        final String city = App.cityName.getCityVal();
        OkHttpTool.get()
                .url(UrlVerifyUtil.addVerify(String.format("https://www.travel-app.example/products/search/hotel/tab/" +
                        "?format=json&city=%s", city)))
                .build().asyncExecute(new StringCallback() {
            // On a failed request the grid keeps whatever it already showed.
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("tags = " + response);
                JSONArray arr;
                try {
                    arr = new JSONArray(response);
                    jsonTagAnalyze(arr);
                    // Reached only if parsing succeeded, so a response that throws during parsing
                    // is never cached. The entry is stored with a lifetime argument of 60 * 5.
                    aCache.put("hotel_type_tags_" + city, response, 60 * 5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void jsonTagAnalyze(JSONArray jsonArray) throws JSONException {
        // Cleared first, so if no deal_tag entry exists the list ends up empty. getCache relies on
        // that for its size check.
        tagList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            String args = jsonArray.getJSONObject(i).optString("args");
            //寻找args==deal_tag
            if (args != null && args.equals("deal_tag")) {
                JSONArray array = jsonArray.getJSONObject(i).optJSONArray("options");
                // If options is missing, the list stays empty and the adapter is not notified.
                if (array != null) {
                    for (int k = 0; k < array.length(); k++) {
                        PkgPicTag tag = new PkgPicTag();

                        tag.setArgs(array.getJSONObject(k).optString("args"));
                        tag.setName(array.getJSONObject(k).optString("name"));
                        tag.setValue(array.getJSONObject(k).optString("value"));
                        tag.setIcon(array.getJSONObject(k).optString("icon"));
                        tagList.add(tag);
                    }
                    // A single refresh is sent after every option has been added.
                    mAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
}
