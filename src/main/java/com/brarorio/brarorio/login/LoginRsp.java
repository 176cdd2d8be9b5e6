/*
 * Login response holding tokenId, imId with its imPassword, and nickName as plain strings. Each
 * has a getter and setter and stays null until set.
 */
package com.brarorio.brarorio.login;

public class LoginRsp {

	private String tokenId;
	private String imId;
	private String imPassword;
	private String nickName;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public String getImPassword() {
		return imPassword;
	}

	public void setImPassword(String imPassword) {
		this.imPassword = imPassword;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
