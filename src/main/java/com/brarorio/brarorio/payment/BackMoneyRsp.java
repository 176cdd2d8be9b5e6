/*
 * Holds a BackMoneyInfo array by reference without copying it; the array is null until set.
 */
package com.brarorio.brarorio.payment;

public class BackMoneyRsp {

	private BackMoneyInfo[] promotions;

	public BackMoneyInfo[] getPromotions() {
		return promotions;
	}

	public void setPromotions(BackMoneyInfo[] promotions) {
		this.promotions = promotions;
	}

}
