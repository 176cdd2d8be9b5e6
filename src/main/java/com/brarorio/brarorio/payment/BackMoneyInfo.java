/*
 * Wraps a single description string with a getter and setter and no checks.
 */
package com.brarorio.brarorio.payment;

public class BackMoneyInfo {

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
