/*
 * Callback that InitFFPCardFragment.triggerFFPFm invokes with onNext(true).
 */
package com.android.mileslife.view.fragment.fms;

public interface NextStepCallBack {
    void onNext(boolean status);
}
