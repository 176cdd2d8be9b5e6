/*
 * A serializable data holder describing one space: its name, id and notes, its size, height and
 * pillar flag, how many people it seats in each of six layouts, a separate overall headcount, the
 * lowest price and its unit, and arrays of promo tags, images and rate plans. It has no logic of
 * its own; each getter returns its field as stored and each setter overwrites it.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

/**
 * For Java serialization to succeed, every field type must itself be serializable, including
 * SpaceImage and SpaceRpInfo inside the arrays.
 */
public class Spaceinfo implements Serializable {

	private String fullName;
	private String id;
	private String notes;
	/**
	 * Kept as a String rather than a boolean, and nothing here limits which values it may hold.
	 */
	private String hasPillar;// 是否有柱子
	/**
	 * The boxed Integer and Float fields read as null until set, so callers must tell "unknown"
	 * apart from zero before unboxing.
	 */
	private Integer sizeSqMeter;
	private Float heightMeter;

	/**
	 * The layout headcounts are primitive ints, so an unset count reads as 0 rather than null.
	 */
	private int headcountBanquet;//宴席数
	private int headcountClassroom;//课桌数
	private int headcountFishbone;//鱼骨数
	private int headcountRectangular;//长方桌数
	private int headcountTheater;//剧院数
	private int headcountU;//U形数

	
	
	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getHeadcountTheater() {
		return headcountTheater;
	}

	public void setHeadcountTheater(int headcountTheater) {
		this.headcountTheater = headcountTheater;
	}

	public int getHeadcountU() {
		return headcountU;
	}

	public void setHeadcountU(int headcountU) {
		this.headcountU = headcountU;
	}

	public int getHeadcountClassroom() {
		return headcountClassroom;
	}

	public void setHeadcountClassroom(int headcountClassroom) {
		this.headcountClassroom = headcountClassroom;
	}

	public int getHeadcountRectangular() {
		return headcountRectangular;
	}

	public void setHeadcountRectangular(int headcountRectangular) {
		this.headcountRectangular = headcountRectangular;
	}

	public int getHeadcountBanquet() {
		return headcountBanquet;
	}

	public void setHeadcountBanquet(int headcountBanquet) {
		this.headcountBanquet = headcountBanquet;
	}

	public int getHeadcountFishbone() {
		return headcountFishbone;
	}

	public void setHeadcountFishbone(int headcountFishbone) {
		this.headcountFishbone = headcountFishbone;
	}

	/**
	 * Returns the stored array reference itself, so changes a caller makes to its elements show up
	 * in this object.
	 */
	public String[] getPromoTags() {
		return promoTags;
	}

	public void setPromoTags(String[] promoTags) {
		this.promoTags = promoTags;
	}

	/**
	 * Same as getPromoTags: the array is shared, not copied, in both directions.
	 */
	public SpaceImage[] getSpaceImages() {
		return spaceImages;
	}

	public void setSpaceImages(SpaceImage[] spaceImages) {
		this.spaceImages = spaceImages;
	}

	private String[] promoTags;
	private SpaceImage[] spaceImages;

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

	public Float getHeightMeter() {
		return heightMeter;
	}

	public void setHeightMeter(Float heightMeter) {
		this.heightMeter = heightMeter;
	}

	public String getHasPillar() {
		return hasPillar;
	}

	public void setHasPillar(String hasPillar) {
		this.hasPillar = hasPillar;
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

	public Float getLowestPrice() {
		return lowestPrice;
	}

	public void setLowestPrice(Float lowestPrice) {
		this.lowestPrice = lowestPrice;
	}

	public Integer getLowestPriceUnit() {
		return lowestPriceUnit;
	}

	public void setLowestPriceUnit(Integer lowestPriceUnit) {
		this.lowestPriceUnit = lowestPriceUnit;
	}

	public SpaceRpInfo[] getRatePlans() {
		return ratePlans;
	}

	public void setRatePlans(SpaceRpInfo[] ratePlans) {
		this.ratePlans = ratePlans;
	}

	/**
	 * An overall headcount held apart from the six layout counts; nothing here derives it from
	 * them or checks that it agrees with them.
	 */
	private Integer sizeHeadcount;
	private Float lowestPrice;
	private Integer lowestPriceUnit;// 最低价格的计价单位
	private SpaceRpInfo[] ratePlans;
}
