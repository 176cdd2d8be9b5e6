/*
 * Describes one payment option by code, name, logo URL and description, all strings. It is
 * Serializable, so instances or lists of them can travel in Intent extras.
 */
package com.brarorio.brarorio.payment;

import java.io.Serializable;

public class PaymentRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private String paymentCode;
	private String paymentName;
	/**
	 * logoUrl is kept as text, and nothing here loads or checks it.
	 */
	private String logoUrl;
	private String description;

	public String getPaymentCode() {
		return paymentCode;
	}

	public void setPaymentCode(String paymentCode) {
		this.paymentCode = paymentCode;
	}

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
