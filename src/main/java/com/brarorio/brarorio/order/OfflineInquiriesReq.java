/*
 * Request body for binding: flexjson serializes the inquiryBindItems list, which
 * getOfflineInquiriesReq fills with one item per stored offline inquiry.
 */
package com.brarorio.brarorio.order;

import java.util.ArrayList;

public class OfflineInquiriesReq {
    private ArrayList<OfflineInquiryReq> inquiryBindItems;

    public ArrayList<OfflineInquiryReq> getInquiryBindItems() {
        return inquiryBindItems;
    }

    public void setInquiryBindItems(ArrayList<OfflineInquiryReq> inquiryBindItems) {
        this.inquiryBindItems = inquiryBindItems;
    }
}
