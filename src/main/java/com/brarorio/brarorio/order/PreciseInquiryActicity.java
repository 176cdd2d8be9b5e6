/*
 * Collects an event inquiry (event type, date, duration, optional half-day time range, head count,
 * budget, contact details and extras) for one venue or for a batch of places. It checks the input
 * and posts it through SpaceDetailClient. On creation it reads either batch data or single-place
 * fields from the launching intent, builds the form, and requests the event-type list; a handler
 * stores that list for the type popup. Choices from list popups, a calendar screen and two hour
 * wheels are written into text views, and mSelectDataLong holds the chosen moment in milliseconds.
 * Submit runs checkInputData to fill mRequestData, then getRequestData once per place, and each
 * call ends in a send whose success handler opens the result screen and finishes.
 */
package com.brarorio.brarorio.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.payment.MetaDataRsp;
import com.brarorio.brarorio.payment.SpaceDetailClient;
import com.brarorio.brarorio.space.PlaceInfo;
import com.brarorio.brarorio.space.SpaceRpInfo;
import com.brarorio.brarorio.space.Spaceinfo;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.wheelview.OnWheelScrollListener;
import com.brarorio.brarorio.wheelview.WheelView;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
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
 * 精确询价
 */
public class PreciseInquiryActicity extends BaseActivity implements View.OnClickListener {

    private TitleBarView mTitleBarView;

    /**
     * Single-inquiry identifiers copied from the intent extras in onCreate. In batch mode they
     * stay null, and an empty mFullId is what makes initTitle show the batch title.
     */
    private String mFullId;
    private String mFullName;
    private String mSpaceTag;
    private String mSpaceRpId;

    private TextView mSelectType;
    /**
     * Duration labels, built the first time the duration popup opens. getTimeLeng matches these
     * exact labels to turn them into hours.
     */
    private ArrayList<String> mDayList;
    private TextView mSelectDay;
    private TextView mSelectTimeLeng;
    /**
     * Row for the half-day time range. It is visible only after the half-day duration is picked,
     * and checkInputData requires a range only while it is visible.
     */
    private LinearLayout mSelectTimeLengLay;
    private View mSelectTimeLine;
    private TextView mSelectDate;
    private ImageView mSelectModifyDate;
    private EditText mPersonNum;
    private EditText mBudgetPic;
    private EditText mUserName;
    private EditText mUserPhone;
    private ImageView mSelectFood;
    private ImageView mSelectHotel;
    private EditText mNote;
    private TextView mSubmit;

    /**
     * mFormat parses the date together with the chosen start hour when a time range is confirmed.
     * mFormatTwo parses a day-only string, which gives local midnight. Both use non-padded month
     * and day fields.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
    private SimpleDateFormat mFormatTwo = new SimpleDateFormat("yyyy-M-d");
    /**
     * Event moment in epoch milliseconds, sent as the event date. initView sets it to the default
     * date, the calendar result resets it to a day's midnight, and confirming the time wheels adds
     * the start hour. It is 0 whenever transformTimestamp cannot parse its text.
     */
    private long mSelectDataLong;

    /**
     * Start and end hour wheels. getDataPick recreates them each time the time-range popup opens,
     * and the scroll listener and the OK button read them.
     */
    private WheelView mStartTime;
    private WheelView mEndTime;

    /**
     * Replaced by a new window on every showPopupWindow call. The cancel buttons and item clicks
     * dismiss whichever window is current.
     */
    private PopupWindow mPopupWindow;

    private InputMethodManager imm;

