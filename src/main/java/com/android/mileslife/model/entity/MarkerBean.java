/*
 * Turns a JSON response holding an "objects" array into a list of MarkerBean records, and holds
 * each record's data. parseJSON pulls the array out with org.json, writes it back to text and
 * hands it to Gson. Gson then fills MarkerBean, its nested FieldsBean and, inside that,
 * CurrencyAttrBean by matching JSON keys to field names. Gson sets the fields directly, so the
 * getters and setters serve only the rest of the app. A key the JSON lacks leaves its field at the
 * Java default (false, 0, 0.0 or null).
 */
package com.android.mileslife.model.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of the array: a top-level pk and model beside a nested fields object that carries
 * the details.
 */
public class MarkerBean {

    /**
     * Filled from the JSON key "fields" and null if a record has no such key, so code reading
     * through getFields has to allow for null.
     */
    private FieldsBean fields;
    private String model;
    /**
     * Primitive int, so a record without "pk" reads as 0 instead of failing.
     */
    private int pk;

    /**
     * Throws JSONException when the text is not a JSON object, or when "objects" is missing or not
     * an array; an empty array gives an empty list.
     */
    public static List<MarkerBean> parseJSON(String json) throws JSONException {
        // Parsing with org.json first isolates the array, so the other keys of the outer object
        // never reach Gson.
        JSONArray jsonArray = new JSONObject(json).getJSONArray("objects");
        // The anonymous subclass keeps the generic type List<MarkerBean> at runtime, so Gson
        // builds MarkerBean objects and not generic maps.
        TypeToken typeToken = new TypeToken<List<MarkerBean>>() {
        };
        // Gson reads from a string here, which is why the array is serialised back to text and
        // parsed a second time. A value whose type does not fit its field, such as 3.5 for an int,
        // makes Gson throw its own unchecked exception, which the throws clause does not cover.
        return new Gson().fromJson(jsonArray.toString(), typeToken.getType());
    }

    public FieldsBean getFields() {
        return fields;
    }

    public void setFields(FieldsBean fields) {
        this.fields = fields;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getPk() {
        return pk;
    }

    public void setPk(int pk) {
        this.pk = pk;
    }

    /**
     * Detail fields of one record. Each field name equals its JSON key, so renaming a field
     * without an annotation stops Gson from filling it.
     */
    public static class FieldsBean {

        private boolean support_box;
        private boolean support_wifi;
        private boolean double_miles;
        /**
         * The int fields here, such as multiply_number, avg_price and pay_ratio_reciprocal, take
         * whole numbers only; a JSON value with a fractional part makes parsing fail and is not
         * rounded.
         */
        private int multiply_number;
        private boolean fav;
        private int avg_price;
        private String front_image;
        private int pay_ratio_reciprocal;
        private String currency;
        private boolean vip;
        private String video;
        private int minimumcharge;
        private String pay_rule;
        /**
         * lat and lng default to 0.0 when absent, which cannot be told apart from a real
         * coordinate of 0.0.
         */
        private double lat;
        private double lng;
        private boolean newest;
        private String flavor;
        private boolean support_park;
        /**
         * close_start_date and close_end_date stay raw strings; nothing here parses them or checks
         * them against closed.
         */
        private String close_start_date;
        private String biz_area;
        private String name;
        private boolean has_multiple;
        /**
         * Nested object built from the "currency_attr" key, null when that key is absent.
         */
        private CurrencyAttrBean currency_attr;
        private String region;
        /**
         * pay_ratio and pay_ratio_reciprocal are read independently, and nothing in this class
         * keeps one consistent with the other.
         */
        private float pay_ratio;
        private int priority;
        private boolean closed;
        private String close_end_date;
        private double distance;

        public boolean isSupport_box() {
            return support_box;
        }

        public void setSupport_box(boolean support_box) {
            this.support_box = support_box;
        }

        public boolean isSupport_wifi() {
            return support_wifi;
        }

        public void setSupport_wifi(boolean support_wifi) {
            this.support_wifi = support_wifi;
        }

        public boolean isDouble_miles() {
            return double_miles;
        }

        public void setDouble_miles(boolean double_miles) {
            this.double_miles = double_miles;
        }

        public int getMultiply_number() {
            return multiply_number;
        }

        public void setMultiply_number(int multiply_number) {
            this.multiply_number = multiply_number;
        }

        public boolean isFav() {
            return fav;
        }

        public void setFav(boolean fav) {
            this.fav = fav;
        }

        public int getAvg_price() {
            return avg_price;
        }

        public void setAvg_price(int avg_price) {
            this.avg_price = avg_price;
        }

        public String getFront_image() {
            return front_image;
        }

        public void setFront_image(String front_image) {
            this.front_image = front_image;
        }

        public int getPay_ratio_reciprocal() {
            return pay_ratio_reciprocal;
        }

        public void setPay_ratio_reciprocal(int pay_ratio_reciprocal) {
            this.pay_ratio_reciprocal = pay_ratio_reciprocal;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public boolean isVip() {
            return vip;
        }

        public void setVip(boolean vip) {
            this.vip = vip;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public int getMinimumcharge() {
            return minimumcharge;
        }

        public void setMinimumcharge(int minimumcharge) {
            this.minimumcharge = minimumcharge;
        }

        public String getPay_rule() {
            return pay_rule;
        }

        public void setPay_rule(String pay_rule) {
            this.pay_rule = pay_rule;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public boolean isNewest() {
            return newest;
        }

        public void setNewest(boolean newest) {
            this.newest = newest;
        }

        public String getFlavor() {
            return flavor;
        }

        public void setFlavor(String flavor) {
            this.flavor = flavor;
        }

        public boolean isSupport_park() {
            return support_park;
        }

        public void setSupport_park(boolean support_park) {
            this.support_park = support_park;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }

        public String getClose_start_date() {
            return close_start_date;
        }

        public void setClose_start_date(String close_start_date) {
            this.close_start_date = close_start_date;
        }

        public String getBiz_area() {
            return biz_area;
        }

        public void setBiz_area(String biz_area) {
            this.biz_area = biz_area;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isHas_multiple() {
            return has_multiple;
        }

        public void setHas_multiple(boolean has_multiple) {
            this.has_multiple = has_multiple;
        }

        public CurrencyAttrBean getCurrency_attr() {
            return currency_attr;
        }

        public void setCurrency_attr(CurrencyAttrBean currency_attr) {
            this.currency_attr = currency_attr;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public float getPay_ratio() {
            return pay_ratio;
        }

        public void setPay_ratio(float pay_ratio) {
            this.pay_ratio = pay_ratio;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public boolean isClosed() {
            return closed;
        }

        public void setClosed(boolean closed) {
            this.closed = closed;
        }

        public String getClose_end_date() {
            return close_end_date;
        }

        public void setClose_end_date(String close_end_date) {
            this.close_end_date = close_end_date;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        /**
         * Currency details read from currency_attr as three plain strings; keys that are missing
         * leave them null.
         */
        public static class CurrencyAttrBean {

            private String symbol;
            private String code;
            private String name;

            public String getSymbol() {
                return symbol;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
