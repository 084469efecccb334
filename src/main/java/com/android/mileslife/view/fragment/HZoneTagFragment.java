/*
 * Shows hotel tags in two panes: a left ListView of categories and, on the right, one dynamically
 * built RecyclerView grid per sub-group of the selected category. Tag JSON comes from a per-city
 * ACache entry. When that entry is absent or yields nothing, it comes from an OkHttp request whose
 * raw response is then cached. jsonTagAnalyze turns the JSON into ltypeList and datas and builds
 * the grids for category 0. Picking a category rebuilds the grids through instantiateRV, which
 * keeps recyclers, adapters and lists aligned by sub-group index. Tapping a tag opens
 * SearchPageActivity with a search URL, while tapping a text grid's footer toggles between its
 * first six tags and all of them.
 */
package com.android.mileslife.view.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mileslife.App;
import com.android.mileslife.R;
import com.android.mileslife.model.entity.HLeftTag;
import com.android.mileslife.model.entity.HRItem;
import com.android.mileslife.model.entity.HZoneTag;
import com.android.mileslife.view.activity.SearchPageActivity;
import com.android.mileslife.view.adapter.TagZonePicRecyclerAdapter;
import com.android.mileslife.view.adapter.listgrid.ListCmmAdapter;
import com.android.mileslife.view.adapter.listgrid.ListViewHolder;
import com.android.mileslife.view.adapter.rcyc.GridSpacingItemDecoration;
import com.android.mileslife.view.adapter.rcyc.HeaderAndFooterWrapper;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.SharedPref;
import com.android.mileslife.xutil.UrlVerifyUtil;
import com.android.mileslife.xutil.cache.ACache;
import com.android.mileslife.xutil.constant.S;
import com.dortalin.lorvador.droid.base.core.okhttp.OkHttpTool;
import com.dortalin.lorvador.droid.base.core.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class HZoneTagFragment extends Fragment {

    private ListView typeLv;//左侧listView
    private LinearLayout rvContainer;//动态生成RecyclerView的容器
    private ACache aCache;

    /**
     * Parallel lists indexed by sub-group position within the selected category: lists.get(j) is
     * the same list instance that adapters.get(j) displays in recyclers.get(j), so changing it and
     * notifying the adapter updates that grid.
     */
    private LinkedList<LinkedList<HZoneTag>> lists = new LinkedList<>();
    private LinkedList<RecyclerView> recyclers = new LinkedList<>();
    private LinkedList<HeaderAndFooterWrapper> adapters = new LinkedList<>();

    private ListCmmAdapter<HLeftTag> lvAdapter;

    private LinkedList<HLeftTag> ltypeList = new LinkedList<>();
    /**
     * Keys are left-category positions in ltypeList order; each value holds that category's
     * sub-groups.
     */
    private HashMap<Integer, List<HRItem>> datas = new HashMap<>();//用来储存数据
    /**
     * Position of the highlighted left row; also selects which datas entry the footer toggle
     * reads.
     */
    private int lastPos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aCache = ACache.init(getContext());
    }

    /**
     * dp转px
     */
    private int dip2px(float dipValue) {
        // Rounds to the nearest pixel: at density 2.0, 9dp gives 9*2+0.5 = 18.5, cast to 18.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ht_byzone_fragment, container, false);
        typeLv = (ListView) v.findViewById(R.id.zone_type_lv);
        rvContainer = (LinearLayout) v.findViewById(R.id.rv_item_ll);
        return v;
    }

    /**
     * Attaches click handling to recyclers.get(rvId). Adapter position 0 is the header added in
     * newRV, so a tag at position p is lists.get(rvId).get(p - 1).
     */
    private void initListener(final int rvId) {

        recyclers.get(rvId).addOnItemTouchListener(new RcycItemClickListener(false, recyclers.get(rvId), new RcycItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                /*最后一项 FooterView*/
                if (position + 1 == recyclers.get(rvId).getAdapter().getItemCount()) {
                    TextView smTv = (TextView) view.findViewById(R.id.htt_sm_tv);
                    // A collapsed text grid shows the header (0), six tags (1 to 6) and the footer
                    // (7), so only a last item past position 6 that holds htt_sm_tv toggles; any
                    // other last item falls through to a search.
                    if (position > 6 && smTv != null) {
                        List<HRItem> hrItems = datas.get(lastPos);
                        if (hrItems != null && hrItems.get(rvId).getLists() != null && hrItems.get(rvId).getLists().size() > 6) {
                            // The current label decides the direction: the show-more text expands
                            // to the group's full list, anything else collapses back to the first
                            // six.
                            if (smTv.getText().equals(getString(R.string.htt_sm))) {
                                lists.get(rvId).clear();
                                lists.get(rvId).addAll(hrItems.get(rvId).getLists());
                                adapters.get(rvId).notifyDataSetChanged();
                                smTv.setText(R.string.htt_hm);
                                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.hide_more);
                                smTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            } else {
                                lists.get(rvId).clear();
                                // len is capped at six; the enclosing size check means the full
                                // list is longer here.
                                int len = 6;
                                if (hrItems.get(rvId).getLists().size() <= 6) {
                                    len = hrItems.get(rvId).getLists().size();
                                }
                                for (int i = 0; i < len; i++) {
                                    lists.get(rvId).add(hrItems.get(rvId).getLists().get(i));
                                }
                                adapters.get(rvId).notifyDataSetChanged();
                                smTv.setText(R.string.htt_sm);
                                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.show_more);
                                smTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            }
                        }
                    } else {
                        if (lists.get(rvId).size() > 0 && position - 1 >= 0) {
                            // A last item that is not a toggling footer is a regular tag and
                            // starts a search for its args=value pair.
                            startSearch(lists.get(rvId).get(position - 1).getArgs() + "=" + lists.get(rvId).get(position - 1).getValue());
                        }
                    }

                } else {
                    if (lists.get(rvId).size() > 0 && position - 1 >= 0) {
                        startSearch(lists.get(rvId).get(position - 1).getArgs() + "=" + lists.get(rvId).get(position - 1).getValue());
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                //do nothing
            }
        }));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initListView must run first, because jsonTagAnalyze, reached from getCache, calls
        // lvAdapter.notifyDataSetChanged.
        initListView();
        getCache();
    }

    private void initListView() {
        lvAdapter = new ListCmmAdapter<HLeftTag>(getContext(), ltypeList, R.layout.type_left_view_item) {
            @Override
            public void convert(ListViewHolder holder, HLeftTag s) {
                holder.setText(R.id.type_name_tv, s.getName());
                // Only the row at lastPos is highlighted here; every other row is cleared, since
                // row views are recycled.
                boolean sel = holder.getPosition() == lastPos;
                holder.getConvertView().findViewById(R.id.type_tri_iv).setVisibility(sel ? View.VISIBLE : View.INVISIBLE);
                holder.getConvertView().findViewById(R.id.type_name_tv).setSelected(sel);
            }
        };
        typeLv.setAdapter(lvAdapter);
        typeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grids are rebuilt before lastPos changes; the footer toggle reads
                // datas.get(lastPos) only at click time, by which point it holds this position.
                instantiateRV(position);
                // Only visible rows exist as child views, so the old row's child index is offset
                // by the first visible position (lastPos 5 with first visible 3 gives child 2); an
                // off-screen row returns null and is reset by convert when it scrolls back.
                View lastView = typeLv.getChildAt(lastPos - typeLv.getFirstVisiblePosition());
                if (lastView != null) {
                    lastView.findViewById(R.id.type_tri_iv).setVisibility(View.INVISIBLE);
                    lastView.findViewById(R.id.type_name_tv).setSelected(false);
                }
                view.findViewById(R.id.type_tri_iv).setVisibility(View.VISIBLE);
                view.findViewById(R.id.type_name_tv).setSelected(true);
                lastPos = position;
            }
        });
    }

    /**
     * tagPV is an "args=value" pair taken from one HZoneTag. Its value is URL-encoded before it
     * goes into the query string.
     */
    private void startSearch(String tagPV) {
        Intent intent = new Intent(getActivity(), SearchPageActivity.class);
        StringBuilder behindStrSb = new StringBuilder();
        // The tag pair sits between the version and the fixed category parameter; the API key is
        // appended as is, while the user name is encoded.
        behindStrSb.append("https://www.app-host.example/products/v2/search/?format=html").append("&version=").append(S.appVersion).append("&");
        int eq = tagPV.indexOf('=');
        // Only the part after the first '=' is encoded, so "area=a b" becomes "area=a+b"; a pair
        // without '=' is appended unchanged.
        String tagQ = eq < 0 ? tagPV : tagPV.substring(0, eq + 1) + encodeParam(tagPV.substring(eq + 1));
        behindStrSb.append(tagQ).append("&category=").
                append("酒店").append("&api_key=")
                .append(SharedPref.getApiKey()).
                        append("&username=")
                .append(encodeParam(SharedPref.getUserName()));
        LogPrinter.d("near by tag = " + tagPV);
        intent.putExtra("searchUrl", behindStrSb.toString());
        intent.putExtra("hasMap", false);
        startActivity(intent);
    }

    /**
     * Encodes in application/x-www-form-urlencoded form with UTF-8. A null input gives null, and
     * an encoding failure returns the input unchanged.
     */
    private static String encodeParam(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * if null to download else from cache
     */
    private void getCache() {
        // Tags are cached as the raw JSON response text under a key per city.
        String arr = aCache.getAsString("hotel_type_tags_" + App.cityName.getCityVal());
        if (arr != null && arr.length() > 0) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(arr);
                jsonTagAnalyze(jsonArray);
                // A cached array that yields no categories triggers a fresh download.
                if (datas.size() == 0) {
                    downTags();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            downTags();
        }
    }

    private void downTags() {
        // city is captured now so the response is cached under the city it was requested for, even
        // if App.cityName changes before the response arrives.
        final String city = App.cityName.getCityVal();
        OkHttpTool.get().url(UrlVerifyUtil.addVerify(String.format("https://www.app-host.example/products/search/hotel/tab/?format=json&city=%s", city))).build().asyncExecute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                LogPrinter.d("tags = " + response);
                try {
                    JSONArray array = new JSONArray(response);
                    jsonTagAnalyze(array);
                    // The raw text is cached only after it parses, so getCache later re-parses the
                    // same JSON; 300 is the save time passed to ACache.
                    aCache.put("hotel_type_tags_" + city, response, 300);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Rebuilds all parsed state from scratch. The outer loop skips entries whose args is
     * "deal_tag" and, through the break, uses only the first other entry, whose options become the
     * left categories.
     */
    private void jsonTagAnalyze(JSONArray array) throws JSONException {
        ltypeList.clear();
        datas.clear();
        // lastPos returns to 0 to match the grids built for category 0 below.
        lastPos = 0;

        for (int i = 0; i < array.length(); i++) {
            String args = array.getJSONObject(i).optString("args");
            if (args != null && args.equals("deal_tag")) {
                continue;
            }
            JSONArray byZoneArr = array.getJSONObject(i).getJSONArray("options");

            for (int k = 0; k < byZoneArr.length(); k++) {
                String leftArgs = byZoneArr.getJSONObject(k).getString("args");
                String leftName = byZoneArr.getJSONObject(k).getString("name");
                // A category without options still gets a left row and a datas entry.
                JSONArray inArr = byZoneArr.getJSONObject(k).optJSONArray("options");
                if (inArr == null) {
                    inArr = new JSONArray();
                }
                HLeftTag hlTag = new HLeftTag();
                hlTag.setArgs(leftArgs);
                hlTag.setName(leftName);
                ltypeList.add(hlTag);
                LogPrinter.d("name = " + k + "--" + leftName);

                List<HRItem> hrItems = new LinkedList<>();
                HRItem hrItem = new HRItem();
                LinkedList<HZoneTag> tagLists = new LinkedList<>();
                boolean isOnlyL = true;
                for (int s = 0; s < inArr.length(); s++) {
                    // Entries without their own options are plain tags; each entry with options
                    // becomes a titled HRItem sub-group holding its nested tags.
                    if (!inArr.getJSONObject(s).has("options")) {
                        HZoneTag inTag = new HZoneTag();
                        inTag.setArgs(inArr.getJSONObject(s).optString("args"));
                        inTag.setName(inArr.getJSONObject(s).optString("name"));
                        inTag.setValue(inArr.getJSONObject(s).optString("value"));
                        inTag.setIcon(inArr.getJSONObject(s).optString("icon"));
                        tagLists.add(inTag);
                    } else {
                        isOnlyL = false;
                        hrItem = new HRItem();
                        String hrItemStr = inArr.getJSONObject(s).optString("args");
                        String hrItemName = inArr.getJSONObject(s).optString("name");
                        hrItem.setArgs(hrItemStr);
                        hrItem.setName(hrItemName);

                        tagLists = new LinkedList<>();
                        JSONArray arr = inArr.getJSONObject(s).optJSONArray("options");
                        for (int m = 0; m < arr.length(); m++) {
                            HZoneTag tag = new HZoneTag();
                            tag.setArgs(arr.getJSONObject(m).optString("args"));
                            tag.setName(arr.getJSONObject(m).optString("name"));
                            tag.setValue(arr.getJSONObject(m).optString("value"));
                            tag.setIcon(arr.getJSONObject(m).optString("icon"));
                            tagLists.add(tag);
                        }
                        hrItem.setLists(tagLists);
                        hrItems.add(hrItem);
                        LogPrinter.d("hrItems size 二层 = " + hrItems.size());
                    }
                }
                // When every entry was a plain tag, the category becomes a single sub-group titled
                // with the category's own name.
                if (isOnlyL) {
                    hrItem.setArgs(leftArgs);
                    hrItem.setName(leftName);

                    hrItem.setLists(tagLists);
                    hrItems.add(hrItem);
                    LogPrinter.d("hrItems size 一层 = " + hrItems.size());
                }
                // k matches the row index just added to ltypeList, so left position k finds its
                // sub-groups in datas.
                datas.put(k, hrItems);
            }
            // Refreshes the left rows and, below, builds the grids for the first category.
            lvAdapter.notifyDataSetChanged();
            /*add recyclerView*/
            instantiateRV(0);
            break;
        }
    }

    private void instantiateRV(int index) {
        // The views and every parallel list are emptied together so that newRV can append grid j
        // at index j.
        rvContainer.removeAllViews();
        recyclers.clear();
        adapters.clear();
        lists.clear();

        if (ltypeList.size() > 0) {
            try {
                List<HRItem> hrItems = datas.get(index);
                if (hrItems != null) {
                    for (int j = 0; j < hrItems.size(); j++) {
                        if (hrItems.get(j).getLists() != null) {
                            int len = hrItems.get(j).getLists().size();
                            if (len > 0) {
                                boolean isPic = newRV(j, hrItems.get(j));
                                // Text grids with more than six tags start collapsed to six,
                                // matching the footer that newRV adds; picture grids show every
                                // tag.
                                if (len > 6 && isPic == false) {
                                    for (int i = 0; i < 6; i++) {
                                        lists.get(j).add(hrItems.get(j).getLists().get(i));
                                    }
                                    adapters.get(j).notifyDataSetChanged();
                                } else {
                                    lists.get(j).addAll(hrItems.get(j).getLists());
                                    adapters.get(j).notifyDataSetChanged();

                                    // Any footer on a fully shown grid is hidden.
                                    if (adapters.get(j).getLastFooterView() != null) {
                                        LogPrinter.d("counts... = " + recyclers.get(j).getChildCount());
                                        adapters.get(j).getLastFooterView().setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // An empty sub-group keeps its index in the parallel lists but is
                                // not shown.
                                newRV(j, hrItems.get(j));
                                recyclers.get(j).setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Adds a RecyclerView for the given item; returns true if its tags are shown as pictures.
     */
    private boolean newRV(int index, HRItem item) {

        boolean isPic = false;
        // Inflated without a parent, then added to rvContainer below.
        RecyclerView child = (RecyclerView) getActivity().getLayoutInflater().inflate(R.layout.hotel_recyclerview, null);
        // LinkedList.add always returns true, so this branch always runs.
        boolean added = recyclers.add(child);
        if (added) {
            rvContainer.addView(child);
            // This new list is lists.get(index) only while index equals the number of grids
            // already built, which instantiateRV keeps by calling in order from an emptied state.
            lists.add(new LinkedList<HZoneTag>());

            HeaderAndFooterWrapper adapter;
            // The first tag's icon decides the style: a value starting with "http" gives a
            // two-column picture grid, anything else a three-column text grid.
            if (item.getLists().size() > 0 && item.getLists().get(0).getIcon() != null &&
                    item.getLists().get(0).getIcon().startsWith("http")) {
                isPic = true;
                GridLayoutManager gm1 = new GridLayoutManager(getContext(), 2);
                child.setLayoutManager(gm1);
                child.addItemDecoration(new GridSpacingItemDecoration(2, dip2px(9.0f), dip2px(11f), 0, true));
                // With nested scrolling off, the grid does not scroll on its own inside its
                // parent.
                child.setNestedScrollingEnabled(false);

                adapter = new HeaderAndFooterWrapper<>(new TagZonePicRecyclerAdapter(getActivity(), lists.get(index)));
            } else {
                isPic = false;

                GridLayoutManager gm1 = new GridLayoutManager(getContext(), 3);
                child.setLayoutManager(gm1);
                child.addItemDecoration(new GridSpacingItemDecoration(3, dip2px(18), dip2px(10f), 0, true));
                child.setNestedScrollingEnabled(false);
                adapter = new HeaderAndFooterWrapper<>(new RcycCmmAdapter<HZoneTag>(getActivity(), lists.get(index), R.layout.type_activity_tag_view) {
                    @Override
                    public void createView(RcycViewHolder holder) {

                    }

                    @Override
                    protected void binderDisplay(RcycViewHolder holder, HZoneTag hZoneTag, int position) {
                        holder.setText(R.id.tag_view_tv, hZoneTag.getName());
                    }
                });
                // Only text grids with more than six tags get the show-more footer that
                // initListener toggles.
                if (item.getLists().size() > 6) {
                    adapter.addFootView(getActivity().getLayoutInflater().inflate(R.layout.htt_show_more, null));
                }
            }


            // Every grid gets a title header, which is why the click handler shifts tag positions
            // by one.
            View headView = getActivity().getLayoutInflater().inflate(R.layout.htt_head_view_v1, null);
            TextView ztTv = (TextView) headView.findViewById(R.id.htt_title_tv);
            ztTv.setText(item.getName());
            adapter.addHeaderView(headView);

            child.setHasFixedSize(true);
            adapters.add(adapter);
            child.setAdapter(adapter);
            // index is this grid's slot in recyclers, adapters and lists, which the click handler
            // looks up at click time.
            initListener(index);
        }
        return isPic;
    }
}
