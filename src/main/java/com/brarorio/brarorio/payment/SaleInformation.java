/*
 * Serializable value object that carries an order's pricing and sales details: the service fee,
 * the gift amount, the order type and subtype, and the salesperson's name and phone. All of these
 * are exposed through plain getters and setters.
 */
package com.brarorio.brarorio.payment;

import java.io.Serializable;

public class SaleInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private float ourprice;// 白场服务费

	private float despoint;// 邀请参会时，礼金比例。 订单类型为活动时，该值为固定金额
															
	/**
	 * orderType and orderSubtype are free strings; nothing in this class checks them against the
	 * listed values.
	 */
	private String orderType;//订单类型，  普通 normal 活动 global  销售 sale

	private String orderSubtype;// 订单子类型， 当订单类型为活动时，再规定具体的类型，例如sale获得销售提成，    爆场请别人参会 activity

	private String saleName;//销售 姓名

	private String salePhoneNum;//销售手机号

	public float getOurprice() {
		return ourprice;
	}

	public void setOurprice(float ourprice) {
		this.ourprice = ourprice;
	}

	public float getDespoint() {
		return despoint;
	}

	public void setDespoint(float despoint) {
		this.despoint = despoint;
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

	public String getSaleName() {
		return saleName;
	}

	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}

	public String getSalePhoneNum() {
		return salePhoneNum;
	}

	public void setSalePhoneNum(String salePhoneNum) {
		this.salePhoneNum = salePhoneNum;
	}

	
}
