/*
 * One carousel entry: an image url and its content text. CycleViewPager hands this object back to
 * its click listener.
 */
package com.brarorio.brarorio.cycleviewpager;

/**
 * 轮播图片信息
 */
public class ADInfo {
	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
