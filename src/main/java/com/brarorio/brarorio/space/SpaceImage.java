/*
 * Holds one image URL with its description text; it is Serializable with a fixed UID.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

public class SpaceImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;
	private String description;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
