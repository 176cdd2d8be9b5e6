/*
 * One favourited place as shown in a list: id, name, cover image, two size figures, district,
 * business district and facility tags, all held without validation.
 */
package com.brarorio.brarorio.wode;

public class PraiseInfo {

	private String placeId;
	private String placeName;
	private String frontpageImage;
	/**
	 * Boxed Integer rather than int, so a missing size stays null; callers that unbox it must
	 * check first.
	 */
	private Integer sizeSqMeter;
	private Integer sizeHeadcount;
	private String district;
	private String businessDistrict;
	/**
	 * The setter keeps the caller's array itself, so later changes to it show through the getter;
	 * it may be null.
	 */
	private String[] placeFacilityTags;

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

	public String getFrontpageImage() {
		return frontpageImage;
	}

	public void setFrontpageImage(String frontpageImage) {
		this.frontpageImage = frontpageImage;
	}

	public Integer getSizeSqMeter() {
		return sizeSqMeter;
	}

	public void setSizeSqMeter(Integer sizeSqMeter) {
		this.sizeSqMeter = sizeSqMeter;
	}

	public Integer getSizeHeadcount() {
		return sizeHeadcount;
	}

	public void setSizeHeadcount(Integer sizeHeadcount) {
		this.sizeHeadcount = sizeHeadcount;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getBusinessDistrict() {
		return businessDistrict;
	}

	public void setBusinessDistrict(String businessDistrict) {
		this.businessDistrict = businessDistrict;
	}

	public String[] getPlaceFacilityTags() {
		return placeFacilityTags;
	}

	public void setPlaceFacilityTags(String[] placeFacilityTags) {
		this.placeFacilityTags = placeFacilityTags;
	}
}
