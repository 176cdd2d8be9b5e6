/*
 * Holds a rate plan entry for a space: id, name, description, order type and subtype, price unit,
 * three prices, a promotion text and promo tags. It shares id, orderSubtype, priceUnit, ourPrice
 * and depositPrice with RatePlanRes. Here, though, the prices are boxed Floats, so a missing price
 * stays null instead of becoming 0.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

public class SpaceRpInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String orderType;
	private String orderSubtype;
	/**
	 * Primitive, so it defaults to 0 when unset, while the three prices below default to null.
	 */
	private int priceUnit;
	private Float ourPrice;
	private Float listPrice;
	private Float depositPrice;
	private String promotionTips;
	/**
	 * Stored and returned as the same array reference, with no copy.
	 */
	private String[] promoTags;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderSubtype() {
		return orderSubtype;
	}

	public void setOrderSubtype(String orderSubtype) {
		this.orderSubtype = orderSubtype;
	}

	public int getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(int priceUnit) {
		this.priceUnit = priceUnit;
	}

	public Float getOurPrice() {
		return ourPrice;
	}

	public void setOurPrice(Float ourPrice) {
		this.ourPrice = ourPrice;
	}

	public Float getListPrice() {
		return listPrice;
	}

	public void setListPrice(Float listPrice) {
		this.listPrice = listPrice;
	}

	public Float getDepositPrice() {
		return depositPrice;
	}

	public void setDepositPrice(Float depositPrice) {
		this.depositPrice = depositPrice;
	}

	public String getPromotionTips() {
		return promotionTips;
	}

	public void setPromotionTips(String promotionTips) {
		this.promotionTips = promotionTips;
	}

	public String[] getPromoTags() {
		return promoTags;
	}

	public void setPromoTags(String[] promoTags) {
		this.promoTags = promoTags;
	}
}
