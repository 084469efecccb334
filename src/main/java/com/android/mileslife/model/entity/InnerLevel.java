/*
 * Row model for a selection list: each instance holds a name, a value, a tab label and an argument
 * string, plus a view type that chooses the header, tag or footer layout.
 */
package com.android.mileslife.model.entity;

/**
 * 一个cmm选择Item中的 ItemView
 * <p>
 * Cmm选择Item for RvAdapter
 */

public class InnerLevel {


    /** view types of the item **/
    public final static int HEADER = 0x01;
    public final static int TAG = 0x02;
    public final static int FOOTER = 0x03;


    private String inName;

    private String inVal;

    private String inTab;

    private String inArgs;

    private int viewType;

    /**
     * All fields start null and viewType starts at 0.
     */
    public InnerLevel() {
    }

    /**
     * This constructor leaves viewType at 0, which matches none of HEADER, TAG or FOOTER; use the
     * five-argument form or setViewType when the row type matters.
     */
    public InnerLevel(String inArgs, String inName, String inVal, String inTab) {
        this.inArgs = inArgs;
        this.inName = inName;
        this.inVal = inVal;
        this.inTab = inTab;
    }

    /**
     * Sets every field, including the view type that picks the row layout.
     */
    public InnerLevel(String inArgs, String inName, String inVal, String inTab, int viewType) {
        this.inArgs = inArgs;
        this.inName = inName;
        this.inVal = inVal;
        this.inTab = inTab;
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getInTab() {
        return inTab;
    }

    public void setInTab(String inTab) {
        this.inTab = inTab;
    }

    public String getInName() {
        return inName;
    }

    public void setInName(String inName) {
        this.inName = inName;
    }

    public String getInVal() {
        return inVal;
    }

    public void setInVal(String inVal) {
        this.inVal = inVal;
    }

    public String getInArgs() {
        return inArgs;
    }

    public void setInArgs(String inArgs) {
        this.inArgs = inArgs;
    }


    @Override
    public String toString() {
        return "InnerLevel{" +
                "inArgs='" + inArgs + '\'' +
                ", inName='" + inName + '\'' +
                ", inVal='" + inVal + '\'' +
                ", inTab='" + inTab + '\'' +
                ", viewType=" + viewType +
                '}';
    }
}
