package com.lorvador.components.indexbar.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of the city picker: its Chinese name, the name to display and the English name, plus
 * the app languages it is offered in. It is indexed by the first letter of its English name
 * (for Chinese cities that is their pinyin), or of the display name when the English one is
 * missing.
 */
public class CityItem extends BaseIndexPinyinBean {

    private String city;
    private String showName;
    private String cityEn;
    private final List<String> langs = new ArrayList<>();

    public CityItem() {
    }

    public CityItem(String city, String showName, String cityEn) {
        this.city = city;
        this.showName = showName;
        this.cityEn = cityEn;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getCityEn() {
        return cityEn;
    }

    public void setCityEn(String cityEn) {
        this.cityEn = cityEn;
    }

    public void addLang(String lang) {
        if (lang != null && !langs.contains(lang)) {
            langs.add(lang);
        }
    }

    @Override
    public String getTarget() {
        return TextUtils.isEmpty(cityEn) ? showName : cityEn;
    }
}
