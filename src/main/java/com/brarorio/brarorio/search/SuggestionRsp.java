/*
 * Holds one suggestion as four strings, a name and three type fields, with no check that the types
 * hold known values.
 */
package com.brarorio.brarorio.search;

public class SuggestionRsp {

	private String name;
	/**
	 * displayType, searchType and type are separate fields and are never derived from each other.
	 */
	private String displayType;
	private String searchType;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayType() {
		return displayType;
	}

	public void setDisplayType(String displayType) {
		this.displayType = displayType;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
