package com.lorvador.components.indexbar.bean;

/**
 * Data of the current-location header of the city list: the located city's name, "" before a
 * fix.
 */
public class CurrentCity {

    private final String city;

    public CurrentCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
