/*
 * Serializable bean for one inquiry with buyer, event, venue, order and bookkeeping fields; it has
 * only getters and setters, with no checks or derived values. Implementing Serializable lets a
 * whole instance go through Java serialization, for example into an Intent extra or a Bundle.
 * Compared with OfflineInquiry, it types budget, headcount, duration and times as numbers. It also
 * adds ids for the buyer, space, order and parent inquiry.
 */
package com.brarorio.brarorio.order;

import java.io.Serializable;

public class PreciseInquiryReq implements Serializable {
    private String inquiryReqId;
    private String buyerId;
    private String buyerIMId;
    private String buyerName;
    private String buyerAvatar;
    private String buyerMobileNum;
    /**
     * The boxed Integer fields start as null, so an unset value differs from zero; unboxing one
     * that was never set throws NullPointerException.
     */
    private Integer buyerBudget;
    private Integer headcount;
    /**
     * eventDate and lastUpdateDatetime are primitive long, so an unset value reads 0 rather than
     * null.
     */
    private long eventDate;
    private Integer eventDuration;
    private String placeId;
    private String placeName;
    /**
     * Separate from placeId and placeName, and set on their own; nothing here keeps the two pairs
     * consistent.
     */
    private String spaceId;
    private String spaceName;
    /**
     * Held as a boxed Integer, unlike the long eventDate and lastUpdateDatetime, so it is null
     * until set.
     */
    private Integer inquiryDateTime;
    private String orderId;
    private Integer priority;
    private long lastUpdateDatetime;
    private String lastUpdateUser;
    private String originalChannel;
    private String comments;
    /**
     * Plain strings; no fixed set of values is enforced here.
     */
    private String parentInquiryId;
    private String inquiryType;
    private String cityName;

    /**
     * These flags are strings rather than booleans, so any text is accepted and null means unset.
     */
    private String hasDinning;
    private String hasTeabreak;
    private String acceptReschedule;
    private String hasHotel;
    private String eventType;
    private String ratePlanId;

    /**
     * Setters store the given reference and getters return it as is, with no copying or
     * validation.
     */
    public String getInquiryReqId() {
        return inquiryReqId;
    }

    public void setInquiryReqId(String inquiryReqId) {
        this.inquiryReqId = inquiryReqId;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getBuyerIMId() {
        return buyerIMId;
    }

    public void setBuyerIMId(String buyerIMId) {
        this.buyerIMId = buyerIMId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerAvatar() {
        return buyerAvatar;
    }

    public void setBuyerAvatar(String buyerAvatar) {
        this.buyerAvatar = buyerAvatar;
    }

    public String getBuyerMobileNum() {
        return buyerMobileNum;
    }

    public void setBuyerMobileNum(String buyerMobileNum) {
        this.buyerMobileNum = buyerMobileNum;
    }

    /**
     * Returns null, not 0, when no budget was set.
     */
    public Integer getBuyerBudget() {
        return buyerBudget;
    }

    public void setBuyerBudget(Integer buyerBudget) {
        this.buyerBudget = buyerBudget;
    }

    public Integer getHeadcount() {
        return headcount;
    }

    public void setHeadcount(Integer headcount) {
        this.headcount = headcount;
    }

    /**
     * Returns 0 when never set, since the field is primitive.
     */
    public long getEventDate() {
        return eventDate;
    }

    public void setEventDate(long eventDate) {
        this.eventDate = eventDate;
    }

    /**
     * Returns null when no duration was set, unlike OfflineInquiry's int duration, which reads 0.
     */
    public Integer getEventDuration() {
        return eventDuration;
    }

    public void setEventDuration(Integer eventDuration) {
        this.eventDuration = eventDuration;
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

    public Integer getInquiryDateTime() {
        return inquiryDateTime;
    }

    public void setInquiryDateTime(Integer inquiryDateTime) {
        this.inquiryDateTime = inquiryDateTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Reads 0 until a value is set.
     */
    public long getLastUpdateDatetime() {
        return lastUpdateDatetime;
    }

    public void setLastUpdateDatetime(long lastUpdateDatetime) {
        this.lastUpdateDatetime = lastUpdateDatetime;
    }

    public String getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    public String getOriginalChannel() {
        return originalChannel;
    }

    public void setOriginalChannel(String originalChannel) {
        this.originalChannel = originalChannel;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getParentInquiryId() {
        return parentInquiryId;
    }

    public void setParentInquiryId(String parentInquiryId) {
        this.parentInquiryId = parentInquiryId;
    }

    public String getInquiryType() {
        return inquiryType;
    }

    public void setInquiryType(String inquiryType) {
        this.inquiryType = inquiryType;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getHasDinning() {
        return hasDinning;
    }

    public void setHasDinning(String hasDinning) {
        this.hasDinning = hasDinning;
    }

    public String getHasTeabreak() {
        return hasTeabreak;
    }

    public void setHasTeabreak(String hasTeabreak) {
        this.hasTeabreak = hasTeabreak;
    }

    public String getAcceptReschedule() {
        return acceptReschedule;
    }

    public void setAcceptReschedule(String acceptReschedule) {
        this.acceptReschedule = acceptReschedule;
    }

    public String getHasHotel() {
        return hasHotel;
    }

    public void setHasHotel(String hasHotel) {
        this.hasHotel = hasHotel;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getRatePlanId() {
        return ratePlanId;
    }

    public void setRatePlanId(String ratePlanId) {
        this.ratePlanId = ratePlanId;
    }
}
