/*
 * Carries a user's gained miles, invite code and join date. It can be built empty or with all
 * three at once, and its toString lists all three.
 */
package com.android.mileslife.model.entity;

/**
 * User Information Bean
 */

public class UserInfo {

    /**
     * A long, so large totals fit; the no-arg constructor leaves it at 0.
     */
    private long gainedMiles;
    private String inviteCode;
    /**
     * Kept as the given string; nothing here parses it or checks the date format.
     */
    private String dateJoined;

    public UserInfo() {
    }

    public UserInfo(long gainedMiles, String inviteCode, String dateJoined) {
        this.gainedMiles = gainedMiles;
        this.inviteCode = inviteCode;
        this.dateJoined = dateJoined;
    }

    /**
     * Strings appear in single quotes, so null fields print as 'null'.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "gainedMiles=" + gainedMiles +
                ", inviteCode='" + inviteCode + '\'' +
                ", dateJoined='" + dateJoined + '\'' +
                '}';
    }

    public long getGainedMiles() {
        return gainedMiles;
    }

    public void setGainedMiles(long gainedMiles) {
        this.gainedMiles = gainedMiles;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getDateJoined() {
        return dateJoined;
    }

    public void setDateJoined(String dateJoined) {
        this.dateJoined = dateJoined;
    }
}