    // message codes: 1 success, 2 no network, 3 bad response
    RequestConstants.RequestRawResultCallback mCallBackList = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            // Runs when the event-types request returns. A non-empty body with status 200 is
            // deserialized with flexjson into mMeataData before message 1 is posted, so the
            // handler finds the data already in place. An empty body or any other status posts 3,
            // and a null response posts 2.
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lData = response.getResponseBody();
                    if (lData != null && lData.trim().length() > 0) {
                        JSONDeserializer<MetaDataRsp> deserializerUser = new JSONDeserializer<MetaDataRsp>();
                        mMeataData = (MetaDataRsp) deserializerUser.deserialize(lData, MetaDataRsp.class);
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
     * Last event-types response. Only HandlerPlaceDetail case 1 reads it, after the callback has
     * filled it.
     */
    private MetaDataRsp mMeataData;

    /**
     * Created in onCreate before getInfo starts the request, so the callback always has a handler
     * to post to.
     */
    private HandlerPlaceDetail mHandler = null;

    /**
     * Handles the event-types request results. It is built with the no-argument Handler
     * constructor, so it binds to the looper of the thread that created it, which is the thread
     * running onCreate. The activity is held only weakly, for the toasts.
     */
    class HandlerPlaceDetail extends Handler {

        private WeakReference<Activity> mOuter;

        public HandlerPlaceDetail(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity outer = mOuter.get();
            switch (msg.what) {
            case 1:
                // Rebuilds the list with an extra "不限" entry ahead of the server items, so 3 items
                // from the server give 4 rows. Picking that first row clears the type text, and
                // the request then gets no event type.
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

            default:
                break;
            }
        }
    }

    /**
     * Null until the first event-types response arrives. The type popup refuses to open while it
     * is null or empty.
     */
    private List<HashMap<String, String>> mEventDataType;

    /**
     * Created at the first submit and then reused for later submits and for every place in a
     * batch. checkInputData fills the form fields and getRequestData fills the place and extras.
     * Fields that are set only conditionally keep values from an earlier submit.
     */
    private PreciseInquiryReq mRequestData;
    private PreciseInquiryReq mPreciseInquiryData;

    private PreciseInquiryHandler mPreciseInquiryHandler = null;

    /**
     * Callback for each inquiry send.
     */
    RequestConstants.RequestRawResultCallback mPreciseInquiryCallBack = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            // Each non-empty 200 response increases mBatchNum. A single inquiry proceeds on that
            // response. A batch proceeds only on the response that makes the count equal the
            // number of places; with 3 places, the first two responses only count and the third
            // goes on. The body's "id" field then becomes the order id before message 1. If the
            // JSON cannot be parsed, the exception is printed and no message is posted.
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lData = response.getResponseBody();
                    if (lData != null && lData.trim().length() > 0) {
                        mBatchNum++;
                        if (!isBatch || (isBatch && mBatchNum == mBatchData.getList().size())) {
                            JSONObject lJsonObj;
                            try {
                                lJsonObj = new JSONObject(lData);
                                mRequestData.setOrderId(lJsonObj.getString("id"));
                                Message msg = mPreciseInquiryHandler.obtainMessage(1);
                                mPreciseInquiryHandler.sendMessage(msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Message msg = mPreciseInquiryHandler.obtainMessage(3);
                        mPreciseInquiryHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mPreciseInquiryHandler.obtainMessage(3);
                    mPreciseInquiryHandler.sendMessage(msg);
                }
            } else {
                Message msg = mPreciseInquiryHandler.obtainMessage(2);
                mPreciseInquiryHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Extras toggled by tapping their icons. getRequestData turns each into "Y" or "N".
     */
    private boolean mIsSelectFood;
    private boolean mIsSelectHotel;

    private boolean mIsSelectModifyDate;

    /**
     * Batch data comes from the intent when is_batch_inquiry is true. mBatchNum counts non-empty
     * 200 send responses across the whole lifetime of the activity.
     */
    private BatchInquirData mBatchData;
    private int mBatchNum = 0;
    private boolean isBatch;
    private boolean isBatchShowOk;
    private Spaceinfo mSpaceData;
    /**
     * Space capacity used by the head-count check. -1 turns the check off. mRpData is the matching
     * rate plan, and when it is null the budget check is skipped.
     */
    private int mSpacePersonNum;
    private SpaceRpInfo mRpData;
    /**
     * Chooses what the popup shows: 1 event types, 2 durations, 3 the hour wheels.
     * MySelectDataAdapter reads it on every call, so it must be set before showPopupWindow.
     */
    private int mShowPopWindType;
    /**
     * True until the calendar screen returns a date. While it is true, the calendar opens at today
     * instead of the week-ahead default.
     */
    private boolean isDefaultTime;

    /**
     * Handles send results on the creating thread. Success hands the request to the next screen;
     * failures hide the progress dialog and show a toast.
     */
    class PreciseInquiryHandler extends Handler {

        private WeakReference<Activity> mOuter;

        public PreciseInquiryHandler(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final Activity outer = mOuter.get();
            switch (msg.what) {
            case 1:
                hideProgressDialog();
                // Opens the screen that ActivityFactory maps to 159. It passes the filled request
                // and a display string made of the date text, three spaces and the time-range text
                // (empty when no range was chosen). finish() then removes this form from the back
                // stack.
                Intent intent = ActivityFactory.getActivity(159);
                intent.putExtra("inquiry_info", mRequestData);
                String lData = mSelectDate.getText().toString().trim();
                String lTime = mSelectTimeLeng.getText().toString().trim();
                intent.putExtra("inquiry_time_info", lData + "   " + lTime);
                mActivity.startActivity(intent);
                finish();
                break;

            case 2:
                hideProgressDialog();
                AppUtils.toastShort(outer, R.string.network_na);
                break;

            case 3:
                hideProgressDialog();
                AppUtils.toastShort(outer, R.string.response_error);
                break;

            default:
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.precise_inquiry_acticity);

        Bundle lBundle = getIntent().getExtras();

        // The launching intent must carry is_batch_inquiry as a Boolean, because the cast unboxes
        // it directly to a boolean.
        isBatch = (Boolean) lBundle.get("is_batch_inquiry");
        if (isBatch) {
            mBatchData = (BatchInquirData) lBundle.get("batch_inquiry_data");
        } else {
            mFullName = (String) lBundle.get("fullName");
            mFullId = (String) lBundle.get("fullId");
            mSpaceRpId = (String) lBundle.get("spaceRpId");
            mSpaceTag = (String) lBundle.get("spaceTag");
            if (lBundle.get("spaceData") != null) {
                mSpaceData = (Spaceinfo) lBundle.get("spaceData");
            } else {
                mSpaceData = null;
            }
            // Given a rate plan id, the loop keeps the last plan whose id matches, or leaves
            // mRpData null if none matches. Capacity is taken from the space's headcount. This
            // branch reads mSpaceData, so the caller must also pass spaceData.
            if (!TextUtils.isEmpty(mSpaceRpId)) {
                SpaceRpInfo[] lRpList = mSpaceData.getRatePlans();
                for (int i = 0; i < lRpList.length; i++) {
                    if (mSpaceRpId.equals(lRpList[i].getId())) {
                        mRpData = lRpList[i];
                    }
                }
                mSpacePersonNum = mSpaceData.getSizeHeadcount();
            } else {
                mRpData = null;
                mSpacePersonNum = -1;
            }
        }

        // Both handlers must exist before getInfo starts a request whose callback posts to them.
        mHandler = new HandlerPlaceDetail(this);
        mPreciseInquiryHandler = new PreciseInquiryHandler(this);

        // This order matters. initTitle reads mFullId and mFullName, initView reads isBatch and
        // mSpaceTag, and getInfo needs the handlers created above.
        initTitle();
        initView();
        getInfo();
    }

    private void initTitle() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });

        // A batch launch leaves mFullId null, so the title becomes the fixed batch text. A single
        // inquiry launched without fullId gets that title too.
        if (TextUtils.isEmpty(mFullId)) {
            mTitleBarView.setTitle("批量询价");
        } else {
            mTitleBarView.setTitle(mFullName);
        }
    }

    /**
     * Shows the progress dialog and asks for the "eventtypes" data. The dialog is hidden in every
     * HandlerPlaceDetail branch that the callback can post.
     */
    private void getInfo() {
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(mActivity);
        client.getBackmoneyRuleData("eventtypes", mCallBackList);
    }

    /**
     * Sends whatever mRequestData holds at the moment of the call. getRequestData calls it once
     * per place.
     */
    private void sendPreciseInquiry() {
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(mActivity);
        client.sendPreciseInquiry(mRequestData, mPreciseInquiryCallBack);
    }

    private void initView() {
        LinearLayout lFoodHoltelLay = (LinearLayout) findViewById(R.id.ll_food_holtel_lay);
        LinearLayout lFoodLay = (LinearLayout) findViewById(R.id.ll_food_lay);
        LinearLayout lHoltelLay = (LinearLayout) findViewById(R.id.ll_holtel_lay);
        View lLine = findViewById(R.id.v_food_holtel_line);
        View lNoteLine = findViewById(R.id.v_note_title_line);
        // Batch mode keeps both extra switches. For a single inquiry, a tag containing "客房" keeps
        // the hotel row and one containing "餐饮" keeps the food row. A tag with only one of them
        // hides the other row and the separator. A tag with neither, or no tag, hides the whole
        // block and the note divider.
        if (!isBatch) {
            if (!TextUtils.isEmpty(mSpaceTag)) {
                if (mSpaceTag.contains("客房") || mSpaceTag.contains("餐饮")) {
                    if (!mSpaceTag.contains("客房")) {
                        lHoltelLay.setVisibility(View.GONE);
                        lLine.setVisibility(View.GONE);
                    }
                    if (!mSpaceTag.contains("餐饮")) {
                        lFoodLay.setVisibility(View.GONE);
                        lLine.setVisibility(View.GONE);
                    }
                } else {
                    lFoodHoltelLay.setVisibility(View.GONE);
                    lNoteLine.setVisibility(View.GONE);
                }
            } else {
                lFoodHoltelLay.setVisibility(View.GONE);
                lNoteLine.setVisibility(View.GONE);
            }
        }

        ScrollView lRootLay = (ScrollView) findViewById(R.id.sv_root_layout);
        // Any touch on the scroll area closes the keyboard. Returning false leaves the touch for
        // normal scrolling.
        lRootLay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeKeyboard();
                return false;
            }
        });

