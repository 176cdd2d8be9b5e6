/*
 * Carries order and contact details as a Serializable bean, so the whole object can be put into an
 * Intent or Bundle extra.
 */
package com.brarorio.brarorio.payment;

import java.io.Serializable;

public class PaySuccessBean implements Serializable {

	/**
	 * Keeping serialVersionUID fixed at 1 lets Java serialization read a form written with
	 * different fields; fields that do not match are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String name;
	private String phone;
	private String note;
	private String salePhone;
	/**
	 * people is a String, unlike the int headcount on the order beans, so copying between them
	 * needs a conversion.
	 */
	private String people;
	/**
	 * time, createTime and durationtime are primitive longs and read 0 when never set.
	 */
	private long time;
	private long createTime;
	private long durationtime;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getSalePhone() {
		return salePhone;
	}

	public void setSalePhone(String salePhone) {
		this.salePhone = salePhone;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getDurationtime() {
		return durationtime;
	}

	public void setDurationtime(long durationtime) {
		this.durationtime = durationtime;
	}
}
