/*
 * Plain bean pairing a city's display name with the value that is submitted for it. It has only
 * getters, setters and toString.
 */
package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 城市标签: 显示名 (name) 与提交值 (value)
 */
public class Tag {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Tag{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
