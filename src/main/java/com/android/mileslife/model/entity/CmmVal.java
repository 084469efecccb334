/*
 * Pairs a value posted to the server with the text shown for it; both are set in the constructor
 * and can be replaced later through the setters.
 */
package com.android.mileslife.model.entity;

/**
 * 代表本app中一定会用到的某个键值
 *
 */

public class CmmVal {

    private String postVal;

    private String showName;

    public CmmVal(String postVal, String showName) {
        this.postVal = postVal;
        this.showName = showName;
    }

    public String getPostVal() {
        return postVal;
    }

    public void setPostVal(String postVal) {
        this.postVal = postVal;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    @Override
    public String toString() {
        return "CmmVal{" +
                "postVal='" + postVal + '\'' +
                ", showName='" + showName + '\'' +
                '}';
    }
}
