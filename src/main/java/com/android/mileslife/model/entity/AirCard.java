/*
 * Holds one frequent-flyer card as a plain bean, combining the card's own fields with its
 * company's logo, colour and code. Values are set and read through setters and getters, with no
 * checks or conversion.
 */
package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 常旅客 (FFP) 卡: 服务器 card 对象与其 company_data 的字段
 */
public class AirCard {

    /**
     * The server's id for the card, kept as a long.
     */
    private long id;

    /**
     * "number"
     */
    private String cardNo;

    /**
     * "first_name" + " " + "last_name"
     */
    private String cardName;

    /**
     * The card tier is kept as a free string; this class does not restrict it to any set of
     * values.
     */
    private String tier;

    /**
     * "miles"
     */
    private long allMiles;

    /**
     * "default": the user's default card
     */
    private boolean defCard;

    /**
     * company_data: logo url, background colour ("#RRGGBB") and company code (e.g. "EK")
     */
    private String cardLogoUrl;

    /**
     * The background colour is stored exactly as given; nothing in this class parses or validates
     * it.
     */
    private String cardBgClr;

    private String code;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    /**
     * The mile total is a long, so it is not capped at the int range.
     */
    public long getAllMiles() {
        return allMiles;
    }

    public void setAllMiles(long allMiles) {
        this.allMiles = allMiles;
    }

    public boolean isDefCard() {
        return defCard;
    }

    public void setDefCard(boolean defCard) {
        this.defCard = defCard;
    }

    public String getCardLogoUrl() {
        return cardLogoUrl;
    }

    public void setCardLogoUrl(String cardLogoUrl) {
        this.cardLogoUrl = cardLogoUrl;
    }

    public String getCardBgClr() {
        return cardBgClr;
    }

    public void setCardBgClr(String cardBgClr) {
        this.cardBgClr = cardBgClr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * toString leaves out the logo URL and background colour, so a printed card shows only id,
     * number, name, tier, miles, default flag and code.
     */
    @Override
    public String toString() {
        return "AirCard{" +
                "id=" + id +
                ", cardNo='" + cardNo + '\'' +
                ", cardName='" + cardName + '\'' +
                ", tier='" + tier + '\'' +
                ", allMiles=" + allMiles +
                ", defCard=" + defCard +
                ", code='" + code + '\'' +
                '}';
    }
}
