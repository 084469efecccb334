/*
 * Runs the shopping-cart screen. It shows a swipeable list of cart rows, or a list of recommended
 * goods when the cart is empty. A presenter is created in onCreate and is reached only through
 * mPresenter, which only setPresenter assigns; it loads data and calls back into the contract
 * methods near the end, such as showGoodDeals and delDealSuccess. Each row's selection flag lives
 * on its CartPackages entry in the shared cartItems list. Each click handler adjusts the running
 * totals goodsNum, moneyAmount, milesAmount and cartAmount step by step and writes them to the
 * title and bottom bar. The EventBus registration in onCreate is paired with the unregister in
 * onDestroy.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.contract.ICartContract;
import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackages;
import com.android.mileslife.model.entity.RecGood;
import com.android.mileslife.model.impl.CartModelImpl;
import com.android.mileslife.presenter.impl.CartPresenter;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.adapter.rcyc.DataItemDecoration;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.RcycMenuAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.UnifyApp;
import com.bumptech.glide.Glide;
import com.lorvador.sie.base.core.util.AppConfig;
import com.lorvador.sie.base.core.util.ToastTip;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for the toolbar and bottom-bar buttons and as the View side of the
 * cart contract, so the presenter drives it through the overridden contract methods.
 */
public class ShoppingCartActivityV0 extends AppCompatActivity
        implements View.OnClickListener, ICartContract.View {

    private RecyclerView recommendRv;
    /**
     * Adapter for the cart list; handlers rebind rows through its notify calls after changing
     * cartItems.
     */
    private RcycMenuAdapter menuAdapter;
    /**
     * Declared with a raw type and filled with an anonymous RcycCmmAdapter over recGoods in
     * onCreate.
     */
    private RcycCmmAdapter adapter;

    private TextView titleTv;
    private View btmCountV;
    private TextView moneyTv;
    private TextView milesTv;
    private TextView settleTv;
    private TextView optV;
    private TextView allSltV;
    private TextView delSltV;

    /**
     * Eight dp converted to pixels in onCreate; most places use half of it as the gap beside the
     * select-all icon, while the all-select click uses the full value.
     */
    private int padding;

    /**
     * The same list object is handed to menuAdapter and to DataItemDecoration, so it is only ever
     * changed in place (clear/addAll, setSelected) and never reassigned, which keeps both views in
     * step.
     */
    private List<CartPackages> cartItems = new LinkedList<>();

    /**
     * Flipped only by the all-select button in onClick; deselecting a single row or title sets it
     * false, but no per-row path sets it true.
     */
    private boolean allSlt = false;
    /**
     * Read by the adapter's convert for package rows to choose between the count editor and the
     * plain miles and count labels.
     */
    private boolean isEdited = false; // if user is editting cart or not.
    /**
     * Index 0 holds an empty placeholder RecGood so the recommendation adapter can show its
     * empty-cart header at position 0; real recommendations are appended after it.
     */
    private List<RecGood> recGoods = new LinkedList<>(); // recommend goods while no goods in shopping cart
    /**
     * Sum of getCount() over the selected package rows; shown in the settle button label.
     */
    private int goodsNum = 0; // 选中的商品数量
    /**
     * Item count shown in the title; it starts from cart.getTitleNum() and moves by one on
     * plus/minus and by the removed amounts on deletes.
     */
    private int cartAmount = 0; // 总共添加商品的数量
    /**
     * Sum of count times package price over selected rows, e.g. a selected row with count 2 and
     * price 30 adds 60.
     */
    private int moneyAmount = 0; // price of total selected item sum;
    private int milesAmount = 0; // miles of total selected item sum

    //cart presenter
    private ICartContract.Presenter mPresenter;

    /**
     * EventBus subscriber for String events; null, empty or any other text is ignored, and only
     * "updateForCart" makes the presenter reload the deals with its flag set to true.
     */
    @Subscribe
    public void onEvent(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("updateForCart")) {
                // add a package to shopping cart, update shopping cart.
                mPresenter.loadDeals(true); // if add succ, then must be updated info
            }
        }
    }

    /**
     * Only forwards to the superclass; nothing is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Order matters here: the layout must be set before the views are looked up, the presenter
     * must exist before any callback, both adapters and the swipe menu are attached before
     * mPresenter.start(), which is called last so its callbacks find every view and adapter ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration happens before the presenter starts, so an "updateForCart" event posted
        // from then on reaches onEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);

        setContentView(R.layout.shopping_cart_activity_v1);

        // presenter init
        new CartPresenter(new CartModelImpl(), this);

        /* cart */
        SwipeMenuRecyclerView cartRv = (SwipeMenuRecyclerView) findViewById(R.id.cart_commodity_rv); // cart rv
        titleTv = (TextView)findViewById(R.id.bar_title_tv);
        View backV = findViewById(R.id.bar_back_iv);
        allSltV = (TextView)findViewById(R.id.all_slt_action_tv);
        recommendRv = (RecyclerView) findViewById(R.id.cart_empty_rv);
        btmCountV = findViewById(R.id.cart_count_rl);
        moneyTv = (TextView)findViewById(R.id.total_money_tv);
        milesTv = (TextView)findViewById(R.id.total_miles_tv);
        settleTv = (TextView) findViewById(R.id.add_up_tv);
        optV = (TextView)findViewById(R.id.bar_opt_tv);
        delSltV = (TextView)findViewById(R.id.del_slt_tv);
        backV.setOnClickListener(this);
        allSltV.setOnClickListener(this);
        optV.setOnClickListener(this);
        settleTv.setOnClickListener(this);
        delSltV.setOnClickListener(this);
        // applyDimension scales 8 dp by the screen density, e.g. density 2.0 gives 16 px, so
        // padding/2 is 8 px.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        cartRv.setLayoutManager(llm); // layout manager
        // The decoration gets the cartItems reference itself, so it sees each later change to the
        // list without being rebuilt.
        cartRv.addItemDecoration(new DataItemDecoration(this, cartItems)); // item decoration

        /* recommend */

        // init no items in shopping cart

        LinearLayoutManager rmdLlm = new LinearLayoutManager(this);
        recommendRv.setLayoutManager(rmdLlm); // layout manager
        // The recommendation list's size does not depend on its content, letting the RecyclerView
        // skip re-measuring itself when items change.
        recommendRv.setHasFixedSize(true);

        // fill empty data
        recGoods.add(new RecGood());
        // Two delegates split the list by position only: position 0 always uses the empty-cart
        // header layout, and every other position uses the recommended-good layout.
        adapter = new RcycCmmAdapter<RecGood>(this, recGoods) { // 第一个{子视图内容, 子视图数据},  第二个{视图添加策略}
            @Override
            protected void addViewType() {
                // empty cart header delegate
                addItemViewDelegate(new ItemViewDelegate<RecGood>() {
                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.cart_ept_none_item;
                    }

                    @Override
                    public boolean isForViewType(RecGood item, int position) {
                        // Chosen by position, not by item, so the placeholder RecGood at index 0
                        // always gets the header and its data is never bound.
                        return position == 0;
                    }

                    @Override
                    public void convert(RcycViewHolder holder, RecGood recGood, int position) {

                    }
                });

                // recommended good delegate
                addItemViewDelegate(new ItemViewDelegate<RecGood>() {
                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.cart_ept_recgood_item;
                    }

                    @Override // none empty goods' layout
                    public boolean isForViewType(RecGood item, int position) {
                        // Complements the header delegate, so every position matches exactly one
                        // delegate.
                        return position != 0;
                    }

                    // Binds description, tag, price and miles as text, then builds the cover
                    // address by wrapping getCoverImg() between a fixed prefix and a size/quality
                    // suffix and loads it with Glide, showing a placeholder drawable until the
                    // image arrives.
                    @Override
                    public void convert(RcycViewHolder holder, RecGood recGood, int position) {
                        // good desc
                        holder.setText(R.id.cart_gud_desc_tv, recGood.getGoodDesc());
                        // tag
                        holder.setText(R.id.cart_gud_tag_tv, recGood.getGoodTag());
                        // price
                        holder.setText(R.id.cart_gud_price_tv, recGood.getGoodPrice());
                        // miles
                        holder.setText(R.id.cart_gud_miles_tv, recGood.getGoodMiles());
                        // re-size cover img path
                        String dest_cover_path = "http://img.shop.example/" + recGood.getCoverImg() + "@300w_90q.jpg";
                        // cover
                        Glide.with(ShoppingCartActivityV0.this)
                                .load(dest_cover_path)
                                .placeholder(R.drawable.map_pay_def_pic)
                                .crossFade()
                                .into((ImageView) holder.getView(R.id.cart_gud_cover_iv));
                    }
                });
            }

            @Override
            public void setListener(final RcycViewHolder holder) {
                // Listens on the whole row; pos is the position the holder reports, used directly
                // as an index into recGoods.
                if (holder.itemView != null) {
                    holder.setSubViewClickListener(holder.itemView, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int pos) {
                            // A positive click builds the product detail address from the good id
                            // and opens MilesPackageDetailActivity with it.
                            if (pos >= 0 && pos <= recGoods.size()) { // must existed index
                                // jump to good detail

                                // 1. get dest package detail url
                                String dealDetailUrl = "https://www.shop.example/products/detail_product/" + recGoods.get(pos).getGoodId() + "/";
                                // 2. jump to package detail
                                Intent intent = new Intent(ShoppingCartActivityV0.this, MilesPackageDetailActivity.class);
                                // pass deal detail link
                                intent.putExtra("milesPackageDUrl", dealDetailUrl);
                                // Both detail launches in this file pass the same pair of extras,
                                // the address under "milesPackageDUrl" and "isCart" set to true.
                                intent.putExtra("isCart", true); // package detail for cart. func
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

            @Override
            protected void convert(RcycViewHolder holder, RecGood recGood, int position) {}
        };
        // The empty-cart list is wired at once, even though showGoodDeals decides later whether it
        // is visible.
        recommendRv.setAdapter(adapter);

        /* piece cart [1. involving {0, n} sections] */

        menuAdapter = new RcycMenuAdapter<CartPackages>(this, cartItems) {

            // Four delegates matched on getView_type(): 1 title, 2 package, 3 expired package, 4
            // clear-expired footer; types 2 and 3 share one layout, and every delegate's convert
            // is empty because the adapter's own convert at the end does all the binding.
            @Override
            protected void addViewType() {
                // title delegate [1]
                addItemViewDelegate(new ItemViewDelegate<CartPackages>() {
                    @Override
                    public int getItemViewLayoutId() {
                        return R.layout.cart_producer_name_item;
                    }

                    @Override
                    public boolean isForViewType(CartPackages item, int position) {
                        // A title row heads a section; its selected flag mirrors whether all
                        // packages of that section are selected.
                        return item.getView_type() == 1;
                    }

                    @Override public void convert(RcycViewHolder holder, CartPackages cartPackages, int position) {}
                });

                // package delegate [2]
                addItemViewDelegate(new ItemViewDelegate<CartPackages>() {
                    @Override public int getItemViewLayoutId() {
                        return R.layout.cart_package_item;
                    }

                    @Override public boolean isForViewType(CartPackages item, int position) {
                        // Only type-2 rows take part in selection totals, plus/minus, swipe
                        // delete, detail opening and the settle and delete id lists.
                        return item.getView_type() == 2;
                    }

                    @Override public void convert(RcycViewHolder holder, CartPackages t, int position) {}
                });

                // invalid delegate [3]
                addItemViewDelegate(new ItemViewDelegate<CartPackages>() {
                    @Override public int getItemViewLayoutId() {
                        return R.layout.cart_package_item;
                    }

                    @Override public boolean isForViewType(CartPackages item, int position) {
                        // Expired rows reuse the package layout; convert hides their price, miles
                        // and select mark.
                        return item.getView_type() == 3;
                    }

                    @Override public void convert(RcycViewHolder holder, CartPackages t, int position) {}
                });

                // clear expired footer [4]
                addItemViewDelegate(new ItemViewDelegate<CartPackages>() {
                    @Override public int getItemViewLayoutId() {
                        return R.layout.cart_clear_footer;
                    }

                    @Override public boolean isForViewType(CartPackages item, int position) {
                        // Footer row whose button asks the presenter to clear expired items.
                        return item.getView_type() == 4;
                    }

                    @Override public void convert(RcycViewHolder holder, CartPackages t, int position) {}
                });
            }

            // Wires every listener a row may need, found by view id; since the four layouts
            // differ, each block checks that its view exists, so a listener is only attached where
            // the layout has that view.
            @Override
            public void setListener(final RcycViewHolder holder) {
                if (holder.getView(R.id.item_rv_root) != null) {
                    // Stretches the row's content to the device width.
                    holder.getView(R.id.item_rv_root).getLayoutParams().width = AppConfig.deviceWidth();
                }

                // clear expired items off user's shopping cart
                View ceTv = holder.getView(R.id.clear_expired_tv);
                // Clearing runs only when the list holds at least two rows; the presenter then
                // reports back through clearExpiredSuccess.
                if (ceTv != null) {
                    holder.setSubViewClickListener(ceTv, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int adapterPosition) {
                            // erase data & update data
                            if (cartItems.size() >= 2) {
                                mPresenter.clearExpiredItems();
                            }
                        }
                    });
                }

                /* package item click, open its detail */
                if (holder.itemView != null) {
                    // Any row can receive this click, but only a package row (type 2) opens its
                    // detail page, built from the deal id.
                    holder.setSubViewClickListener(holder.itemView, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int pos) {
                            LogPrinter.d("view - "+v.getId()+"sie -- "+pos);
                            // jump to updating page only for valid cartItems
                            if (pos >= 0 && pos <= cartItems.size() && cartItems.get(pos).getView_type() == 2) {
                                // 1. get dest package detail url
                                String dealDetailUrl = "https://www.shop.example/products/detail_product/" +
                                        cartItems.get(pos).getDeal_id() + "/";
                                Intent intent = new Intent(ShoppingCartActivityV0.this, MilesPackageDetailActivity.class);
                                // pass deal detail link
                                intent.putExtra("milesPackageDUrl", dealDetailUrl);
                                intent.putExtra("isCart", true); // package detail for cart. func
                                startActivity(intent);
                            }
                        }
                    });
                }

                /* package selected. child select ui */

                // item sit id
                View sltIv = holder.getView(R.id.slt_action_iv);
                // Toggles one package's selection and keeps the section title, the select-all
                // mark, the delete and settle buttons and the totals in step with it.
                if (sltIv != null) {
                    holder.setSubViewClickListener(sltIv, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int pos) {

                            // Only an upper bound is checked before indexing cartItems.
                            if (pos < cartItems.size()) {

                                LogPrinter.d("pos child -- " + pos);

                                // set the result to selected parent
                                ImageView sltIv = (ImageView) v;

                                // The row's contribution is computed up front and used by both
                                // branches, e.g. count 3, price 50, miles 20 gives 3 goods, 150
                                // money and 60 miles.
                                int sumGoods = cartItems.get(pos).getCount(); // 可选物品总数量
                                int sumMoney = cartItems.get(pos).getCount()*cartItems.get(pos).getPackage_price(); // 总共要付的钱 = pkg_count * pkg_price
                                int sumMiles = cartItems.get(pos).getCount()*cartItems.get(pos).getPackage_miles(); // 总共能获得的里程 = pkg_count * pkg_miles

                                // Already selected, so this click deselects and the branch returns
                                // early; otherwise control falls through to the select steps
                                // below.
                                if (cartItems.get(pos).isSelected()) { // cancel all selected action for detail

                                    // One unselected row means not everything is selected, so the
                                    // all-select state and its mark are cleared.
                                    allSlt = false;

                                    // set if select or not
                                    cartItems.get(pos).setSelected(false); // 套餐selected关掉
                                    // recycle select mark
                                    sltIv.setImageResource(R.drawable.un_slt_cart);

                                    int i; // find out its hd-title [set false] , type 1.
                                    // Walks back to the nearest type-1 row, the section title, and
                                    // clears it, because a section with one unselected package
                                    // cannot keep its title selected; notifyItemChanged rebinds
                                    // that title's mark.
                                    for (i = pos-1; i >= 0; --i) { // find its hd ,must existed, type 1.
                                        if (cartItems.get(i).getView_type() == 1) {
                                            // systemize
                                            cartItems.get(i).setSelected(false);
                                            // recycle hd select mark
                                            menuAdapter.notifyItemChanged(i);
                                            break; // end
                                        }
                                    }

                                    // recycle all subject mark
                                    Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivityV0.this, R.drawable.un_slt_cart);
                                    // Shows the unselected mark beside the select-all text;
                                    // padding/2 is the gap between icon and text.
                                    allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    allSltV.setCompoundDrawablePadding(padding/2);

                                    // judge delete tv can be click or not util now

                                    boolean canClick = false;
                                    // Looks for any other package still selected, starting at
                                    // index 1, so the delete button stays active while at least
                                    // one remains.
                                    for (i = 1; i < cartItems.size(); ++i) {
                                        if (cartItems.get(i).getView_type() == 2) { // check out selectable items, type 2.
                                            if (cartItems.get(i).isSelected()) { // most one select
                                                canClick = true;
                                                break;
                                            }
                                        }
                                    }

                                    // With nothing selected, the delete button gets its inactive
                                    // background and stops taking clicks, and settle gets a
                                    // different background color.
                                    if (!canClick) { // none of one is selected, block the operation
                                        delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
                                        delSltV.setClickable(false);
                                        // settlement 不可点击状态
                                        settleTv.setBackgroundColor(Color.parseColor("#ffb393"));
                                    }

                                    // backend data update
                                    goodsNum = goodsNum - sumGoods;
                                    // Takes away the row's full contribution computed above, then
                                    // refreshes the three labels.
                                    milesAmount = milesAmount - sumMiles;
                                    moneyAmount = moneyAmount - sumMoney;
                                    milesTv.setText("" + milesAmount);
                                    moneyTv.setText("\u00A5" + moneyAmount);
                                    settleTv.setText("结算（"+goodsNum+"）");

                                    // END operation anyway
                                    return;
                                } else {
                                    // Selecting always leaves at least one package selected, so
                                    // delete and settle are switched to their active look before
                                    // the row is marked.
                                    delSltV.setBackgroundResource(R.drawable.dp4rds_orgdiv_shape);
                                    delSltV.setClickable(true);
                                    // settlement 可点击状态
                                    settleTv.setBackgroundColor(Color.parseColor("#ff6827"));
                                }

                                // select action
                                // set select attr
                                cartItems.get(pos).setSelected(true); // 套餐selected
                                // change select mark
                                sltIv.setImageResource(R.drawable.slt_cart);

                                // judge if this selected index is end of its part
                                int j = pos;
                                // Scans forward from pos over consecutive selected rows; if it
                                // reaches a row flagged isPart_end before any unselected one,
                                // every package from pos to the end of the section is selected.
                                boolean bigIndexMeet = false; // default is not meet
                                while (cartItems.size() > j) {
                                    if (!cartItems.get(j).isSelected()) { // meet the end
                                        break;
                                    }
                                    if (cartItems.get(j).isPart_end()) { // meet new part end index
                                        bigIndexMeet = true;
                                        break; // mark and break
                                    }
                                    ++j;
                                }

                                // set if select or not
                                if (bigIndexMeet) { // last item is in its part [section], so notify to update title
                                    // Then walks back toward the title and marks it selected only
                                    // if every row passed on the way is selected. Example: title
                                    // at 4, packages 5, 6 and 7 with 7 ending the section, 5 and 7
                                    // already selected, click on 6: the forward scan hits 7 and
                                    // sets bigIndexMeet, the backward scan passes 5 and marks
                                    // title 4; had 5 been unselected, it would stop at 5.
                                    int i; // find out its hd-title [set true] , type 1.
                                    for (i = pos-1; i >= 0; --i) { // find its hd ,must existed, type 1.
                                        if (cartItems.get(i).getView_type() == 1) {
                                            // systemize
                                            cartItems.get(i).setSelected(true); // 更新title状态
                                            // recycle hd select mark
                                            menuAdapter.notifyItemChanged(i);
                                            break; // end
                                        }
                                        if (!cartItems.get(i).isSelected()) { // an unselected item before it, title stays unselected
                                            break;
                                        }
                                    }
                                }

                                // Checks every package row from index 1 on; the select-all mark is
                                // switched on only when none is left unselected.
                                boolean isAll = true;
                                for (int k = 1; k < cartItems.size(); ++k) {
                                    if (cartItems.get(k).getView_type() == 2) {
                                        if (!cartItems.get(k).isSelected()) { // all subjects are selected or not ,find out subjects without no selected goodsItem
                                            isAll = false;
                                            break;
                                        }
                                    }
                                }
                                if (isAll) { // true - select
                                    // recycle all subject mark
                                    Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivityV0.this, R.drawable.slt_cart);
                                    allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    allSltV.setCompoundDrawablePadding(padding/2);
                                }
                                // backend data update
                                goodsNum = goodsNum + sumGoods;
                                // Adds the row's contribution to the totals and refreshes the
                                // labels.
                                milesAmount = milesAmount + sumMiles;
                                moneyAmount = moneyAmount + sumMoney;
                                milesTv.setText("" + milesAmount);
                                moneyTv.setText("\u00A5" + moneyAmount);
                                settleTv.setText("结算（"+goodsNum+"）");
                            }
                        }
                    });
                }

                // child plus cartItems
                View cpV = holder.getView(R.id.cart_plus);
                // Raises a package's count by one, bounded by its stock, and updates the title
                // count; the totals change only when the row is selected.
                if (cpV != null) {
                    holder.setSubViewClickListener(cpV, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int pos) {

                            LogPrinter.d("pos plus -- " + pos);

                            if (pos < cartItems.size()) {

                                // money & goods plus action
                                if (cartItems.get(pos).getView_type() == 2) {
                                    // get tv [this is important, must can get all params of some layout]
                                    TextView csNumIv = (TextView) holder.itemView.findViewById(R.id.cart_sig_num_tv);
                                    if (csNumIv.getText() != null) {
                                        // record temp count
                                        String num = csNumIv.getText().toString();
                                        // The current count is read back from the count label, not
                                        // from the model; parseInt throws if that text is not a
                                        // plain integer.
                                        int count = Integer.parseInt(num);
                                        ++count;

                                        // The new count may equal the stock but not exceed it,
                                        // e.g. stock 5 and label 5 gives 6, so a toast says the
                                        // maximum stock is reached and nothing changes.
                                        if (count <= cartItems.get(pos).getPackage_stock()) {
                                            int countMiles = cartItems.get(pos).getPackage_miles();
                                            int countMoney = cartItems.get(pos).getPackage_price();

                                            // update amount of added item sum in title
                                            ++cartAmount;
                                            // The title count tracks every unit in the cart,
                                            // selected or not.
                                            titleTv.setText("购物车（"+cartAmount+"）");

                                            // Adds one unit's price and miles and one good, since
                                            // only selected rows are part of the totals.
                                            if (cartItems.get(pos).isSelected()) { // is selected or not
                                                // money & miles & plus
                                                moneyAmount = moneyAmount + countMoney;
                                                milesAmount = milesAmount + countMiles;
                                                milesTv.setText(""+milesAmount);
                                                moneyTv.setText("\u00A5" + moneyAmount);
                                                // goods num add one
                                                goodsNum++;
                                                settleTv.setText("结算（"+goodsNum+"）");
                                            }

                                            // systemize
                                            cartItems.get(pos).setCount(count);
                                            // update view
                                            csNumIv.setText(""+count);

                                            // change minus status according to count & pos
                                            if (count > 1) {
                                                // Once the count passes 1, the minus control
                                                // switches to its darker icon and outlined
                                                // background.
                                                ImageView minusIv = (ImageView) holder.itemView.findViewById(R.id.cart_minus);
                                                minusIv.setImageResource(R.drawable.cart_dark_minus);
                                                minusIv.setBackgroundResource(R.drawable.dp4rds_darkline_shape);
                                            }
                                        } else {
                                            Toast.makeText(ShoppingCartActivityV0.this, "已达到最大库存量", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                // child minus cartItems
                View cmV = holder.getView(R.id.cart_minus);
                // Lowers a package's count by one, mirroring the plus handler; a count of 1 is
                // left alone, so the count never drops below 1.
                if (cmV != null) {
                    holder.setSubViewClickListener(cmV, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int pos) {

                            LogPrinter.d("pos minus -- " + pos);

                            if (pos < cartItems.size()) {

                                // money & goods minus action
                                if (cartItems.get(pos).getView_type() == 2) {
                                    // get count tv
                                    TextView csNumTv = (TextView) holder.itemView.findViewById(R.id.cart_sig_num_tv);
                                    if (csNumTv.getText() != null) {
                                        // count judge can be sub 1
                                        String num = csNumTv.getText().toString();
                                        int sum = Integer.parseInt(num);
                                        // E.g. a label of 2 becomes 1, cartAmount drops by one,
                                        // and the minus control goes back to its plain look.
                                        if (sum > 1) {

                                            int countMiles = cartItems.get(pos).getPackage_miles();
                                            int countMoney = cartItems.get(pos).getPackage_price();

                                            // update amount of added item sum in title
                                            --cartAmount;
                                            titleTv.setText("购物车（"+cartAmount+"）");

                                            // Totals change only for a selected row, by one unit's
                                            // price and miles.
                                            if (cartItems.get(pos).isSelected()) { // is selected or not
                                                // money & miles & minus
                                                moneyAmount = moneyAmount - countMoney;
                                                milesAmount = milesAmount - countMiles;
                                                moneyTv.setText("\u00A5" + moneyAmount);
                                                milesTv.setText("" + milesAmount);
                                                // goods num sub one
                                                goodsNum--;
                                                settleTv.setText("结算（"+goodsNum+"）");
                                            }

                                            int count = sum - 1;
                                            // systemize
                                            cartItems.get(pos).setCount(count);
                                            // update view
                                            csNumTv.setText(""+count);

                                            // change minus status according to count & pos
                                            if (count == 1) {
                                                ImageView minusIv = (ImageView) holder.itemView.findViewById(R.id.cart_minus);
                                                minusIv.setImageResource(R.drawable.cart_minus);
                                                minusIv.setBackgroundResource(R.drawable.dp4rds_grayline_shape);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                /* title selected. operation. e.g. a title to recycle [all package in this section] action */

                // title&group slt or not, title child. items start index, p+1 ; end index , p+[num].
                View saIv = holder.getView(R.id.hd_slt_action_iv);
                // Toggles a whole section from its title: it walks from the row after the title up
                // to and including the first row flagged isPart_end, setting each row's flag the
                // same way.
                if (saIv != null) {
                    holder.setSubViewClickListener(saIv, new RcycViewHolder.OnViewClickListener() {
                        @Override
                        public void onViewClick(View v, int pos) {

                            if (pos < cartItems.size()) {

                                LogPrinter.d("pos title -- " + pos);

                                if (cartItems.get(pos).getView_type() == 1) { // check a child item whether it is type 1.

                                    // set the result to selected parent
                                    ImageView sltIv = (ImageView) v;

                                    // sum counts the rows touched so exactly that range is rebound
                                    // at the end.
                                    int sum = 0;
                                    int countPkg = 0; // 记录要更新的套餐数
                                    int countMoney = 0; // 记录要付的总价格
                                    int countMiles = 0; // 记录合计能获得的里程总数

                                    // Deselect branch: each row of the section is unselected, and
                                    // its count, miles and money are added up for subtraction.
                                    if (cartItems.get(pos).isSelected()) { // cancel

                                        // set if selected or not
                                        cartItems.get(pos).setSelected(false); // 标题selected关掉

                                        // recycle mark
                                        sltIv.setImageResource(R.drawable.un_slt_cart);

                                        // The loop breaks after the isPart_end row, so that row is
                                        // included; if none carries the flag, the walk runs to the
                                        // end of the list.
                                        for (int i = pos+1; i < cartItems.size(); ++i) { // search its subject behind it.
                                            ++sum; // 代表的是connect item 一块的数量
                                            countPkg += cartItems.get(i).getCount();
                                            countMiles += cartItems.get(i).getCount()*cartItems.get(i).getPackage_miles(); // 总共能获得的里程 = pkg_count * pkg_miles
                                            countMoney += cartItems.get(i).getCount()*cartItems.get(i).getPackage_price(); // 总共要付的钱 = pkg_count * pkg_price
                                            cartItems.get(i).setSelected(false); // 套餐selected关掉

                                            if (cartItems.get(i).isPart_end()) {
                                                break; // done, jump out
                                            }
                                        }

                                        // recycle all subject mark
                                        Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivityV0.this, R.drawable.un_slt_cart);
                                        allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                        allSltV.setCompoundDrawablePadding(padding/2);

                                        // judge delete tv can be click or not until now
                                        boolean canClick = false;
                                        // As with single rows, the delete and settle buttons stay
                                        // active only while some package outside this section is
                                        // still selected.
                                        for (int k = 1; k < cartItems.size(); ++k) {
                                            if (cartItems.get(k).getView_type() == 2) { // check out selectable items, type 2.
                                                if (cartItems.get(k).isSelected()) { // most one select
                                                    canClick = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!canClick) { // none of one is selected, block the operation
                                            delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
                                            delSltV.setClickable(false);
                                            // settlement 不可点击状态
                                            settleTv.setBackgroundColor(Color.parseColor("#FFB393"));
                                        }

                                        // backend data update

                                        goodsNum = goodsNum - countPkg;
                                        // Takes away the section's amounts collected in the loop
                                        // above.
                                        moneyAmount = moneyAmount - countMoney;
                                        milesAmount = milesAmount - countMiles;

                                    } else { // select

                                        // set if selected or not
                                        cartItems.get(pos).setSelected(true); // 标题selected开启

                                        // change mark
                                        sltIv.setImageResource(R.drawable.slt_cart);

                                        // Select branch: only rows not already selected add to the
                                        // totals, so packages picked one by one earlier are not
                                        // counted twice. E.g. a section with a selected row of
                                        // count 2 and an unselected row of count 1 at price 30
                                        // adds 1 good and 30 money.
                                        for (int i = pos+1; i < cartItems.size(); ++i) {
                                            ++sum; // 代表的是connect item 一块的数量
                                            if (!cartItems.get(i).isSelected()) {
                                                countPkg += cartItems.get(i).getCount();
                                                countMiles += cartItems.get(i).getCount()*cartItems.get(i).getPackage_miles(); // 总共能获得的里程 = pkg_count * pkg_miles
                                                countMoney += cartItems.get(i).getCount()*cartItems.get(i).getPackage_price(); // 总共要付的钱 = pkg_count * pkg_price
                                            }
                                            cartItems.get(i).setSelected(true); // open

                                            if (cartItems.get(i).isPart_end()) {
                                                break; // done, jump out
                                            }
                                        }

                                        // judge if all items
                                        boolean isAll = true;
                                        // After the section is selected, the select-all mark is
                                        // switched on if no package row anywhere is left
                                        // unselected.
                                        for (int j = 1; j < cartItems.size(); ++j) {
                                            if (cartItems.get(j).getView_type() == 2) {
                                                if (!cartItems.get(j).isSelected()) { // all subjects are selected or not find out subjects without no selected goodsItem
                                                    isAll = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (isAll) { // true - select
                                            // recycle all subject mark
                                            Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivityV0.this, R.drawable.slt_cart);
                                            allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                            allSltV.setCompoundDrawablePadding(padding/2);
                                        }
                                        // 可选状态
                                        delSltV.setBackgroundResource(R.drawable.dp4rds_orgdiv_shape);
                                        // Selecting a section always leaves something selected, so
                                        // delete and settle become active.
                                        delSltV.setClickable(true);
                                        // settlement 可点击状态
                                        settleTv.setBackgroundColor(Color.parseColor("#FF6827"));
                                        // backend data update
                                        goodsNum = goodsNum + countPkg;
                                        moneyAmount = moneyAmount + countMoney;
                                        milesAmount = milesAmount + countMiles;

                                    }
                                    // common op
                                    moneyTv.setText("\u00A5" + moneyAmount);
                                    // Both branches end by refreshing the three labels from the
                                    // updated totals.
                                    milesTv.setText("" + milesAmount);
                                    settleTv.setText("结算（" + goodsNum + "）");

                                    // notify change
                                    LogPrinter.d("hd title sum -- " + sum);
                                    // Rebinds only the rows after the title that the loop visited;
                                    // the title's own image was already set directly on the
                                    // clicked view.
                                    menuAdapter.notifyItemRangeChanged(pos + 1, sum);
                                }
                            }
                        }
                    });
                }
            }

            // Binds one row by view type; the listeners wired in setListener read and change the
            // same CartPackages fields shown here.
            @Override
            protected void convert(RcycViewHolder holder, final CartPackages cartPackages, int position) {

                LogPrinter.d("convert ---------- "+position+" ---------- ");

                // swipe menu front view enable/disable. !important.
                if (cartPackages.getView_type() != 2) {
                    // Rows other than packages have swiping turned off, so the delete menu can
                    // only open on a package row.
                    View rsView = holder.getView(R.id.swipe_content);
                    if (rsView != null) {
                        // only package items may be swiped
                        ((SwipeMenuLayout)holder.itemView).setSwipeEnable(false);
                    }
                }

                // Types 1 to 3 are bound below; the footer (type 4) and any other value bind
                // nothing.
                switch (cartPackages.getView_type()) {
                    // Title row: sets the producer name and shows the selected or unselected mark
                    // from the model flag.
                    case 1: // title
                    {
                        // package title
                        holder.setText(R.id.hd_title_iv, cartPackages.getProducer_title());

                        ImageView hdSltIv = (ImageView) holder.getView(R.id.hd_slt_action_iv);
                        if (hdSltIv != null) {
                            if (cartPackages.isSelected()) {
                                hdSltIv.setImageResource(R.drawable.slt_cart);
                                LogPrinter.d("--------------- title select");
                            } else {
                                hdSltIv.setImageResource(R.drawable.un_slt_cart);
                                LogPrinter.d("---------------title un select");
                            }
                        }
                    }
                    break;
                    // Package row: its look depends on isPart_end, isEdited, count and selection.
                    case 2: // group
                    {
                        // add [none, ] pkg_decorate view (the one-line between two items)
                        if (cartPackages.isPart_end()) {
                            // The last package of a section hides its divider line.
                            holder.setVisible(R.id.nor_line, false);
                        } else {
                            holder.setVisible(R.id.nor_line, true);
                        }

                        View epRl = holder.getView(R.id.edit_pkg_rl); // edit par
                        View cmTv = holder.getView(R.id.cart_miles_tv); // miles of each goods
                        View xNumV = holder.getView(R.id.pkg_count_tv); // 简略数量标签
                        // In edit mode the edit panel and count label are shown and the miles and
                        // ×count labels hidden; outside edit mode the reverse, and the count label
                        // is left as it was.
                        if (isEdited) { // in edit mode

                            if (epRl != null) {
                                epRl.setVisibility(View.VISIBLE);
                                if (cmTv != null) {
                                    cmTv.setVisibility(View.INVISIBLE);
                                }
                                if (xNumV != null) {
                                    xNumV.setVisibility(View.INVISIBLE);
                                }
                                holder.setText(R.id.cart_sig_num_tv, ""+cartPackages.getCount());
                            }
                        } else {
                            if (epRl != null) {
                                epRl.setVisibility(View.INVISIBLE);
                                if (xNumV != null) {
                                    xNumV.setVisibility(View.VISIBLE);
                                }
                                if (cmTv != null) {
                                    cmTv.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        // check has change minus action view or not
                        if (cartPackages.getCount() > 1) {
                            // A count above 1 gets the dark minus control, the same look the plus
                            // handler applies.
                            ImageView minusIv = (ImageView) holder.getView(R.id.cart_minus);
                            if (minusIv != null) {
                                minusIv.setImageResource(R.drawable.cart_dark_minus);
                                minusIv.setBackgroundResource(R.drawable.dp4rds_darkline_shape);
                            }
                        }
                        // deal name
                        holder.setText(R.id.pkg_name_tv, cartPackages.getDeal());
                        // pkg name
                        if (!TextUtils.isEmpty(cartPackages.getPackage_name())) {
                            // The optional package name shares the pkg_invalid_tv label, shown
                            // only when the name is not empty.
                            holder.setText(R.id.pkg_invalid_tv, cartPackages.getPackage_name());
                            holder.setVisible(R.id.pkg_invalid_tv, true);
                        } else {
                            holder.setVisible(R.id.pkg_invalid_tv, false);
                        }
                        // pkg count
                        holder.setText(R.id.pkg_count_tv, "×"+cartPackages.getCount());
                        // pkg price
                        holder.setText(R.id.pkg_price_tv, "\u00A5"+cartPackages.getPackage_price());
                        // pkg miles
                        holder.setText(R.id.cart_miles_tv,"送"+cartPackages.getPackage_miles()+"里程");
                        // pkg logo
                        ImageView logoIv = (ImageView) holder.getView(R.id.package_cover_iv);
                        // Loads the package image without Glide's animation.
                        if (logoIv != null) {
                            Glide.with(ShoppingCartActivityV0.this)
                                    .load(cartPackages.getPackage_image())
                                    .dontAnimate()
                                    .into(logoIv);
                        }
                        // pkg select mark
                        ImageView sltIv = (ImageView) holder.getView(R.id.slt_action_iv); // select native view
                        // The select mark follows the model flag, so rows redrawn after a notify
                        // show the current state.
                        if (sltIv != null) {
                            if (cartPackages.isSelected()) {
                                sltIv.setImageResource(R.drawable.slt_cart);
                                LogPrinter.d("---------------valid select");
                            } else {
                                sltIv.setImageResource(R.drawable.un_slt_cart);
                                LogPrinter.d("---------------valid un select");
                            }
                        }
                    }
                    break;
                    // Expired row: the select mark, price and miles are hidden and the expired
                    // line and tag shown, so it cannot be selected from the row.
                    case 3: // expired
                    {
                        LogPrinter.d("---------------expired");
                        // pkg select mark invisible
                        holder.setVisible(R.id.slt_action_iv, false);
                        // pkg price invisible
                        holder.setVisible(R.id.pkg_price_tv, false);
                        // miles
                        holder.setVisible(R.id.cart_miles_tv,false);
                        // invalid line
                        holder.setVisible(R.id.expired_line, true);
                        // group note [service for pkg_invalid_tv]
                        holder.setVisible(R.id.pkg_invalid_tv, true);
                        // invalid layout decor tag
                        holder.setVisible(R.id.pkg_invalid_tag_tv, true);
                        // pkg name
                        holder.setText(R.id.pkg_name_tv, cartPackages.getDeal());

                        // Shows the count as ×n, as in package rows.
                        holder.setText(R.id.pkg_count_tv, "×"+cartPackages.getCount());

                        ImageView invLogoIv = (ImageView) holder.getView(R.id.package_cover_iv);

                        // Unlike package rows, the label stays visible even when the package name
                        // is empty; only its text is left unchanged.
                        if (!TextUtils.isEmpty(cartPackages.getPackage_name())) {
                            holder.setText(R.id.pkg_invalid_tv, cartPackages.getPackage_name());
                        }

                        // Image loaded as for package rows.
                        if (invLogoIv != null) {
                            Glide.with(ShoppingCartActivityV0.this)
                                .load(cartPackages.getPackage_image())
                                .dontAnimate()
                                .into(invLogoIv);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
        // The swipe creator and item listener are fields set at declaration, which runs before
        // onCreate, so both exist when they are attached here.
        cartRv.setSwipeMenuCreator(swipeMenuCreator);
        cartRv.setSwipeMenuItemClickListener(menuItemClickListener);
        cartRv.setAdapter(menuAdapter);

        // Started last, so data callbacks find every view, adapter and list ready.
        mPresenter.start();
    }

    /**
     * Shows the recommendation sign inside the first attached child of the recommendation list,
     * but only when recGoods holds more than the placeholder.
     */
    private void showRcdSignView() {
        if (recGoods.size() > 1) { // not [1]. shopping cart is empty.
            // first view item [or the only item] to load sig_rl visible.
            if (recommendRv.getChildCount() > 0) {
                // getChildAt(0) is the first view on screen, which is the header only while the
                // list sits at the top.
                View recSignCtn = recommendRv.getChildAt(0);
                if (recSignCtn != null) {
                    View signV = recSignCtn.findViewById(R.id.none_item_rcd_sign_ll); // item.
                    if (signV != null) {
                        signV.setVisibility(View.VISIBLE); // first position.
                    }
                }
            }
        }
    }

    /**
     * Asks the presenter to sync the cart remotely before the default back handling closes the
     * screen.
     */
    @Override
    public void onBackPressed() { // system back
        mPresenter.refreshRemoteDeals();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar back icon does the same as the system back: sync, then finish.
            case R.id.bar_back_iv:
                mPresenter.refreshRemoteDeals();
                finish();
                break;
            // Toggles edit mode. The button's own text holds the state: while editing it reads 完成
            // and settle is hidden in favor of delete; tapping it then leaves edit mode and syncs
            // the changed counts through the presenter.
            case R.id.bar_opt_tv: // user opt
            {
                // [OPERATION] user opt change state
                if (optV.getText() != null) {
                    if (optV.getText().toString().equals("完成")) { // editing
                        // change status
                        optV.setText("编辑");
                        isEdited = false;
                        settleTv.setVisibility(View.VISIBLE);
                        delSltV.setVisibility(View.INVISIBLE);

                        // update utl for modified shopping cart
                        mPresenter.refreshRemoteDeals();
                    } else {
                        optV.setText("完成");
                        isEdited = true;
                        settleTv.setVisibility(View.INVISIBLE);
                        delSltV.setVisibility(View.VISIBLE);
                    }
                }

                // Rebinds every row so convert applies the new isEdited value.
                menuAdapter.notifyDataSetChanged();
            }
            break;
            // Select-all toggle driven by allSlt; both branches set the flags on every row, titles
            // and expired rows included, then rebind the whole list.
            case R.id.all_slt_action_tv: // all select || not
            {
                LogPrinter.d("111 cartItems = " + cartItems.toString());
                LogPrinter.d("\n\n");

                // Looks up the same view that allSltV already holds.
                TextView allSltTv = (TextView)findViewById(R.id.all_slt_action_tv);
                Drawable drawable;
                // Clears every flag and resets all three totals to zero.
                if (allSlt) { // cancel all selected
                    // data
                    for (int i = 0; i < cartItems.size(); ++i) {
                        cartItems.get(i).setSelected(false);
                    }
                    allSlt = false;
                    // recycle mark
                    drawable = ContextCompat.getDrawable(this, R.drawable.un_slt_cart);
                    // delete 不可选状态
                    delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
                    delSltV.setClickable(false);
                    // settlement 不可点击状态
                    settleTv.setBackgroundColor(0xffffb393);
                    // goods num clear
                    goodsNum = 0;
                    milesAmount = 0;
                    moneyAmount = 0;
                    milesTv.setText(""+milesAmount);
                    moneyTv.setText("\u00A5" + moneyAmount);
                    settleTv.setText("结算（"+goodsNum+"）");
                } else { // select all

                    // Sets every flag but sums only package rows. E.g. rows (count 2, price 10,
                    // miles 5) and (count 1, price 40, miles 0) give 3 goods, 60 money and 10
                    // miles.
                    int sumGoods = 0; // 可选物品总数量
                    int sumMoney = 0; // 总共要付的钱 = pkg_count * pkg_price
                    int sumMiles = 0; // 总共能获得的里程 = pkg_count * pkg_miles
                    // check if select gbl
                    for (int i = 0; i < cartItems.size(); ++i) {
                        // update everything
                        cartItems.get(i).setSelected(true);
                        if (cartItems.get(i).getView_type() == 2) { // get sum of items num
                            // add Goods num
                            sumGoods += cartItems.get(i).getCount();
                            sumMiles += cartItems.get(i).getCount()*cartItems.get(i).getPackage_miles(); // 总共能获得的里程 = pkg_count * pkg_miles
                            sumMoney += cartItems.get(i).getCount()*cartItems.get(i).getPackage_price(); // 总共要付的钱 = pkg_count * pkg_price
                        }
                    }

                    allSlt = true; // for iteration computation, must behind the {for} above or will invalid the {for}
                    drawable = ContextCompat.getDrawable(this, R.drawable.slt_cart);
                    // delete 可选状态
                    delSltV.setBackgroundResource(R.drawable.dp4rds_orgdiv_shape);
                    delSltV.setClickable(true);
                    // settlement 可点击状态
                    settleTv.setBackgroundColor(0xFFff6827);

                    // systemize data
                    goodsNum = sumGoods;
                    milesAmount = sumMiles;
                    moneyAmount = sumMoney;
                    milesTv.setText(""+milesAmount);
                    moneyTv.setText("\u00A5" + moneyAmount);
                    settleTv.setText("结算（"+goodsNum+"）");
                }
                // update valid sit
                allSltTv.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null); // left.
                // Here the gap is the full padding, while other places use padding/2.
                allSltTv.setCompoundDrawablePadding(padding);
                // update all
                menuAdapter.notifyDataSetChanged();

                LogPrinter.d("222 cartItems = " + cartItems.toString());
                LogPrinter.d("\n\n");
            }
            break;
            // Settle: collects the package ids of selected package rows in list order, each
            // followed by a comma.
            case R.id.add_up_tv: // add up selected item price
            {
                StringBuilder sb = new StringBuilder();
                for (int i = 0 ; i < cartItems.size(); ++i) {
                    if (cartItems.get(i).isSelected() && cartItems.get(i).getView_type() == 2) {
                        // add valid id request str piece from order selected sit
                        sb.append(cartItems.get(i).getPackage_id()).append(",");
                    }
                }

                // remove trailing ,
                // CUE: must judge has , for null to avoid exception situation
                int dhIndex = sb.lastIndexOf(",");
                // lastIndexOf returns -1 when no id was added, which shows the nothing-selected
                // toast. Otherwise the trailing comma is dropped, e.g. "12,37," becomes "12,37",
                // and the ids are appended to the order address passed to UserCommitOrderActivity.
                if (dhIndex >= 0) {
                    // shopping_cart params to activity who will build valid order for committing
                    String cartOrderUrl = "https://www.shop.example/order/buy/?ids=";
                    sb.deleteCharAt(dhIndex);
                    LogPrinter.d("cmm ids = " + sb.toString());
                    // add ids
                    cartOrderUrl = cartOrderUrl+sb.toString();
                    LogPrinter.d("cmm ord = " + cartOrderUrl);
                    // jump to order activity
                    Intent intent = new Intent(ShoppingCartActivityV0.this, UserCommitOrderActivity.class);
                    intent.putExtra("orderUrl", cartOrderUrl);
                    intent.putExtra("isCart", true);
                    startActivity(intent);
                } else {
                    Toast.makeText(ShoppingCartActivityV0.this, "还没有选中任何商品哦", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            // Delete: builds the same id list only to test that something is selected; the ids are
            // not passed on, the confirmation dialog follows and the presenter's delSltItems does
            // the removal.
            case R.id.del_slt_tv: // delete selected items
            {
                 // add selected items id
                 StringBuilder sb = new StringBuilder();
                 for (int i = 0 ; i < cartItems.size(); ++i) {
                     if (cartItems.get(i).isSelected() && cartItems.get(i).getView_type() == 2) {
                         // add delete cartItems
                         sb.append(cartItems.get(i).getPackage_id()).append(",");
                     }
                 }
                 // CUE: must judge has , for avoid null exception situation
                 int dhIndex = sb.lastIndexOf(",");
                 if (dhIndex >= 0) {
                     askDelOrNot();
                 } else {
                     Toast.makeText(ShoppingCartActivityV0.this, "还没有选中任何商品哦", Toast.LENGTH_SHORT).show();
                 }
            }
            break;
            default:
                break;
        }
    }

    // 确认是否删除选中的商品
    private void askDelOrNot() {
        // Confirmation dialog for deleting the selected packages; cancel only dismisses, and
        // confirm calls the presenter and then dismisses.
        XXDialog xxDialog = new XXDialog(ShoppingCartActivityV0.this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, "提示");
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, "确认要删除勾选的商品吗？");
                holder.setText(R.id.confirm_btn, "确定");
                holder.setText(R.id.cancel_btn, "取消");

                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // delete selected items
                        mPresenter.delSltItems();
                        dialog.dismiss();
                    }
                });
            }
        };
        // The dialog is built, sized and shown in one chain.
        xxDialog.setSize(this, 0, 0).placeWithFade(0).showDialog(ShoppingCartActivityV0.this);
    }

    /* circle delete cmm. */
    private void askDelOrNotSlideIn (final int id, final int pos) {
        // Same dialog for one swiped row; id and pos are final so the confirm listener can hand
        // both to the presenter.
        XXDialog xxDialog = new XXDialog(ShoppingCartActivityV0.this, R.layout.cmm_dialog_layout) {
            @Override
            public void convert(final Dialog dialog, DialogViewHolder holder) {
                holder.setText(R.id.cmm_dialog_title, "提示");
                holder.setViewGone(R.id.cmm_dialog_sub_msg);
                holder.setText(R.id.cmm_dialog_msg, "确认要删除该商品吗？");
                holder.setText(R.id.confirm_btn, "确定");
                holder.setText(R.id.cancel_btn, "取消");

                holder.setOnClick(R.id.cancel_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                holder.setOnClick(R.id.confirm_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // interact del server
                        mPresenter.delSlideOutItem(id, pos);

                        dialog.dismiss();
                    }
                });
            }
        };
        xxDialog.setSize(this, 0, 0).placeWithFade(0).showDialog(ShoppingCartActivityV0.this);
    }

    /* EVENT BUS */
    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so a destroyed activity receives no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by whatever UnifyApp.attachContext returns for it.
        super.attachBaseContext(UnifyApp.attachContext(newBase));
    }

    /* view contract. */
    @Override
    public void setLoadingIndicator(boolean active) {
        // Only logs the start and end of loading; nothing visible changes.
        if (active) {
            LogPrinter.d("start loading...");
        } else {
            LogPrinter.d("end loading...");
        }
    }

    /**
     * Appends the fetched recommendations after the placeholder; a size above 1 means at least one
     * real item arrived. showRcdSignView runs before notifyDataSetChanged, so it works on the rows
     * already on screen.
     */
    @Override
    public void fillRcdGoodDeals(List<RecGood> deals) {
        // add rcd deals to init [empty each item has no data]
        recGoods.addAll(deals);
        if (recGoods.size() > 1) {
            // reset screen area
            showRcdSignView();

            adapter.notifyDataSetChanged(); // 通知空状态rcy更新拉取下来的数据
        }
    }

    // [init]
    @Override
    public void showGoodDeals(Cart cart, boolean isUpdate) {

        // A title count above 0 means a non-empty cart: the totals are reset from the Cart,
        // nothing is selected yet (goodsNum 0, settle shows 0), and money and miles labels show
        // the cart's totals.
        if (cart.getTitleNum() > 0) { // None Recommend View.

            // initiate basic data of none-empty cart.
            cartAmount = cart.getTitleNum();
            goodsNum = 0;
            allSlt = false;
            milesAmount = cart.getTotalMiles();
            moneyAmount = cart.getTotalMoney();

            // On a reload triggered by an update, the select-all mark is reset, since allSlt was
            // just set false.
            if (isUpdate) { // update
                // update operation tv's data [allSlt, settle]
                // all slt select mark
                Drawable drawable = ContextCompat.getDrawable(this, R.drawable.un_slt_cart);
                allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                allSltV.setCompoundDrawablePadding(padding/2);
            }
            // update operation should set value
            settleTv.setText("结算（"+0+"）");
            titleTv.setText("购物车（" + cart.getTitleNum() + "）");
            moneyTv.setText("\u00A5" + cart.getTotalMoney());
            milesTv.setText("" + cart.getTotalMiles());

            // recommend is invisible
            recommendRv.setVisibility(View.INVISIBLE);
            optV.setVisibility(View.VISIBLE);
            btmCountV.setVisibility(View.VISIBLE);

            // Rows replace the contents of cartItems, the list shared by the adapter and the decoration.
            cartItems.clear();
            // Rows are copied in from cart.getDeals() and the whole list rebound.
            cartItems.addAll(cart.getDeals());
            menuAdapter.notifyDataSetChanged(); // load data

            LogPrinter.d("cartItems = " + cartItems.size());
        } else {
            // view init | update
            // reset goods num
            goodsNum = 0;
            // update view stage num
            cartAmount = 0;
            titleTv.setText("购物车");
            // hide edit tv
            optV.setVisibility(View.INVISIBLE);
            // hide calc view
            btmCountV.setVisibility(View.INVISIBLE);
            // show cart suggest |  recd goods view
            recommendRv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showEditorState() {

    }

    @Override
    public void showDoneState() {

    }

    @Override
    public void showDealDetail() {

    }

    @Override
    public void showDealNumForCct() {

    }

    @Override
    public void delDealFailCue(String cue) {
        // Shows the presenter's failure text as a toast.
        ToastTip.show(cue);
    }

    /**
     * After deleting the selected packages: an empty cart switches to the recommendation view,
     * otherwise the labels are reset to zero. The title uses cartAmount - delSum before cartAmount
     * is itself reduced, e.g. 7 and 3 show 4 and leave cartAmount at 4.
     */
    @Override
    public void delDealSuccess(int delSum, boolean hasDeal) {
        if (!hasDeal) { // cart is empty now
            titleTv.setText("购物车");
            // hide edit tv
            optV.setVisibility(View.INVISIBLE);
            // hide calc view
            btmCountV.setVisibility(View.INVISIBLE);
            // show cart suggest |  recd goods view
            recommendRv.setVisibility(View.VISIBLE);
        } else {
            settleTv.setText("结算（"+0+"）");
            // update operation should set value
            titleTv.setText("购物车（"+(cartAmount - delSum)+"）");
            moneyTv.setText("\u00A50");
            milesTv.setText("0");
        }
        // reset all info
        goodsNum = 0;
        milesAmount = 0;
        moneyAmount = 0;
        cartAmount = cartAmount - delSum;
        // delete unable
        delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
        delSltV.setClickable(false);
        // Rebinds every row from cartItems as it stands now.
        menuAdapter.notifyDataSetChanged(); // delete common
    }

    /**
     * Lowers the title count by the number of expired items, then animates the removal of num rows
     * starting one before startIndex, e.g. startIndex 6 and num 3 remove positions 5 to 7.
     */
    @Override
    public void clearExpiredSuccess(int expiredSum, int startIndex, int num) {
        // titleTv update
        cartAmount = cartAmount - expiredSum;
        titleTv.setText("购物车（"+cartAmount+"）");
        LogPrinter.d("clr start -- " + (startIndex-1));
        menuAdapter.notifyItemRangeRemoved(startIndex-1, num);
    }

    /**
     * After a swipe delete: cartAmount drops by slideSum, and if the row at pos is selected, its
     * units also leave the totals, e.g. slideSum 2, price 25 and miles 10 take 2 goods, 50 money
     * and 20 miles. The row at pos is read here, so pos must still point at the deleted package.
     */
    @Override
    public void delSlideOutItem(int pos, int slideSum, boolean noSlt) {
        cartAmount = cartAmount - slideSum;
        // systemize info
        // get real removed slit items sum , that selected true judgement and add info.
        if (goodsNum > 0 && cartItems.get(pos).isSelected()) {
            goodsNum = goodsNum - slideSum;
            moneyAmount = moneyAmount - cartItems.get(pos).getPackage_price()*slideSum;
            milesAmount = milesAmount - cartItems.get(pos).getPackage_miles()*slideSum;
        }

        // all slt enable/disable
        if (noSlt) {
            delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
            delSltV.setClickable(false);
            // settlement 不可点击状态
            settleTv.setBackgroundColor(Color.parseColor("#ffb393"));
        }

        // cart amount check
        if (cartAmount > 0) { // cart still has goods
            // titleTv update
            titleTv.setText("购物车（"+cartAmount+"）");
            // update operation should set value
            settleTv.setText("结算（"+goodsNum+"）");
            // sum update
            moneyTv.setText("\u00A5"+moneyAmount);
            // While items remain, the labels show the reduced totals.
            milesTv.setText(""+milesAmount);
        } else {
            // resign
            titleTv.setText("购物车");
            // update operation should set value
            settleTv.setText("结算（"+0+"）");
            // update operation should set value
            moneyTv.setText("\u00A50");
            milesTv.setText("0");

            // The last item is gone, so the screen switches to the empty-cart recommendation view.
            optV.setVisibility(View.INVISIBLE);
            btmCountV.setVisibility(View.INVISIBLE);
            recommendRv.setVisibility(View.VISIBLE);
        }

        // Rebinds the whole list once the labels are updated.
        menuAdapter.notifyDataSetChanged(); // delete common
    }

    @Override
    public void showNetError() {

    }

    @Override
    public void setPresenter(ICartContract.Presenter presenter) {
        // The only place mPresenter is set; every presenter call in this class depends on it
        // running first.
        mPresenter = presenter;
    }

    // swipe create menu & side menu listener

    /**
     * 菜单创建器。
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Every row gets the same two right-side items: index 0 delete, index 1 close. Both are as
        // wide as the item_height dimension and as tall as the row; menuItemClickListener acts on
        // index 0 only.
        @Override public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            // 代码增加右侧第一个菜单，删除。
            SwipeMenuItem deleteItem = new SwipeMenuItem(ShoppingCartActivityV0.this)
                    .setBackgroundDrawable(R.drawable.selector_red)
                    .setImage(R.mipmap.ic_action_delete)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(height);
            // Added first, so it has menu position 0, the case the click listener handles.
            swipeRightMenu.addMenuItem(deleteItem); // 在右侧增加一个菜单。

            // 代码增加右侧第二个菜单，关闭。
            SwipeMenuItem closeItem = new SwipeMenuItem(ShoppingCartActivityV0.this)
                    .setBackgroundDrawable(R.drawable.selector_purple)
                    .setImage(R.mipmap.ic_action_close)
                    .setWidth(width)
                    .setHeight(height);
            // Second item, position 1; it falls to the default case, where closing the menu is all
            // that happens.
            swipeRightMenu.addMenuItem(closeItem); // 在右侧增加一个菜单。
        }
    };

    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        /**
         * Item的菜单被点击的时候调用。
         * @param closeable       closeable. 用来关闭菜单。
         * @param adapterPosition adapterPosition. 这个菜单所在的item在Adapter中position。
         * @param menuPosition    menuPosition. 这个菜单的position。比如你为某个Item创建了2个MenuItem，那么这个position可能是是 0、1。
         * @param direction       菜单所在的方向。
         */
        @Override
        public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
            // The menu is closed first for every item, which is all the close item needs.
            closeable.smoothCloseMenu();// 关闭被点击的菜单。

            switch (menuPosition) {
                case 0: // delete menu
                {
                    LogPrinter.d("view - "+"sie -- "+adapterPosition);

                    // 删除点击合理条件
                    if (adapterPosition > 0 && adapterPosition <= cartItems.size()) {

                        if (cartItems.get(adapterPosition).getView_type() == 2) {
                            // systemize data
                            askDelOrNotSlideIn(cartItems.get(adapterPosition).getId(), adapterPosition);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
}
