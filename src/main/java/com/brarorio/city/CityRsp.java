/*
 * Holds the list of CityRspItem entries; the list is null until set.
 */
package com.brarorio.city;

import java.util.List;

public class CityRsp {

	private List<CityRspItem> items;

	public List<CityRspItem> getItems() {
		return items;
	}

	public void setItems(List<CityRspItem> items) {
		this.items = items;
	}
}
