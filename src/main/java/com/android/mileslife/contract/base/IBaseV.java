package com.android.mileslife.contract.base;

/**
 * 持有P的基类契约接口, 任何Fm调用P接口时使用
 *
 */

public interface IBaseV<T> {

    /**
     * 代入一个 对应的P层接口
     */
    void setPresenter(T presenter);

    /**
     * 统一的知晓联网失败接口
     */
    void showNetError();

}
