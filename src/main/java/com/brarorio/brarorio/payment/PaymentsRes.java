/*
 * Serializable holder for a list of PaymentRes payment methods, with a plain getter, a setter and
 * a toString that prints the list.
 */
package com.brarorio.brarorio.payment;

import java.io.Serializable;
import java.util.List;

public class PaymentsRes implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<PaymentRes> paymentMethods;

	public List<PaymentRes> getPaymentMethods() {
		return paymentMethods;
	}

	public void setPaymentMethods(List<PaymentRes> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	@Override
	public String toString() {
		return "PaymentsRes [paymentMethods=" + paymentMethods + "]";
	}

	
}
