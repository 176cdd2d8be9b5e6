/*
 * Runs a fuzzy venue inquiry form: city, event purpose, date, duration, headcount, contact name
 * and phone, and a note, which on submit are posted as a "FUZZY" PreciseInquiryReq.
 * onActivityCreated wires the views, builds two main-thread handlers and requests the event-type
 * list. Each network callback only posts a message code, and the matching handler then updates
 * fields or views, hides the progress dialog and shows toasts. One bottom popup serves both the
 * purpose list and the duration list, and the shared mShowPopWindType decides which one the
 * adapter shows. setData and setCityData take result intents carrying a picked date and a picked
 * city.
 */
package com.brarorio.brarorio.space;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseFragment;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.order.PreciseInquiryReq;
import com.brarorio.brarorio.payment.MetaDataRsp;
import com.brarorio.brarorio.payment.SpaceDetailClient;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模糊询价
 */
public class InquiryWideFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = InquiryWideFragment.class.getSimpleName();
    private WebViewEx mWebView;
    private String mUrl;
    private JSObject mJSObject;

    private View mLayout;
    private TitleBarView mTitleBarView;

    private TextView mPurpose;//选择目的按钮控件
    private PopupWindow mPopupWindow;
    private InputMethodManager imm;
    private TextView mSubmit;

    /**
     * Epoch millis of the chosen day at local midnight, parsed back with mFormatTwo; it stays 0 if
     * the text cannot be parsed.
     */
    private long mSelectDataLong;
    /**
     * Created on the first submit and reused by later ones; a setter skipped on a later submit
     * (blank purpose or note, no logged-in user) leaves the earlier value in place.
     */
    private PreciseInquiryReq mRequestData;
    private MetaDataRsp mMeataData;

    private HandlerPlaceDetail mHandler;

    /**
     * Stays null until the event-type request succeeds; once loaded, its first entry is always the
     * "不限" placeholder added by HandlerPlaceDetail.
     */
    private List<HashMap<String, String>> mEventDataType;
    /**
     * Duration labels, built on the first duration tap; each label must match a string in
     * getTimeLeng to map to the right number of hours.
     */
    private ArrayList<String> mDayList;
    /**
     * Set to 1 for the purpose list and 2 for the duration list just before showPopupWindow; the
     * adapter reads it on every call, and any other value gives an empty list.
     */
    private int mShowPopWindType;

    private EditText mPersonNum, mUserName, mUserPhone, mNote;
    private TextView mDate, mDateTime, mCityName;
    /**
     * Day-only pattern without zero padding; used for the date label, the picker argument and
     * mSelectDataLong, so all three round-trip through the same format.
     */
    private SimpleDateFormat mFormatTwo = new SimpleDateFormat("yyyy-M-d");
    private View mLineBottom;
    /**
     * Stays true until setData stores a picked date; while true, the date picker is opened on
     * today rather than on the shown default.
     */
    private boolean isDefaultTime;

    private String mOrderId;

    private String mSelectData;

    /**
     * Read from the "vague_inquir_type" argument; on success, true finishes the host activity
     * after launching the result screen.
     */
    private boolean mInquirType;
    private String mSelectCity;
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-M-d HH:mm");

    public InquiryWideFragment() {
        mCurrentPageTag = "s_inquiry ";
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        BaiduLBSHelper.getLocation(mActivity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mLayout = inflater.inflate(R.layout.vague_inquiry_fragment_layout, container, false);

        return mLayout;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are optional; without them mSelectData stays null, so no note is prefilled,
        // and mInquirType stays false.
        Bundle lBundle = getArguments();
        if (lBundle != null) {
            mSelectData = lBundle.getString("select_data");
            mInquirType = lBundle.getBoolean("vague_inquir_type");
        }
        // Views and both handlers must exist before getInfo, because its callback posts to
        // mHandler.
        initTitleBar();
        initView();
        // Handlers built with an activity are bound to the current (main) thread's looper, so
        // callbacks that post to them have their work run on the UI thread.
        mHandler = new HandlerPlaceDetail(getActivity());
        mInquiryHandler = new InquiryHandler(getActivity());
        getInfo();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) mLayout.findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.space_inquiry_wide));
        mTitleBarView.setLeftBtnTitle("");
        mTitleBarView.setRightBtnTitle("");
    }

    private void initView() {
        // City comes from preferences only; a missing value shows empty text and is sent as an
        // empty city name.
        mSelectCity = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
        LinearLayout lSelectCity = (LinearLayout) mLayout.findViewById(R.id.ll_select_city);
        mCityName = (TextView) mLayout.findViewById(R.id.tv_city_name);
        mCityName.setText(mSelectCity);
        lSelectCity.setOnClickListener(this);

        LinearLayout lSelectPurposeType = (LinearLayout) mLayout.findViewById(R.id.ll_select_purpose_type);
        mPurpose = (TextView) mLayout.findViewById(R.id.tv_purpose);
        lSelectPurposeType.setOnClickListener(this);

        LinearLayout lSelectDate = (LinearLayout) mLayout.findViewById(R.id.ll_select_date);
        mDate = (TextView) mLayout.findViewById(R.id.tv_date);
        // The default event date is exactly one week after now: today plus 7 days, formatted as a
        // day only.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);

        date = calendar.getTime();
        String lData = mFormatTwo.format(date);
        // Parsing the formatted day back drops the time of day, so the stored timestamp is
        // midnight of that day, not now plus seven days to the millisecond.
        mSelectDataLong = transformTimestamp(mFormatTwo, lData);
        isDefaultTime = true;
        mDate.setText(lData);
        lSelectDate.setOnClickListener(this);


        LinearLayout lSelectDataTime = (LinearLayout) mLayout.findViewById(R.id.ll_select_data_time);
        mDateTime = (TextView) mLayout.findViewById(R.id.tv_data_time);
        lSelectDataTime.setOnClickListener(this);

        mPersonNum = (EditText) mLayout.findViewById(R.id.et_person_num);


        mUserName = (EditText) mLayout.findViewById(R.id.et_user_name);
        mUserPhone = (EditText) mLayout.findViewById(R.id.et_user_phone);
        // Contact fields prefer the name and phone saved under "order_name" and "order_phone";
        // whitespace-only values fall back to the logged-in user's nickname or mobile, or to empty
        // text when no user exists.
        User u = UserManager.getInstance().getUser();
        String lName = PrefsUtils.getString(getActivity(), "order_name");
        String lPhone = PrefsUtils.getString(getActivity(), "order_phone");
        if (lName != null && lName.trim().length() > 0) {
            mUserName.setText(lName);
        } else {
            mUserName.setText(u != null ? u.getNickName() : "");
        }
        if (lPhone != null && lPhone.trim().length() > 0) {
            mUserPhone.setText(lPhone);
        } else {
            mUserPhone.setText(u != null ? u.getMobile() : "");
        }
        mNote = (EditText) mLayout.findViewById(R.id.et_note);
        // A "select_data" argument is placed in the note field, not the date field.
        if (!TextUtils.isEmpty(mSelectData)) {
            mNote.setText(mSelectData);
        }
        mSubmit = (TextView) mLayout.findViewById(R.id.tv_submit);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                toSubmit();
                break;
            case R.id.ll_select_city: {
                Intent intent = ActivityFactory.getActivity(80);
                intent.putExtra("city",mSelectCity);
                // The activity starts the picker with request code 100, so the result goes to the
                // activity's onActivityResult, not to this fragment.
                mActivity.startActivityForResult(intent, 100);
            }
            break;
            case R.id.ll_select_purpose_type:
                mShowPopWindType = 1;
                closeKeyboard();
                // Before the event types load, a tap only hides the keyboard and opens nothing.
                if (mEventDataType != null && mEventDataType.size() > 0) {
                    showPopupWindow();
                }
                break;
            case R.id.ll_select_date: {
                String lSelectData;
                // While the date is still the default, the picker receives today's date; after a
                // pick, it receives the shown date.
                if (isDefaultTime) {
                    Date date = new Date(System.currentTimeMillis());
                    lSelectData = mFormatTwo.format(date);
                } else {
                    lSelectData = mDate.getText().toString().trim();
                }
                Intent intent = ActivityFactory.getActivity(14);
                long transformTimestamp = transformTimestamp(mFormatTwo, lSelectData);
                intent.putExtra("calendar_time", transformTimestamp);
                // The picker gets a midnight timestamp under "calendar_time"; its reply arrives at
                // the activity with request code 101.
                mActivity.startActivityForResult(intent, 101);
            }
            break;
            case R.id.ll_select_data_time:
                mShowPopWindType = 2;
                // The duration list is built once and kept for later taps.
                if (mDayList == null) {
                    mDayList = new ArrayList<String>();
                    mDayList.add("半天");
                    mDayList.add("一天");
                    mDayList.add("两天");
                    mDayList.add("三天");
                    mDayList.add("四天");
                    mDayList.add("五天");
                    mDayList.add("六天");
                    mDayList.add("一周");
                    mDayList.add("一周以上");
                }
                closeKeyboard();
                showPopupWindow();
                break;
        }
    }

    /**
     * 提交
     */
    private void toSubmit() {
        if (mRequestData == null) {
            mRequestData = new PreciseInquiryReq();
        }
        // Leading zeros are stripped, so "007" becomes "7" and "000" becomes empty and is rejected
        // like a blank field; Integer.valueOf throws for text that is not an int-range whole
        // number.
        String newStr = mPersonNum.getText().toString().trim().replaceAll("^(0+)", "");
        if (TextUtils.isEmpty(newStr)) {
            AppUtils.toastShort(getActivity(), R.string.precise_inquiry_person_num);
            return;
        } else {
            mRequestData.setHeadcount(Integer.valueOf(newStr));
        }
        String lName = mUserName.getText().toString().trim();
        if (TextUtils.isEmpty(lName)) {
            AppUtils.toastShort(getActivity(), R.string.login_name_hint);
            return;
        } else {
            mRequestData.setBuyerName(lName);
        }
        String lPhone = mUserPhone.getText().toString().trim();
        // The phone is checked for emptiness first, then for format with Utils.isPhone, each with
        // its own toast.
        if (TextUtils.isEmpty(lPhone)) {
            AppUtils.toastShort(getActivity(), R.string.login_mobile_hint);
            return;
        } else if (!Utils.isPhone(lPhone)) {
            Toast.makeText(getActivity(), "手机格式不合法~", Toast.LENGTH_SHORT).show();
            return;
        } else {
            mRequestData.setBuyerMobileNum(lPhone);
        }


        //城市
        String lCity = mCityName.getText().toString().trim();
        // The city is sent even when empty; no check is made here.
        mRequestData.setCityName(lCity);

        //目的
        String lPurpose = mPurpose.getText().toString().trim();
        // Purpose text is empty when nothing was chosen or "不限" was picked, and in that case no
        // event type is set.
        if (!TextUtils.isEmpty(lPurpose)) {
            mRequestData.setEventType(lPurpose);
        }
        //日期
        mRequestData.setEventDate(mSelectDataLong);

        //时长
        String lDayTime = mDateTime.getText().toString().trim();
        // Duration is sent in hours; an unselected duration (empty label) maps to 12.
        mRequestData.setEventDuration(getTimeLeng(lDayTime));

        //注释
        String lNote = mNote.getText().toString().trim();
        if (!TextUtils.isEmpty(lNote)) {
            mRequestData.setComments(lNote);
        }
        // 询价的类型
        mRequestData.setInquiryType("FUZZY");

        // 渠道
        mRequestData.setOriginalChannel("百场汇");

        // Buyer token and IM id are only set when a user is logged in.
        User lUserInfo = UserManager.getInstance().getUser();
        if (lUserInfo != null) {
            mRequestData.setBuyerId(lUserInfo.getTokenId());
            mRequestData.setBuyerIMId(lUserInfo.getImId());
        }
        sendInquiry();
    }

    /**
     * Maps a duration label to hours, using 24 per day: "三天" gives 3 × 24 = 72 and "一周" gives 168.
     * "一周以上" is the fixed value 1000, and "半天", empty or unknown labels give 12. The initial 24 is
     * always overwritten by one of the branches.
     */
    private int getTimeLeng(String leng) {
        int day = 24;
        int lTimeLeng = day;
        if ("一天".equals(leng)) {
            lTimeLeng = day * 1;
        } else if ("两天".equals(leng)) {
            lTimeLeng = day * 2;
        } else if ("三天".equals(leng)) {
            lTimeLeng = day * 3;
        } else if ("四天".equals(leng)) {
            lTimeLeng = day * 4;
        } else if ("五天".equals(leng)) {
            lTimeLeng = day * 5;
        } else if ("六天".equals(leng)) {
            lTimeLeng = day * 6;
        } else if ("一周".equals(leng)) {
            lTimeLeng = day * 7;
        } else if ("一周以上".equals(leng)) {
            lTimeLeng = 1000;
        } else {
            lTimeLeng = 12;
        }
        return lTimeLeng;
    }

    /**
     * Turns the inquiry reply into a message code: no response gives 2 (network), a non-200 status
     * or a blank body gives 3 (error). A 200 reply with a body stores its "id" as the order id and
     * posts 1. A body whose "id" cannot be read only prints a stack trace and posts nothing.
     */
    RequestConstants.RequestRawResultCallback mInquiryCallBack = new RequestConstants.RequestRawResultCallback() {
        @Override public void onRequestRawResult(EtResponse response) {
            if (null != response) {
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null && responseBody.trim().length() > 0) {
                        try {
                            JSONObject lJsonObj = new JSONObject(responseBody);
                            mRequestData.setOrderId(lJsonObj.getString("id"));

                            Message msg = mInquiryHandler.obtainMessage(1);
                            mInquiryHandler.sendMessage(msg);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message msg = mInquiryHandler.obtainMessage(3);
                        mInquiryHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mInquiryHandler.obtainMessage(3);
                    mInquiryHandler.sendMessage(msg);
                }
            } else {
                Message msg = mInquiryHandler.obtainMessage(2);
                mInquiryHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 列表项视图
     */
    private class ViewHolder {
        /**
         * Cached on each row's view through setTag, so recycled rows skip findViewById.
         */
        TextView txtName;
    }

    /**
     * 实现数据选择器
     */
    class MySelectDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count follows the current popup type; an unloaded list or an unknown type gives
            // 0.
            int i = 0;
            switch (mShowPopWindType) {
                case 1:
                    if (mEventDataType != null) {
                        i = mEventDataType.size();
                    }
                    break;
                case 2:
                    if (mDayList != null) {
                        i = mDayList.size();
                    }
                    break;
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            switch (mShowPopWindType) {
                case 1:
                    if (mEventDataType != null) {
                        o = mEventDataType.get(position);
                    }
                    break;
                case 2:
                    if (mDayList != null) {
                        o = mDayList.get(position);
                    }
                    break;
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.picker_listview_item, parent, false);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind, so a recycled row always acts on its current
            // position.
            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mShowPopWindType) {
                        case 1:
                            HashMap<String, String> lEventData = mEventDataType.get(position);
                            final String lValue = lEventData.get("value");
                            // Picking "不限" clears the purpose label, which makes toSubmit leave
                            // the event type unset.
                            if ("不限".equals(lValue)) {
                                mPurpose.setText("");
                            } else {
                                mPurpose.setText(lEventData.get("value"));
                            }
                            break;
                        case 2:
                            final String lSelectDay = mDayList.get(position);
                            mDateTime.setText(lSelectDay);
                            break;
                    }
                    // Dismisses the popup most recently built by showPopupWindow, since
                    // mPopupWindow is replaced on each open.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            switch (mShowPopWindType) {
                case 1:
                    final HashMap<String, String> lEventData = mEventDataType.get(position);
                    if (lEventData != null) {
                        String lValue = lEventData.get("value");
                        if (!TextUtils.isEmpty(lValue)) {
                            holder.txtName.setText(lEventData.get("value"));
                        }
                    }
                    break;
                case 2:
                    String lItem = mDayList.get(position);
                    if (!TextUtils.isEmpty(lItem)) {
                        holder.txtName.setText(lItem);
                    }
                    break;
            }

            return convertView;
        }
    }

    private void showPopupWindow() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_choose_layout, null);
        // A new popup and adapter are built on each open, so the adapter picks up the current
        // mShowPopWindType and list contents.
        mPopupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView lTitle = (TextView) v.findViewById(R.id.tv_title);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_root_lay);

        if (mShowPopWindType == 1) {
            lTitle.setText("选择活动类型");
        } else {
            lTitle.setText("选择活动时长");
        }
        ListView lv = (ListView) v.findViewById(R.id.list);
        lv.setAdapter(new MySelectDataAdapter());
        Button cancel_bt = (Button) v.findViewById(R.id.cancel_bt);
        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        if (!mPopupWindow.isShowing()) {
            // mSubmit only supplies the window token; Gravity.BOTTOM with zero offsets pins the
            // popup to the bottom of that window.
            mPopupWindow.showAtLocation(mSubmit, Gravity.BOTTOM, 0, 0);
        }
    }

    private void sendInquiry() {
        // The dialog shown here is hidden by InquiryHandler in each of its three message cases.
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(mActivity);
        client.sendPreciseInquiry(mRequestData, mInquiryCallBack);
    }

    /**
     * 获取活动类型数据
     */
    private void getInfo() {
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(mActivity);
        // Requests the list keyed "eventtypes"; mCallBackList receives the reply.
        client.getBackmoneyRuleData("eventtypes", mCallBackList);
    }

    //日期转化为时间戳
    public long transformTimestamp(SimpleDateFormat sdr, String time) {
        // Returns 0 when the text does not match the pattern, so callers get the epoch start
        // instead of an exception.
        long times = 0;
        try {
            Date date = sdr.parse(time);
            times = date.getTime();
        } catch (ParseException e) {
        }
        return times;
    }

    /**
     * 关闭键盘事件
     */
    private void closeKeyboard() {
        // Hides the keyboard only when the window's soft input mode is not the hidden state and
        // some view has focus to supply a window token.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Same status mapping as mInquiryCallBack. On success, the body is deserialized into
     * mMeataData before message 1 is posted, so the handler reads a populated value.
     */
    RequestConstants.RequestRawResultCallback mCallBackList = new RequestConstants.RequestRawResultCallback() {
        @Override public void onRequestRawResult(EtResponse response) {
            if (null != response) {
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null && responseBody.trim().length() > 0) {
                        mMeataData = new JSONDeserializer<MetaDataRsp>().deserialize(responseBody, MetaDataRsp.class);
                        Message msg = mHandler.obtainMessage(1);
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = mHandler.obtainMessage(3);
                        mHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(3);
                    mHandler.sendMessage(msg);
                }
            } else {
                Message msg = mHandler.obtainMessage(2);
                mHandler.sendMessage(msg);
            }
        }
    };

    /**
     * 得到所有的活动类型
     */
    class HandlerPlaceDetail extends Handler {
        /**
         * Held weakly so a pending message does not keep the activity alive; it may be null when
         * used as the toast context.
         */
        private WeakReference<Activity> mOuter;

        public HandlerPlaceDetail(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    // Rebuilds the list on every success with "不限" first and the server items
                    // after it: 3 server items give 4 rows.
                    mEventDataType = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> lData = new HashMap<String, String>();
                    lData.put("value", "不限");
                    mEventDataType.add(lData);
                    mEventDataType.addAll(mMeataData.getItems());
                    hideProgressDialog();
                    break;
                case 2:
                    hideProgressDialog();
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3:
                    hideProgressDialog();
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
            }
        }
    }

    /**
     * Assigned in onActivityCreated, before any inquiry can be sent.
     */
    private InquiryHandler mInquiryHandler = null;

    class InquiryHandler extends Handler {
        private WeakReference<Activity> mOuter;

        public InquiryHandler(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity outer = mOuter.get();
            switch (msg.what) {
                case 1:
                    //跳转
                    Intent intent = ActivityFactory.getActivity(159);
                    // The filled request, which now carries the order id set by the callback, is
                    // passed to the next screen.
                    intent.putExtra("inquiry_info", mRequestData);
                    String lData = mDate.getText().toString().trim();
                    String lTime = mDateTime.getText().toString().trim();
                    // The time summary is the date label, three spaces, then the duration label.
                    intent.putExtra("inquiry_time_info", lData + "   " + lTime);
                    // When true, the host activity finishes after the launch. Otherwise this form
                    // stays open, and only the headcount is cleared for the next inquiry.
                    if (mInquirType) {
                        InquiryWideFragment.this.getActivity().startActivity(intent);
                        InquiryWideFragment.this.getActivity().finish();
                    } else {
                        mActivity.startActivity(intent);
                        mPersonNum.setText("");
                    }
                    closeKeyboard();
                    hideProgressDialog();
                    break;
                case 2:
                    hideProgressDialog();
                    AppUtils.toastShort(outer, R.string.network_na);
                    break;
                case 3:
                    hideProgressDialog();
                    AppUtils.toastShort(outer, R.string.response_error);
                    break;
            }
        }
    }

    // 设置日期
    public void setData(Intent data) {
        // Ignores a null intent or one with no extras. Otherwise it shows the picked day, leaves
        // default mode and re-derives the midnight timestamp from the same text.
        if (data != null && data.getExtras() != null) {
            String lSelectTime = data.getExtras().getString("select_time");
            mDate.setText(lSelectTime);
            isDefaultTime = false;
            mSelectDataLong = transformTimestamp(mFormatTwo, lSelectTime);
        }
    }
    /**
     * 选择城市
     */
    public void setCityData(Intent data) {
        // Only the label changes; mSelectCity keeps its preference value, so the city picker is
        // still opened with that original city.
        final String lSelectCity = data.getExtras().getString("city_name");
        mCityName.setText(lSelectCity);
    }
}
