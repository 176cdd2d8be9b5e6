/*
 * Holds an inquiry id, a status and a failure reason as plain strings, with no checks or parsing.
 */
package com.brarorio.brarorio.order;

public class OfflineInquiryRsp {

	private String inquiryId;
	/**
	 * status is kept as raw text, and nothing here maps it to fixed values.
	 */
	private String status;
	private String failureReason;

	public String getInquiryId() {
		return inquiryId;
	}

	public void setInquiryId(String inquiryId) {
		this.inquiryId = inquiryId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}
}
