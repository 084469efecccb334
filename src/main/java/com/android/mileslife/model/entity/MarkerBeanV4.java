/*
 * Follows the same parsing route as MarkerBean for a wider record. parseJSON takes the "objects"
 * array from the response with org.json, re-serialises it and lets Gson fill MarkerBeanV4,
 * FieldsBean and CurrencyAttrBean by matching JSON keys to field names. Compared with MarkerBean,
 * the record adds a top-level category, and the detail object adds brand, miles, deal_tag, halal,
 * city and price. Gson writes fields directly, so setters play no part in parsing and absent keys
 * keep their Java defaults. The toString methods print a whole record, currency included, as one
 * string.
 */
package com.android.mileslife.model.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of the "objects" array: its own pk, model and category sit beside a nested fields
 * object.
 */
public class MarkerBeanV4 {

    private FieldsBean fields;
    private String model;
    private int pk;
    /**
     * Read from "category" as a primitive int; it is 0 when the key is missing, so 0 cannot be
     * told apart from an absent category.
     */
    private int category;

    /**
     * Throws JSONException if the text is not a JSON object or has no "objects" array, and "[]"
     * yields an empty list. Data that does not fit a field's type makes Gson throw its unchecked
     * exception instead.
     */
    public static List<MarkerBeanV4> parseJSON(String json) throws JSONException {
        JSONArray jsonArray = new JSONObject(json).getJSONArray("objects");
        // The anonymous TypeToken subclass carries List<MarkerBeanV4> to runtime, so Gson creates
        // MarkerBeanV4 elements and not maps.
        TypeToken typeToken = new TypeToken<List<MarkerBeanV4>>() {
        };
        // The array goes back to text because this Gson call reads from a string, not from an
        // org.json object.
        return new Gson().fromJson(jsonArray.toString(), typeToken.getType());
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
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
     * Detail object of a record. Each field name has to match its JSON key exactly, because Gson
     * uses the names as they stand.
     */
    public static class FieldsBean {

        /**
         * lat and lng fall back to 0.0 when absent, the same value as a real coordinate of 0.0.
         */
        private double lat;
        private double lng;
        private boolean support_wifi;
        private String pay_rule;
        private int multiply_number;
        /**
         * brand is an int, so a fractional value under that key makes parsing fail.
         */
        private int brand;
        private int priority;
        private boolean support_box;
        private int avg_price;
        private String front_image;
        private int pay_ratio_reciprocal;
        private boolean vip;
        /**
         * miles is a String, unlike the numeric fields, so its value is kept as text and has to be
         * parsed before any arithmetic.
         */
        private String miles;
        private String video;
        private int minimumcharge;
        private boolean has_multiple;
        private String region;
        /**
         * pay_ratio and pay_ratio_reciprocal come from separate keys, and this class does not keep
         * them consistent.
         */
        private float pay_ratio;
        private String flavor;
        private boolean support_park;
        /**
         * close_start_date and close_end_date are raw strings; closed is read separately, and
         * nothing here links them.
         */
        private String close_start_date;
        private String biz_area;
        private String name;
        private CurrencyAttrBean currency_attr;
        private boolean newest;
        private String deal_tag;
        /**
         * halal and the other booleans default to false, so a record without the key reads the
         * same as one that says false.
         */
        private boolean halal;
        private boolean double_miles;
        private String city;
        private String close_end_date;
        private boolean closed;
        /**
         * distance is taken as given from the JSON; nothing here computes it from lat and lng.
         */
        private double distance;
        /**
         * price is a float while avg_price is an int, and each comes straight from its own key.
         */
        private float price;

        /**
         * Lists every field, with strings in single quotes, so a null string prints as 'null' and
         * an empty one as ''. The output order does not follow declaration order, and a newly
         * added field stays out of the output until it is added here.
         */
        @Override
        public String toString() {
            // currency_attr prints through CurrencyAttrBean.toString, or as null when absent. For
            // example, a record named Cafe with no currency shows name='Cafe' and
            // currency_attr=null.
            return "FieldsBean{support_box=" + support_box + ", support_wifi=" + support_wifi + ", double_miles=" + double_miles + ", multiply_number=" + multiply_number + ", brand=" + brand + ", avg_price=" + avg_price + ", price=" + price + ", city='" + city + '\'' + ", deal_tag='" + deal_tag + '\'' +", front_image='" + front_image + '\'' + ", pay_ratio_reciprocal=" + pay_ratio_reciprocal + ", vip=" + vip + ", video='" + video + '\'' + ", minimumcharge=" + minimumcharge + ", pay_rule='" + pay_rule + '\'' +", lat=" + lat + ", lng=" + lng + ", newest=" + newest +  ", flavor='" + flavor + '\'' + ", support_park=" + support_park + ", close_start_date='" + close_start_date + '\'' + ", biz_area='" + biz_area + '\'' + ", name='" + name + '\'' +  ", miles='" + miles + '\'' + ", has_multiple=" + has_multiple +", currency_attr=" + currency_attr + ", region='" + region + '\'' + ", pay_ratio=" + pay_ratio + ", priority=" + priority + ", closed=" + closed + ", close_end_date='" + close_end_date + '\'' + ", distance=" + distance + ", halal=" + halal + '}';
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public String getDeal_tag() {
            return deal_tag;
        }

        public void setDeal_tag(String deal_tag) {
            this.deal_tag = deal_tag;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getMiles() {
            return miles;
        }

        public void setMiles(String miles) {
            this.miles = miles;
        }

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

        public int getBrand() {
            return brand;
        }

        public void setBrand(int brand) {
            this.brand = brand;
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

        /**
         * Named setCurrencyAttr, unlike the getter getCurrency_attr; Gson fills the field
         * directly, so the name has no effect on parsing.
         */
        public void setCurrencyAttr(CurrencyAttrBean currency_attr) {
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

        public boolean isHalal() {
            return halal;
        }

        public void setHalal(boolean halal) {
            this.halal = halal;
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
         * Currency of the record, read from the currency_attr key; the three strings stay null
         * when their keys are missing.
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

            /**
             * Prints with the label CurrencyBean, not the class name; an empty object gives
             * CurrencyBean{symbol='null', code='null', name='null'}.
             */
            @Override
            public String toString() {
                return "CurrencyBean{" +
                        "symbol='" + symbol + '\'' +
                        ", code='" + code + '\'' +
                        ", name='" + name + '\'' +
                        '}';
            }
        }
    }
}
