/*
 * Carries the fields of an order-creation request as a plain bean with no validation. Ids and
 * names are strings, timing fields are longs, and counts and price are primitives.
 */
package com.brarorio.brarorio.payment;

public class CreateOrderReq {

	private String placeId;
	private String spaceId;
	private String ratePlanId;
	private String orderType;
	private String buyerName;
	private String buyerMobileNum;
	/**
	 * eventDate and eventDuration are raw longs, and nothing here fixes their unit.
	 */
	private long eventDate;
	private long eventDuration;
	/**
	 * Primitive fields default to 0 when never set, so an unset headcount, totalPrice or priceUnit
	 * cannot be told apart from a real zero.
	 */
	private int headcount;
	/**
	 * totalPrice is a primitive float here, while OrderInFormationRes holds a nullable Float.
	 */
	private float totalPrice;
	private int priceUnit;
	private String comments;

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getRatePlanId() {
		return ratePlanId;
	}

	public void setRatePlanId(String ratePlanId) {
		this.ratePlanId = ratePlanId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerMobileNum() {
		return buyerMobileNum;
	}

	public void setBuyerMobileNum(String buyerMobileNum) {
		this.buyerMobileNum = buyerMobileNum;
	}

	public long getEventDate() {
		return eventDate;
	}

	public void setEventDate(long eventDate) {
		this.eventDate = eventDate;
	}

	public long getEventDuration() {
		return eventDuration;
	}

	public void setEventDuration(long eventDuration) {
		this.eventDuration = eventDuration;
	}

	public int getHeadcount() {
		return headcount;
	}

	public void setHeadcount(int headcount) {
		this.headcount = headcount;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
	}

	public int getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(int priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
