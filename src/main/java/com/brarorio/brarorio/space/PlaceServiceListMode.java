/*
 * Wraps an array of PlaceServiceItemMode; the array is stored by reference.
 */
package com.brarorio.brarorio.space;

public class PlaceServiceListMode {

	private PlaceServiceItemMode[] items;

	public PlaceServiceItemMode[] getItems() {
		return items;
	}

	public void setItems(PlaceServiceItemMode[] items) {
		this.items = items;
	}
}
