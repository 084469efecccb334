package com.android.mileslife.model;

import android.support.annotation.NonNull;

import com.android.mileslife.model.entity.Cart;
import com.android.mileslife.model.entity.CartPackage;
import com.android.mileslife.model.entity.RecGood;

import java.util.List;

/**
 * 购咚咚接口
 *
 */

public interface ICartModel {

    /**
     * 从远程仓库, 读取购咚咚数据 (无回调接口)
     */
    void readDealsFromRemote();

    /**
     * 将购物车的所有更新, 刷入后台服务器的远程仓库 (无回调接口)
     */
    void refreshRemoteDeals();

    /**
     * 此接口必须由presenter在主线程调用
     */
    List<CartPackage> getCollection();

    /**
     * 减少/增加某个单Deal中子Item的数量
     * 在主线程调用
     *
     * @param plus     true: plus, false: sub
     * @param position 某个Deal中, 子Item原始的位置
     */
    void changeASltItemDealNum(boolean plus, int position);

    /**
     * 改变被选中Item的数量(同步)
     * 在主线程调用
     *
     * @param plus true: plus, false: sub
     */
    void changeSltItemsNum(boolean plus, int position);


    /**
     * 删除被选中Items, 全部删除, 不进行取舍(同步)
     * 在主线程调用
     */
    void delSltItems(@NonNull DelSltDealsCallback callback);


    /**
     * 删除某个(已经滑出的)Item(同步)
     * 在主线程调用
     */
    void delSlideOutItem(int dealId, int position, @NonNull DelSlideItemCallback callback);

    /**
     * 删除所有失效Items(同步)
     * 在主线程调用
     */
    void clearExpiredItems(@NonNull ClearExpiredDealsCallback callback);


    /**
     * Loads the recommended deals; the result arrives through
     * LoadRcdDealsCallback.onRcdDealsLoaded.
     */
    void getRcdDeals(@NonNull LoadRcdDealsCallback callback);

    /**
     * Loads the cart; success reports the cart and whether new recommendations exist, and failure
     * reports whether the error should be shown.
     */
    void getDeals(@NonNull LoadDealsCallback callback);


    interface LoadRcdDealsCallback {
        void onRcdDealsLoaded(List<RecGood> recGoodList);
    }

    interface LoadDealsCallback {
        void onDealsLoaded(Cart cartDeals, boolean hasNewRecommends);

        void onFailure(boolean needShow);
    }

    interface DelSltDealsCallback {
        void onDeleted(int removeNum, boolean isRemain);

        void onFailure(String errMsg);
    }


    /**
     * Callbacks for removing one swiped-out row, identified by dealId and position in
     * delSlideOutItem.
     */
    interface DelSlideItemCallback {
        void onDeleted(CartPackage item, boolean isRemain, boolean isAll);

        void onFailure(String errMsg);
    }

    /**
     * Callbacks for clearing the expired rows; the counts are passed back so the view can update
     * without reading the collection again.
     */
    interface ClearExpiredDealsCallback {
        /**
         * #1 removedCount: 失效的Item Count
         * #2 position: 失效Items的起始位置
         * #3 rowCount: 清理掉的行数
         */
        void onDeleted(int removedCount, int position, int rowCount);

        void onFailure(String errMsg);
    }

}
