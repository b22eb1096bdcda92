/*
 * Carries a route as plain fields: start and end coordinates with their place names, a condition
 * string and one waypoint. Start, end and their names have setters, while condition and the
 * waypoint have getters only. The Intent it implements has no import, so Java resolves it in this
 * same package, not to android.content.Intent.
 */
package com.altemex.athena.phone.push.bean;

/**
 * A route to hand to the navigation app: from (f) the phone's place to (t) the chosen place,
 * with an optional route preference and waypoint.
 */
public class NavigationIntent implements Intent {
    /**
     * Coordinates are doubles defaulting to 0.0, so an unset point reads as latitude 0, longitude
     * 0 rather than as missing.
     */
    private double fLatitude;
    private double fLontitude;
    private String fromPoi;
    private double tLatitude;
    private double tLontitude;
    private String toPoi;
    private String condition;
    private String pathPointName;
    private double pathPointLatitude;
    private double pathPointLontitude;

    public double getfLatitude() {
        return fLatitude;
    }

    public void setfLatitude(double fLatitude) {
        this.fLatitude = fLatitude;
    }

    public double getfLontitude() {
        return fLontitude;
    }

    public void setfLontitude(double fLontitude) {
        this.fLontitude = fLontitude;
    }

    public String getFromPoi() {
        return fromPoi;
    }

    public void setFromPoi(String fromPoi) {
        this.fromPoi = fromPoi;
    }

    public double gettLatitude() {
        return tLatitude;
    }

    public void settLatitude(double tLatitude) {
        this.tLatitude = tLatitude;
    }

    public double gettLontitude() {
        return tLontitude;
    }

    public void settLontitude(double tLontitude) {
        this.tLontitude = tLontitude;
    }

    public String getToPoi() {
        return toPoi;
    }

    public void setToPoi(String toPoi) {
        this.toPoi = toPoi;
    }

    /**
     * condition and the three waypoint fields have no setters, so they get values only by
     * reflection, such as a JSON parser.
     */
    public String getCondition() {
        return condition;
    }

    public String getPathPointName() {
        return pathPointName;
    }

    public double getPathPointLatitude() {
        return pathPointLatitude;
    }

    public double getPathPointLontitude() {
        return pathPointLontitude;
    }
}
