/*
 * Plain bean for one inquiry saved on the device. OfflineInquiryManager reads it from JSON with
 * flexjson and writes it back, so property names must match the JSON keys.
 */
package com.brarorio.brarorio.order;

public class OfflineInquiry {
    /**
     * Compared with each bind result's inquiryId, and copied into OfflineInquiryReq.inquiryId when
     * the binding request is built.
     */
    private String inquiryReqId;
    private String buyerName;
    /**
     * Budget and headcount are strings here, while PreciseInquiryReq holds them as Integer.
     */
    private String buyerBudget;
    private String headcount;
    /**
     * A string here, unlike the long eventDate in PreciseInquiryReq.
     */
    private String eventDate;
    /**
     * The only primitive field, so it reads 0 when the JSON leaves it out, where the string fields
     * read null.
     */
    private int eventDuration;
    private String placeId;
    private String placeName;
    private String comments;
    private String cityName;
    /**
     * Not sent in the binding request, which uses the signed-in user's mobile number instead.
     */
    private String buyerMobileNum;
    private String originalChannel;

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }

    public int getEventDuration() {
        return eventDuration;
    }

    public void setEventDuration(int eventDuration) {
        this.eventDuration = eventDuration;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getHeadcount() {
        return headcount;
    }

    public void setHeadcount(String headcount) {
        this.headcount = headcount;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getBuyerMobileNum() {
        return buyerMobileNum;
    }

    public void setBuyerMobileNum(String buyerMobileNum) {
        this.buyerMobileNum = buyerMobileNum;
    }

    public String getBuyerBudget() {
        return buyerBudget;
    }

    public void setBuyerBudget(String buyerBudget) {
        this.buyerBudget = buyerBudget;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getInquiryReqId() {
        return inquiryReqId;
    }

    public void setInquiryReqId(String inquiryReqId) {
        this.inquiryReqId = inquiryReqId;
    }
}
