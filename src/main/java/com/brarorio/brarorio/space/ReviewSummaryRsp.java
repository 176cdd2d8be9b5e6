/*
 * Plain mutable holder for a review summary keyed by a placeId string: four Float scores, six
 * Integer counts and one nested ReviewEntity, each read and written through a getter and setter
 * with no validation. Because the number fields are boxed, any of them may be null until set, so
 * callers must check before unboxing into float or int.
 */
package com.brarorio.brarorio.space;

public class ReviewSummaryRsp {

    private String placeId;

    private Float placeScore;

    private Float serviceScore;

    private Float envScore;

    /**
     * The counts are independent; nothing here keeps totalReviewCount equal to the sum of the
     * good, normal and bad counts, or ties the picture and purchase counts to it.
     */
    private Integer totalReviewCount;

    private Integer goodReviewCount;

    private Integer normalReviewCount;

    private Integer badReviewCount;

    private Integer picReviewCount;

    private Integer purchaseReviewCount;

    /**
     * totalScore is stored as given and is not computed from the place, service and environment
     * scores.
     */
    private Float totalScore;

    public Float getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(Float totalScore) {
        this.totalScore = totalScore;
    }

    /**
     * Holds a single ReviewEntity rather than a list; the setter keeps whatever reference it is
     * given.
     */
    private ReviewEntity reviewEntity;


    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public Float getPlaceScore() {
        return placeScore;
    }

    public void setPlaceScore(Float placeScore) {
        this.placeScore = placeScore;
    }

    public Float getServiceScore() {
        return serviceScore;
    }

    public void setServiceScore(Float serviceScore) {
        this.serviceScore = serviceScore;
    }

    public Float getEnvScore() {
        return envScore;
    }

    public void setEnvScore(Float envScore) {
        this.envScore = envScore;
    }

    public Integer getTotalReviewCount() {
        return totalReviewCount;
    }

    public void setTotalReviewCount(Integer totalReviewCount) {
        this.totalReviewCount = totalReviewCount;
    }

    public Integer getGoodReviewCount() {
        return goodReviewCount;
    }

    public void setGoodReviewCount(Integer goodReviewCount) {
        this.goodReviewCount = goodReviewCount;
    }

    public Integer getNormalReviewCount() {
        return normalReviewCount;
    }

    public void setNormalReviewCount(Integer normalReviewCount) {
        this.normalReviewCount = normalReviewCount;
    }

    public Integer getBadReviewCount() {
        return badReviewCount;
    }

    public void setBadReviewCount(Integer badReviewCount) {
        this.badReviewCount = badReviewCount;
    }

    public Integer getPicReviewCount() {
        return picReviewCount;
    }

    public void setPicReviewCount(Integer picReviewCount) {
        this.picReviewCount = picReviewCount;
    }

    public Integer getPurchaseReviewCount() {
        return purchaseReviewCount;
    }

    public void setPurchaseReviewCount(Integer purchaseReviewCount) {
        this.purchaseReviewCount = purchaseReviewCount;
    }

    public ReviewEntity getReviewEntity() {
        return reviewEntity;
    }

    public void setReviewEntity(ReviewEntity reviewEntity) {
        this.reviewEntity = reviewEntity;
    }
}
