/*
 * One item of the binding request, pairing a stored inquiry's inquiryReqId with the signed-in
 * user's mobile number, as getOfflineInquiriesReq fills it in.
 */
package com.brarorio.brarorio.order;

public class OfflineInquiryReq {
    private String inquiryId;
    private String buyerMobileNum;

    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public String getBuyerMobileNum() {
        return buyerMobileNum;
    }

    public void setBuyerMobileNum(String buyerMobileNum) {
        this.buyerMobileNum = buyerMobileNum;
    }
}
