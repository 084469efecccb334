/*
 * Builds the drop-down filter menus from a list of DropBean entries, one tab per entry. getView
 * creates either a single list or a two-column list depending on each entry's isBoth flag and
 * caches it by tab position, so update can later refill the same views with fresh data. Every
 * click writes into one shared FilterData object: the tab index and label are overwritten each
 * time, while putToMap keeps one "args=value" string per tab. Each completed choice is then passed
 * to the listener through onFilterDone.
 */
package com.android.mileslife.view.widget.ddmenu;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.mileslife.model.entity.DropBean;
import com.android.mileslife.model.entity.InnerLevel;
import com.android.mileslife.model.entity.TwoLevelTag;
import com.android.mileslife.xutil.LogPrinter;
import com.baiiu.filter.adapter.MenuAdapter;
import com.baiiu.filter.adapter.SimpleLeftTextAdapter;
import com.baiiu.filter.adapter.SimpleTextAdapter;
import com.baiiu.filter.interfaces.FilterData;
import com.baiiu.filter.interfaces.OnFilterDoneListener;
import com.baiiu.filter.interfaces.OnFilterItemClickListener;
import com.baiiu.filter.typeview.DoubleListView;
import com.baiiu.filter.typeview.SingleListView;
import com.baiiu.filter.util.CommonUtil;
import com.baiiu.filter.util.UIUtil;
import com.baiiu.filter.view.FilterCheckedTextView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class DropMenuAdapter implements MenuAdapter {
    private final Context mContext;

    /**
     * Tab source data; each entry's getData is cast to a LinkedList of TwoLevelTag when isBoth is
     * true and to a single TwoLevelTag otherwise.
     */
    private LinkedList<DropBean> dropBeen;

    private OnFilterDoneListener onFilterDoneListener;

    //保存菜单列表
    private HashMap<Integer, SingleListView> oneLViews = new HashMap<>();
    private HashMap<Integer, DoubleListView> twoLViews = new HashMap<>();
    /**
     * Shared by every tab, so the listener always receives the combined state of all selections
     * made so far.
     */
    private FilterData filterData = new FilterData();

    public DropMenuAdapter(Context context, LinkedList<DropBean> dropBeen, OnFilterDoneListener listener) {
        mContext = context;
        this.dropBeen = dropBeen;
        onFilterDoneListener = listener;
    }

    @Override
    public int getMenuCount() {
        // A null list yields no tabs rather than an exception.
        return dropBeen == null ? 0 : dropBeen.size();
    }

    @Override
    public String getMenuTitle(int position) {
        return dropBeen.get(position).getTabName();
    }

    @Override
    public int getBottomMargin(int position) {
        // The tab at position 3 gets no bottom margin; every other tab keeps a 140dp gap.
        if (position == 3) {
            return 0;
        }
        return UIUtil.dp(mContext, 140);
    }

    @Override
    public View getView(int position, FrameLayout parentContainer) {
        View view = null;
        // The cast below must match the entry type, or a ClassCastException is thrown when the tab
        // opens.
        if (dropBeen.get(position).isBoth()) {
            view = createDoubleListView((LinkedList<TwoLevelTag>) dropBeen.get(position).getData(), position);
            // Calling this again for the same position replaces the cached view, so update only
            // touches the most recent one.
            twoLViews.put(position, (DoubleListView) view);
        } else {
            view = createSingleListView((TwoLevelTag) dropBeen.get(position).getData(), position);
            oneLViews.put(position, (SingleListView) view);
        }
        return view == null ? parentContainer.getChildAt(position) : view;
    }

    private SingleListView<InnerLevel> createSingleListView(final TwoLevelTag item, final int position) {
        final SingleListView<InnerLevel> singleListView = new SingleListView<InnerLevel>(mContext)
                .adapter(new SimpleTextAdapter<InnerLevel>(null, mContext) {
                    @Override
                    public String provideText(InnerLevel item) {
                        return item.getInName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        int padding = UIUtil.dp(mContext, 15);
                        checkedTextView.setPadding(0, padding, 0, padding);
                    }
                })
                .onItemClick(new OnFilterItemClickListener<InnerLevel>() {
                    @Override
                    public void onItemClick(InnerLevel item) {
                        filterData.setTabIndex(position);
                        // Only the last tab can report a direct selection, and only when its item
                        // carries a non-empty inTab label; otherwise the item name becomes the tab
                        // label.
                        boolean isDirect = false;
                        if (position == dropBeen.size()-1
                                && item.getInTab() != null && !item.getInTab().equals("")){
                            filterData.setTabTxt(item.getInTab());
                            isDirect = true;
                        } else {
                            filterData.setTabTxt(item.getInName());
                            isDirect = false;
                        }

                        // For example, inArgs "sort" and inVal "2" give "sort=2", stored under the
                        // key of this tab's position, so a later click on the same tab overwrites
                        // it.
                        String data = item.getInArgs() + "=" + item.getInVal();
                        filterData.setListItem(data);

                        filterData.putToMap(position + "", data);

                        // The listener receives 1 for a direct selection and 0 otherwise.
                        onFilterDone(isDirect ? 1 : 0);
                    }
                });
        if (item != null) {
            List<InnerLevel> innerLevels = item.getInnerLevels();
            if (innerLevels != null) {
                // A null TwoLevelTag or null inner list leaves the list empty; -1 is passed as the
                // checked position.
                singleListView.setList(innerLevels, -1);
            }
        }
        return singleListView;
    }

    private DoubleListView<TwoLevelTag, InnerLevel> createDoubleListView(LinkedList<TwoLevelTag> twoLevelTags,
                                                                         final int position) {
        final DoubleListView<TwoLevelTag, InnerLevel> cityListView = new DoubleListView<TwoLevelTag, InnerLevel>(mContext)
                .leftAdapter(new SimpleLeftTextAdapter<TwoLevelTag>(null, mContext) {
                    @Override
                    public String provideText(TwoLevelTag level1Item) {
                        return level1Item.getOutTagName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(0, UIUtil.dp(mContext, 15), 0, UIUtil.dp(mContext, 15));
                    }
                })
                .rightAdapter(new SimpleTextAdapter<InnerLevel>(null, mContext) {
                    @Override
                    public String provideText(InnerLevel level2Item) {
                        return level2Item.getInName();
                    }

                    @Override
                    protected void initCheckedTextView(FilterCheckedTextView checkedTextView) {
                        checkedTextView.setPadding(0, UIUtil.dp(mContext, 15), 0, UIUtil.dp(mContext, 15));
                    }
                })
                .onLeftItemClickListener(new DoubleListView.OnLeftItemClickListener<TwoLevelTag, InnerLevel>() {
                    @Override
                    public List<InnerLevel> provideRightList(TwoLevelTag item, int leftPosition) {
                        List<InnerLevel> innerLevels = item.getInnerLevels();
                        // A left item with no inner levels counts as a final choice: the tab label
                        // becomes the outer tag name and the listener fires at once. No
                        // "args=value" string is stored for this tab in that case.
                        if (CommonUtil.isEmpty(innerLevels)) {
                            filterData.setTabIndex(position);
                            filterData.setTabTxt(item.getOutTagName());
                            onFilterDone(0);
                        }
                        return innerLevels;
                    }
                })
                .onRightItemClickListener(new DoubleListView.OnRightItemClickListener<TwoLevelTag, InnerLevel>() {
                    @Override
                    public void onRightItemClick(TwoLevelTag item, InnerLevel innerLevel) {

                        String data = innerLevel.getInArgs() + "=" + innerLevel.getInVal();
                        // The right-column choice goes to rListItem, unlike the single list, which
                        // uses setListItem; both also write to the per-tab map.
                        filterData.setrListItem(data);

                        filterData.putToMap(position + "", data);

                        filterData.setTabIndex(position);
                        filterData.setTabTxt(innerLevel.getInName());
                        onFilterDone(0);
                    }
                });
        if (twoLevelTags != null) {
            // Starts with the first left item selected and shows its inner levels on the right.
            cityListView.setLeftList(twoLevelTags, 0);
            cityListView.setRightList(twoLevelTags.get(0).getInnerLevels(), -1);
        }
        return cityListView;
    }

    private void onFilterDone(int direct) {
        if (onFilterDoneListener != null) {
            // The first argument is always 0, whichever tab fired; the tab is identified through
            // filterData's tab index instead.
            onFilterDoneListener.onFilterDone(0, direct, filterData);
        }
    }

    @Override
    public void update() {
        if (dropBeen == null) return;
        // Walks every tab. A tab whose view was never built gets null from its map, and the update
        // helpers skip it.
        for (int index=0; index < dropBeen.size(); index++) {
            if (dropBeen.get(index).isBoth()) {
                updateDouble(twoLViews.get(index), index);
            } else {
                updateSingle(oneLViews.get(index), index);
            }
        }

        LogPrinter.d("update..");
    }

    private void updateSingle(SingleListView<InnerLevel> singleListView, int index) {
        if (null != singleListView) {
            TwoLevelTag item = (TwoLevelTag) dropBeen.get(index).getData();
            // Guards against a null TwoLevelTag as well as a missing inner list, so stale entries
            // stay in place instead of being cleared.
            List<InnerLevel> innerLevels = item == null ? null : item.getInnerLevels();
            if (innerLevels != null) {
                singleListView.setList(innerLevels, -1);
            }
        }
    }

    private void updateDouble(DoubleListView<TwoLevelTag, InnerLevel> doubleListView, int index) {
        LinkedList<TwoLevelTag> twoLevelTags = (LinkedList<TwoLevelTag>) dropBeen.get(index).getData();
        // Refreshing needs a cached view and at least one tag; it then resets to the first left
        // item, as the initial build does.
        if (null != doubleListView && !CommonUtil.isEmpty(twoLevelTags)) {
            doubleListView.setLeftList(twoLevelTags, 0);
            doubleListView.setRightList(twoLevelTags.get(0).getInnerLevels(), -1);

        }
    }
}
