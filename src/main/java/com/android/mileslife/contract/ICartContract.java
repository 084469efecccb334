/*
 * Defines the two sides of the shopping cart screen. The view side receives loading state, cart
 * rows, recommendations, errors and the results of delete and clear actions. The presenter side
 * takes the user's actions on cart rows.
 */
package com.android.mileslife.contract;

import com.android.mileslife.contract.base.IBaseP;
import com.android.mileslife.contract.base.IBaseV;
import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackage;
import com.android.mileslife.model.entity.RecGood;

import java.util.List;

/**
 * 购物车的 View 与 Presenter 契约 (CartPresenter 与 ShoppingCartActivity)
 */
public interface ICartContract {

    /**
     * The view is tied to this contract's Presenter type through IBaseV's type parameter.
     */
    interface View extends IBaseV<Presenter> {

        /**
         * 加载中提示, true 显示, false 隐藏
         */
        void setLoadingIndicator(boolean active);

        /**
         * 推荐商品
         */
        void layRcdGoodsDeals(List<RecGood> goods);

        /**
         * 购物车商品, all 为 true 时已加载全部
         */
        void showGoodsDeals(Cart cart, boolean all);

        /**
         * 加载失败, isTailOut 为超时
         */
        void showErrorPrompt(boolean isTailOut);

        void showDealNumForCct();

        void showEditorState();

        void showDoneState();

        void showDealDetail();

        void delDealFailure(String msg);

        /**
         * 删除选中商品成功, isRemain 为还有剩余商品
         */
        void delDealSuccess(int removeNum, boolean isRemain);

        void clearExpiredSuccess(int realNum, int checkedNum, int checkedSize);

        /**
         * 侧滑删除单个商品成功
         */
        void slidedOutItem(CartPackage item, boolean isRemain, boolean all);
    }

    /**
     * The presenter side, called from the view when the user refreshes, deletes, clears or changes
     * the ticked rows and quantities.
     */
    interface Presenter extends IBaseP {

        /**
         * Returns the cart rows that the presenter currently holds.
         */
        List<CartPackage> items();

        void loadAllDeals(boolean isRefresh);

        void refreshRemoteDeals();

        void delSltItems();

        void delSlideOutItem(int dealId, int position);

        void clearExpiredItems();

        void addOneSltDeal(int position);

        void minusOneSltDeal(int position);

        void tickItem(int position);

        void notTickItem(int position);
    }
}
