/*
 * Groups four string constants that name destination services, in a final class with no instance
 * members, so its values are used only through static references.
 */
package com.altemex.athena.phone.message.bean;

public final class DstServiceName {
    public static final String DST_SETVICE_MUSIC = "enjoyMusic";
    public static final String DST_SERVICE_CENTER_CONTROL = "center-control";
    public static final String DST_SETVICE_MEMORY_MANAGER = "memoryManager";
    public static final String DST_SETVICE_DEVICE_MANAGER = "deviceManagement";
}
