package com.android.mileslife.model.entity;

import java.util.List;

/**
 * <b>Descriptions:</b> 购物袋: 商品行与选中商品的合计
 */
public class Cart {

    /**
     * The list is kept by reference, not copied: the model changes its rows in place and the view
     * sees the same list.
     */
    private List<CartPackage> deals;

    /**
     * 购物袋数据条数 (server "amount")
     */
    private int titleNum;

    /**
     * Totals of the selected rows, set by the model.
     */
    private int totalMoney;

    private int totalMiles;

    public Cart(List<CartPackage> deals) {
        this.deals = deals;
    }

    public List<CartPackage> getDeals() {
        return deals;
    }

    public int getTitleNum() {
        return titleNum;
    }

    public void setTitleNum(int titleNum) {
        this.titleNum = titleNum;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(int totalMoney) {
        this.totalMoney = totalMoney;
    }

    public int getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(int totalMiles) {
        this.totalMiles = totalMiles;
    }

    @Override
    public String toString() {
        return "Cart{" +
                "titleNum=" + titleNum +
                ", totalMoney=" + totalMoney +
                ", totalMiles=" + totalMiles +
                ", deals=" + deals +
                '}';
    }
}
