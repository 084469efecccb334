package com.android.mileslife.view.activity;

/**
 * Kind of title bar that SceneHelper.scenedMidTitle set up for a page of HelperActivity.
 */
public enum TitleType {
    /**
     * The mileage info page: the title opens the airline drop list.
     */
    AirLineInfo
}
