/*
 * A plain mutable holder for one filter selection: the current tab's index and text, the chosen
 * item text from each kind of list or grid, and a key-to-text map for multiple picks. Callers fill
 * it through the setters and putToMap and read it back through the getters. No field is checked
 * against any other, so any subset may be set.
 */
package com.baiiu.filter.interfaces;

import java.util.HashMap;

public class FilterData {
    /**
     * 当前tab选择项，以及各类列表中选中的item
     */
    private int     tabIndex;
    private String  tabTxt;
    private String  listItem;
    private String  gridItem;
    private String  lListItem;
    private String  rListItem;
    private String  tGridItem;
    private String  bGridItem;
    /**
     * Starts empty and is never null. putToMap with a key already present replaces the earlier
     * text, so each key keeps only its latest value.
     */
    private HashMap<String, String> multiItem = new HashMap<>();

    /**
     * Returns the live map itself as a raw HashMap, not a copy, so changes made through it show up
     * in this object and in toString.
     */
    public HashMap getMaps() {
        return multiItem;
    }

    public void putToMap(String key, String info) {
        multiItem.put(key, info);
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getTabTxt() {
        return tabTxt;
    }

    public void setTabTxt(String tabTxt) {
        this.tabTxt = tabTxt;
    }

    public String getListItem() {
        return listItem;
    }

    public void setListItem(String listItem) {
        this.listItem = listItem;
    }

    public String getGridItem() {
        return gridItem;
    }

    public void setGridItem(String gridItem) {
        this.gridItem = gridItem;
    }

    public String getlListItem() {
        return lListItem;
    }

    public void setlListItem(String lListItem) {
        this.lListItem = lListItem;
    }

    public String getrListItem() {
        return rListItem;
    }

    public void setrListItem(String rListItem) {
        this.rListItem = rListItem;
    }

    public String gettGridItem() {
        return tGridItem;
    }

    public void settGridItem(String tGridItem) {
        this.tGridItem = tGridItem;
    }

    public String getbGridItem() {
        return bGridItem;
    }

    public void setbGridItem(String bGridItem) {
        this.bGridItem = bGridItem;
    }

    @Override
    public String toString() {
        // Strings that were never set print as null, for example tabTxt='null'.
        return "FilterData{" +
                "tabIndex=" + tabIndex +
                ", tabTxt='" + tabTxt + '\'' +
                ", listItem='" + listItem + '\'' +
                ", gridItem='" + gridItem + '\'' +
                ", lListItem='" + lListItem + '\'' +
                ", rListItem='" + rListItem + '\'' +
                ", tGridItem='" + tGridItem + '\'' +
                ", bGridItem='" + bGridItem + '\'' +
                ", multiItem=" + multiItem +
                '}';
    }
}
