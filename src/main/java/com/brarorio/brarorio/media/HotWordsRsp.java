/*
 * Holds the HotWordRsp entries as a concrete ArrayList, which is null until it is set.
 */
package com.brarorio.brarorio.media;

import java.util.ArrayList;

public class HotWordsRsp {

	private ArrayList<HotWordRsp> items;

	public ArrayList<HotWordRsp> getItems() {
		return items;
	}

	public void setItems(ArrayList<HotWordRsp> items) {
		this.items = items;
	}
}
