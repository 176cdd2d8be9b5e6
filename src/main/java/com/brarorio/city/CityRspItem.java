/*
 * One entry of CityRsp, a name and an icon address, both stored as given.
 */
package com.brarorio.city;

public class CityRspItem {

	private String name;
	private String iconURL;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}
}
