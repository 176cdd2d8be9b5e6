/*
 * Response shape for a user profile: the same display fields as User, with the number named
 * mobileNum instead of mobile and without the token, password or session fields. Setters store
 * values unchanged.
 */
package com.brarorio.brarorio.user;

public class UserRsp {

	private String mobileNum;
	private String nickName;
	private String userType;
	private String userName;
	private String avatarUrl;
	private String imId;
	private String biography;
	/**
	 * A primitive long, so it reads as 0 when never set.
	 */
	private long createDate;

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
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

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public String getBiography() {
		return biography;
	}

	public void setBiography(String biography) {
		this.biography = biography;
	}

	public long getCreateDate() {
		return createDate;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
}