        LinearLayout lSelectTypeLay = (LinearLayout) findViewById(R.id.ll_select_type_lay);
        mSelectType = (TextView) findViewById(R.id.tv_select_type);
        lSelectTypeLay.setOnClickListener(this);

        LinearLayout lSelectDayLay = (LinearLayout) findViewById(R.id.ll_select_day_lay);
        mSelectDay = (TextView) findViewById(R.id.tv_select_day);
        lSelectDayLay.setOnClickListener(this);

        mSelectTimeLine = findViewById(R.id.v_select_time_line);
        LinearLayout lSelectDateLay = (LinearLayout) findViewById(R.id.ll_select_date_lay);
        mSelectDate = (TextView) findViewById(R.id.tv_select_date);
        // The default event date is one week from now, cut to the day, so mSelectDataLong starts
        // at local midnight of that day.
        Calendar calendar = Calendar.getInstance();
        Date date = new Date(System.currentTimeMillis());
        calendar.setTime(date);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        date = calendar.getTime();
        String lData = mFormatTwo.format(date);
        mSelectDataLong = transformTimestamp(mFormatTwo, lData);
        isDefaultTime = true;
        mSelectDate.setText(lData);
        lSelectDateLay.setOnClickListener(this);

        mSelectTimeLengLay = (LinearLayout) findViewById(R.id.ll_select_time_leng_lay);
        mSelectTimeLeng = (TextView) findViewById(R.id.tv_select_time_leng);
        mSelectTimeLengLay.setOnClickListener(this);

