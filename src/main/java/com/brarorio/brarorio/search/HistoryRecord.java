/*
 * Pairs a search suggestion with a long date and a city string as one history entry; nothing here
 * fixes the date's unit.
 */
package com.brarorio.brarorio.search;

public class HistoryRecord {

	private long date;
	private String city;
	private SuggestionRsp content;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public SuggestionRsp getContent() {
		return content;
	}

	public void setContent(SuggestionRsp content) {
		this.content = content;
	}
}
