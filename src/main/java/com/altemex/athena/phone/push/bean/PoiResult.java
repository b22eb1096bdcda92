/*
 * Maps the nested toPoi.pois list with getters only; either level is null when never set, so
 * callers check both before reading places.
 */
package com.altemex.athena.phone.push.bean;

import java.util.List;

/**
 * Parameter of the robot's "navigationDispla" command: {"toPoi":{"pois":[...]}}.
 */
public class PoiResult implements Result {
    private ToPoi toPoi;

    public ToPoi getToPoi() {
        return toPoi;
    }

    public static class ToPoi implements Result {
        private List<PoiServerBean> pois;

        public List<PoiServerBean> getPois() {
            return pois;
        }
    }
}
