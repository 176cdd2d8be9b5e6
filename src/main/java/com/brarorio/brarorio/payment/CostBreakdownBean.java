/*
 * Serializable price holder passed as an Intent extra. CostBreakdownActivity compares the offline
 * and online prices as strings against the literals "-1" and "0".
 */
package com.brarorio.brarorio.payment;

import java.io.Serializable;

public class CostBreakdownBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String ourPrice;
	private String offlinePrice;
	private String onlinePrice;

	public String getOurPrice() {
		return ourPrice;
	}

	public void setOurPrice(String ourPrice) {
		this.ourPrice = ourPrice;
	}

	public String getOfflinePrice() {
		return offlinePrice;
	}

	public void setOfflinePrice(String offlinePrice) {
		this.offlinePrice = offlinePrice;
	}

	public String getOnlinePrice() {
		return onlinePrice;
	}

	public void setOnlinePrice(String onlinePrice) {
		this.onlinePrice = onlinePrice;
	}
}
