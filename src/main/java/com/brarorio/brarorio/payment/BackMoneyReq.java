/*
 * Mutable request holder for a buyer mobile number, order, place, space and rate-plan ids, an
 * event date, duration, headcount and a flex-pay amount. It has no logic or validation. Every
 * field is a boxed type, so each stays null until its setter runs.
 */
package com.brarorio.brarorio.payment;

public class BackMoneyReq {

	private String buyerMobileNum;
	private String orderId;
	private String placeId;
	private String spaceId;
	private String ratePlanId;
	/**
	 * Boxed Long, so unboxing it while it is unset throws NullPointerException.
	 */
	private Long eventDate;
	private Integer eventDuration;
	private Integer headcount;
	/**
	 * Held as a Float, so amounts carry binary floating-point rounding rather than exact decimal
	 * values.
	 */
	private Float flexPayAmount;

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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getBuyerMobileNum() {
		return buyerMobileNum;
	}

	public void setBuyerMobileNum(String buyerMobileNum) {
		this.buyerMobileNum = buyerMobileNum;
	}

	public Long getEventDate() {
		return eventDate;
	}

	public void setEventDate(Long eventDate) {
		this.eventDate = eventDate;
	}

	public Integer getEventDuration() {
		return eventDuration;
	}

	public void setEventDuration(Integer eventDuration) {
		this.eventDuration = eventDuration;
	}

	public Integer getHeadcount() {
		return headcount;
	}

	public void setHeadcount(Integer headcount) {
		this.headcount = headcount;
	}

	public Float getFlexPayAmount() {
		return flexPayAmount;
	}

	public void setFlexPayAmount(Float flexPayAmount) {
		this.flexPayAmount = flexPayAmount;
	}

}
