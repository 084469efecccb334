package com.android.mileslife.contract.base;

/**
 * 任何Fm调用P接口的基类
 *
 */

public interface IBaseP {

    /**
     * presenter’s main entry
     */
    void start();

}
