/*
 * Holds the details of one order as a bean of plain accessors: ids and names, status text, buyer
 * and sales contacts, policy text, three long time values, a headcount and a total price. Nothing
 * is parsed, computed or validated here.
 */
package com.brarorio.brarorio.payment;

public class OrderInFormationRes {

	private String orderId;
	private String orderType;
	/**
	 * orderStatus, orderStatusDescription and paymentStatus are kept as raw strings, and nothing
	 * here maps them to fixed values.
	 */
	private String orderStatus;
	private String orderStatusDescription;
	private String paymentStatus;
	private String placeId;
	private String placeName;
	private String spaceName;
	private String buyerName;
	/**
	 * buyerMobile here matches buyerMobileNum on CreateOrderReq in content but not in name, so
	 * copying between the two beans needs an explicit assignment.
	 */
	private String buyerMobile;
	private String comments;
	private String salesPhoneNum;
	/**
	 * refundChangePolicy is free text; PlaceDetainInfoRsp has a field of the same name and type.
	 */
	private String refundChangePolicy;
	/**
	 * The long and int fields are primitives, so a value absent from the source reads as 0, not
	 * null.
	 */
	private long creationDatetime;
	private long eventDate;
	private long eventDuration;
	private int headcount;
	/**
	 * totalPrice is a boxed Float and may be null. Unboxing a null into a float throws
	 * NullPointerException, so check it before arithmetic.
	 */
	private Float totalPrice;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusDescription() {
		return orderStatusDescription;
	}

	public void setOrderStatusDescription(String orderStatusDescription) {
		this.orderStatusDescription = orderStatusDescription;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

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

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public String getBuyerName() {
		return buyerName;
	}

	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}

	public String getBuyerMobile() {
		return buyerMobile;
	}

	public void setBuyerMobile(String buyerMobile) {
		this.buyerMobile = buyerMobile;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getSalesPhoneNum() {
		return salesPhoneNum;
	}

	public void setSalesPhoneNum(String salesPhoneNum) {
		this.salesPhoneNum = salesPhoneNum;
	}

	public String getRefundChangePolicy() {
		return refundChangePolicy;
	}

	public void setRefundChangePolicy(String refundChangePolicy) {
		this.refundChangePolicy = refundChangePolicy;
	}

	public long getCreationDatetime() {
		return creationDatetime;
	}

	public void setCreationDatetime(long creationDatetime) {
		this.creationDatetime = creationDatetime;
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

	public Float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Float totalPrice) {
		this.totalPrice = totalPrice;
	}
}
