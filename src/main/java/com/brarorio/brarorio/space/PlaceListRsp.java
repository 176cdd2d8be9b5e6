package com.brarorio.brarorio.space;

import java.io.Serializable;

public class PlaceListRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private PlaceInfo[] places;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public PlaceInfo[] getPlaces() {
		return places;
	}

	public void setPlaces(PlaceInfo[] places) {
		this.places = places;
	}

	/**
	 * 追加一个场地
	 */
	public void setPlaces(PlaceInfo place) {
		if (places == null) {
			places = new PlaceInfo[] { place };
		} else {
			PlaceInfo[] temp = new PlaceInfo[places.length + 1];
			System.arraycopy(places, 0, temp, 0, places.length);
			temp[places.length] = place;
			places = temp;
		}
	}
}
