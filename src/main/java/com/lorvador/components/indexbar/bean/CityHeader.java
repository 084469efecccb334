package com.lorvador.components.indexbar.bean;

import java.util.List;

/**
 * A header entry of the city list holding a group of cities (such as the hot cities). Its
 * IndexBar tag and its title are given, not derived.
 */
public class CityHeader extends BaseIndexPinyinBean {

    private List<CityItem> cityList;
    private String suspensionTag;

    public CityHeader(List<CityItem> cityList, String suspensionTag, String indexBarTag) {
        this.cityList = cityList;
        this.suspensionTag = suspensionTag;
        setBaseIndexTag(indexBarTag);
    }

    public List<CityItem> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityItem> cityList) {
        this.cityList = cityList;
    }

    public void setSuspensionTag(String suspensionTag) {
        this.suspensionTag = suspensionTag;
    }

    @Override
    public String getSuspensionTag() {
        return suspensionTag;
    }

    @Override
    public String getTarget() {
        return null;
    }

    @Override
    public boolean isNeedToPinyin() {
        return false;
    }
}
