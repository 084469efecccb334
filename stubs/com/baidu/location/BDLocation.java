// Stand-in for the Baidu Location SDK (com.baidu.location): one location fix, in the coordinate type the client asked for; country and city are
// filled only when the client asked for the address and the platform geocoder gave one; not the real SDK.
package com.baidu.location;

public class BDLocation {

    double latitude;
    double longitude;
    float radius;
    String coorType;
    String countryCode;
    String country;
    String city;

    public BDLocation() {}

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in metres (0 when unknown). */
    public float getRadius() {
        return radius;
    }

    /** "gcj02", "bd09ll" or "wgs84": the system of getLatitude/getLongitude. */
    public String getCoorType() {
        return coorType;
    }

    /** "0" for China (the SDK's code for it), otherwise the ISO country code; null when unknown. */
    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    @Override
    public String toString() {
        return "BDLocation{" + latitude + "," + longitude + " (" + coorType + "), radius=" + radius
                + ", country=" + country + " (" + countryCode + "), city=" + city + "}";
    }
}
