/*
 * Carries one venue's listing data: name, location, distance, capacity, prices, review score,
 * counts, tags and two UI flags. It is a bean of private fields with plain getters and setters and
 * no logic. A PlaceListRsp holds an array of these instances. It is Serializable, so an instance
 * can be passed whole through Java object serialization.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

public class PlaceInfo implements Serializable {

	/**
	 * The UID stays fixed at 1L, so serialized copies still load after fields are added; the new
	 * fields come back with default values.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String fullName;
	private String address;
	private String district;
	private String businessDistrict;
	private String frontpageImage;
	/**
	 * Coordinates, distance, size, headcounts, prices and score use boxed types, so each stays
	 * null when no value was set, unlike the primitive int and boolean fields.
	 */
	private Double geoLatitude;
	private Double geoLongitude;
	private Integer distance;
	private Integer sizeSqMeter;
	private Integer lowestHeadcount;
	private Integer highestHeadcount;
	private Float lowestPrice;
	/**
	 * A primitive int, so it reads 0 when never set, while listPriceUnit below is an Integer that
	 * reads null.
	 */
	private int lowestPriceUnit;
	private Float listPrice;
	private Integer listPriceUnit;
	private Float reviewScore;
	/**
	 * Both counters are primitives and default to 0, so an unset count cannot be told apart from a
	 * real zero.
	 */
	private int favoritesCount;
	private int spaceMatchCount;
	/**
	 * The three tag arrays are stored and returned as the same array reference, so changing an
	 * element through a getter changes this object too.
	 */
	private String[] functionalities;
	private String[] placeFacilityTags;
	private String[] promoTags;
	/**
	 * Both flags start false; nothing in this class sets either one except its setter.
	 */
	private boolean select;
	private boolean mAddPlXj;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getFrontpageImage() {
		return frontpageImage;
	}

	public void setFrontpageImage(String frontpageImage) {
		this.frontpageImage = frontpageImage;
	}

	public Double getGeoLatitude() {
		return geoLatitude;
	}

	public void setGeoLatitude(Double geoLatitude) {
		this.geoLatitude = geoLatitude;
	}

	public Double getGeoLongitude() {
		return geoLongitude;
	}

	public void setGeoLongitude(Double geoLongitude) {
		this.geoLongitude = geoLongitude;
	}

	public Integer getDistance() {
		return distance;
	}

	public void setDistance(Integer distance) {
		this.distance = distance;
	}

	public Integer getSizeSqMeter() {
		return sizeSqMeter;
	}

	public void setSizeSqMeter(Integer sizeSqMeter) {
		this.sizeSqMeter = sizeSqMeter;
	}

	public Integer getLowestHeadcount() {
		return lowestHeadcount;
	}

	public void setLowestHeadcount(Integer lowestHeadcount) {
		this.lowestHeadcount = lowestHeadcount;
	}

	public Integer getHighestHeadcount() {
		return highestHeadcount;
	}

	public void setHighestHeadcount(Integer highestHeadcount) {
		this.highestHeadcount = highestHeadcount;
	}

	public Float getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(Float lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public int getLowestPriceUnit() {
		return lowestPriceUnit;
	}

	public void setLowestPriceUnit(int lowestPriceUnit) {
		this.lowestPriceUnit = lowestPriceUnit;
	}

	public Float getListPrice() {
		return listPrice;
	}

	public void setListPrice(Float listPrice) {
		this.listPrice = listPrice;
	}

	public Integer getListPriceUnit() {
		return listPriceUnit;
	}

	public void setListPriceUnit(Integer listPriceUnit) {
		this.listPriceUnit = listPriceUnit;
	}

	public Float getReviewScore() {
		return reviewScore;
	}

	public void setReviewScore(Float reviewScore) {
		this.reviewScore = reviewScore;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
	}

	public int getSpaceMatchCount() {
		return spaceMatchCount;
	}

	public void setSpaceMatchCount(int spaceMatchCount) {
		this.spaceMatchCount = spaceMatchCount;
	}

	public String[] getFunctionalities() {
		return functionalities;
	}

	public void setFunctionalities(String[] functionalities) {
		this.functionalities = functionalities;
	}

	public String[] getPlaceFacilityTags() {
		return placeFacilityTags;
	}

	public void setPlaceFacilityTags(String[] placeFacilityTags) {
		this.placeFacilityTags = placeFacilityTags;
	}

	public String[] getPromoTags() {
		return promoTags;
	}

	public void setPromoTags(String[] promoTags) {
		this.promoTags = promoTags;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * The accessors for mAddPlXj are named ismAddPlXj and setmAddPlXj, so bean-style tools derive
	 * the property name from those spellings.
	 */
	public boolean ismAddPlXj() {
		return mAddPlXj;
	}

	public void setmAddPlXj(boolean mAddPlXj) {
		this.mAddPlXj = mAddPlXj;
	}
}
