/*
 * Request body for a withdrawal: account id and type, the user's name and mobile number, the
 * amount and a verification code, all held as strings.
 */
package com.brarorio.brarorio.wode;

public class FetchMoneyReq {

	private String accountId;
	private String mobileNum;
	/**
	 * Kept as text, so no number parsing or rounding happens in this class.
	 */
	private String amount;
	private String verCode;
	private String userName;
	private String accountType;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
}