        mSelectModifyDate = (ImageView) findViewById(R.id.iv_select_modify_date);
        mSelectModifyDate.setOnClickListener(this);

        mPersonNum = (EditText) findViewById(R.id.et_person_num);

        mBudgetPic = (EditText) findViewById(R.id.et_budget_pic);

        mUserName = (EditText) findViewById(R.id.et_user_name);
        mUserPhone = (EditText) findViewById(R.id.et_user_phone);
        User lUser = UserManager.getInstance().getUser();
        // Contact fields are filled from the values saved at the last submit. Without them they
        // fall back to the logged-in user's nickname and mobile, and without a user they are left
        // empty.
        String lName = PrefsUtils.getString(mContext, "order_name");
        String lPhone = PrefsUtils.getString(mContext, "order_phone");
        if (lName != null && lName.trim().length() > 0) {
            mUserName.setText(lName);
        } else {
            mUserName.setText(lUser != null ? lUser.getNickName() : "");
        }
        if (lPhone != null && lPhone.trim().length() > 0) {
            mUserPhone.setText(lPhone);
        } else {
            mUserPhone.setText(lUser != null ? lUser.getMobile() : "");
        }

        mSelectFood = (ImageView) findViewById(R.id.iv_select_food);
        mSelectHotel = (ImageView) findViewById(R.id.iv_select_hotel);
        mSelectFood.setOnClickListener(this);
        mSelectHotel.setOnClickListener(this);

        mNote = (EditText) findViewById(R.id.et_note);

