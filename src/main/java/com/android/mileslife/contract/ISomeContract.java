/*
 * Pairs an empty presenter interface with a view interface that is bound to that presenter.
 */
package com.android.mileslife.contract;

import com.android.mileslife.contract.base.IBaseP;
import com.android.mileslife.contract.base.IBaseV;

public interface ISomeContract {

    interface Presenter extends IBaseP{
    }

    interface View extends IBaseV<Presenter>{
    }

}
