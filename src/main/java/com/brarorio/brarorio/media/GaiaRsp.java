/*
 * Response wrapper for a list of KeyValueInt items; items is null until it is set.
 */
package com.brarorio.brarorio.media;

import com.brarorio.brarorio.common.KeyValueInt;

import java.util.List;

public class GaiaRsp {

	private List<KeyValueInt> items;

	public List<KeyValueInt> getItems() {
		return items;
	}

	public void setItems(List<KeyValueInt> items) {
		this.items = items;
	}
}
