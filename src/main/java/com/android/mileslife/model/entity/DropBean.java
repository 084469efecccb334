/*
 * Mutable holder for a tab name, an argument string, a both flag and an untyped data payload.
 */
package com.android.mileslife.model.entity;

/**
 * tab3 第一个穹顶值
 *
 */
public class DropBean {
    private String args;
    private String tabName;
    private boolean isBoth;
    /**
     * Object-typed, so callers must cast getData back to whatever type they stored.
     */
    private Object data;

    public DropBean() {
    }

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public boolean isBoth() {
        return isBoth;
    }

    public void setBoth(boolean both) {
        isBoth = both;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
