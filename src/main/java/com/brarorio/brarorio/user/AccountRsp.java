package com.brarorio.brarorio.user;

import java.io.Serializable;

/**
 * Holds an account's balance and cash-back amount as boxed Floats that read null when unset. It is
 * Serializable with a fixed UID.
 */
public class AccountRsp implements Serializable {

	private static final long serialVersionUID = 1L;

	private Float balance;
	private Float cashBackAmount;

	public Float getBalance() {
		return balance;
	}

	public void setBalance(Float balance) {
		this.balance = balance;
	}

	public Float getCashBackAmount() {
		return cashBackAmount;
	}

	public void setCashBackAmount(Float cashBackAmount) {
		this.cashBackAmount = cashBackAmount;
	}
}
