/*
 * Mutable bean of a user's profile, credentials and session values; every field is a string except
 * createDate, and the setters store what they are given without validation or copying.
 */
package com.brarorio.brarorio.user;

public class User {

	private String mobile;
	private String tokenId;
	private String imId;
	/**
	 * Kept beside imId; UserRsp has no counterpart for this field, tokenId or sessionid, so among
	 * the shown types these values live only in this class.
	 */
	private String imPassword;
	private String nickName;
	private String biography;
	private String avatarUrl;
	private String userType;
	private String userName;
	/**
	 * A primitive long, so a value that was never set reads as 0 rather than null.
	 */
	private long createDate;
	private String sessionid;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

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

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
}
