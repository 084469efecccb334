/*
 * Plain bean for one left-hand category of an area filter: the query parameter name and the label
 * shown to the user. It has only getters, setters and toString.
 */
package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 区域左侧分类: 查询参数名 (args) 与显示名 (name)
 */
public class HLeftTag {

    private String args;

    private String name;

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

    @Override
    public String toString() {
        return "HLeftTag{" +
                "args='" + args + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
