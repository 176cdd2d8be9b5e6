/*
 * Carries a place's id and name as two strings, each read and written through a plain getter and
 * setter pair.
 */
package com.brarorio.brarorio.user;

public class PlaceRsp {

	private String placeId;
	private String placeName;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
}
