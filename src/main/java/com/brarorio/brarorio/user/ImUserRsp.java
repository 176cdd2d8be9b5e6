/*
 * Holds an IM user id and nickname with plain accessors.
 */
package com.brarorio.brarorio.user;

public class ImUserRsp {

	private String imId;

	private String nickName;

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
