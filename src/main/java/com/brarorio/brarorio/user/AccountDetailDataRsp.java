/*
 * Holds one account ledger entry: description, reference id, creation time, transaction type and
 * amount. The time is a boxed Long and the amount a boxed Float, so either reads null when absent.
 */
package com.brarorio.brarorio.user;

public class AccountDetailDataRsp {

	private String description;
	private String refId;
	/**
	 * A Long whose unit is not set by this class; it is stored as given.
	 */
	private Long auditCreateDatetimeUtc;
	private String txnType;
	private Float amount;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRefId() {
		return refId;
	}

	public void setRefId(String refId) {
		this.refId = refId;
	}

	public Long getAuditCreateDatetimeUtc() {
		return auditCreateDatetimeUtc;
	}

	public void setAuditCreateDatetimeUtc(Long auditCreateDatetimeUtc) {
		this.auditCreateDatetimeUtc = auditCreateDatetimeUtc;
	}

	public String getTxnType() {
		return txnType;
	}

	public void setTxnType(String txnType) {
		this.txnType = txnType;
	}

	public Float getAmount() {
		return amount;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}
}
