/*
 * Plain bean for one area tag, holding a query parameter name, its value, a display name and an
 * icon address. It has getters, setters and a toString that prints all four fields.
 */
package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 区域标签: 查询参数名 (args), 参数值 (value), 显示名 (name), 图标地址 (icon)
 */
public class HZoneTag {

    private String args;

    private String name;

    private String value;

    /**
     * The icon address is kept as a string; nothing in this class loads or checks it.
     */
    private String icon;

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * All four fields are printed, the icon address included.
     */
    @Override
    public String toString() {
        return "HZoneTag{" +
                "args='" + args + '\'' +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
