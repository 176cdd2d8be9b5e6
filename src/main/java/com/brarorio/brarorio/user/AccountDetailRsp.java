package com.brarorio.brarorio.user;

/**
 * The count is stored separately from data, and nothing here keeps it equal to data.length.
 */
public class AccountDetailRsp {

	private int count;
	private AccountDetailDataRsp[] data;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public AccountDetailDataRsp[] getData() {
		return data;
	}

	public void setData(AccountDetailDataRsp[] data) {
		this.data = data;
	}
}
