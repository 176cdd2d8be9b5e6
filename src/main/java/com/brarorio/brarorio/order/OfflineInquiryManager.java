/*
 * Keeps the list of offline inquiries in memory and mirrors it as JSON in a private
 * SharedPreferences file. The singleton loads the stored JSON once, when it is constructed.
 * addInquiry and setOfflineInquiries change the in-memory copy and rewrite the stored JSON with
 * commit. getInquiry and getOfflineInquiriesReq read from memory, while getInquiries reads the
 * stored text directly. The binding service builds its request here and writes the remaining
 * inquiries back through setOfflineInquiries.
 */
package com.brarorio.brarorio.order;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.log.MLog;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.util.ArrayList;

import org.json.JSONObject;

public class OfflineInquiryManager {
    public final static String SHARED_PREF = "offline_inquiry";
    public final static String STRING_JSON = "offline_inquiry_json";

    private static OfflineInquiryManager mManager;

    private SharedPreferences mShared;
    private Context mContext;
    private OfflineInquiries mInquiries = null;

    public static synchronized OfflineInquiryManager getInstance() {
        if (mManager == null) {
            mManager = new OfflineInquiryManager(AppUtils.getAppContext());
        }
        return mManager;
    }

    public OfflineInquiryManager(Context context) {
        mContext = context;
        mShared = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        init();
    }

    private void init() {
        if (mInquiries == null) {
            String json = getJson();
            // Needs at least two non-blank characters; a parse failure leaves mInquiries null, the
            // same as nothing stored.
            if (json != null && json.trim().length() > 1) {
                try {
                    mInquiries = new JSONDeserializer<OfflineInquiries>().deserialize(json, OfflineInquiries.class);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void saveJson(String json) {
        // commit writes synchronously, so the stored JSON is current when the call returns.
        mShared.edit().putString(STRING_JSON, json).commit();
    }

    private String getJson() {
        String json = mShared.getString(STRING_JSON, null);
        return json;
    }

    /**
     * Parses one inquiry from JSON and appends it; malformed input is dropped and nothing changes.
     */
    public void addInquiry(String json) {
        OfflineInquiry iq = null;
        try {
            iq = new JSONDeserializer<OfflineInquiry>().deserialize(json, OfflineInquiry.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        ArrayList<OfflineInquiry> iqs;
        if (mInquiries == null) {
            mInquiries = new OfflineInquiries();
        }

        iqs = mInquiries.getInquiries();
        if (iqs == null) {
            iqs = new ArrayList<OfflineInquiry>();
        }

        iqs.add(iq);
        mInquiries.setInquiries(iqs);
        // include("inquiries") is needed because flexjson skips collections by default;
        // exclude("*.class") keeps class names out of the stored JSON.
        String listJson = new JSONSerializer().include("inquiries").exclude("*.class").serialize(mInquiries);
        MLog.d("==============", "json:" + listJson);
        saveJson(listJson);
    }

    /**
     * Returns the inquiry at a zero-based position as JSON, or null for a negative or too-large
     * index; with three stored, index 2 gives the third and index 3 gives null.
     */
    public String getInquiry(int index) {
        String json = null;
        if (index >= 0 && mInquiries != null && mInquiries.getInquiries() != null && mInquiries.getInquiries().size() >= 1) {
            if (index >= mInquiries.getInquiries().size()) {
                return json;
            } else {
                ArrayList<OfflineInquiry> iqs;
                iqs = mInquiries.getInquiries();
                int order = 0;
                for (OfflineInquiry iq : iqs){
                    if (index == order) {
                        json = new JSONSerializer().exclude("*.class").serialize(iq);
                        break;
                    } else {
                        order++;
                    }
                }
            }
        }
        return json;
    }

    public OfflineInquiries getOfflineInquiries(){
        return mInquiries;
    }

    public void setOfflineInquiries(OfflineInquiries iqs) {
        if (iqs == null) {
            mInquiries = null;
            // Putting null removes the key in SharedPreferences, so later loads see nothing stored
            // rather than an empty list.
            mShared.edit().putString(STRING_JSON, null).commit();
        } else {
            if (iqs.getInquiries() != null && iqs.getInquiries().size() >= 1) {
                mInquiries = iqs;
                String json = new JSONSerializer().include("inquiries").exclude("*.class").serialize(mInquiries);
                saveJson(json);
            } else {
                mInquiries = null;
                mShared.edit().putString(STRING_JSON, null).commit();
            }
        }
    }

    /**
     * Returns the text of the stored "inquiries" array. It returns the whole stored JSON if that
     * key is absent, and null if nothing is stored or the text is not a JSON object.
     */
    public String getInquiries(){
        String json = null;
        json = getJson();
        MLog.d("===============", "json:" + json);
        if (json != null) {
            try {
                JSONObject jObj = new JSONObject(json);
                if (jObj.has("inquiries")) {
                    json = jObj.getString("inquiries");
                }
                MLog.d("===============", "getInquiries:" + json);
                return json;
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Builds the binding request with one item per inquiry, carrying its id and the current user's
     * mobile; returns null when no user is signed in or the list is empty.
     */
    public String getOfflineInquiriesReq() {
        String json = null;
        User user = UserManager.getInstance().getUser();
        if (user != null && mInquiries != null && mInquiries.getInquiries() != null && mInquiries.getInquiries().size() >= 1) {
            OfflineInquiriesReq reqs = new OfflineInquiriesReq();
            ArrayList<OfflineInquiryReq> reqList = new ArrayList<OfflineInquiryReq>();
            OfflineInquiryReq req;
            for (OfflineInquiry iq : mInquiries.getInquiries()) {
                req = new OfflineInquiryReq();
                req.setInquiryId(iq.getInquiryReqId());
                req.setBuyerMobileNum(user.getMobile());
                reqList.add(req);
            }
            reqs.setInquiryBindItems(reqList);
            json = new JSONSerializer().include("inquiryBindItems").exclude("*.class").serialize(reqs);
            MLog.d("===============", "offline inquiries req:" + json);
        }
        return json;
    }
}
