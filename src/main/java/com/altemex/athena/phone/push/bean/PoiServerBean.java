package com.altemex.athena.phone.push.bean;

import java.io.Serializable;

/**
 * One place pushed for navigation; lat/lon are decimal degrees kept as text.
 */
public class PoiServerBean implements Serializable {
    private String lat;
    private String lon;
    private String name;
    private String address;

    /**
     * Callers parse the text themselves, e.g. Double.parseDouble("31.23"), which throws
     * NumberFormatException on empty or malformed text and NullPointerException on null.
     */
    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        // Prints all four fields quoted, with a missing one shown as 'null'.
        return "PoiServerBean{" +
                "lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
