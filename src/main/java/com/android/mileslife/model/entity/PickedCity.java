/*
 * Holds the user's selected city in memory and, through setCity, also writes it to SharedPref so
 * it outlives this object.
 */
package com.android.mileslife.model.entity;

import com.android.mileslife.xutil.SharedPref;

/**
 * <b>Descriptions:</b> 已选城市的bean对象
 */

public class PickedCity {
    private String cityVal;
    private String cityEn;
    private String cityShow;

    /**
     * Leaves cityShow null until setCity runs, and writes nothing to SharedPref.
     */
    public PickedCity(String cityVal,String cityEn){
        this.cityEn = cityEn;
        this.cityVal = cityVal;
    }

    /**
     * Sets three fields and stores four keys. cityZh is only persisted and never held in a field,
     * while showCity goes both to the field and to "_showCity".
     */
    public void setCity(String cityVal, String cityEn, String cityZh,String showCity){
        setCityVal(cityVal);
        setCityEn(cityEn);
        setCityShow(showCity);
        SharedPref.store("selected_city", cityVal);
        SharedPref.store("selected_city_en", cityEn);
        SharedPref.store("selected_city_zh", cityZh);
        SharedPref.store("_showCity", showCity);
    }

    public String getCityVal() {
        return cityVal;
    }

    private void setCityVal(String cityVal) {
        this.cityVal = cityVal;
    }

    public String getCityEn() {
        return cityEn;
    }

    private void setCityEn(String cityEn) {
        this.cityEn = cityEn;
    }

    private String getCityShow() {
        return cityShow;
    }

    private void setCityShow(String cityShow) {
        this.cityShow = cityShow;
    }
}
