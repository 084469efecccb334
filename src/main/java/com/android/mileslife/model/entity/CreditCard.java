package com.android.mileslife.model.entity;

/**
 * <b>Descriptions:</b> 已绑定的信用卡; 由 Gson 按服务器 creditcard 对象的键名填充
 */
public class CreditCard {

    private String nickname;

    /**
     * The masked card number as the server shows it.
     */
    private String number;

    /**
     * 1 amex, 7 jcb, 11 master, other values visa.
     */
    private int card_scheme;

    /**
     * Identifies the card when it is unbound.
     */
    private String token;

    public String getNickname() {
        return nickname;
    }

    public String getNumber() {
        return number;
    }

    public int getCard_scheme() {
        return card_scheme;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "CreditCard{" +
                "nickname='" + nickname + '\'' +
                ", number='" + number + '\'' +
                ", card_scheme=" + card_scheme +
                '}';
    }
}
