/*
 * One hot-word entry: the hotword text plus its searchType and value strings, all null until set
 * through the setters.
 */
package com.brarorio.brarorio.media;

public class HotWordRsp {

	private String hotword;
	private String searchType;
	private String value;

	public String getHotword() {
		return hotword;
	}

	public void setHotword(String hotword) {
		this.hotword = hotword;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
