/*
 * A plain data holder that pairs a place-service image id with its image URL through getters and
 * setters.
 */
package com.brarorio.brarorio.space;

/*
 * 场地服务用到的网络图片Url
 */
public class PlaceServiceImage {
	
	private String placeServiceImageId;
	private String url;
	
	public String getPlaceServiceImageId() {
		return placeServiceImageId;
	}
	public void setPlaceServiceImageId(String placeServiceImageId) {
		this.placeServiceImageId = placeServiceImageId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
