/*
 * Holds two string values, nt and op, each set and read through plain accessors.
 */
package com.brarorio.sdk.analytics;

public class EaEnvi {
	private String nt;
	private String op;

	public String getNt() {
		return nt;
	}

	public void setNt(String nt) {
		this.nt = nt;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}
}
