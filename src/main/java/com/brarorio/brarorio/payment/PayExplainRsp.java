/*
 * Wraps a single desc string with a getter and setter and no checks.
 */
package com.brarorio.brarorio.payment;

public class PayExplainRsp {

	private String desc;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
