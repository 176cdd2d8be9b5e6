/*
 * Holds a place list response: a total count plus the inherited places array.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

public class PlaceListRsp extends PlaceListAppender implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public PlaceInfo[] getPlaces() {
		return places;
	}

	/**
	 * An overload, not an override: this replaces the whole array, while the inherited
	 * one-argument setPlaces appends a single place.
	 */
	public void setPlaces(PlaceInfo[] places) {
		this.places = places;
	}
}
