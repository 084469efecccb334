/*
 * Holds a name, secondary name, pinyin and zone code; only getters exist, so values set in the
 * constructor stay fixed from outside.
 */
package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 区号Bean
 */
public class Zone {

    private String name;
    private String secName;
    private String pinyin;
    private String zone_code;

    public Zone(String name, String secName, String pinyin, String zone_code) {
        this.name = name;
        this.secName = secName;
        this.pinyin = pinyin;
        // A null code stays null. "86" becomes "+86", while "+86" is kept as is, so a code that
        // already has the prefix is not prefixed again.
        if (zone_code != null) {
            if (zone_code.startsWith("+")) {
                this.zone_code = zone_code;
            } else {
                this.zone_code = "+" + zone_code;
            }

        }
    }

    public String getName() {
        return name;
    }

    public String getSecName() {
        return secName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getZone_code() {
        return zone_code;
    }

    /**
     * Strings appear in single quotes, so a null zone_code prints as 'null'.
     */
    @Override
    public String toString() {
        return "Zone{" +
                "name='" + name + '\'' +
                ", secName='" + secName + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", zone_code='" + zone_code + '\'' +
                '}';
    }
}
