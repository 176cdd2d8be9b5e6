/*
 * Plain bean holding a phone number, verification id and code type; UserHttpClient fills one and
 * serializes it as the JSON body of the withdrawal code request.
 */
package com.brarorio.brarorio.user;

public class IdentifyingCodeRsp {
	
	private String phoneNum;
	private String verificationId;
	private String codeType;
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getVerificationId() {
		return verificationId;
	}
	public void setVerificationId(String verificationId) {
		this.verificationId = verificationId;
	}
	public String getCodeType() {
		return codeType;
	}
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
}
