/*
 * Holds a place id, its name and a status string for one favorite entry. status stays raw text,
 * and nothing here gives it meaning.
 */
package com.brarorio.brarorio.space;

public class Favority {

	private String placeId;
	private String placeName;
	private String status;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
