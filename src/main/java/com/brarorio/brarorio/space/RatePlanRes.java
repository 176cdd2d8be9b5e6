/*
 * Holds one rate plan: id, order subtype, price unit, our price and deposit. All the numeric
 * fields are primitives, so an unset price reads as 0 rather than null, unlike the Float prices in
 * SpaceRpInfo.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

public class RatePlanRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String orderSubtype;
	private int priceUnit;
	private float ourPrice;
	private float depositPrice;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public float getOurPrice() {
		return ourPrice;
	}

	public void setOurPrice(float ourPrice) {
		this.ourPrice = ourPrice;
	}

	public float getDepositPrice() {
		return depositPrice;
	}

	public void setDepositPrice(float depositPrice) {
		this.depositPrice = depositPrice;
	}
}
