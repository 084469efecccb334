/*
 * Plain bean for one right-hand group of area tags. It holds the group name, its query parameter
 * name and its child tags, with getters, setters and toString only.
 */
package com.android.mileslife.model.entity;

import java.util.List;

/**
 * <b>Descriptions:</b> 区域右侧的一组标签: 组名 (name), 查询参数名 (args) 与组内标签 (lists)
 */
public class HRItem {

    private String args;

    private String name;

    /**
     * The child tags are kept by reference as given and stay null until setLists is called.
     */
    private List<HZoneTag> lists;

    public String getArgs() {
        return args;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<HZoneTag> getLists() {
        return lists;
    }

    public void setLists(List<HZoneTag> lists) {
        this.lists = lists;
    }

    @Override
    public String toString() {
        return "HRItem{" +
                "args='" + args + '\'' +
                ", name='" + name + '\'' +
                ", lists=" + lists +
                '}';
    }
}
