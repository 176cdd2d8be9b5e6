/*
 * Holds the three string values of a text-message request, a mobile number, a source and a device
 * id; the setters store them without checks, so any may be null.
 */
package com.brarorio.brarorio.user;

public class SmsReqJson {

	private String mobileNum;
	private String source;
	private String deviceId;

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
