package com.android.mileslife.view.fragment.fms;

/**
 * Contract for a host whose next-step control fragments enable or disable.
 */
public interface NextStepListener {
    /**
     * This method is used to make the next step clickable
     */
    public void nextClickable(boolean isClickable);

}
