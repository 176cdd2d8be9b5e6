package com.brarorio.brarorio.payment;

import java.util.HashMap;
import java.util.List;

/**
 * Wraps a list of string-to-string maps, one map per item; nothing here checks which keys each map
 * holds.
 */
public class MetaDataRsp {

	private List<HashMap<String, String>> items;

	public List<HashMap<String, String>> getItems() {
		return items;
	}

	public void setItems(List<HashMap<String, String>> items) {
		this.items = items;
	}
}
