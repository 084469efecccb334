/*
 * Presenter that links a cart model to a cart view. The private constructor registers the
 * presenter with the view. start() requests recommended goods first, then cart deals. Each user
 * action (delete selected items, slide-out delete, clear expired items, change a quantity, tick or
 * untick an item) goes to the model together with a callback, and that callback reports success or
 * failure back to the view. Apart from its two collaborators, the only state it keeps is a
 * first-load flag, which makes the first deal load read from remote.
 */
package com.android.mileslife.presenter.impl;

import com.android.mileslife.contract.ICartContract;
import com.android.mileslife.model.ICartModel;
import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackage;
import com.android.mileslife.model.entity.RecGood;
import com.android.mileslife.model.impl.CartModelImpl;

import java.util.List;

public class CartPresenter implements ICartContract.Presenter {

    private ICartModel iCartModel;

    private ICartContract.View iCartView;

    /**
     * Stays true until the first loadAllDeals call, so that call reloads from remote even when
     * isRefresh is false.
     */
    private boolean mFirstLoad = true;

    /**
     * Private, so instances come only from create(). create() throws away the new object, so
     * setPresenter(this) is the only way the view receives it.
     */
    private CartPresenter(CartModelImpl model, ICartContract.View view) {
        this.iCartModel = model;
        this.iCartView = view;
        iCartView.setPresenter(this);
    }

    /**
     * 创建
     *
     * @param model 购物车model
     * @param view  购物车view
     */
    public static void create(CartModelImpl model, ICartContract.View view) {
        new CartPresenter(model, view);
    }

    @Override
    public List<CartPackage> items() {
        return iCartModel.getCollection();
    }

    @Override
    public void start() {
        loadRcdDeals();
        loadAllDeals(false);
    }

    @Override
    public void loadAllDeals(boolean isRefresh) {
        // Example: start() calls loadAllDeals(false) while mFirstLoad is true, so reload is true.
        // A later loadAllDeals(false) passes reload=false and only reads the deals the model
        // already holds.
        subLoadDeals(isRefresh || mFirstLoad, true);
        mFirstLoad = false;
    }

    /**
     * reload asks the model to re-read deals from remote before getDeals runs. showLoadingUI turns
     * the view's indicator on here and off in onDealsLoaded.
     */
    private void subLoadDeals(final boolean reload, final boolean showLoadingUI) {
        if (showLoadingUI) {
            iCartView.setLoadingIndicator(true);
        }
        if (reload) {
            iCartModel.readDealsFromRemote();
        }
        iCartModel.getDeals(new ICartModel.LoadDealsCallback() {
            @Override
            public void onDealsLoaded(Cart deals, boolean loadOn) {
                iCartView.showGoodsDeals(deals, loadOn);
                if (showLoadingUI) {
                    iCartView.setLoadingIndicator(false);
                }
            }

            @Override
            public void onFailure(boolean isTailOut) {
                iCartView.showErrorPrompt(isTailOut);
            }
        });
    }

    /**
     * 推荐商品
     */
    private void loadRcdDeals() {
        // Recommended goods come through their own callback and go to the view separately from the
        // cart deals.
        iCartModel.getRcdDeals(new ICartModel.LoadRcdDealsCallback() {

            @Override
            public void onRcdDealsLoaded(List<RecGood> recDeals) {
                iCartView.layRcdGoodsDeals(recDeals);
            }
        });
    }

    @Override
    public void refreshRemoteDeals() {
        iCartModel.refreshRemoteDeals();
    }

    @Override
    public void delSltItems() {
        // Deletes every item currently ticked in the model. The view gets the number removed and
        // whether any items remain.
        iCartModel.delSltItems(new ICartModel.DelSltDealsCallback() {

            @Override
            public void onDeleted(int removeNum, boolean isRemain) {
                iCartView.delDealSuccess(removeNum, isRemain);
            }

            @Override
            public void onFailure(String sError) {
                iCartView.delDealFailure(sError);
            }
        });
    }

    @Override
    public void delSlideOutItem(int dealId, int position) {
        iCartModel.delSlideOutItem(dealId, position, new ICartModel.DelSlideItemCallback() {
            @Override
            public void onDeleted(CartPackage cartPackage, boolean isRemain, boolean all) {
                iCartView.slidedOutItem(cartPackage, isRemain, all);
            }

            @Override
            public void onFailure(String sError) {
                iCartView.delDealFailure(sError);
            }
        });
    }

    @Override
    public void clearExpiredItems() {
        iCartModel.clearExpiredItems(new ICartModel.ClearExpiredDealsCallback() {
            @Override
            public void onDeleted(int removedCount, int position, int rowCount) {
                iCartView.clearExpiredSuccess(removedCount, position, rowCount);
            }

            @Override
            public void onFailure(String sError) {
                iCartView.delDealFailure(sError);
            }
        });
    }

    @Override
    public void addOneSltDeal(int position) {
        // true means add one to the quantity of the deal at position; minusOneSltDeal passes false
        // for the same call.
        iCartModel.changeASltItemDealNum(true, position);
    }

    @Override
    public void minusOneSltDeal(int position) {
        iCartModel.changeASltItemDealNum(false, position);
    }

    @Override
    public void tickItem(int position) {
        // true ticks the item at position and false unticks it, through the same model method.
        iCartModel.changeSltItemsNum(true, position);
    }

    @Override
    public void notTickItem(int position) {
        iCartModel.changeSltItemsNum(false, position);
    }
}
