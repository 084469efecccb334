/*
 * Plain holder for a good's id, cover image, description, tag, price and miles, with a toString
 * that prints all of them.
 */
package com.android.mileslife.model.entity;

public class RecGood {

    /**
     * A long id that stays 0 until setGoodId is called.
     */
    private long goodId;
    private String coverImg;
    private String goodDesc;
    private String goodTag;
    /**
     * Price and miles are strings, so their formatting is up to whoever sets them, and no
     * arithmetic happens here.
     */
    private String goodPrice;
    private String goodMiles;

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getGoodDesc() {
        return goodDesc;
    }

    public void setGoodDesc(String goodDesc) {
        this.goodDesc = goodDesc;
    }

    public String getGoodTag() {
        return goodTag;
    }

    public void setGoodTag(String goodTag) {
        this.goodTag = goodTag;
    }

    public String getGoodPrice() {
        return goodPrice;
    }

    public void setGoodPrice(String goodPrice) {
        this.goodPrice = goodPrice;
    }

    public String getGoodMiles() {
        return goodMiles;
    }

    public void setGoodMiles(String goodMiles) {
        this.goodMiles = goodMiles;
    }

    public long getGoodId() {
        return goodId;
    }

    public void setGoodId(long goodId) {
        this.goodId = goodId;
    }

    /**
     * Strings appear in single quotes, so a null value prints as 'null'; the id prints unquoted.
     */
    @Override
    public String toString() {
        return "RecGood{" +
                "goodId=" + goodId +
                ", coverImg='" + coverImg + '\'' +
                ", goodDesc='" + goodDesc + '\'' +
                ", goodTag='" + goodTag + '\'' +
                ", goodPrice='" + goodPrice + '\'' +
                ", goodMiles='" + goodMiles + '\'' +
                '}';
    }
}
