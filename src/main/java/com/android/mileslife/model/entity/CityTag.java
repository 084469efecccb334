/*
 * Parses a JSON array of city groups into one flat list in which each group contributes a tab
 * header row followed by its city rows; the isTab flag tells the two kinds apart. A city is marked
 * selected when its display name equals the current city, and each city collects its language
 * strings.
 */
package com.android.mileslife.model.entity;

import com.android.mileslife.xutil.LogPrinter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cities entity
 *
 */

public class CityTag {


    /**
     * Filled from display_name; this is also the value compared against curCity to decide
     * selection.
     */
    private String showName;

    /**
     * In English
     */
    private String enCity;

    /**
     * this is post value for internet(URL)
     */
    private String val;

    /**
     * languages of this city
     */
    private LinkedList<String> langs = new LinkedList<>();


    /**
     * 此标识, 控制cities选择层的显示
     */
    private boolean isTab;

    /**
     * 当前选中此标志
     */
    private boolean selected;

    /**
     * Group label from the tab key, set only on header rows; the boolean isTab is a separate field
     * sharing an overloaded setter name.
     */
    private String tab;

    public static List<CityTag> parseJSON(String responseStr, String curCity) throws JSONException {
        List<CityTag> tags = new LinkedList<>();
        // The JSONArray constructor throws JSONException if responseStr is not a JSON array, and
        // getJSONArray throws if a group lacks data, so one malformed group fails the whole parse;
        // example: groups with 3 and 2 cities give 2 + 3 + 2 = 7 rows.
        JSONArray rootJson = new JSONArray(responseStr);
        for (int i = 0; i < rootJson.length(); i++) {
            CityTag tTag = new CityTag();
            // setTab(true) sets the header flag; the setTab(String) call below is the overload
            // that stores the label.
            tTag.setTab(true);
            JSONObject objJson = rootJson.getJSONObject(i);
            tTag.setTab(objJson.optString("tab"));
            tags.add(tTag);

            JSONArray cArray = objJson.getJSONArray("data");
            int cLen = cArray.length();
            for (int index = 0; index < cLen; index++) {
                CityTag city = new CityTag();
                city.setTab(false);
                JSONObject child = cArray.getJSONObject(index);
                city.setShowName(child.optString("display_name"));
                city.setEnCity(child.optString("name_en"));
                // A null curCity selects nothing; matching is exact and case-sensitive, and every
                // city with that display name in any group is selected.
                if (curCity != null) {
                    if (curCity.equals(city.getShowName())) {
                        city.setSelected(true);
                    }
                }
                // val, from the name key, is the value sent to the server and is kept apart from
                // showName.
                city.setVal(child.optString("name"));
                // A missing language array leaves langs empty rather than null.
                JSONArray cl = child.optJSONArray("language");
                if (cl != null) {
                    for (int k = 0; k < cl.length(); k++) {
                        city.addLang(cl.getString(k));
                    }
                }
                tags.add(city);
            }
        }
        LogPrinter.d("ret json - " + tags.toString());
        return tags;
    }


    public CityTag() {
    }

    /**
     * Returns the live list, not a copy, so changes made by callers affect this tag.
     */
    public LinkedList<String> getLangs() {
        return langs;
    }

    public void addLang(String language) {
        this.langs.add(language);
    }

    public String getEnCity() {
        return enCity;
    }

    public void setEnCity(String enCity) {
        this.enCity = enCity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTab() {
        return isTab;
    }

    public void setTab(boolean tab) {
        isTab = tab;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public String toString() {
        return "CityTag{" +
                "isTab=" + isTab +
                ", tab='" + tab + '\'' +
                ", showName='" + showName + '\'' +
                ", val='" + val + '\'' +
                '}';
    }
}
