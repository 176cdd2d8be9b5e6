/*
 * Holds one event with a name, a description, a date and an array of HistoryEventImage.
 */
package com.brarorio.brarorio.space;

public class HistoryEvent {

	private String eventName;
	private String eventDesc;
	/**
	 * eventDate is a boxed Long, so a missing date reads as null, and unboxing it then throws
	 * NullPointerException.
	 */
	private Long eventDate;
	private HistoryEventImage[] eventImages;

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public Long getEventDate() {
		return eventDate;
	}

	public void setEventDate(Long eventDate) {
		this.eventDate = eventDate;
	}

	public HistoryEventImage[] getEventImages() {
		// Returns the stored array itself, which may be null. Changes made to its elements show in
		// this object.
		return eventImages;
	}

	public void setEventImages(HistoryEventImage[] eventImages) {
		this.eventImages = eventImages;
	}
}
