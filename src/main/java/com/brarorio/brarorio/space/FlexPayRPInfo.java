/*
 * Holds an id, a name and an orderType, all strings. PlaceDetainInfoRsp nests one of these as its
 * flexPayRP field.
 */
package com.brarorio.brarorio.space;

public class FlexPayRPInfo {

	private String id;
	private String name;
	private String orderType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
}
