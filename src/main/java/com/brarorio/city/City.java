/*
 * One city shown by CityPickerAdapter: a numeric id, a display name and an image address that the
 * adapter loads only when non-blank.
 */
package com.brarorio.city;

public class City {

	private int id;
	private String city;
	private String cityImage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityImage() {
		return cityImage;
	}

	public void setCityImage(String cityImage) {
		this.cityImage = cityImage;
	}
}
