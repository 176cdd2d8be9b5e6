package com.brarorio.brarorio.space;

import java.util.List;

/**
 * Holds a place's full name, the name and phone of one sales contact, and the place's spaces.
 */
public class PlaceDetailRes {

	private String fullName;
	private String sales1Name;
	private String sales1PhoneNum;
	/**
	 * spaces here is a List of SpaceRes, while PlaceDetainInfoRsp carries a Spaceinfo array under
	 * the same name.
	 */
	private List<SpaceRes> spaces;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getSales1Name() {
		return sales1Name;
	}

	public void setSales1Name(String sales1Name) {
		this.sales1Name = sales1Name;
	}

	public String getSales1PhoneNum() {
		return sales1PhoneNum;
	}

	public void setSales1PhoneNum(String sales1PhoneNum) {
		this.sales1PhoneNum = sales1PhoneNum;
	}

	public List<SpaceRes> getSpaces() {
		return spaces;
	}

	public void setSpaces(List<SpaceRes> spaces) {
		this.spaces = spaces;
	}
}
