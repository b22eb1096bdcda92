/*
 * Plain data holder for a passport login result: user name, numeric passport id, phone value, a
 * validity time and two token strings, each exposed through a getter and setter pair with no
 * validation or conversion.
 */
package com.altemex.athena.phone.passport.bean;

public class Result {

	String userName;
	int passportId;
	String userCel;
	/**
	 * No unit is fixed by this class; the value is stored exactly as the setter receives it.
	 */
	long validTime;
	String flushToken;
	String accessToken;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getPassportId() {
		return passportId;
	}

	public void setPassportId(int passportId) {
		this.passportId = passportId;
	}

	public String getUserCel() {
		return userCel;
	}

	public void setUserCel(String userCel) {
		this.userCel = userCel;
	}

	public long getValidTime() {
		return validTime;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public String getFlushToken() {
		return flushToken;
	}

	public void setFlushToken(String flushToken) {
		this.flushToken = flushToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

}
