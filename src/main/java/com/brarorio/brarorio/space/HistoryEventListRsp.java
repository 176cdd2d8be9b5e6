/*
 * Holds a count and an array of events. count is stored separately, and nothing here ties it to
 * the array length.
 */
package com.brarorio.brarorio.space;

public class HistoryEventListRsp {

	private int count;
	private HistoryEvent[] events;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public HistoryEvent[] getEvents() {
		return events;
	}

	public void setEvents(HistoryEvent[] events) {
		this.events = events;
	}
}
