/*
 * Serializable holder for one image of a promotional event: its id, URL, display order,
 * description and category, read and written through plain getters and setters.
 */
package com.brarorio.brarorio.space;

import java.io.Serializable;

/**
 * PackageName：com.brarorio.brarorio.space
 * Description：推广事件中的图片
 */
public class EventImageRes implements Serializable {
	/**
	 * A fixed serial version keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String eventImageId;
	
	private String url;
	
	/**
	 * This is a primitive int, so a sequence that was never set reads as 0.
	 */
	private int displaySequenceId;
	
	private String description;

	private String imageCategory;

	public String getEventImageId() {
		return eventImageId;
	}

	public void setEventImageId(String eventImageId) {
		this.eventImageId = eventImageId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getDisplaySequenceId() {
		return displaySequenceId;
	}

	public void setDisplaySequenceId(int displaySequenceId) {
		this.displaySequenceId = displaySequenceId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageCategory() {
		return imageCategory;
	}

	public void setImageCategory(String imageCategory) {
		this.imageCategory = imageCategory;
	}
}
