/*
 * Serializable holder for a list of places, so the list can travel as one intent extra when a
 * batch inquiry is sent.
 */
package com.brarorio.brarorio.order;

import com.brarorio.brarorio.space.PlaceInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class BatchInquirData implements Serializable {

	/**
	 * Null until setList is called.
	 */
	private ArrayList<PlaceInfo> list;

	public ArrayList<PlaceInfo> getList() {
		return list;
	}

	public void setList(ArrayList<PlaceInfo> list) {
		this.list = list;
	}
}
