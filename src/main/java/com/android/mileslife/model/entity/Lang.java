package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 可选的 app 语言: 语言代码 (id, 如 "zh"), 显示名 (name), 地区 (region, 如 "CN", "HK")
 */
public class Lang {

    private String id;

    private String name;

    private String region;

    public Lang(String id, String name, String region) {
        this.id = id;
        this.name = name;
        this.region = region;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public String toString() {
        return "Lang{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
