/*
 * Holds the process-wide build variant string that MqttTransportChannel reads once, when loaded,
 * to choose its message-center URL.
 */
package com.altemex.lib.push.mqtt;

public final class  ParamConfig {
	public static final String VERSION_OUTER = "outer";
	public static final String VERSION_PRE_RELEASE = "preRelease";
	public static final String VERSION_INNER = "inner";
	private static String versionType ;
	
	public static String getVersionType() {
		return versionType;
	}
	public static void setVersionType(String versionType) {
		ParamConfig.versionType = versionType;
	}

}
