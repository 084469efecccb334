/*
 * Flattens the cart JSON into one ordered list of rows for a list adapter: for each cart a TITLE
 * row followed by its VALID package rows, then all expired INVALID rows closed by a single CLEAR
 * row. Each row is a mutable CartPackage whose view_type picks the item view. The last package row
 * of each cart carries part_end and that cart's optional gift fields. Image URLs get a resize
 * query suffix whose pixel size is fixed once in the static initializer, so parseJSON always reads
 * the adjusted RESIZE.
 */
package com.android.mileslife.model.entity;

import com.dortalin.lorvador.droid.base.core.util.AppConfig;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购咚咚子Item, 最小的Item, 购咚咚的数据源被平铺成list<CartPackage.class>后
 * 可能最终的显示层次下, 此类为孩子!!!
 *
 */

public class CartPackage {

    /**
     * 以当前Item的view_type区分对应的ItemView
     */
    public final static int TITLE = 0x01;         //Deal头<MerchantCmm>
    public final static int VALID = 0x02;         //有效条目
    public final static int INVALID = 0x03;       //无效条目
    /**
     * CLEAR rows carry no data; parseJSON appends exactly one after the expired rows, and only
     * when at least one expired item exists.
     */
    public final static int CLEAR = 0x04;         //清除所有失效


    /**
     * Query suffix appended to every package image URL; the static block below rewrites its width
     * and height once at class load, before any parseJSON call can read it.
     */
    private static String RESIZE = "?x-oss-process=image/resize,m_lfit,w_204,h_136,limit_1/auto-orient,0/quality,q_90";

    static {
        // Swaps the fixed 204x136 box for the values AppConfig.dip2px returns for 102 and 68,
        // which keeps the same 3:2 ratio (204/136 = 102/68 = 1.5); if the literal w_204,h_136 in
        // RESIZE is edited, replace matches nothing and the suffix stays as written.
        RESIZE = RESIZE.replace("w_204,h_136", ("w_" + AppConfig.dip2px(102.0F) + ",h_" + AppConfig.dip2px(68.0F)));
    }

