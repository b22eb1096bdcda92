/*
 * Holds a hotspot SSID and an int search state through plain getters and setters; until set,
 * apSsid is null and searchState is 0.
 */
package com.altemex.lib.connect.ap.bean;

public class ApSearchInfo {

    private String apSsid;
    private int searchState;

    public int getSearchState() {
        return searchState;
    }

    public void setSearchState(int searchState) {
        this.searchState = searchState;
    }

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }
}