        mSubmit = (TextView) findViewById(R.id.tv_submit);
        mSubmit.setOnClickListener(this);
    }

    // popup types: 1 event type, 2 duration, 3 time range
    @Override
    public void onClick(View v) {
        String lSelectDate;
        switch (v.getId()) {
        case R.id.ll_select_type_lay:
            mShowPopWindType = 1;
            closeKeyboard();
            // The event-type popup opens only after the event-types response has filled the list.
            if (mEventDataType != null && mEventDataType.size() > 0) {
                showPopupWindow();
            }
            break;

        case R.id.ll_select_date_lay:
            // While the default date is still set, the calendar opens at today; after a pick it
            // opens at the picked day. Its result comes back through onActivityResult with request
            // code 101, and 14 is the ActivityFactory key of that screen.
            if (isDefaultTime) {
                Date date = new Date(System.currentTimeMillis());
                lSelectDate = mFormatTwo.format(date);
            } else {
                lSelectDate = mSelectDate.getText().toString().trim();
            }
            Intent intent = ActivityFactory.getActivity(14);
            long transformTimestamp = transformTimestamp(mFormatTwo, lSelectDate);
            intent.putExtra("calendar_time", transformTimestamp);
            mActivity.startActivityForResult(intent, 101);
            break;

        case R.id.iv_select_modify_date:
            if (!mIsSelectModifyDate) {
                mSelectModifyDate.setImageResource(R.drawable.ic_open);
            } else {
                mSelectModifyDate.setImageResource(R.drawable.ic_close);
            }
            // Flips the flag after the icon has been set, so ic_open means the flag is now true.
            mIsSelectModifyDate = mIsSelectModifyDate ? false : true;
            break;

        case R.id.ll_select_day_lay:
            mShowPopWindType = 2;
            // Labels are added once, in this order. The order is the order of the popup list, and
            // the text must match getTimeLeng.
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

        case R.id.ll_select_time_leng_lay:
            mShowPopWindType = 3;
            closeKeyboard();
            showPopupWindow();
            break;

        case R.id.iv_select_food:
            if (!mIsSelectFood) {
                mSelectFood.setImageResource(R.drawable.ic_open);
            } else {
                mSelectFood.setImageResource(R.drawable.ic_close);
            }
            mIsSelectFood = mIsSelectFood ? false : true;
            break;

        case R.id.iv_select_hotel:
            if (!mIsSelectHotel) {
                mSelectHotel.setImageResource(R.drawable.ic_open);
            } else {
                mSelectHotel.setImageResource(R.drawable.ic_close);
            }
            mIsSelectHotel = mIsSelectHotel ? false : true;
            break;

        case R.id.tv_submit:
            // Only the first submit creates the request; later submits reuse it.
            if (mRequestData == null) {
                mRequestData = new PreciseInquiryReq();
            }
            if (checkInputData()) {
                String lUserName = mUserName.getText().toString().trim();
                String lUserPhone = mUserPhone.getText().toString().trim();
                // Contact details are saved as soon as validation passes, before any send, so they
                // prefill the form next time even if the request fails.
                PrefsUtils.putString(mContext, "order_name", lUserName);
                PrefsUtils.putString(mContext, "order_phone", lUserPhone);

                // Batch mode calls getRequestData for each place index in turn. Each call rewrites
                // the place fields of the shared request and sends it.
                if (isBatch) {
                    ArrayList<PlaceInfo> lList = mBatchData.getList();
                    for (int i = 0; i < lList.size(); i++) {
                        getRequestData(i);
                    }
                } else {
                    getRequestData(-1);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Builds a new popup from dialog_choose_layout. Types 1 and 2 fill its list through
     * MySelectDataAdapter and wire the cancel button. Type 3 replaces the root content with the
     * hour-wheel picker. Any type other than 1 gets the duration title.
     */
    private void showPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_choose_layout, null);
        mPopupWindow = new PopupWindow(v, android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView lTitle = (TextView) v.findViewById(R.id.tv_title);
        LinearLayout lRootLay = (LinearLayout) v.findViewById(R.id.ll_root_lay);
        if (mShowPopWindType == 1) {
            lTitle.setText("选择活动类型");
        } else {
            lTitle.setText("选择活动时长");
        }

        switch (mShowPopWindType) {
        case 1:
        case 2:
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
            break;

        case 3:
            lRootLay.removeAllViews();
            lRootLay.addView(getDataPick());
            break;

        default:
            break;
        }

        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        // The popup is anchored at the bottom of the window that holds mSubmit.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mSubmit, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Checks fields in a fixed order (date, duration, time range when visible, head count, budget,
     * phone, name). It writes each valid value into mRequestData and stops at the first failure.
     * It returns true only when the name, the last field, is present.
     */
    private boolean checkInputData() {
        boolean lResult = false;
        String lSelectType = mSelectType.getText().toString().trim();
        if (!TextUtils.isEmpty(lSelectType)) {
            mRequestData.setEventType(lSelectType);
        }
        String lSelectDate = mSelectDate.getText().toString().trim();
        if (TextUtils.isEmpty(lSelectDate)) {
            AppUtils.toastShort(this, R.string.precise_inquiry_date);
        } else {
            String lSelectDay = mSelectDay.getText().toString().trim();
            if (!TextUtils.isEmpty(lSelectDay)) {
                // The duration label is stored as hours through getTimeLeng; for example, "两天"
                // becomes 48.
                mRequestData.setEventDuration(getTimeLeng(lSelectDay));
                String lSelectTimeLeng = mSelectTimeLeng.getText().toString().trim();
                // The time range is required only while its row is visible, which means only for
                // the half-day duration.
                if (mSelectTimeLengLay.getVisibility() != View.VISIBLE || !TextUtils.isEmpty(lSelectTimeLeng)) {
                    // Leading zeros are stripped, so "007" becomes "7". "000" becomes empty and is
                    // treated as a missing head count.
                    String newStr = mPersonNum.getText().toString().trim().replaceAll("^(0+)", "");
                    if (TextUtils.isEmpty(newStr)) {
                        AppUtils.toastShort(this, R.string.precise_inquiry_person_num);
                    } else {
                        // Only a single inquiry with a known capacity is capped. With capacity 50,
                        // an entry of 60 shows the dialog and returns false.
                        if (!isBatch && mSpacePersonNum != -1) {
                            if (Integer.valueOf(newStr) > mSpacePersonNum) {
                                AppUtils.showConfirmDialog(this, "温馨提示", "您输入的人数超过空间最多容纳人数，建议重新选择空间~");
                                return lResult;
                            }
                        }
                        mRequestData.setHeadcount(Integer.valueOf(newStr));
                        String lBudgetPic = mBudgetPic.getText().toString().trim();
                        if (!TextUtils.isEmpty(lBudgetPic)) {
                            if (isBatch) {
                                mRequestData.setBuyerBudget(Integer.valueOf(lBudgetPic));
                            } else {
                                // The budget is optional. For a single inquiry with a rate plan, a
                                // budget under half the plan's price is rejected: a price of 1000
                                // gives a limit of 500, so 400 fails and 500 passes. Batch budgets
                                // are not compared.
                                if (mRpData != null) {
                                    Float valueOf = Float.valueOf(lBudgetPic);
                                    Float lPrice = mRpData.getOurPrice() / 2.0F;
                                    if (valueOf < lPrice) {
                                        AppUtils.showConfirmDialog(this, "温馨提示", "您输入的预算低于空间报价比较多，建议重新选择空间~");
                                        return lResult;
                                    } else {
                                        mRequestData.setBuyerBudget(Integer.valueOf(lBudgetPic));
                                    }
                                } else {
                                    mRequestData.setBuyerBudget(Integer.valueOf(lBudgetPic));
                                }
                            }
                        }
                        String lUserPhone = mUserPhone.getText().toString().trim();
                        if (TextUtils.isEmpty(lUserPhone)) {
                            AppUtils.toastShort(this, R.string.login_mobile_hint);
                        } else {
                            // Utils.isPhone decides whether the format is accepted. A rejected
                            // number stops validation before the name is read.
                            if (!Utils.isPhone(lUserPhone)) {
                                Toast.makeText(this, "手机格式不合法~", Toast.LENGTH_SHORT).show();
                            } else {
                                mRequestData.setBuyerMobileNum(lUserPhone);
                                String lUserName = mUserName.getText().toString().trim();
                                if (TextUtils.isEmpty(lUserName)) {
                                    AppUtils.toastShort(this, R.string.login_name_hint);
                                } else {
                                    mRequestData.setBuyerName(lUserName);
                                    lResult = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return lResult;
    }

    /**
     * Turns a duration label into hours. N days gives N*24, so "一周" gives 168. "一周以上" gives 1000.
     * Any other text, including "半天", gives 12.
     */
    private int getTimeLeng(String leng) {
        int lTimeLeng;
        int day;
        if ("一天".equals(leng)) {
            day = 24;
            lTimeLeng = 1 * day;
        } else if ("两天".equals(leng)) {
            day = 24;
            lTimeLeng = 2 * day;
        } else if ("三天".equals(leng)) {
            day = 24;
            lTimeLeng = 3 * day;
        } else if ("四天".equals(leng)) {
            day = 24;
            lTimeLeng = 4 * day;
        } else if ("五天".equals(leng)) {
            day = 24;
            lTimeLeng = 5 * day;
        } else if ("六天".equals(leng)) {
            day = 24;
            lTimeLeng = 6 * day;
        } else if ("一周".equals(leng)) {
            day = 24;
            lTimeLeng = 7 * day;
        } else if ("一周以上".equals(leng)) {
            lTimeLeng = 1000;
        } else {
            lTimeLeng = 12;
        }
        return lTimeLeng;
    }

    /**
     * num is the place index in batch mode and is ignored for a single inquiry (-1). Fills place,
     * optional space, Y/N extras, comments, a fixed inquiry type and channel, buyer ids, city and
     * event date, then sends, so every call produces one request.
     */
    private void getRequestData(int num) {
        if (isBatch) {
            PlaceInfo lInfo = (PlaceInfo) mBatchData.getList().get(num);
            mRequestData.setPlaceName(lInfo.getFullName());
            mRequestData.setPlaceId(lInfo.getId());
        } else {
            mRequestData.setPlaceName(mFullName);
            mRequestData.setPlaceId(mFullId);
            // Space id and name are added only when the intent carried space data.
            if (mSpaceData != null) {
                mRequestData.setSpaceId(mSpaceData.getId());
                mRequestData.setSpaceName(mSpaceData.getFullName());
            }
        }

        if (mIsSelectFood) {
            mRequestData.setHasDinning("Y");
        } else {
            mRequestData.setHasDinning("N");
        }
        if (mIsSelectHotel) {
            mRequestData.setHasHotel("Y");
        } else {
            mRequestData.setHasHotel("N");
        }
        if (mIsSelectModifyDate) {
            mRequestData.setAcceptReschedule("Y");
        } else {
            mRequestData.setAcceptReschedule("N");
        }

        String lComments = mNote.getText().toString().trim();
        if (!TextUtils.isEmpty(lComments)) {
            mRequestData.setComments(lComments);
        }

        mRequestData.setInquiryType("NORMAL");
        // Each request is marked with the same fixed channel string.
        mRequestData.setOriginalChannel("百场汇");

        User lUserInfo = UserManager.getInstance().getUser();
        if (lUserInfo != null) {
            // Buyer ids are set only when a user is logged in. Otherwise they keep any value from
            // an earlier submit.
            mRequestData.setBuyerId(lUserInfo.getTokenId());
            mRequestData.setBuyerIMId(lUserInfo.getImId());
        }
        // The city comes from the "city.name" preference.
        String lCityName = PrefsUtils.getString(mActivity.getApplicationContext(), "city.name");
        mRequestData.setCityName(lCityName);
        // Either midnight of the chosen day, or that day plus the start hour once a time range has
        // been confirmed.
        mRequestData.setEventDate(mSelectDataLong);

        sendPreciseInquiry();
    }

    /**
     * Builds the time-range picker. The start wheel lists 24 hours and rests at index 7. The end
     * wheel lists the 24 hours that follow the start, and the OK button writes the range text and
     * the start moment.
     */
    private View getDataPick() {
        View view = LayoutInflater.from(this).inflate(R.layout.select_time_leng_layout, null);
        TextView cancel_bt = (TextView) view.findViewById(R.id.select_time_cancel);
        cancel_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        TextView ok_bt = (TextView) view.findViewById(R.id.select_time_ok);
        ok_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The range text is start value, "-", end prefix, end value. With the values set
                // below, picking 07:00 and 08:00 gives "07:00-08:00", and an end past midnight
                // carries the "次日" prefix. The part before "-" is joined to the date text and
                // parsed with mFormat into mSelectDataLong.
                int currentIndex = mStartTime.getCurrentItem();
                String value = ((NumericWheelAdapter) mStartTime.getViewAdapter()).currentValue(currentIndex);

                int currentIndexEnd = mEndTime.getCurrentItem();
                String valueEnd = ((NumericWheelAdapter) mEndTime.getViewAdapter()).currentValue(currentIndexEnd);
                String valueBeforeEnd = ((NumericWheelAdapter) mEndTime.getViewAdapter())
                        .currentBeforeValue(currentIndexEnd);

                String lSelectTimeLeng = value + "-" + valueBeforeEnd + valueEnd;
                mSelectTimeLeng.setText(lSelectTimeLeng);

                String[] lTimes = lSelectTimeLeng.split("-");
                String lSelectDate = mSelectDate.getText().toString().trim();
                mSelectDataLong = transformTimestamp(mFormat, lSelectDate + " " + lTimes[0]);
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });

        // wheel types: 1 start time, 2 end time
        mStartTime = (WheelView) view.findViewById(R.id.start_time);
        // The type is read back by scrollListener so that scrolling the end wheel does not rebuild
        // that same wheel.
        mStartTime.setWheelViewType(1);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 0, 23);
        // Each start entry has an empty prefix, an "HH:00" value such as "07:00" for index 7, and
        // the label "开始". setCurrentItem(7) below makes 07:00 the default.
        String[] lDataBefore = new String[24];
        for (int i = 0; i < lDataBefore.length; i++) {
            lDataBefore[i] = "";
        }
        numericWheelAdapter1.setBeforeLabel(lDataBefore);
        String[] lDataValues = new String[24];
        for (int i = 0; i < lDataValues.length; i++) {
            if (i < 10) {
                lDataValues[i] = new StringBuilder().append("0").append(i).append(":").append("00").toString();
            } else {
                lDataValues[i] = String.valueOf(i) + ":00";
            }
        }
        numericWheelAdapter1.setValue(lDataValues);
        String[] lDataAfter = new String[24];
        for (int i = 0; i < lDataAfter.length; i++) {
            lDataAfter[i] = "开始";
        }
        numericWheelAdapter1.setLabel(lDataAfter);
        mStartTime.setViewAdapter(numericWheelAdapter1);
        mStartTime.setCyclic(false);
        mStartTime.addScrollingListener(scrollListener);
        mStartTime.setVisibleItems(7);
        mStartTime.setCurrentItem(7);

        // Shared write index for the end arrays below. It runs 0..23 while the hour runs 8..31, to
        // match the default start of 07:00.
        int lStartIndex = 0;

        mEndTime = (WheelView) view.findViewById(R.id.end_time);
        mEndTime.setWheelViewType(2);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 0, 11);

        String[] lDataBefore2 = new String[24];
        // Hours up to 24 get no prefix. Hours 25..31 get "次日", which marks them as next-day hours.
        for (int i = 8; i < lDataBefore2.length + 8; i++) {
            if (i <= 24) {
                lDataBefore2[lStartIndex] = "";
            } else {
                lDataBefore2[lStartIndex] = "次日";
            }
            lStartIndex++;
        }

        numericWheelAdapter2.setBeforeLabel(lDataBefore2);
        lStartIndex = 0;
        String[] lDataValues2 = new String[24];
        for (int i = 8; i < lDataValues2.length + 8; i++) {
            if (i <= 24) {
                if (i < 10) {
                    lDataValues2[lStartIndex] = new StringBuilder().append("0").append(i).append(":").append("00")
                            .toString();
                } else {
                    lDataValues2[lStartIndex] = String.valueOf(i) + ":00";
                }
            } else {
                // Hours past 24 wrap around, so hour 25 is shown as "01:00". Hour 24 itself stays
                // "24:00" without a prefix.
                int lTime = i - 24;
                if (lTime < 10) {
                    lDataValues2[lStartIndex] = new StringBuilder().append("0").append(lTime).append(":").append("00")
                            .toString();
                } else {
                    lDataValues2[lStartIndex] = String.valueOf(lTime) + ":00";
                }
            }
            lStartIndex++;
        }

        numericWheelAdapter2.setValue(lDataValues2);
        String[] lDataAfter2 = new String[24];
        for (int i = 0; i < lDataAfter2.length; i++) {
            lDataAfter2[i] = "结束";
        }
        numericWheelAdapter2.setLabel(lDataAfter2);
        mEndTime.setViewAdapter(numericWheelAdapter2);
        mEndTime.setCyclic(false);
        mEndTime.addScrollingListener(scrollListener);
        mEndTime.setVisibleItems(7);
        // The end wheel starts at its first entry, one hour after the start.
        mEndTime.setCurrentItem(0);

        return view;
    }

    /**
     * Keeps the end wheel one hour after the start. Because the listener is on both wheels, the
     * type check stops end-wheel scrolling from rebuilding the end wheel.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel.getWheelViewType() != 2) {
                int currentIndex = mStartTime.getCurrentItem();
                String after = ((NumericWheelAdapter) mStartTime.getViewAdapter()).currentValue(currentIndex);
                String[] split = after.split(":");
                // The start hour is read from the text before ":", so "22:00" gives 22.
                int valueCk = Integer.parseInt(split[0]);

                int count = 0;
                NumericWheelAdapter lAdapter = (NumericWheelAdapter) mEndTime.getViewAdapter();
                String[] lDataBefore2 = new String[24];
                // Same wrap rule as the initial build, but it begins at start + 1. For a start of
                // 22 the end list is 23:00, 24:00, then next-day 01:00 through 22:00, 24 entries
                // in all.
                for (int i = valueCk + 1; i < lDataBefore2.length + valueCk + 1; i++) {
                    if (i <= 24) {
                        lDataBefore2[count] = "";
                    } else {
                        lDataBefore2[count] = "次日";
                    }
                    count++;
                }
                lAdapter.setBeforeLabel(lDataBefore2);
                count = 0;

                String[] lDataValues2 = new String[24];
                for (int i = valueCk + 1; i < lDataValues2.length + valueCk + 1; i++) {
                    if (i <= 24) {
                        if (i < 10) {
                            lDataValues2[count] = new StringBuilder().append("0").append(i).append(":").append("00")
                                    .toString();
                        } else {
                            lDataValues2[count] = String.valueOf(i) + ":00";
                        }
                    } else {
                        int lTime = i - 24;
                        if (lTime < 10) {
                            lDataValues2[count] = new StringBuilder().append("0").append(lTime).append(":")
                                    .append("00").toString();
                        } else {
                            lDataValues2[count] = String.valueOf(lTime) + ":00";
                        }
                    }
                    count++;
                }
                lAdapter.setValue(lDataValues2);
                String[] lDataAfter2 = new String[24];
                for (int i = 0; i < lDataAfter2.length; i++) {
                    lDataAfter2[i] = "结束";
                }
                lAdapter.setLabel(lDataAfter2);

                mEndTime.setViewAdapter(lAdapter);
                mEndTime.setCyclic(false);
                mEndTime.addScrollingListener(scrollListener);
                mEndTime.setVisibleItems(7);
                // The end selection is reset to its first entry after each rebuild, so an earlier
                // end choice is discarded.
                mEndTime.setCurrentItem(0);
            }
        }
    };

    /**
     * Hides the keyboard for the focused view unless the window's soft input mode equals
     * SOFT_INPUT_STATE_HIDDEN. It does nothing when no view has focus.
     */
    private void closeKeyboard() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null)
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Serves either event types (type 1) or duration labels (type 2), chosen by mShowPopWindType
     * at the time of each call. Any other type reports 0 rows.
     */
    class MySelectDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

            default:
                break;
            }
            return i;
        }

        @Override
        public Object getItem(int position) {
            Object lItem = null;
            switch (mShowPopWindType) {
            case 1:
                if (mEventDataType != null) {
                    lItem = mEventDataType.get(position);
                }
                break;

            case 2:
                if (mDayList != null) {
                    lItem = mDayList.get(position);
                }
                break;

            default:
                break;
            }
            return lItem;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.picker_listview_item, parent, false);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is attached again on every bind, so a recycled row reacts with its
            // current position rather than the one it was created for.
            holder.txtName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (mShowPopWindType) {
                    case 1:
                        // Picking the "不限" entry clears the type text, and checkInputData then
                        // leaves the event type unset.
                        HashMap<String, String> lEventData = mEventDataType.get(position);
                        String lValue = lEventData.get("value");
                        if ("不限".equals(lValue)) {
                            mSelectType.setText("");
                        } else {
                            mSelectType.setText(lEventData.get("value"));
                        }
                        break;

                    case 2:
                        String lSelectDay = mDayList.get(position);
                        mSelectDay.setText(lSelectDay);
                        // Half day shows the time-range row and its divider and makes the row
                        // clickable. Every other duration hides them, which also removes the range
                        // requirement in checkInputData.
                        if ("半天".equals(lSelectDay)) {
                            mSelectTimeLine.setVisibility(View.VISIBLE);
                            mSelectTimeLengLay.setVisibility(View.VISIBLE);
                            mSelectTimeLengLay.setClickable(true);
                        } else {
                            mSelectTimeLine.setVisibility(View.GONE);
                            mSelectTimeLengLay.setVisibility(View.GONE);
                            mSelectTimeLengLay.setClickable(false);
                        }
                        break;

                    default:
                        break;
                    }
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }
                }
            });

            // Row text comes from the "value" key for event types or from the label itself for
            // durations. Empty values leave the text unchanged.
            switch (mShowPopWindType) {
            case 1:
                HashMap<String, String> lEventData = mEventDataType.get(position);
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

            default:
                break;
            }

            return convertView;
        }

        private class ViewHolder {
            TextView txtName;
        }
    }

    /**
     * Parses text with the given format into epoch milliseconds in the default time zone. Any text
     * the format cannot parse yields 0.
     */
    public long transformTimestamp(SimpleDateFormat sdr, String time) {
        long times = 0;
        try {
            Date date = sdr.parse(time);
            times = date.getTime();
        } catch (ParseException e) {
        }
        return times;
    }

    /**
     * Request code 101 is the calendar screen started from the date row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 101:
            // The returned "select_time" is shown as the date and parsed as a day-only value. This
            // ends the default-date state and resets mSelectDataLong to that day's midnight, which
            // drops any start hour chosen earlier.
            if (data != null && data.getExtras() != null) {
                String lSelectTime = data.getExtras().getString("select_time");
                mSelectDate.setText(lSelectTime);
                isDefaultTime = false;
                mSelectDataLong = transformTimestamp(mFormatTwo, lSelectTime);
            }
            break;

        default:
            break;
        }
    }
}