    /**
     * 从购咚咚返回的 原始json
     */
    public static LinkedList<CartPackage> parseJSON(JSONObject docHomeJson) throws JSONException {
        // Row order in the returned list is the display order; nothing here sorts, so it follows
        // the server arrays.
        LinkedList<CartPackage> sPackages = new LinkedList<>();
        // A missing or non-array shopping_carts key gives null and skips straight to the expired
        // section, so a cart with no live items can still show its expired rows.
        JSONArray jarray = docHomeJson.optJSONArray("shopping_carts");
        if (jarray != null) {
            for (int index = 0; index < jarray.length(); ++index) {
                // getJSONObject throws JSONException if an element is not an object, which aborts
                // the whole parse instead of skipping that cart.
                JSONArray array = jarray.getJSONObject(index).optJSONArray("packages");
                JSONArray gifts = jarray.getJSONObject(index).optJSONArray("gift");
                // Carts whose packages are missing or empty produce no rows at all, not even a
                // title, so a title never appears without children; example: carts with 2, 0 and 3
                // packages give 1+2 + 0 + 1+3 = 7 rows, plus the expired block.
                if (array != null && array.length() > 0) {
                    // The title row only gets producer_title and view_type; all its other fields
                    // keep their declared defaults.
                    CartPackage titleItem = new CartPackage();
                    titleItem.setView_type(CartPackage.TITLE);
                    titleItem.setProducer_title(jarray.getJSONObject(index).optString("producer"));
                    sPackages.add(titleItem);
                    for (int j = 0; j < array.length(); ++j) {
                        CartPackage item = new CartPackage();
                        item.setDeal(array.getJSONObject(j).optString("deal"));
                        item.setDeal_id(array.getJSONObject(j).optInt("deal_id"));
                        // optInt falls back to 1 here to match the field default; the other int
                        // fields fall back to 0 when absent, so parsed rows never keep declared
                        // defaults such as package_stock 1 or package_id -11.
                        item.setPackage_floor(array.getJSONObject(j).optInt("package_floor", 1));
                        item.setPackage_price(array.getJSONObject(j).optInt("package_price"));
                        item.setUpdated_at(array.getJSONObject(j).optString("updated_at"));
                        item.setPackage_miles(array.getJSONObject(j).optInt("package_miles"));
                        item.setPackage_id(array.getJSONObject(j).optInt("package_id"));
                        // RESIZE is concatenated unconditionally, so a missing package_image key
                        // gives a URL that is only the query suffix.
                        item.setPackage_image(array.getJSONObject(j).optString("package_image") + RESIZE);
                        item.setId(array.getJSONObject(j).optInt("id"));
                        item.setCount(array.getJSONObject(j).optInt("count"));
                        item.setPackage_name(array.getJSONObject(j).optString("package_name"));
                        item.setCreated_at(array.getJSONObject(j).optString("created_at"));
                        item.setPackage_stock(array.getJSONObject(j).optInt("package_stock"));
                        item.setView_type(CartPackage.VALID);
                        // Only the last package row of a cart gets part_end and the gift data,
                        // which lets the adapter close each cart section after that row.
                        if (j == array.length() - 1) {
                            //This item is the end of one title
                            item.setPart_end(true);
                            /**
                             * One title - only ONE optional gift
                             */
                            if (gifts != null && gifts.length() > 0) {
                                // Only the first gift entry is read; any further entries are
                                // ignored.
                                JSONObject zpObj = gifts.getJSONObject(0);
                                JSONObject gift = zpObj.optJSONObject("gift");
                                // A missing nested gift object is replaced by an empty one, so
                                // gift_id falls back to -1 and gift_name to an empty string while
                                // count and warning still come from the outer entry.
                                if (gift == null) {
                                    gift = new JSONObject();
                                }
                                item.setGift_id(gift.optInt("gift_id", -1));
                                item.setGift_count(zpObj.optInt("count"));
                                item.setWarning(zpObj.optString("warning"));
                                item.setGift_name(gift.optString("gift_name"));
                            }
                        }
                        sPackages.add(item);
                    }
                }
            }
        }

        /**
         * ↓ 此处是复原过来过期的Items LinkedList<CartPackage.class>
         */
        jarray = docHomeJson.optJSONArray("expires");
        // Expired items are appended after all carts, ungrouped and without title rows; they never
        // receive part_end or gift data.
        if (jarray != null && jarray.length() > 0) {
            for (int j = 0; j < jarray.length(); ++j) {
                CartPackage item = new CartPackage();
                item.setDeal(jarray.getJSONObject(j).optString("deal"));
                item.setDeal_id(jarray.getJSONObject(j).optInt("deal_id"));
                item.setPackage_floor(jarray.getJSONObject(j).optInt("package_floor", 1));
                item.setPackage_price(jarray.getJSONObject(j).optInt("package_price"));
                item.setUpdated_at(jarray.getJSONObject(j).optString("updated_at"));
                item.setPackage_miles(jarray.getJSONObject(j).optInt("package_miles"));
                item.setPackage_id(jarray.getJSONObject(j).optInt("package_id"));
                item.setPackage_image(jarray.getJSONObject(j).optString("package_image") + RESIZE);
                item.setId(jarray.getJSONObject(j).optInt("id"));
                item.setCount(jarray.getJSONObject(j).optInt("count"));
                item.setPackage_name(jarray.getJSONObject(j).optString("package_name"));
                item.setCreated_at(jarray.getJSONObject(j).optString("created_at"));
                item.setPackage_stock(jarray.getJSONObject(j).optInt("package_stock"));
                item.setView_type(CartPackage.INVALID);
                sPackages.add(item);
            }
            // Added once after the loop, so a single clear-all row follows the expired block; an
            // absent or empty expires array adds neither expired rows nor this row.
            CartPackage dltAllItem = new CartPackage();
            dltAllItem.setView_type(CartPackage.CLEAR);
            sPackages.add(dltAllItem);
        }
        return sPackages;
    }

    /**
     * 子Item, 也就是每个Deal中的子选项
     */
    private int id;

