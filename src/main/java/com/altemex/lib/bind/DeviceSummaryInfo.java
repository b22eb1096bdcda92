/*
 * Mutable holder for a device id, nickname and location, each read and written through a plain
 * getter and setter.
 */
package com.altemex.lib.bind;

public class DeviceSummaryInfo {
	// 音响设备id
	String udid;
	// 设备昵称
	String deviceNickName;
	// 环境位置
	String environmentLocation;

	/**
	 * Sets only nickname and location, so udid stays null until setUdid is called.
	 */
	public DeviceSummaryInfo(String deviceNickName,String environmentLocation){
		this.deviceNickName = deviceNickName;
		this.environmentLocation = environmentLocation;
	}
	
	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getDeviceNickName() {
		return deviceNickName;
	}

	public void setDeviceNickName(String deviceNickName) {
		this.deviceNickName = deviceNickName;
	}

	public String getEnvironmentLocation() {
		return environmentLocation;
	}

	public void setEnvironmentLocation(String environmentLocation) {
		this.environmentLocation = environmentLocation;
	}
}
