/*
 * String constants naming smart object kinds: light, curtain and AC.
 */
package com.altemex.athena.phone.message.bean;

public class SmartConstant {

    public static final String SMART_LIGHT = "objLight";
    public static final String SMART_CURTAIN = "objCurtain";
    public static final String SMART_AC = "objAC";
}