    /**
     * 购物车中的数量
     */
    private int count;

    /**
     * 当前Item的view_type, 以此区分对应的ItemView
     */
    private int view_type;

    /**
     * 子Item的标价
     */
    private int package_price;

    /**
     * 子Item的价格(购买米粒)
     */
    private int package_miles;

    /**
     * 此子Item在对应的Deal中, 第几个
     */
    private int package_floor = 1;

    /**
     * 库存
     */
    private int package_stock = 1;

    /**
     * 此包的id
     */
    private int package_id = -11;

    /**
     * 所属母Deal的id
     */
    private int deal_id;

    /**
     * Set only on TITLE rows, from the cart's producer key.
     */
    private String producer_title;

    private String deal;

    /**
     * 此子Item最后更新时间
     */
    private String updated_at;

    /**
     * 图片地址
     */
    private String package_image;

    /**
     * 子Item名称
     */
    private String package_name;

    /**
     * 此子Item创建时间
     */
    private String created_at;

    /**
     * 是否被选中结算
     */
    private boolean selected = false;

    /**
     * this icon is the end of many items
     */
    private boolean part_end = false;


    /**
     * Count taken from the cart's first gift entry; set only on that cart's last package row.
     */
    private int gift_count;


    /**
     * Taken from the nested gift object; an empty string when that object is missing.
     */
    private String gift_name;

    /**
     * --------------------------- part end ------------------------------
     * ↓ 此处是 每个part的可选赠品
     */
    private int gift_id = -1;


    /**
     * Warning text from the first gift entry; stays null on rows that never received gift data.
     */
    private String warning;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getView_type() {
        return view_type;
    }

    public void setView_type(int view_type) {
        this.view_type = view_type;
    }

    public int getPackage_price() {
        return package_price;
    }

    public void setPackage_price(int package_price) {
        this.package_price = package_price;
    }

    public int getPackage_miles() {
        return package_miles;
    }

    public void setPackage_miles(int package_miles) {
        this.package_miles = package_miles;
    }

    public int getPackage_stock() {
        return package_stock;
    }

    public void setPackage_stock(int package_stock) {
        this.package_stock = package_stock;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getDeal_id() {
        return deal_id;
    }

    public void setDeal_id(int deal_id) {
        this.deal_id = deal_id;
    }

    public int getPackage_floor() {
        return package_floor;
    }

    public void setPackage_floor(int package_floor) {
        this.package_floor = package_floor;
    }

    public String getProducer_title() {
        return producer_title;
    }

    public void setProducer_title(String producer_title) {
        this.producer_title = producer_title;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPackage_image() {
        return package_image;
    }

    public void setPackage_image(String package_image) {
        this.package_image = package_image;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    /**
     * parseJSON never sets this, so freshly parsed rows are all unselected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * After parseJSON this is true only on the last VALID row of each cart.
     */
    public boolean isPart_end() {
        return part_end;
    }

    public void setPart_end(boolean part_end) {
        this.part_end = part_end;
    }

    public int getGift_count() {
        return gift_count;
    }

    public void setGift_count(int gift_count) {
        this.gift_count = gift_count;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    /**
     * -1 means no gift: it is both the field default and the fallback when the nested gift object
     * or its gift_id key is missing.
     */
    public int getGift_id() {
        return gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    /**
     * Omits gift_count, gift_name, gift_id and warning, so logged rows do not show gift data.
     */
    @Override
    public String toString() {
        return "CartPackage{" +
                "id=" + id +
                ", count=" + count +
                ", view_type=" + view_type +
                ", package_price=" + package_price +
                ", package_miles=" + package_miles +
                ", package_stock=" + package_stock +
                ", package_id=" + package_id +
                ", deal_id=" + deal_id +
                ", package_floor=" + package_floor +
                ", producer_title='" + producer_title + '\'' +
                ", deal='" + deal + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", package_image='" + package_image + '\'' +
                ", package_name='" + package_name + '\'' +
                ", created_at='" + created_at + '\'' +
                ", selected=" + selected +
                ", part_end=" + part_end +
                '}';
    }
}
