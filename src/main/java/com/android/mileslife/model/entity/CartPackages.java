/*
 * Turns a cart JSON reply into one flat list of rows for a list view, each row tagged with a view
 * type. parseJSON writes, for each producer that has packages, a TITLE row followed by VALID rows,
 * and it marks the last of these with part_end. After that come the INVALID rows for expired
 * packages. A single CLEAR row closes the list, but only when there are expired packages. Each
 * image URL gets a resize query appended, and its size is computed once when the class loads.
 */
package com.android.mileslife.model.entity;

import com.lorvador.sie.base.core.util.AppConfig;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartPackages {
    /**
     * View-type codes stored in view_type, so an adapter can choose a row layout: a producer
     * header, a live package, an expired package, or the trailing clear row.
     */
    public static final int TITLE = 1, VALID = 2, INVALID = 3, CLEAR = 4;
    /**
     * Query string appended to every package image URL; the static block below swaps its fixed
     * width and height for device-dependent values.
     */
    private static String RESIZE = "?x-oss-process=image/resize,m_lfit,w_204,h_136,limit_1/auto-orient,0/quality,q_90";

    static {
        // Replaces the default size with the pixel values dip2px returns for 102 by 68 dp, so the
        // requested image matches the on-screen size on this device.
        String wdParam = "w_" + AppConfig.dip2px(102.0F) + ",h_" + AppConfig.dip2px(68.0F);
        RESIZE = RESIZE.replace("w_204,h_136", wdParam);
    }

    /**
     * Reads optional "shopping_carts" and "expires" arrays; if both are missing or empty, the
     * result is an empty list. getJSONObject throws JSONException when an element is not an
     * object. Missing fields become 0 or "". Example: one cart with two packages, one cart with
     * none, and one expired item gives TITLE, VALID, VALID (part_end), INVALID, CLEAR.
     */
    public static LinkedList<CartPackages> parseJSON(JSONObject obj) throws JSONException {
        LinkedList<CartPackages> packages = new LinkedList<>();
        JSONArray cartsArr = obj.optJSONArray("shopping_carts");
        JSONArray expiresArr = obj.optJSONArray("expires");
        if (cartsArr != null) {
            for (int i = 0; i < cartsArr.length(); i++) {
                JSONArray array = cartsArr.getJSONObject(i).optJSONArray("packages");
                // A producer with no packages gets no header, so a TITLE row never appears without
                // rows under it.
                if (array == null || array.length() <= 0) continue;
                CartPackages p = new CartPackages();
                p.setView_type(TITLE);
                p.setProducer_title(cartsArr.getJSONObject(i).optString("producer"));
                packages.add(p);
                for (int j = 0; j < array.length(); j++) {
                    CartPackages temp = new CartPackages();
                    temp.setDeal(array.getJSONObject(j).optString("deal"));
                    temp.setDeal_id(array.getJSONObject(j).optInt("deal_id"));
                    temp.setPackage_price(array.getJSONObject(j).optInt("package_price"));
                    temp.setUpdated_at(array.getJSONObject(j).optString("updated_at"));
                    temp.setPackage_miles(array.getJSONObject(j).optInt("package_miles"));
                    temp.setPackage_id(array.getJSONObject(j).optInt("package_id"));
                    // optString returns "" for a missing image, which leaves only the resize query
                    // in the URL.
                    temp.setPackage_image(array.getJSONObject(j).optString("package_image") + RESIZE);
                    temp.setId(array.getJSONObject(j).optInt("id"));
                    temp.setCount(array.getJSONObject(j).optInt("count"));
                    temp.setPackage_name(array.getJSONObject(j).optString("package_name"));
                    temp.setCreated_at(array.getJSONObject(j).optString("created_at"));
                    temp.setPackage_stock(array.getJSONObject(j).optInt("package_stock"));
                    temp.setView_type(VALID);
                    // Flags the last package of each producer, so the list can mark where that
                    // group ends.
                    if (j == array.length() - 1) {
                        temp.setPart_end(true);
                    }
                    packages.add(temp);
                }
            }
        }
        // Expired rows carry the same fields as valid ones but are tagged INVALID and never get
        // part_end.
        if (expiresArr != null && expiresArr.length() > 0) {
            for (int i = 0; i < expiresArr.length(); i++) {
                CartPackages mt = new CartPackages();
                mt.setDeal(expiresArr.getJSONObject(i).optString("deal"));
                mt.setDeal_id(expiresArr.getJSONObject(i).optInt("deal_id"));
                mt.setPackage_price(expiresArr.getJSONObject(i).optInt("package_price"));
                mt.setUpdated_at(expiresArr.getJSONObject(i).optString("updated_at"));
                mt.setPackage_miles(expiresArr.getJSONObject(i).optInt("package_miles"));
                mt.setPackage_id(expiresArr.getJSONObject(i).optInt("package_id"));
                mt.setPackage_image(expiresArr.getJSONObject(i).optString("package_image") + RESIZE);
                mt.setId(expiresArr.getJSONObject(i).optInt("id"));
                mt.setCount(expiresArr.getJSONObject(i).optInt("count"));
                mt.setPackage_name(expiresArr.getJSONObject(i).optString("package_name"));
                mt.setCreated_at(expiresArr.getJSONObject(i).optString("created_at"));
                mt.setPackage_stock(expiresArr.getJSONObject(i).optInt("package_stock"));
                mt.setView_type(INVALID);
                packages.add(mt);
            }
            // The CLEAR row carries no data; it is added once, after all expired rows.
            CartPackages my = new CartPackages();
            my.setView_type(CLEAR);
            packages.add(my);
        }
        return packages;
    }

    /**
     * package_stock starts at 1 and package_id at -11. TITLE and CLEAR rows keep these defaults,
     * while parsed rows overwrite both, with 0 when the key is absent.
     */
    private int id, count, view_type, package_price, package_miles, package_stock = 1, package_id = -11;
    private int deal_id;
    private String producer_title, deal, updated_at, package_image, package_name, created_at;
    /**
     * selected is never set by parseJSON, so every row starts unselected.
     */
    private boolean selected = false, part_end = false;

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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isPart_end() {
        return part_end;
    }

    public void setPart_end(boolean part_end) {
        this.part_end = part_end;
    }

    @Override
    public String toString() {
        return "CartPackages{" +
                "id=" + id +
                ", count=" + count +
                ", view_type=" + view_type +
                ", package_price=" + package_price +
                ", package_miles=" + package_miles +
                ", package_stock=" + package_stock +
                ", package_id=" + package_id +
                ", deal_id=" + deal_id +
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
