/*
 * Content handed to WXShareManager: url becomes the shared page link, title and desc the message
 * text, logo the key for the cached thumbnail, and price and businessDistrict are appended to the
 * title only for timeline shares of a place.
 */
package com.brarorio.share;

/**
 * 分享内容
 */
public class ShareInfo {
	private String title;
	private String desc;
	private String url;
	private String logo;
	private String price;
	private String businessDistrict;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBusinessDistrict() {
		return businessDistrict;
	}

	public void setBusinessDistrict(String businessDistrict) {
		this.businessDistrict = businessDistrict;
	}
}
