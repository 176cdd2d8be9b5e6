/*
 * Parsed binding response; updateOfflineInquiries reads each map value's inquiry id, status and
 * failure reason, and ignores the keys.
 */
package com.brarorio.brarorio.order;

import java.util.Map;

public class OfflineInquiriesRsp {
    Map<String, OfflineInquiryRsp> bindResults;

    public Map<String, OfflineInquiryRsp> getBindResults() {
        return bindResults;
    }

    public void setBindResults(Map<String, OfflineInquiryRsp> bindResults) {
        this.bindResults = bindResults;
    }
}
