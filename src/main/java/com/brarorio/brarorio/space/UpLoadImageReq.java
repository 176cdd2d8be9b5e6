/*
 * Holds one image reference: an id string and a sequence number.
 */
package com.brarorio.brarorio.space;

public class UpLoadImageReq {

	private String imageId;
	/**
	 * Kept as a String, so comparing it as text orders "10" before "2".
	 */
	private String sequenceNum;

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getSequenceNum() {
		return sequenceNum;
	}

	public void setSequenceNum(String sequenceNum) {
		this.sequenceNum = sequenceNum;
	}
}
