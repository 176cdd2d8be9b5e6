/*
 * Holds a single value string and its tag, with plain accessors.
 */
package com.brarorio.brarorio.space;

public class PlaceServiceItemMode {

	private String value;
	private String tag;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
