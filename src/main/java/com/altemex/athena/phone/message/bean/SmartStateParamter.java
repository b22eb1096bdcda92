/*
 * Holds a device's brightness and colour as strings with no range or format checked. Being
 * Serializable lets it travel inside a serialized SmartDevice.
 */
package com.altemex.athena.phone.message.bean;

import java.io.Serializable;

/**
 * The state of a smart-home device: brightness and colour.
 */
public class SmartStateParamter implements Serializable {
    private String attrBrightness;
    private String attrColor;

    public String getAttrBrightness() {
        return attrBrightness;
    }

    public void setAttrBrightness(String attrBrightness) {
        this.attrBrightness = attrBrightness;
    }

    public String getAttrColor() {
        return attrColor;
    }

    public void setAttrColor(String attrColor) {
        this.attrColor = attrColor;
    }
}
