/*
 * Holds a review submission: review, place and space ids with names, a score, text, an anonymity
 * flag and an array of image references. It has plain accessors and no validation.
 */
package com.brarorio.brarorio.space;

public class SendDicussReq {

	private String reviewId;
	private String placeId;
	private String placeName;
	private String spaceId;
	private String spaceName;
	/**
	 * A primitive float, so it reads 0 until set.
	 */
	private float totalScore;
	private String content;
	/**
	 * The accessors are getIsAnonymous and setIsAnonymous, so bean-style tools see a property
	 * named isAnonymous.
	 */
	private boolean isAnonymous;
	/**
	 * Each UpLoadImageReq carries an image id and a sequence number; the array is stored by
	 * reference.
	 */
	private UpLoadImageReq[] images;

	public String getReviewId() {
		return reviewId;
	}

	public void setReviewId(String reviewId) {
		this.reviewId = reviewId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean getIsAnonymous() {
		return isAnonymous;
	}

	public void setIsAnonymous(boolean isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public UpLoadImageReq[] getImages() {
		return images;
	}

	public void setImages(UpLoadImageReq[] images) {
		this.images = images;
	}
}
