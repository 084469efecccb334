/*
 * Shows a shopping cart as a swipeable list of cart rows, and shows a list of recommended goods
 * when the cart is empty. onCreate finds the views, builds both adapters and then calls
 * mPresenter.start(). The presenter answers through the view callbacks showGoodsDeals,
 * layRcdGoodsDeals, delDealSuccess, clearExpiredSuccess and slidedOutItem. Row click handlers
 * change selection and counts directly in the shared cartItems list. They keep the running totals
 * goodsNum, moneyAmount, milesAmount and cartAmount in step with the title and the bottom bar by
 * adding or subtracting deltas. An EventBus string event reloads the cart, and leaving the screen
 * or ending edit mode asks the presenter to refresh remote deals.
 */
package com.android.mileslife.view.activity.ntv;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mileslife.R;
import com.android.mileslife.contract.ICartContract;
import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackage;
import com.android.mileslife.model.entity.RecGood;
import com.android.mileslife.model.impl.CartModelImpl;
import com.android.mileslife.presenter.impl.CartPresenter;
import com.android.mileslife.view.activity.MilesPackageDetailActivity;
import com.android.mileslife.view.activity.UserCommitOrderActivity;
import com.android.mileslife.view.activity.dor.AppActivity;
import com.android.mileslife.view.adapter.rcyc.RcycCmmAdapter;
import com.android.mileslife.view.adapter.rcyc.RcycMenuAdapter;
import com.android.mileslife.view.adapter.rcyc.basic.ItemViewDelegate;
import com.android.mileslife.view.adapter.rcyc.basic.RcycViewHolder;
import com.android.mileslife.view.adapter.rcyc.decoration.ItemSpacingDecoration;
import com.android.mileslife.view.adapter.rcyc.fixs.BoundsLLManager;
import com.android.mileslife.view.widget.dialog.DialogViewHolder;
import com.android.mileslife.view.widget.dialog.XXDialog;
import com.android.mileslife.xutil.LogPrinter;
import com.android.mileslife.xutil.constant.SieConstant;
import com.bumptech.glide.Glide;
import com.lorvador.components.swiper.Closeable;
import com.lorvador.components.swiper.OnSwipeMenuItemClickListener;
import com.lorvador.components.swiper.SwipeMenu;
import com.lorvador.components.swiper.SwipeMenuCreator;
import com.lorvador.components.swiper.SwipeMenuItem;
import com.lorvador.components.swiper.SwipeMenuLayout;
import com.lorvador.components.swiper.SwipeMenuRecyclerView;
import com.dortalin.lorvador.droid.base.core.util.AppConfig;
import com.dortalin.lorvador.droid.base.core.util.ToastTip;
import com.dortalin.lorvador.droid.base.core.util.TransitionUtil;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ShoppingCartActivity extends AppActivity implements View.OnClickListener, ICartContract.View
{
  private SwipeMenuRecyclerView cartRv;
  private RecyclerView recommendRv;
  private RcycCmmAdapter adapter;
  /**
   * Adapter for the cart list, built over cartItems. Every click handler uses the adapter position
   * it receives directly as an index into cartItems, so the adapter and the list must keep the
   * same order.
   */
  RcycMenuAdapter menuAdapter;
  /**
   * The list returned by mPresenter.items(). Its rows are of view type TITLE, VALID, INVALID or
   * CLEAR. The handlers treat a TITLE row as the head of a group that runs down to the first later
   * row whose isPart_end() is true.
   */
  List<CartPackage> cartItems;
  private View btmCountV;
  private TextView optV;
  /**
   * The title shows cartAmount, allSltV carries the select-all icon, moneyTv and milesTv show the
   * selected totals, settleTv is the checkout button with goodsNum, and delSltV is the
   * delete-selected button used in edit mode.
   */
  TextView titleTv, allSltV, moneyTv, milesTv, settleTv, delSltV;

  /**
   * Starts with one empty RecGood, so position 0 always uses the empty-cart layout.
   * Recommendations from layRcdGoodsDeals are appended after it, so real goods sit at positions 1
   * and up.
   */
  private List<RecGood> recGoods = new LinkedList<>();
  ICartContract.Presenter mPresenter;

  /**
   * allSlt follows the select-all icon. isEdited is read by binderDisplay to swap the count and
   * miles texts for the quantity stepper.
   */
  boolean allSlt = false, isEdited = false;//编辑状态
  /**
   * goodsNum counts the units in selected rows, and moneyAmount and milesAmount are the sums of
   * count × price and count × miles over those rows. cartAmount is the number in the title; it
   * starts from cart.getTitleNum() and moves by one on each plus or minus. padding is 8dp in
   * pixels. The handlers adjust these totals by deltas instead of recomputing them, so every
   * change to selection or count has to pass through a handler that updates them.
   */
  int goodsNum = 0, cartAmount = 0, moneyAmount = 0, milesAmount = 0, padding;
  /**
   * Image-processing query appended to recommendation cover URLs. Because the field is static, the
   * width/height rewrite in onCreate applies to every instance. Once rewritten, a later replace
   * finds no "w_328,h_216" to change unless the new values happen to equal the old ones.
   */
  private static String RESIZE = "?x-oss-process=image/resize,m_lfit,w_328,h_216,limit_1/auto-orient,0/quality,q_90";

  private String pastJson = "{}";

  /**
   * Any empty string or any string other than "updateForCart" is ignored. That one event reloads
   * all deals through the presenter. The registration in onCreate and the unregistration in
   * onDestroy bound when events can arrive.
   */
  @Subscribe
  public void onEvent(String event)
  {
    if (!TextUtils.isEmpty(event))
    {
      if (event.equals("updateForCart"))
      {
        mPresenter.loadAllDeals(true);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);

    setContentView(R.layout.shopping_cart_activity);

    // mPresenter is used on the next line, and setPresenter is the only place in this class that
    // assigns it. So this call must lead to setPresenter being called on this activity before it
    // returns.
    CartPresenter.create(new CartModelImpl(), this);
    cartItems = mPresenter.items();

    // Builds the width and height parameters from dip2px results. For example, if dip2px returns
    // 492 and 324, RESIZE ends up with w_492,h_324 in place of w_328,h_216.
    String newParams = "w_" + AppConfig.dip2px(164f) + ",h_" + AppConfig.dip2px(108f);
    RESIZE = RESIZE.replace("w_328,h_216", newParams);

    cartRv = findViewById(R.id.cart_commodity_rv);

    titleTv = findViewById(R.id.bar_title_tv);
    // Fades the title in from 10% to full opacity over 100 ms.
    AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
    aa.setDuration(100);
    titleTv.startAnimation(aa);

    View backV = findViewById(R.id.bar_back_iv);
    allSltV = findViewById(R.id.all_slt_action_tv);
    recommendRv = findViewById(R.id.cart_empty_rv);
    btmCountV = findViewById(R.id.cart_count_rl);
    moneyTv = findViewById(R.id.total_money_tv);
    milesTv = findViewById(R.id.total_miles_tv);
    settleTv = findViewById(R.id.add_up_tv);
    optV = findViewById(R.id.bar_opt_tv);
    delSltV = findViewById(R.id.del_slt_tv);

    backV.setOnClickListener(this);
    allSltV.setOnClickListener(this);
    optV.setOnClickListener(this);
    settleTv.setOnClickListener(this);
    delSltV.setOnClickListener(this);

    // Converts 8dp to pixels with the screen density; at density 2.0 this gives 16. Every compound
    // drawable padding below uses padding / 2, which is 8 px on such a screen.
    padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());

    BoundsLLManager manager = new BoundsLLManager(this);
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    cartRv.setLayoutManager(manager);
    cartRv.setHasFixedSize(true);

    //间隔高度
    final int mSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());
    // Adds a bottom gap only under a row whose isPart_end() is true; rows out of range or null get
    // 0. For example, 11dp at density 3.0 gives 33 px below the last row of each group and no gap
    // between rows of the same group.
    ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration((rect, adapterPosition) ->
    {
      rect.bottom = adapterPosition >= cartItems.size() || cartItems.get(adapterPosition) == null || !cartItems.get(adapterPosition).isPart_end() ? 0 : mSpace;
    });
    cartRv.addItemDecoration(itemDecoration);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recommendRv.setLayoutManager(layoutManager);
    recommendRv.setHasFixedSize(true);
    // The placeholder that fills position 0 of the recommendation list, even before any
    // recommendation arrives.
    recGoods.add(new RecGood());
    adapter = new RcycCmmAdapter<RecGood>(this, recGoods)
    {
      @Override
      protected void addViewType()
      {
        // The recommendation adapter picks its delegate by position alone. Position 0 gets the
        // empty-cart layout with nothing bound, and every other position gets a recommended-good
        // card.
        addItemViewDelegate(new ItemViewDelegate<RecGood>()
        {
          @Override
          public int getItemViewLayoutId()
          {
            return R.layout.cart_ept_none_item;
          }

          @Override
          public boolean isForViewType(RecGood item, int position)
          {
            return position == 0;
          }

          @Override
          public void delegateDisplay(RcycViewHolder holder, RecGood item, int position)
          {

          }
        });
        addItemViewDelegate(new ItemViewDelegate<RecGood>()
        {
          @Override
          public int getItemViewLayoutId()
          {
            return R.layout.cart_ept_recgood_item;
          }

          @Override
          public boolean isForViewType(RecGood item, int position)
          {
            return position != 0;
          }

          @Override
          public void delegateDisplay(RcycViewHolder holder, RecGood item, int position)
          {
            holder.setText(R.id.cart_gud_desc_tv, item.getGoodDesc());
            holder.setText(R.id.cart_gud_tag_tv, item.getGoodTag());
            holder.setText(R.id.cart_gud_price_tv, item.getGoodPrice());
            holder.setText(R.id.cart_gud_miles_tv, item.getGoodMiles());
            // The cover URL is the fixed image host, then getCoverImg(), then the RESIZE query
            // sized in onCreate; the placeholder drawable shows until the image loads.
            Glide.with(ShoppingCartActivity.this)
                    .load("https://img-new.example/" + item.getCoverImg() + RESIZE)
                    .placeholder(R.drawable.map_pay_def_pic)
                    .crossFade()
                    .into((ImageView) holder.getView(R.id.cart_gud_cover_iv));
          }
        });
      }

      @Override
      protected void binderDisplay(RcycViewHolder holder, RecGood item, int position)
      {
      }

      @Override
      public void createView(RcycViewHolder holder)
      {
        View itemView = holder.itemView;
        if (itemView != null)
        {
          // The whole card is clickable and reports its adapter position when tapped.
          holder.setSubViewClickListener(itemView, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              // Position 0 is the placeholder, so taps on it and on positions past the list are
              // ignored. Other taps open the product detail page for the good's id, with isCart
              // telling the detail screen it was opened from the cart.
              if (position <= 0 || position > recGoods.size())
              {
                return;
              }
              else
              {

                String goodsUrl = SieConstant.MILES_DOMAIN_URL + "/products/detail_product/" + recGoods.get(position).getGoodId() + "/";
                Intent intent = new Intent(ShoppingCartActivity.this, MilesPackageDetailActivity.class);
                intent.putExtra("milesPackageDUrl", goodsUrl);
                intent.putExtra("isCart", true);
                ShoppingCartActivity.this.startActivity(intent);
              }
            }
          });
        }

      }
    };
    recommendRv.setAdapter(adapter);

    // Cart adapter with one delegate per view type. VALID and INVALID rows share the
    // cart_package_item layout and are told apart only in binderDisplay. All four delegateDisplay
    // bodies are empty, so all binding happens in binderDisplay below.
    menuAdapter = new RcycMenuAdapter<CartPackage>(this, cartItems)
    {
      @Override
      protected void addViewType()
      {
        addItemViewDelegate(new ItemViewDelegate<CartPackage>()
        {

          @Override
          public boolean isForViewType(CartPackage item, int position)
          {
            return item.getView_type() == CartPackage.TITLE;
          }

          @Override
          public void delegateDisplay(RcycViewHolder holder, CartPackage cartPackage, int position)
          {

          }

          @Override
          public int getItemViewLayoutId()
          {
            return R.layout.cart_producer_name_item;
          }
        });
        addItemViewDelegate(new ItemViewDelegate<CartPackage>()
        {
          @Override
          public boolean isForViewType(CartPackage item, int position)
          {
            return item.getView_type() == CartPackage.VALID;
          }

          @Override
          public void delegateDisplay(RcycViewHolder holder, CartPackage cartPackage, int position)
          {

          }

          @Override
          public int getItemViewLayoutId()
          {
            return R.layout.cart_package_item;
          }
        });
        addItemViewDelegate(new ItemViewDelegate<CartPackage>()
        {
          @Override
          public boolean isForViewType(CartPackage item, int position)
          {
            return item.getView_type() == CartPackage.INVALID;
          }

          @Override
          public void delegateDisplay(RcycViewHolder holder, CartPackage cartPackage, int position)
          {

          }

          @Override
          public int getItemViewLayoutId()
          {
            return R.layout.cart_package_item;
          }
        });
        addItemViewDelegate(new ItemViewDelegate<CartPackage>()
        {
          @Override
          public boolean isForViewType(CartPackage item, int position)
          {
            return item.getView_type() == CartPackage.CLEAR;
          }

          @Override
          public void delegateDisplay(RcycViewHolder holder, CartPackage cartPackage, int position)
          {

          }

          @Override
          public int getItemViewLayoutId()
          {
            return R.layout.cart_clear_footer;
          }
        });
      }


      @Override
      protected void binderDisplay(RcycViewHolder holder, CartPackage cartPackage, int position)
      {
        LogPrinter.d("convert ---------- " + position + " ---------- ");
        // Rows other than VALID get swiping turned off when their layout contains swipe_content.
        // In that case itemView is cast to SwipeMenuLayout, so any layout with that id must have a
        // SwipeMenuLayout as its root.
        if (cartPackage.getView_type() != CartPackage.VALID)
        {// 设置左滑菜单是否能滑动
          if (holder.getView(R.id.swipe_content) != null)
          {
            ((SwipeMenuLayout) holder.itemView).setSwipeEnable(false);
          }
        }
        switch (cartPackage.getView_type())
        {
          // A TITLE row shows the producer name and a selected or unselected icon, taken from its
          // isSelected flag.
          case CartPackage.TITLE:
            holder.setText(R.id.hd_title_iv, cartPackage.getProducer_title());
            ImageView hdActionV = holder.getView(R.id.hd_slt_action_iv);
            if (hdActionV != null)
            {
              if (cartPackage.isSelected())
              {
                hdActionV.setImageResource(R.drawable.slt_cart);
                LogPrinter.d("--------------- title select");
              }
              else
              {
                hdActionV.setImageResource(R.drawable.un_slt_cart);
                LogPrinter.d("---------------title un select");
              }
            }
            break;
          case CartPackage.VALID:

            // A gift_id of -1 means the package has no gift; otherwise the gift block shows the
            // name, the warning text and "x" plus the gift count.
            if (cartPackage.getGift_id() != -1)
            {
              holder.setVisible(R.id.gud_gift_ll, true);
              TextView giftNameTv = holder.getView(R.id.gud_gift_name_tv);
              giftNameTv.setText(cartPackage.getGift_name() + " " + cartPackage.getWarning());
              // 赠品名过长被省略时，保留末尾的提示文字
              giftNameTv.post(() ->
              {
                Layout layout = giftNameTv.getLayout();
                if (layout == null)
                {
                  return;
                }
                else
                {
                  int lines = layout.getLineCount();
                  if (lines > 1)
                  {
                    if (layout.getEllipsisCount(lines - 1) > 0)
                    {
                      String text = giftNameTv.getText().toString();
                      giftNameTv.setText(text.substring(0, text.length() - layout.getEllipsisCount(lines - 1) - cartPackage.getWarning().length()) + "..." + cartPackage.getWarning());
                    }
                  }
                }
              });
              holder.setText(R.id.gud_gift_num_tv, "x" + cartPackage.getGift_count());
            }
            // The divider is hidden under the last row of a group, where the item decoration adds
            // the group gap instead.
            if (cartPackage.isPart_end())
            {
              holder.setVisible(R.id.nor_line, false);
            }
            else
            {
              holder.setVisible(R.id.nor_line, true);
            }

            View editV = holder.getView(R.id.edit_pkg_rl);
            View milesV = holder.getView(R.id.cart_miles_tv);
            View countV = holder.getView(R.id.pkg_count_tv);

            // In edit mode the stepper is shown with the current count, and the miles and "×count"
            // texts become invisible. Outside edit mode it is the reverse. Both branches act only
            // when the layout has edit_pkg_rl.
            if (isEdited)
            {
              if (editV != null)
              {
                editV.setVisibility(View.VISIBLE);
                if (milesV != null)
                {
                  milesV.setVisibility(View.INVISIBLE);
                }
                if (countV != null)
                {
                  countV.setVisibility(View.INVISIBLE);
                }
                holder.setText(R.id.cart_sig_num_tv, cartPackage.getCount() + "");
              }
            }
            else
            {
              if (editV != null)
              {
                editV.setVisibility(View.INVISIBLE);
                if (countV != null)
                {
                  countV.setVisibility(View.VISIBLE);
                }
                if (milesV != null)
                {
                  milesV.setVisibility(View.VISIBLE);
                }
              }
            }

            // The dark minus icon marks that one more unit can be removed. The minus handler
            // switches it back to the light icon when the count falls to the floor.
            int floor = cartPackage.getPackage_floor();
            if (cartPackage.getCount() > floor)
            {
              ImageView minusIv = holder.getView(R.id.cart_minus);
              if (minusIv != null)
              {
                minusIv.setImageResource(R.drawable.cart_dark_minus);
                minusIv.setBackgroundResource(R.drawable.dp4rds_darkline_shape);
              }
            }

            holder.setText(R.id.pkg_name_tv, cartPackage.getDeal());
            // A non-empty package name is shown in pkg_invalid_tv, the same view that INVALID rows
            // use for their name.
            if (!TextUtils.isEmpty(cartPackage.getPackage_name()))
            {
              holder.setText(R.id.pkg_invalid_tv, cartPackage.getPackage_name());
              holder.setVisible(R.id.pkg_invalid_tv, true);
            }
            // Count, price and miles are plain integers from the entity; the price gets a yuan
            // sign and the miles a label.
            holder.setText(R.id.pkg_count_tv, "×" + cartPackage.getCount());
            holder.setText(R.id.pkg_price_tv, "¥" + cartPackage.getPackage_price());
            holder.setText(R.id.cart_miles_tv, "送" + cartPackage.getPackage_miles() + "里程");
            ImageView coverIv = holder.getView(R.id.package_cover_iv);
            if (coverIv != null)
            {
              LogPrinter.d("img url -- " + cartPackage.getPackage_image());
              Glide.with(ShoppingCartActivity.this).load(cartPackage.getPackage_image())
                      .dontAnimate().into(coverIv);
            }
            ImageView pkgActionV = holder.getView(R.id.slt_action_iv);
            if (pkgActionV != null)
            {
              if (cartPackage.isSelected())
              {
                pkgActionV.setImageResource(R.drawable.slt_cart);
                LogPrinter.d("---------------valid select");
              }
              else
              {
                pkgActionV.setImageResource(R.drawable.un_slt_cart);
                LogPrinter.d("---------------valid un select");
              }
            }
            break;
          // INVALID rows hide the selection icon, price and miles, and show the expired line and
          // tags. They still show the deal name, count, package name and cover.
          case CartPackage.INVALID:
            LogPrinter.d("---------------expired");
            holder.setVisible(R.id.slt_action_iv, false);
            holder.setVisible(R.id.pkg_price_tv, false);
            holder.setVisible(R.id.cart_miles_tv, false);
            holder.setVisible(R.id.expired_line, true);
            holder.setVisible(R.id.pkg_invalid_tv, true);
            holder.setVisible(R.id.pkg_invalid_tag_tv, true);
            holder.setText(R.id.pkg_name_tv, cartPackage.getDeal());
            holder.setText(R.id.pkg_count_tv, "×" + cartPackage.getCount());
            ImageView coverV = holder.getView(R.id.package_cover_iv);
            if (!TextUtils.isEmpty(cartPackage.getPackage_name()))
            {
              holder.setText(R.id.pkg_invalid_tv, cartPackage.getPackage_name());
            }
            if (coverV != null)
            {
              Glide.with(ShoppingCartActivity.this).load(cartPackage.getPackage_image())
                      .dontAnimate().into(coverV);
            }
            break;
        }
      }

      @Override
      public void createView(RcycViewHolder holder)
      {
        // Listeners are attached once per view holder. Each handler works from the position passed
        // at click time, not a position captured here.
        View contentV = holder.getView(R.id.item_rv_root);
        if (contentV != null)
        {
          // Forces the row content to the full device width.
          contentV.getLayoutParams().width = AppConfig.deviceWidth();
        }
        View clearV = holder.getView(R.id.clear_expired_tv);
        if (clearV != null)
        {
          holder.setSubViewClickListener(clearV, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              // Clearing expired rows is requested only when the list holds at least two rows.
              if (cartItems.size() >= 2)
              {
                mPresenter.clearExpiredItems();
              }
            }
          });
        }
        View clickTarget = holder.itemView;
        if (clickTarget != null)
        {
          holder.setSubViewClickListener(clickTarget, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              LogPrinter.d("view - " + view.getId() + "sie -- " + position);
              // Tapping a row opens the detail page only for VALID rows, keyed by deal id. The
              // gift block below does the same with the gift id.
              if (position < 0 || position > cartItems.size())
              {
                return;
              }
              else
              {
                if (cartItems.get(position).getView_type() == CartPackage.VALID)
                {
                  String packageDetailUrl = SieConstant.MILES_DOMAIN_URL + "/products/detail_product/"
                          + cartItems.get(position).getDeal_id() + "/";
                  Intent intent = new Intent(ShoppingCartActivity.this, MilesPackageDetailActivity.class);
                  intent.putExtra("milesPackageDUrl", packageDetailUrl);
                  intent.putExtra("isCart", true);
                  ShoppingCartActivity.this.startActivity(intent);
                }
              }
            }
          });
        }

        View giftClickV = holder.getView(R.id.gud_gift_ll);
        if (giftClickV != null)
        {
          holder.setSubViewClickListener(giftClickV, (view, position) ->
          {
            LogPrinter.d("view - " + view.getId() + "sie -- " + position);
            if (position < 0 || position > cartItems.size())
            {
              return;
            }
            else
            {
              if (cartItems.get(position).getView_type() == CartPackage.VALID)
              {
                String packageDetailUrl = SieConstant.MILES_DOMAIN_URL + "/products/detail_product/"
                        + cartItems.get(position).getGift_id() + "/";
                Intent intent = new Intent(ShoppingCartActivity.this, MilesPackageDetailActivity.class);
                intent.putExtra("milesPackageDUrl", packageDetailUrl);
                intent.putExtra("isCart", true);
                ShoppingCartActivity.this.startActivity(intent);
              }
            }
          });
        }

        View pkgActionV = holder.getView(R.id.slt_action_iv);
        if (pkgActionV != null)
        {
          holder.setSubViewClickListener(pkgActionV, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              if (position >= cartItems.size())
              {//防止下标越界
                return;
              }
              else
              {
                // This row's units, money (count × price) and miles (count × miles) are taken
                // before the toggle. For example, count 2, price 30 and miles 10 give 2, 60 and
                // 20.
                ImageView svg = (ImageView) view;
                int count = cartItems.get(position).getCount();
                int money = cartItems.get(position).getCount() * cartItems.get(position).getPackage_price();
                int miles = cartItems.get(position).getCount() * cartItems.get(position).getPackage_miles();

                // Deselecting clears allSlt, the row and the nearest TITLE above it. If no VALID
                // row from index 1 on is still selected, the delete button is dimmed and made
                // unclickable and checkout gets the light color. Then this row's amounts are
                // subtracted.
                if (cartItems.get(position).isSelected())
                {

                  //del slt
                  allSlt = false;
                  cartItems.get(position).setSelected(false);
                  svg.setImageResource(R.drawable.un_slt_cart);


                  // Walks upward and stops at the first TITLE, which is the header of this row's
                  // group.
                  for (int i = position - 1; i >= 0; --i)
                  {
                    if (cartItems.get(i).getView_type() == CartPackage.TITLE)
                    {
                      cartItems.get(i).setSelected(false);
                      menuAdapter.notifyItemChanged(i);
                      break;
                    }
                  }
                  Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivity.this, R.drawable.un_slt_cart);
                  allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                  allSltV.setCompoundDrawablePadding(padding / 2);


                  boolean hasAny = false;
                  for (int i = 1; i < cartItems.size(); ++i)
                  {
                    if (cartItems.get(i).getView_type() == CartPackage.VALID)
                    {
                      if (cartItems.get(i).isSelected())
                      {
                        hasAny = true;
                        break;
                      }
                    }
                  }
                  if (!hasAny)
                  {
                    delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
                    delSltV.setClickable(false);

                    settleTv.setBackgroundColor(Color.parseColor("#ffb393"));
                  }

                  goodsNum -= count;
                  milesAmount -= miles;
                  moneyAmount -= money;

                  milesTv.setText(milesAmount + "");
                  moneyTv.setText("¥" + moneyAmount);
                  settleTv.setText("结算（" + goodsNum + "）");
                }
                else
                {

                  // Selecting enables the delete button and gives checkout the strong color before
                  // marking the row selected.
                  delSltV.setBackgroundResource(R.drawable.dp4rds_orgdiv_shape);
                  delSltV.setClickable(true);
                  settleTv.setBackgroundColor(Color.parseColor("#ff6827"));

                  cartItems.get(position).setSelected(true);
                  svg.setImageResource(R.drawable.slt_cart);



                  // hasNextHd becomes true when every row from here down to the group's isPart_end
                  // row is selected. The walk stops at the first unselected row. If so, the upward
                  // walk selects the group's TITLE unless it meets an unselected row first.
                  // Example: T, a selected, b just selected, c selected with part_end. The down
                  // walk reaches c, the up walk passes a and selects T. If a were unselected, T
                  // would stay unselected.
                  boolean hasNextHd = false;
                  for (int i = position; i < cartItems.size(); ++i)
                  {
                    if (cartItems.get(i).isSelected())
                    {
                      if (cartItems.get(i).isPart_end())
                      {
                        hasNextHd = true;
                        break;
                      }
                    }
                    else
                    {
                      break;
                    }
                  }

                  if (hasNextHd)
                  {
                    for (int i = position - 1; i >= 0; --i)
                    {
                      if (cartItems.get(i).getView_type() == CartPackage.TITLE)
                      {
                        cartItems.get(i).setSelected(true);
                        menuAdapter.notifyItemChanged(i);
                        break;
                      }
                      else
                      {
                        if (!cartItems.get(i).isSelected())
                        {
                          break;
                        }
                      }
                    }
                  }


                  // When every VALID row from index 1 on is selected, select-all turns on with the
                  // selected icon.
                  boolean isSingle = true;
                  for (int i = 1; i < cartItems.size(); ++i)
                  {
                    if (cartItems.get(i).getView_type() == CartPackage.VALID)
                    {
                      if (!cartItems.get(i).isSelected())
                      {
                        isSingle = false;
                        break;
                      }
                    }
                  }
                  if (isSingle)
                  {
                    allSlt = true;
                    Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivity.this, R.drawable.slt_cart);
                    allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    allSltV.setCompoundDrawablePadding(padding / 2);
                  }

                  // Adds this row's amounts. For example, totals of 1 unit, ¥50 and 20 miles plus
                  // a row of 2 units at 30 and 10 become 3, ¥110 and 40.
                  goodsNum += count;
                  milesAmount += miles;
                  moneyAmount += money;

                  milesTv.setText(milesAmount + "");
                  moneyTv.setText("¥" + moneyAmount);
                  settleTv.setText("结算（" + goodsNum + "）");
                }
              }
            }
          });
        }

        View plusV = holder.getView(R.id.cart_plus);
        if (plusV != null)
        {
          holder.setSubViewClickListener(plusV, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              LogPrinter.d("pos plus -- " + position);
              if (position >= cartItems.size())
              {//防止下标越界
                return;
              }
              else if (cartItems.get(position).getView_type() != CartPackage.VALID)
              {
                return;
              }
              else
              {
                // The current count is read from the stepper text, which binderDisplay sets from
                // getCount. parseInt would throw on text that is not a number.
                TextView cntV = holder.itemView.findViewById(R.id.cart_sig_num_tv);
                if (cntV.getText() != null)
                {
                  int counts = Integer.parseInt(cntV.getText().toString()) + 1;
                  //库存限制
                  if (counts <= cartItems.get(position).getPackage_stock())
                  {
                    int miles = cartItems.get(position).getPackage_miles();
                    int money = cartItems.get(position).getPackage_price();

                    // cartAmount goes up by one unit whether or not the row is selected. Money,
                    // miles and goodsNum go up by one unit's price and miles only for a selected
                    // row.
                    cartAmount++;
                    titleTv.setText("购物车（" + cartAmount + "）");

                    if (cartItems.get(position).isSelected())
                    {
                      moneyAmount += money;
                      milesAmount += miles;
                      milesTv.setText(milesAmount + "");
                      moneyTv.setText("¥" + moneyAmount);

                      goodsNum++;
                      settleTv.setText("结算（" + goodsNum + "）");
                    }

                    cartItems.get(position).setCount(counts);
                    cntV.setText(counts + "");

                    // Once the count is above the floor, the minus button is switched to its dark,
                    // active look.
                    if (counts > cartItems.get(position).getPackage_floor())
                    {
                      ImageView minusV = holder.itemView.findViewById(R.id.cart_minus);
                      minusV.setImageResource(R.drawable.cart_dark_minus);
                      minusV.setBackgroundResource(R.drawable.dp4rds_darkline_shape);
                    }
                  }
                  else
                  {
                    Toast.makeText(ShoppingCartActivity.this, "已达到最大库存量", Toast.LENGTH_SHORT).show();
                  }
                }
              }
            }
          });
        }

        View minusV = holder.getView(R.id.cart_minus);
        if (minusV != null)
        {
          holder.setSubViewClickListener(minusV, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              LogPrinter.d("pos minus -- " + position);
              if (position >= cartItems.size())
              {//防止下标越界
                return;
              }
              else if (cartItems.get(position).getView_type() != CartPackage.VALID)
              {
                return;
              }
              else
              {

                TextView cntV = holder.itemView.findViewById(R.id.cart_sig_num_tv);
                if (cntV.getText() != null)
                {
                  int counts = Integer.parseInt(cntV.getText().toString());
                  int floor = cartItems.get(position).getPackage_floor();
                  // A decrement happens only above the floor. For example, with floor 1 and a
                  // stepper showing "2", cartAmount drops by one and the count becomes 1. Because
                  // 1 equals the floor, the minus icon returns to the light shape. A stepper
                  // showing "1" does nothing.
                  if (counts > floor)
                  {
                    int miles = cartItems.get(position).getPackage_miles();
                    int money = cartItems.get(position).getPackage_price();

                    cartAmount--;
                    titleTv.setText("购物车（" + cartAmount + "）");

                    if (cartItems.get(position).isSelected())
                    {
                      moneyAmount -= money;
                      milesAmount -= miles;
                      moneyTv.setText("¥" + moneyAmount);
                      milesTv.setText(milesAmount + "");

                      goodsNum--;
                      settleTv.setText("结算（" + goodsNum + "）");
                    }

                    // Pre-decrement, so the entity and the stepper both get the lowered value.
                    cartItems.get(position).setCount(--counts);
                    cntV.setText(counts + "");

                    if (counts == floor)
                    {
                      ImageView minusV = holder.itemView.findViewById(R.id.cart_minus);
                      minusV.setImageResource(R.drawable.cart_minus);
                      minusV.setBackgroundResource(R.drawable.dp4rds_grayline_shape);
                    }
                  }
                }
              }
            }
          });
        }

        View hdActionV = holder.getView(R.id.hd_slt_action_iv);
        if (hdActionV != null)
        {
          holder.setSubViewClickListener(hdActionV, new RcycViewHolder.OnViewClickListener()
          {
            @Override
            public void onViewClick(View view, int position)
            {
              if (position >= cartItems.size())
              {//防止下标越界
                return;
              }
              else
              {
                LogPrinter.d("pos title -- " + position);
                // Only taps on TITLE rows are handled; the icon view itself is updated directly,
                // and the rows below are refreshed at the end.
                if (cartItems.get(position).getView_type() != CartPackage.TITLE)
                {
                  return;
                }

                ImageView svg = (ImageView) view;
                int count = 0;

                int totalCount = 0;
                int totalMiles = 0;
                int totalMoney = 0;
                // Deselecting a header sums count, count × miles and count × price over each row
                // from the header down to the group's isPart_end row. It deselects those rows,
                // subtracts the sums and turns select-all off. It dims the delete button if no
                // VALID row stays selected.
                if (cartItems.get(position).isSelected())
                {
                  cartItems.get(position).setSelected(false);
                  svg.setImageResource(R.drawable.un_slt_cart);
                  for (int i = position + 1; i < cartItems.size(); ++i)
                  {
                    count++;
                    totalCount += cartItems.get(i).getCount();
                    totalMiles += cartItems.get(i).getCount() * cartItems.get(i).getPackage_miles();
                    totalMoney += cartItems.get(i).getCount() * cartItems.get(i).getPackage_price();
                    cartItems.get(i).setSelected(false);
                    if (cartItems.get(i).isPart_end())
                    {
                      break;
                    }
                  }
                  allSlt = false;
                  Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivity.this, R.drawable.un_slt_cart);
                  allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                  allSltV.setCompoundDrawablePadding(padding / 2);
                  boolean hasAnySelect = false;
                  for (int i = 1; i < cartItems.size(); ++i)
                  {
                    if (cartItems.get(i).getView_type() == CartPackage.VALID)
                    {
                      if (cartItems.get(i).isSelected())
                      {
                        hasAnySelect = true;
                        break;
                      }
                    }
                  }
                  if (!hasAnySelect)
                  {
                    delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
                    delSltV.setClickable(false);
                    settleTv.setBackgroundColor(Color.parseColor("#FFB393"));
                  }
                  goodsNum -= totalCount;
                  moneyAmount -= totalMoney;
                  milesAmount -= totalMiles;
                }
                else
                {
                  // Selecting a header adds amounts only for rows not already selected, so rows
                  // counted earlier are not added twice. Example: a header over row a (count 2,
                  // price 10, miles 5, unselected) and row b (count 1, price 20, miles 8, already
                  // selected) adds 2 units, ¥20 and 10 miles.
                  cartItems.get(position).setSelected(true);
                  svg.setImageResource(R.drawable.slt_cart);
                  for (int i = position + 1; i < cartItems.size(); ++i)
                  {
                    count++;
                    if (!cartItems.get(i).isSelected())
                    {
                      totalCount += cartItems.get(i).getCount();
                      totalMiles += cartItems.get(i).getCount() * cartItems.get(i).getPackage_miles();
                      totalMoney += cartItems.get(i).getCount() * cartItems.get(i).getPackage_price();
                    }
                    cartItems.get(i).setSelected(true);
                    if (cartItems.get(i).isPart_end())
                    {
                      break;
                    }
                  }
                  boolean isAllSlt = true;
                  for (int i = 1; i < cartItems.size(); ++i)
                  {
                    if (cartItems.get(i).getView_type() == CartPackage.VALID)
                    {
                      if (!cartItems.get(i).isSelected())
                      {
                        isAllSlt = false;
                        break;
                      }
                    }
                  }
                  if (isAllSlt)
                  {
                    allSlt = true;
                    Drawable drawable = ContextCompat.getDrawable(ShoppingCartActivity.this, R.drawable.slt_cart);
                    allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    allSltV.setCompoundDrawablePadding(padding / 2);
                  }
                  delSltV.setBackgroundResource(R.drawable.dp4rds_orgdiv_shape);
                  delSltV.setClickable(true);
                  settleTv.setBackgroundColor(Color.parseColor("#FF6827"));
                  goodsNum += totalCount;
                  moneyAmount += totalMoney;
                  milesAmount += totalMiles;
                }

                moneyTv.setText("¥" + moneyAmount);
                milesTv.setText(milesAmount + "");
                settleTv.setText("结算（" + goodsNum + "）");
                // Refreshes only the group rows walked above. For example, a header at 0 with rows
                // 1 and 2 gives notifyItemRangeChanged(1, 2).
                menuAdapter.notifyItemRangeChanged(position + 1, count);
              }
            }
          });
        }
      }
    };
    cartRv.setSwipeMenuCreator(swipeMenuCreator);
    cartRv.setSwipeMenuItemClickListener(menuItemClickListener);
    cartRv.setAdapter(menuAdapter);


    mPresenter.start();
  }

  /**
   * Each swipeable row gets two right-side items, delete and cancel, each as wide as the
   * item_height dimension and as tall as the row.
   */
  private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
  {

    @Override
    public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType)
    {
      int h = getResources().getDimensionPixelSize(R.dimen.item_height);
      SwipeMenuItem delItem = new SwipeMenuItem(ShoppingCartActivity.this)
              .setBackgroundDrawable(R.drawable.selector_red)
              .setText("删除")
              .setTextColor(Color.WHITE)
              .setWidth(h)
              .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      rightMenu.addMenuItem(delItem);// 在右侧添加一个菜单。

      SwipeMenuItem cancelItem = new SwipeMenuItem(ShoppingCartActivity.this)
              .setBackgroundDrawable(R.drawable.selector_purple)
              .setTextColor(Color.WHITE)
              .setWidth(h)
              .setText("取消")
              .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      rightMenu.addMenuItem(cancelItem);// 在右侧添加一个菜单。

    }
  };


  private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener()
  {
    @Override
    public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction)
    {

      // The menu is closed for either item. Only item 0, delete, acts further; cancel just closes
      // the menu.
      closeable.smoothCloseMenu();
      //menuPosition:menuAPos 单位置菜单。（在提供2个菜单时，menuB的position=1。）
      //direction:menuDir 操作menu的方向。（左边菜单或者右边菜单。）
      if (menuPosition == 0)
      {
        //adapterPosition:view item提供给adapter的索引。
        LogPrinter.d("view - " + "sie -- " + adapterPosition);

        // Position 0 and positions past the list are ignored. Only VALID rows go on to the
        // confirmation dialog, with the row's id and its position.
        if (adapterPosition <= 0 || adapterPosition >= cartItems.size())
        {
          return;
        }
        else
        {
          if (cartItems.get(adapterPosition).getView_type() != CartPackage.VALID)
          {
            return;
          }
          else
          {
            // 滑动删除前先确认
            askDelSlideOrNot(cartItems.get(adapterPosition).getId(), adapterPosition);
          }
        }

      }
    }
  };

  /**
   * Confirmation before removing one row by swipe. Confirm passes the row id and its adapter
   * position to delSlideOutItem and dismisses the dialog; cancel only dismisses.
   */
  private void askDelSlideOrNot(final int itemId, final int adapterPosition)
  {
    new XXDialog(this, R.layout.cmm_dialog_layout)
    {
      @Override
      public void convert(Dialog dialog, DialogViewHolder holder)
      {
        holder.setText(R.id.cmm_dialog_title, "提示");
        holder.setViewGone(R.id.cmm_dialog_sub_msg);
        holder.setText(R.id.cmm_dialog_msg, "确认要删除该商品吗？");
        holder.setText(R.id.confirm_btn, "确定");
        holder.setText(R.id.cancel_btn, "取消");

        holder.setOnClick(R.id.cancel_btn, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            dialog.dismiss();
          }
        });

        holder.setOnClick(R.id.confirm_btn, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            mPresenter.delSlideOutItem(itemId, adapterPosition);
            dialog.dismiss();
          }
        });
      }
    }.setSize(this, 0, 0)
            .placeWithFade(XXDialog.MID)
            .showDialog(this);
  }

  /**
   * Confirmation before deleting all selected rows. Confirm calls delSltItems and dismisses the
   * dialog; cancel only dismisses.
   */
  private void askDelOrNot()
  {
    new XXDialog(this, R.layout.cmm_dialog_layout)
    {
      @Override
      public void convert(Dialog dialog, DialogViewHolder holder)
      {
        holder.setText(R.id.cmm_dialog_title, "提示");
        holder.setViewGone(R.id.cmm_dialog_sub_msg);
        holder.setText(R.id.cmm_dialog_msg, "确认要删除勾选的商品吗？");
        holder.setText(R.id.confirm_btn, "确定");
        holder.setText(R.id.cancel_btn, "取消");

        holder.setOnClick(R.id.cancel_btn, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            dialog.dismiss();
          }
        });

        holder.setOnClick(R.id.confirm_btn, new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            mPresenter.delSltItems();
            dialog.dismiss();


          }
        });
      }
    }.setSize(this, 0, 0)
            .placeWithFade(XXDialog.MID)
            .showDialog(this);
  }

  /**
   * Reveals the recommendation sign inside the first attached child of recommendRv. This happens
   * only when at least one real recommendation exists and that child has none_item_rcd_sign_ll;
   * with no attached children nothing is shown.
   */
  private void showRcdSignView()
  {
    if (recGoods.size() > 1)
    {
      if (recommendRv.getChildCount() > 0)
      {
        View noneRcdSignV = recommendRv.getChildAt(0);
        if (noneRcdSignV != null)
        {
          View signView = noneRcdSignV.findViewById(R.id.none_item_rcd_sign_ll);
          if (signView != null)
          {
            signView.setVisibility(View.VISIBLE);
          }
        }
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // Remote deals are refreshed before the normal back handling finishes the screen, the same as
    // the toolbar back button.
    mPresenter.refreshRemoteDeals();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.bar_back_iv:
        mPresenter.refreshRemoteDeals();
        finish();
        break;
      case R.id.del_slt_tv:
        // The id string is built only to learn whether any selected VALID row exists.
        // lastIndexOf(",") is 0 or more exactly when at least one id was appended.
        StringBuilder sb1 = new StringBuilder();
        for (int i = 0; i < cartItems.size(); ++i)
        {
          if (cartItems.get(i).isSelected() && cartItems.get(i).getView_type() == CartPackage.VALID)
          {
            sb1.append(cartItems.get(i).getPackage_id()).append(",");
          }
        }
        int index1 = sb1.lastIndexOf(",");
        if (index1 >= 0)
        {
          askDelOrNot();
        }
        else
        {
          Toast.makeText(this, "还没有选中任何商品哦", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.add_up_tv:
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cartItems.size(); ++i)
        {
          if (cartItems.get(i).isSelected() && cartItems.get(i).getView_type() == CartPackage.VALID)
          {
            sb.append(cartItems.get(i).getPackage_id()).append(",");
          }
        }
        // Joins selected VALID package ids for the order URL. For example, ids 12 and 15 give
        // "12,15,", the trailing comma is removed, and "12,15" is appended after ids=.
        int index = sb.lastIndexOf(",");
        if (index >= 0)
        {
          String ordUrl = SieConstant.MILES_DOMAIN_URL + "/order/buy/?ids=";
          sb.deleteCharAt(index);
          LogPrinter.d("cmm ids = " + sb.toString());
          ordUrl += sb.toString();
          LogPrinter.d("cmm ord = " + ordUrl);

          Intent intent = new Intent(ShoppingCartActivity.this, UserCommitOrderActivity.class);
          intent.putExtra("orderUrl", ordUrl);
          intent.putExtra("isCart", true);
          startActivity(intent);


        }
        else
        {
          Toast.makeText(this, "还没有选中任何商品哦", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.all_slt_action_tv:

        // RecyclerView throws IllegalStateException if notified while computing a layout, so the
        // tap is dropped then.
        if (cartRv.isComputingLayout())
        {
          return;
        }
        else
        {
          LogPrinter.d("111 cartItems = " + cartItems.toString());
          LogPrinter.d("\n\n");
          Drawable drawable;
          // Turning select-all off clears every row and zeroes all totals. Turning it on selects
          // every row, including titles and invalid rows, but sums only VALID rows. For example,
          // rows of 2 × ¥30 with 10 miles and 1 × ¥50 with 20 miles give goodsNum 3, ¥110 and 40
          // miles.
          if (allSlt)
          {
            for (int i = 0; i < cartItems.size(); ++i)
            {
              cartItems.get(i).setSelected(false);
            }
            allSlt = false;
            drawable = ContextCompat.getDrawable(this, R.drawable.un_slt_cart);
            delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
            delSltV.setClickable(false);
            settleTv.setBackgroundColor(0xffffb393);
            goodsNum = 0;
            milesAmount = 0;
            moneyAmount = 0;
            milesTv.setText(milesAmount + "");
            moneyTv.setText("¥" + moneyAmount);
            settleTv.setText("结算（" + goodsNum + "）");
          }
          else
          {
            int count = 0, miles = 0, money = 0;
            for (int i = 0; i < cartItems.size(); ++i)
            {
              cartItems.get(i).setSelected(true);
              if (cartItems.get(i).getView_type() == CartPackage.VALID)
              {
                count += cartItems.get(i).getCount();
                miles += cartItems.get(i).getCount() * cartItems.get(i).getPackage_miles();
                money += cartItems.get(i).getCount() * cartItems.get(i).getPackage_price();
              }
            }
            allSlt = true;
            drawable = ContextCompat.getDrawable(this, R.drawable.slt_cart);
            delSltV.setBackgroundResource(R.drawable.dp4rds_orgdiv_shape);
            delSltV.setClickable(true);
            settleTv.setBackgroundColor(0xffff6827);
            goodsNum = count;
            milesAmount = miles;
            moneyAmount = money;
            milesTv.setText(milesAmount + "");
            moneyTv.setText("¥" + moneyAmount);
            settleTv.setText("结算（" + goodsNum + "）");
          }
          allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
          allSltV.setCompoundDrawablePadding(padding / 2);
          menuAdapter.notifyDataSetChanged();
          LogPrinter.d("222 cartItems = " + cartItems.toString());
          LogPrinter.d("\n\n");
        }
        break;
      case R.id.bar_opt_tv:

        if (cartRv.isComputingLayout())
        {
          return;
        }
        else
        {
          // The mode comes from the label text. Leaving edit mode shows checkout, hides delete and
          // refreshes remote deals; entering it does the reverse. The full rebind lets
          // binderDisplay pick up isEdited.
          if (optV.getText() != null)
          {
            if (optV.getText().toString().equals("完成"))
            {
              optV.setText("编辑");
              isEdited = false;
              settleTv.setVisibility(View.VISIBLE);
              delSltV.setVisibility(View.INVISIBLE);

              //done
              mPresenter.refreshRemoteDeals();
            }
            else
            {
              optV.setText("完成");
              isEdited = true;
              settleTv.setVisibility(View.INVISIBLE);
              delSltV.setVisibility(View.VISIBLE);
            }
          }
          menuAdapter.notifyDataSetChanged();
        }
        break;
    }
  }

  @Override
  protected void onDestroy()
  {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Only logs the start and end of loading; no indicator is shown.
   */
  @Override
  public void setLoadingIndicator(boolean active)
  {
    if (active)
    {
      //开启指示器
      LogPrinter.d("start loading...");
    }
    else
    {
      //关闭指示器
      LogPrinter.d("end loading...");
    }
  }

  @Override
  public void layRcdGoodsDeals(List<RecGood> goods)
  {
    // Appends to the list after the placeholder. The sign is revealed and the list refreshed only
    // when at least one real recommendation is now present.
    recGoods.addAll(goods);
    if (recGoods.size() > 1)
    {
      showRcdSignView();
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showGoodsDeals(Cart cart, boolean all)
  {

    // The title count comes from cart.getTitleNum(). When it is positive, money and miles are
    // recomputed from selected VALID rows, the bottom bar and edit button are shown, and the
    // recommendations are hidden. Otherwise goodsNum and cartAmount are zeroed and the empty-cart
    // list shows.
    int totalVC = cart.getTitleNum();//实时Num做为title目录

    LogPrinter.d("count - " + totalVC);

    if (totalVC > 0)
    {
      // For example, a single selected row of count 2, price 30 and miles 10 gives money 60 and
      // mile 20.
      int mile = 0, money = 0;
      for (int i = 0; i < cartItems.size(); ++i)
      {
        if (cartItems.get(i).getView_type() == CartPackage.VALID && cartItems.get(i).isSelected())
        {
          money += cartItems.get(i).getCount() * cartItems.get(i).getPackage_price();
          mile += cartItems.get(i).getCount() * cartItems.get(i).getPackage_miles();
        }
      }
      cartAmount = totalVC;
      milesAmount = mile;
      moneyAmount = money;

      // When all is true, the select-all icon is reset to its unselected image.
      if (all)
      {
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.un_slt_cart);
        allSltV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        allSltV.setCompoundDrawablePadding(padding / 2);
      }

      settleTv.setText("结算（0）");
      titleTv.setText("购物车（" + totalVC + "）");
      moneyTv.setText("¥" + money);
      milesTv.setText(mile + "");
      recommendRv.setVisibility(View.INVISIBLE);
      optV.setVisibility(View.VISIBLE);
      btmCountV.setVisibility(View.VISIBLE);
    }
    else
    {
      goodsNum = 0;
      cartAmount = 0;
      titleTv.setText("购物车");
      optV.setVisibility(View.INVISIBLE);
      btmCountV.setVisibility(View.INVISIBLE);
      recommendRv.setVisibility(View.VISIBLE);
    }

    updateAdapterList();
  }

  // 列表正在计算布局时延后刷新
  private void updateAdapterList()
  {
    if (cartRv.isComputingLayout())
    {
      cartRv.postDelayed(() ->
      {
        if (!cartRv.isComputingLayout())
        {
          menuAdapter.notifyDataSetChanged();
        }
      }, 100);
    }
    else
    {
      menuAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showErrorPrompt(boolean ignore)
  {
    // Refreshes the cart list from cartItems as it now stands; the argument is not read.
    updateAdapterList();
  }

  @Override
  public void setPresenter(ICartContract.Presenter presenter)
  {
    mPresenter = presenter;
  }

  /**
   * These contract callbacks have empty bodies in this class.
   */
  @Override
  public void showDealNumForCct()
  {

  }

  @Override
  public void showEditorState()
  {

  }

  @Override
  public void showDoneState()
  {

  }

  @Override
  public void showDealDetail()
  {

  }

  @Override
  public void showNetError()
  {

  }

  /**
   * Plays the forward transition after starting an activity whose intent names a component.
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode)
  {
    super.startActivityForResult(intent, requestCode);
    if (intent != null && intent.getComponent() != null)
    {
      TransitionUtil.next(this);
    }
  }

  /**
   * Plays the backward transition after finishing.
   */
  @Override
  public void finish()
  {
    super.finish();
    TransitionUtil.back(this);
  }

  @Override
  public void delDealFailure(String msg)
  {
    ToastTip.show(msg);
  }

  @Override
  public void delDealSuccess(int removeNum, boolean isRemain)
  {
    // cartAmount drops by removeNum. When nothing remains, the empty-cart layout shows; otherwise
    // the totals and their labels reset to zero. The delete button is disabled in both cases and
    // the list is refreshed.
    cartAmount -= removeNum;
    if (!isRemain)
    {
      titleTv.setText("购物车");
      optV.setVisibility(View.INVISIBLE);
      btmCountV.setVisibility(View.INVISIBLE);
      recommendRv.setVisibility(View.VISIBLE);
    }
    else
    {
      goodsNum = 0;
      moneyAmount = 0;
      milesAmount = 0;
      settleTv.setText("结算（0）");
      titleTv.setText("购物车（" + cartAmount + "）");
      moneyTv.setText("¥0");
      milesTv.setText("0");
    }
    delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
    delSltV.setClickable(false);
    menuAdapter.notifyDataSetChanged();
  }

  @Override
  public void clearExpiredSuccess(int realNum, int position, int realSize)
  {
    // Removes realSize rows starting at position; for example, position 5 and realSize 3 remove
    // rows 5 to 7. When cartAmount is 0 or less and the list is empty, cartAmount is clamped to 0
    // and the recommendations are shown.
    cartAmount -= realNum;
    titleTv.setText("购物车（" + cartAmount + "）");
    LogPrinter.d("clear Expired -- " + position);
    menuAdapter.notifyItemRangeRemoved(position, realSize);
    if (cartAmount <= 0 && cartItems.size() == 0)
    {
      cartAmount = 0;
      recommendRv.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void slidedOutItem(CartPackage item, boolean isRemain, boolean all)
  {
    // cartAmount drops by the item's count. Totals drop only if the item was selected and goodsNum
    // is positive. For example, a selected item of 2 × ¥30 with 10 miles takes totals of 5, ¥200
    // and 60 to 3, ¥140 and 40.
    int count = item.getCount();
    cartAmount -= count;
    if (goodsNum > 0 && item.isSelected())
    {
      goodsNum -= count;
      moneyAmount -= count * item.getPackage_price();
      milesAmount -= count * item.getPackage_miles();
    }
    // When all is true, the delete button is dimmed and made unclickable and checkout gets the
    // light color.
    if (all)
    {
      delSltV.setBackgroundResource(R.drawable.dp4rds_lgt_orgdiv_shape);
      delSltV.setClickable(false);
      settleTv.setBackgroundColor(Color.parseColor("#ffb393"));
    }

    titleTv.setText(cartAmount == 0 ? "购物车" : "购物车（" + cartAmount + "）");
    // When goodsNum is zero or less, the labels show zeros instead of the stored totals.
    if (goodsNum > 0)
    {
      settleTv.setText("结算（" + goodsNum + "）");
      moneyTv.setText("¥" + moneyAmount);
      milesTv.setText(milesAmount + "");
    }
    else
    {
      settleTv.setText("结算（0）");
      moneyTv.setText("¥0");
      milesTv.setText("0");
    }
    // When nothing remains, the edit button and bottom bar hide and the recommendations show.
    if (!isRemain)
    {
      optV.setVisibility(View.INVISIBLE);
      btmCountV.setVisibility(View.INVISIBLE);
      recommendRv.setVisibility(View.VISIBLE);
    }
    menuAdapter.notifyDataSetChanged();
  }
}
