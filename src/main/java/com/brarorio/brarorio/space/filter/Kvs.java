/*
 * Holds one key with an arbitrary Object value. Java serialization of a Kvs succeeds only when
 * that value's runtime type is Serializable or the value is null.
 */
package com.brarorio.brarorio.space.filter;

import java.io.Serializable;

public class Kvs implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
