/*
 * Holds a display name with two key/value string pairs. The second pair is set independently and
 * can stay null.
 */
package com.brarorio.brarorio.space.filter;

public class SelectData {

	private String displayName;
	private String key;
	private String value;
	private String keytwo;
	private String valuetwo;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getKeytwo() {
		return keytwo;
	}

	public void setKeytwo(String keytwo) {
		this.keytwo = keytwo;
	}

	public String getValuetwo() {
		return valuetwo;
	}

	public void setValuetwo(String valuetwo) {
		this.valuetwo = valuetwo;
	}
}
