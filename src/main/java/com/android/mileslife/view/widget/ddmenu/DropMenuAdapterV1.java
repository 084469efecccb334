/*
 * Builds the drop-down filter panels for a menu whose tabs come from a list of DropBean entries.
 * For each tab, getView makes either a single list of InnerLevel items or a two-pane view in which
 * picking a left TwoLevelTag fills the right pane with RecyclerViews, as titled three-column grids
 * or as one plain list. Every selection writes an "arg=value" string, the tab index and the tab
 * text into one shared FilterData and hands it to the OnFilterDoneListener. Built views are cached
 * by tab position, so update() can only refresh tabs that getView has already created.
 */
package com.android.mileslife.view.widget.ddmenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.mileslife.R;
import com.android.mileslife.model.entity.DropBean;
import com.android.mileslife.model.entity.InnerLevel;
import com.android.mileslife.model.entity.TwoLevelTag;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.RcycItemClickListener;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.adapter.rcyc.decoration.ItemSpacingDecoration;
import com.android.mileslife.view.adapter.rcyc.decoration.divider.RcycDividerDecoration;
import com.android.mileslife.xutil.LogPrinter;
import com.baiiu.filter.adapter.HeaderAndFooterWrapper;
import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.adapter.SimpleLeftTextAdapter;
import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.interfaces.FilterData;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.baiiu.filter.interfaces.OnFilterItemClickListener;
import com.baiiu.filter.typeview.ListAndCstmView;
import com.baiiu.filter.typeview.SingleListView;
import com.baiiu.filter.util.CommonUtil;
import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FilterCheckedTextView;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class DropMenuAdapterV1 implements MenuAdapter {
    private final Context mContext;
    private OnFilterDoneListener onFilterDoneListener;
    // Tab descriptions indexed by tab position; isBoth decides whether getData holds a
    // LinkedList<TwoLevelTag> for the two-pane view or a single TwoLevelTag for the single list.
    private LinkedList<DropBean> dropBeen;
    // Key counter for ilDatas: each grid built by newRV takes the current value as its
    // RecyclerView tag and then increments it, so keys keep growing across right-pane rebuilds.
    private Integer sum = 0;
    // Views created by getView, keyed by tab position; update() reads these two maps and skips
    // positions with no entry.
    private HashMap<Integer, SingleListView> oneLViews = new HashMap<>();
    private HashMap<Integer, ListAndCstmView> twoLViews = new HashMap<>();
    // Full, untrimmed item list of each grid, keyed by that grid's tag, used when the footer
    // expands or collapses the grid.
    private HashMap<Integer, List<InnerLevel>> ilDatas = new HashMap<>();
    // One FilterData shared by all tabs and reused on every click, so each selection overwrites
    // tab index and text while the map keeps one item per tab, keyed by the tab position as a
    // string.
    private FilterData filterData = new FilterData();

    public DropMenuAdapterV1(Context mContext, LinkedList<DropBean> dropBeen, OnFilterDoneListener onFilterDoneListener) {
        this.mContext = mContext;
        this.dropBeen = dropBeen;
        this.onFilterDoneListener = onFilterDoneListener;
    }

    @Override
    public int getMenuCount() {
        // A null tab list yields zero tabs instead of failing.
        return dropBeen == null ? 0 : dropBeen.size();
    }

    @Override
    public String getMenuTitle(int position) {
        // No null or range check, so position must be a valid index into dropBeen.
        return dropBeen.get(position).getTabName();
    }

    @Override
    public int getBottomMargin(int position) {
        // The tab at index 3 gets no bottom margin; every other tab gets 140 dp, converted to
        // pixels by UIUtil.dp.
        if (position == 3) {
            return 0;
        }
        return UIUtil.dp(mContext, 140);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        View view;
        // isBoth also decides how getData is cast, so data of the other shape throws
        // ClassCastException; the new view is cached for update().
        if (dropBeen.get(position).isBoth()) {
            view = createDoubleListView((LinkedList<TwoLevelTag>) dropBeen.get(position).getData(), position);
            twoLViews.put(position, (ListAndCstmView) view);
        } else
        {
            view = createSingleListView((TwoLevelTag) dropBeen.get(position).getData(), position);
            oneLViews.put(position, (SingleListView) view);
        }
        return view == null ? parentContainer.getChildAt(position) : view;
    }

    /**************************
     * single list view
     ***************/
    private SingleListView<InnerLevel> createSingleListView(TwoLevelTag tag, final int position) {
        // The adapter starts with no data; items are supplied by setList below and again by
        // updateSingle.
        SingleListView<InnerLevel> singleListView = new SingleListView<InnerLevel>(mContext)
                .adapter(new SimpleTextAdapter<InnerLevel>(null, mContext) {
                    @Override
                    public String provideText(InnerLevel level) {
                        return level.getInName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        int vPadding = UIUtil.dp(mContext, 15);
                        checkedTextView.setPadding(0, vPadding, 0, vPadding);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<InnerLevel>() {
                    @Override
                    public void onItemClick(InnerLevel level) {
                        // 1 when the last tab takes its title from the item's tab text
                        int flag = 1;
                        filterData.setTabIndex(position);
                        // On the last tab, a non-empty inTab becomes the tab text and flag stays
                        // 1; otherwise inName is used and flag drops to 0. Example: with three
                        // tabs, a click at position 2 on an item whose inTab is "X" sends tab text
                        // "X" with flag 1.
                        if (position == (dropBeen.size()-1) && null != level.getInTab() && !level.getInTab().equals("")) {
                            filterData.setTabTxt(level.getInTab());
                        } else {
                            filterData.setTabTxt(level.getInName());
                            flag = 0;
                        }
                        // Example: inArgs "sort" and inVal "1" give "sort=1", stored as the list
                        // item and under key "2" when position is 2.
                        String item = level.getInArgs() + "=" + level.getInVal();
                        filterData.setListItem(item);
                        filterData.putToMap(position + "", item);
                        onFilterDone(flag);
                    }
                });
        // A null tag or a null inner list leaves the view empty until update() supplies data.
        if (tag != null) {
            List<InnerLevel> innerLevels = tag.getInnerLevels();
            if (innerLevels != null) {
                singleListView.setList(innerLevels, -1);
            }
        }
        return singleListView;
    }

    /*******************
     * double list view
     *******************/

    private ListAndCstmView<TwoLevelTag, InnerLevel> createDoubleListView(LinkedList<TwoLevelTag> list, final int position) {

        // Two-pane view: the left list holds TwoLevelTag rows, and the right pane holds
        // RecyclerViews built by newRV.
        ListAndCstmView<TwoLevelTag, InnerLevel> listAndCstmView = new ListAndCstmView<TwoLevelTag, InnerLevel>(mContext)
                .leftAdapter(new SimpleLeftTextAdapter<TwoLevelTag>(null, mContext) {
                    @Override
                    public String provideText(TwoLevelTag tag) {
                        return tag.getOutTagName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(0, UIUtil.dp(mContext, 15), 0, UIUtil.dp(mContext, 15));
                    }
                })
                .onLeftItemClickListener(new ListAndCstmView.OnLeftItemClickListener<TwoLevelTag, InnerLevel>() {
                    @Override
                    public List<InnerLevel> provideRightList(TwoLevelTag item, int leftPosition) {
                        List<InnerLevel> list = item.getInnerLevels();
                        filterData.setlListItem(item.getOutTagName());
                        if (CommonUtil.isEmpty(list)) {
                            filterData.setTabIndex(position);
                            filterData.setTabTxt(item.getOutTagName());
                            onFilterDone(0);
                        }
                        return list;
                    }
                });
        if (list != null) {
            // Row 0 is selected first, and the right pane below is built from that row's inner
            // levels.
            listAndCstmView.setLeftList(list, 0);
            if (list.size() > 0) {
                List<InnerLevel> innerLevels = list.get(0).getInnerLevels();
                if (innerLevels != null && innerLevels.size() > 0) {
                    // view type 1 starts grouped grids; each group ends at an item of view type 3
                    if (innerLevels.get(0).getViewType() == 1) {
                        int start = 0;
                        int end = 0;
                        // Example with view types [1,2,2,3,1,2,3]: at i=3, end=3 and 0+1<3, so
                        // item 0 becomes the grid title and subList(1,3) its cells; start becomes
                        // 4. At i=6, item 4 titles a grid of item 5; start becomes 7. A title
                        // directly followed by a type-3 item makes no grid, and items after the
                        // last type 3 are dropped.
                        for (int i = 0, size = innerLevels.size(); i < size; i++) {
                            if (3 == innerLevels.get(i).getViewType()) {
                                end = i;
                                if ((start + 1) < end) {
                                    // Each group is guarded separately, so a failing newRV call
                                    // only loses its own grid and the loop goes on.
                                    try {
                                        newRV(true, listAndCstmView, innerLevels.get(start), innerLevels.subList(start + 1, end), position);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                start = end + 1;
                            }
                        }
                    } else {
                        try {
                            // Any other first view type shows the whole inner list as a single
                            // linear list with no title.
                            newRV(false, listAndCstmView, null, innerLevels, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The right-pane callback is registered only when a left list exists.
            setRightCallBack(listAndCstmView,position);
        }
        return listAndCstmView;
    }

    // Registers the rebuild that runs when ListAndCstmView hands over a new right list. It uses
    // the same type-1/type-3 grouping as createDoubleListView. Grids that are removed keep their
    // ilDatas entries.
    public void setRightCallBack(ListAndCstmView<TwoLevelTag, InnerLevel> listAndCstmView,final int position) {
        listAndCstmView.setRightDataUI(new ListAndCstmView.SetRightUIBack<InnerLevel>() {
            @Override
            public void loadRightUI(ListAndCstmView listAndCstmView, List<InnerLevel> list) {
                // newRV appends a RecyclerView on every call, so the old ones must be removed
                // first or the right pane would stack the old and new lists.
                listAndCstmView.getRightListView().removeAllViews();
                if (list != null && list.size() > 0) {
                    if (1 == list.get(0).getViewType()) {
                        int start = 0;
                        int end = 0;
                        for (int i = 0, size = list.size(); i < size; i++) {
                            if (3 == list.get(i).getViewType()) {
                                end = i;
                                if ((start + 1) < end) {
                                    try {
                                        newRV(true, listAndCstmView, list.get(start), list.subList(start + 1, end), position);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                start = end + 1;
                            }
                        }
                    } else {
                        try {
                            newRV(false, listAndCstmView, null, list, position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
    // Inflates one RecyclerView and appends it to the right pane. For a grid it adds a title
    // header from innerLevel, shows at most nine cells and a show-more footer, and stores the full
    // list in ilDatas; otherwise it builds a divided linear list. lData is a separate copy, so
    // trimming it leaves the caller's list whole for expanding.
    private void newRV(boolean isGrid, ListAndCstmView listAndCstmView, InnerLevel innerLevel, List<InnerLevel> list, final int position) throws Exception {
        // If the layout root is not a RecyclerView, the cast throws and the caller's catch absorbs
        // it.
        final RecyclerView childRV = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.hotel_recyclerview, null);
        List<InnerLevel> lData = new LinkedList<>();
        lData.addAll(list);
        if (childRV != null) {
            HeaderAndFooterWrapper headerAndFooterWrapper;

            if (isGrid) {
                // Grid padding is 13 dp left and right and 27 dp on top, converted by
                // AppConfig.dip2px.
                childRV.setPadding(AppConfig.dip2px(13), AppConfig.dip2px(27), AppConfig.dip2px(13), 0);
            }
            listAndCstmView.getRightListView().addView(childRV);
            if (isGrid) {
                // The tag links this RecyclerView to its full list in ilDatas; the first grid ever
                // built gets key 0, the next 1, and so on.
                childRV.setTag(sum);
                ilDatas.put(sum, list);
                sum += 1;
                childRV.setLayoutManager(new GridLayoutManager(mContext, 3));
                ItemSpacingDecoration spacingItemDecoration = new ItemSpacingDecoration(0,3, AppConfig.dip2px(18), AppConfig.dip2px(10));
                childRV.addItemDecoration(spacingItemDecoration);
                childRV.setNestedScrollingEnabled(false);
                headerAndFooterWrapper = new HeaderAndFooterWrapper<>(new RcycCmmAdapter<InnerLevel>(mContext, lData, R.layout.type_activity_tag_view) {
                    @Override
                    public void createView(RcycViewHolder holder) {
                        final View view = holder.getView(R.id.tag_view_tv);
                        if (view != null) {
                            holder.setSubViewClickListener(view, new RcycViewHolder.OnViewClickListener() {
                                @Override
                                public void onViewClick(View v, int showViewpo) {
                                    // The header sits at position 1 below the cells' data index,
                                    // so one is subtracted; the range 1..size skips the header.
                                    // Example: the first cell reports 1 and maps to data item 0.
                                    if (showViewpo >= 1 && showViewpo <= getDataList().size()) {
                                        InnerLevel innerLevel = getDataList().get(showViewpo - 1);
                                        String item = innerLevel.getInArgs() + "=" + innerLevel.getInVal();
                                        // A grid pick is stored as the right item and replaces
                                        // this tab's entry in the map, with the cell name as the
                                        // tab text.
                                        filterData.setrListItem(item);
                                        filterData.putToMap(position + "", item);
                                        filterData.setTabIndex(position);
                                        filterData.setTabTxt(innerLevel.getInName());
                                        onFilterDone(0);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    protected void binderDisplay(RcycViewHolder holder, InnerLevel innerLevel, int position) {
                        holder.setText(R.id.tag_view_tv, innerLevel.getInName());
                    }
                });
                // Grids longer than nine keep only the first nine cells (three full rows), removed
                // from the end backwards. Example: 14 items lose indices 13 down to 9, leaving 9,
                // and a footer is added.
                if (lData.size() > 9) {
                    for (int i = lData.size()-1; i > 8;i--) {
                        lData.remove(i);
                    }

                    headerAndFooterWrapper.addFootView(LayoutInflater.from(mContext).inflate(R.layout.htt_show_more, null));

                    // With the header at 0 and nine cells at 1..9, the footer first sits at
                    // position 10. Once expanded, cells also reach 10 or more, but only the footer
                    // contains htt_sm_tv, so the lookup below ignores them.
                    childRV.addOnItemTouchListener(new RcycItemClickListener(false, childRV, new RcycItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            if (position >= 10) {
                                View viewById = view.findViewById(R.id.htt_sm_tv);
                                if (viewById != null) {
                                    TextView tvById = (TextView) viewById;
                                    Integer trag = (Integer) childRV.getTag();
                                    // The footer text decides the direction. If it still reads the
                                    // show-more string, the grid is refilled with the full list
                                    // from ilDatas and switched to the hide text and icon.
                                    // Otherwise it is cut back to nine cells.
                                    if (tvById.getText().equals(mContext.getString(R.string.htt_sm))) {
                                        tvById.setText(R.string.htt_hm);
                                        tvById.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(mContext,R.drawable.hide_more),null);
                                        if (ilDatas.get(trag) != null) {
                                            ((RcycCmmAdapter) headerAndFooterWrapper.getInnerAdapter()).getDataList().clear();
                                            LogPrinter.d("grid tag size all - " + trag + "," +ilDatas.get(trag).size());
                                            for (int i = 0; i < ilDatas.get(trag).size();i++) {
                                                LogPrinter.d("item - "+ ilDatas.get(trag).get(i).getInName());
                                            }
                                            ((RcycCmmAdapter) headerAndFooterWrapper.getInnerAdapter()).getDataList().addAll(ilDatas.get(trag));
                                            headerAndFooterWrapper.notifyDataSetChanged();
                                        }
                                    } else {
                                        tvById.setText(R.string.htt_sm);
                                        tvById.setCompoundDrawablesWithIntrinsicBounds(null,null,ContextCompat.getDrawable(mContext,R.drawable.show_more),null);
                                        if (ilDatas.get(trag) != null) {
                                            ((RcycCmmAdapter) headerAndFooterWrapper.getInnerAdapter()).getDataList().clear();
                                            LogPrinter.d("grid tag size part - " + trag + "," + ilDatas.get(trag).size());
                                            int i = 0;
                                            // Example: 14 stored items give size 9; 5 stored items
                                            // give size 5.
                                            int size = ilDatas.get(trag).size()>9? 9 : ilDatas.get(trag).size();
                                            for (;i<size; i++) {
                                                ((RcycCmmAdapter) headerAndFooterWrapper.getInnerAdapter()).getDataList().add(ilDatas.get(trag).get(i));
                                            }
                                            headerAndFooterWrapper.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {

                        }
                    }));
                }
                // Inflated for every grid; if innerLevel is null, the title keeps the layout's own
                // text.
                View headView = LayoutInflater.from(mContext).inflate(R.layout.htt_head_view, null);
                TextView titleTv = (TextView) headView.findViewById(R.id.htt_title_tv);
                if (innerLevel != null) {
                    titleTv.setText(innerLevel.getInName());
                }
                headerAndFooterWrapper.addHeaderView(headView);
                // Set after all header and footer changes, before the adapter is attached.
                childRV.setHasFixedSize(true);
            } else {


                // The linear path adds no header, no footer and no ilDatas entry, so nothing here
                // can expand.
                childRV.setLayoutManager(new LinearLayoutManager(mContext));
                RcycDividerDecoration divider = new RcycDividerDecoration(mContext) {
                    @Override
                    public boolean[] theBoundHaveInItem(int type) {
                        boolean[] shows = new boolean[4];
                        shows[0] = false;
                        shows[1] = false;
                        shows[2] = false;
                        shows[3] = true;
                        return shows;
                    }

                    @Override
                    public boolean removeBounds(int type) {
                        return false;
                    }
                };
                childRV.addItemDecoration(divider);
                childRV.setNestedScrollingEnabled(false);
                headerAndFooterWrapper = new HeaderAndFooterWrapper<>(
                        new RcycCmmAdapter<InnerLevel>(mContext, lData, R.layout.drop_right_single_item) {
                            @Override
                            public void createView(RcycViewHolder holder) {
                                if (holder.itemView != null) {
                                    holder.setSubViewClickListener(holder.itemView, new RcycViewHolder.OnViewClickListener() {
                                        @Override
                                        public void onViewClick(View v, int showViewpo) {
                                            LogPrinter.d("view - " + v.getId() + "sie -- " + showViewpo);
                                            // With no header, showViewpo indexes the data list
                                            // directly, and the selection is stored the same way
                                            // as a grid pick.
                                            if (showViewpo >= 0 && showViewpo <= getDataList().size()) {
                                                InnerLevel innerLevel = getDataList().get(showViewpo);
                                                String item = innerLevel.getInArgs() + "=" + innerLevel.getInVal();
                                                filterData.setrListItem(item);
                                                filterData.putToMap(position + "", item);
                                                filterData.setTabIndex(position);
                                                filterData.setTabTxt(innerLevel.getInName());
                                                onFilterDone(0);
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            protected void binderDisplay(RcycViewHolder holder, InnerLevel innerLevel, int position) {
                                holder.setText(R.id.drop_right_si_tv, innerLevel.getInName());
                            }
                        });
            }
            // The wrapper is attached last, after its header and footer were added.
            childRV.setAdapter(headerAndFooterWrapper);
        }
    }

    // Sends the first argument as 0 for every event; flag is 1 only from the last single-list tab
    // when inTab is used. With no listener, selections are still recorded in filterData but nobody
    // is told.
    private void onFilterDone(int flag) {
        if (onFilterDoneListener != null) {
            onFilterDoneListener.onFilterDone(0, flag, filterData);
        }
    }

    // Refreshes every cached view from the current dropBeen. Tabs whose view was never built
    // through getView have no map entry and are skipped by the update methods.
    @Override
    public void update() {
        if (dropBeen == null) {
            return;
        }
        for (int i = 0; i < dropBeen.size(); i++) {
            if (dropBeen.get(i).isBoth()) {
                updateDouble(twoLViews.get(i), i);
            } else {
                updateSingle(oneLViews.get(i), i);
            }
        }
        LogPrinter.d("update..");
    }


    private void updateSingle(SingleListView<InnerLevel> singleListView, int position) {
        if (singleListView == null) {
            return;
        }
        // Cast on the same rule as getView; a null tag or inner list leaves the view as it was.
        Object object = dropBeen.get(position).getData();
        TwoLevelTag tag = (TwoLevelTag) object;
        List<InnerLevel> list = tag == null ? null : tag.getInnerLevels();
        if (list != null) {
            singleListView.setList(list, -1);
        }
    }

    private void updateDouble(ListAndCstmView<TwoLevelTag, InnerLevel> listAndCstmView, int position) {
        if (listAndCstmView == null) {
            return;
        }

        // Falls back to row 0 when no recorded left name matches.
        int left = 0;
        Object object = dropBeen.get(position).getData();
        LinkedList<TwoLevelTag> list = (LinkedList<TwoLevelTag>) object;
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            // The left row whose outer name equals the left name filterData recorded is
            // reselected. With no match, or an empty name, row 0 is used.
            if (!TextUtils.isEmpty(filterData.getlListItem()) && filterData.getlListItem().equals(list.get(i).getOutTagName())) {
                left = i;
                break;
            }
        }
        LogPrinter.d("updateDouble..left = " + left);
        // Resets the left list and reselects the chosen row.
        listAndCstmView.setLeftList(list, left);
    }

}
