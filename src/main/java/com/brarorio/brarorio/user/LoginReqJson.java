package com.brarorio.brarorio.user;

/**
 * Holds a login request: mobile number, SMS code, source and device id. It performs no format or
 * null checks, so callers must fill each field before sending.
 */
public class LoginReqJson {

	private String mobileNum;
	private String smsCode;
	private String source;
	private String deviceId;

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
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
