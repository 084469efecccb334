package com.lorvador.components.calendar;

/**
 * A day that cannot be picked, from the "unUse" list of a date rule. The month is 0-based, like
 * Calendar.MONTH.
 */
public class UnUseDay {

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
