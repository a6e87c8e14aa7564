package com.obvizo.v2.core.data.commerce.models;

/** A country (name and code) or a state of a country (name and code). */
public class GBGeoRegion {

    private String countryName;
    private String countryCode;
    private String regionName;
    private String regionCode;

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }
}
