/*
 * Holds one place summary: id, cover image, name, district, business district, lowest price and
 * unit, good rate and star rating. It has plain accessors and no logic. Unlike PlaceInfo it does
 * not implement Serializable, so it cannot go through Java object serialization as is.
 */
package com.brarorio.brarorio.space;

import java.math.BigDecimal;

public class PlaceRsp {

	private String id;
	private String coverImage;
	private String fullName;
	private String district;
	private String businessDistrict;
	/**
	 * BigDecimal keeps the price as an exact decimal, where the Float prices in PlaceInfo are
	 * binary approximations.
	 */
	private BigDecimal lowestPrice;
	/**
	 * All the numeric fields here are boxed, so each reads null until set.
	 */
	private Integer lowestPriceUnit;
	/**
	 * The range of goodRate and starRating is not checked here; the setters store whatever Integer
	 * they are given, null included.
	 */
	private Integer goodRate;
	private Integer starRating;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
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

	public BigDecimal getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(BigDecimal lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public Integer getLowestPriceUnit() {
		return lowestPriceUnit;
	}

	public void setLowestPriceUnit(Integer lowestPriceUnit) {
		this.lowestPriceUnit = lowestPriceUnit;
	}

	public Integer getGoodRate() {
		return goodRate;
	}

	public void setGoodRate(Integer goodRate) {
		this.goodRate = goodRate;
	}

	public Integer getStarRating() {
		return starRating;
	}

	public void setStarRating(Integer starRating) {
		this.starRating = starRating;
	}
}
