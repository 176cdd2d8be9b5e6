package com.brarorio.brarorio.user;

public class ImUserRsp {

	private String imId;

	public String getImId() {
		return imId;
	}

	public void setImId(String imId) {
		this.imId = imId;
	}
}
