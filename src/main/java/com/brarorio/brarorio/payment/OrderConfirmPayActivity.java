/*
 * Runs the order confirmation screen: it reads the selected place, space, rate plan and prices
 * from the launching Intent, prefills the buyer's name and phone, and lets the user pick a date, a
 * start time with a length, a day count and a head count while it recomputes the amount shown in
 * mMoneyShow. At startup it fires three requests through SpaceDetailClient: one for the cashback
 * promotion and two for text notes. Each callback stores its parsed result in a field and posts a
 * message to a Handler created in onCreate, and that Handler updates the views. Tapping pay
 * validates the form, stores the name and phone in preferences and requests an order id;
 * OrderIdHandler then opens the payment screen with that id. mSelectDataLong, mSelectTimeLeng and
 * mMoneyShow are the shared state that the date picker, the time popup and the text watchers write
 * and that the order request reads.
 */
package com.brarorio.brarorio.payment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.order.NumericWheelAdapter;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.wheelview.OnWheelScrollListener;
import com.brarorio.brarorio.wheelview.WheelView;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.DateUtils;
import com.brarorio.utils.Utils;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Keys for the Intent extras this screen reads in onCreate. Price extras are read with
     * getFloatExtra and the unit with getIntExtra, so a caller that stores them under another type
     * gets the default value instead.
     */
    public static final String EXTRAS_KEY_PLACENAME = "placeName";
    public static final String EXTRAS_KEY_SPACENAME = "spaceName";
    public static final String EXTRAS_KEY_SPACE_DES = "space_des";
    public static final String EXTRAS_KEY_PLACEIMAGE = "placeUrl";
    public static final String EXTRAS_KEY_RPNAME = "rpName";
    public static final String EXTRAS_KEY_PLACE_ID = "place_id";
    public static final String EXTRAS_KEY_SPACE_ID = "space_id";
    public static final String EXTRAS_KEY_RP_ID = "rp_id";
    public static final String EXTRAS_KEY_PLACE_PHONE = "place_phone";
    public static final String EXTRAS_KEY_ORDER_TYPE = "order_type";
    public static final String EXTRAS_KEY_ORDER_RP_DEPOSITPRICE = "order_deposit_price";
    public static final String EXTRAS_KEY_ORDER_RP_OUT_PRICE = "order_out_price";
    public static final String EXTRAS_KEY_ORDER_RP_PRICE_UNIT = "order_price_unit";
    public static final String EXTRAS_KEY_ORDER_SUB_TYPE = "order_sub_type";
    public static final String EXTRAS_KEY_ORDER_TG_RULE = "order_tg_rule";
    private TextView mMoneyShow;
    private TextView mOrderTime;
    private TextView mDate;
    private Button mGoToPay;
    private String mPlaceName;
    private String mSpaceName;
    private String mSpaceDes;
    private String mSpaceImageUrl;
    private String mRpName;
    private String mPlaceID;
    private String mSpaceID;
    private String mRpID;
    private EditText mPhoneNmuber;
    private EditText mNamePerson;
    /**
     * Parsed cashback response, written by mBackMoneyCallback and read by BackmoneyHander.
     */
    private BackMoneyRsp mBackMoneyInfo;


    private BackmoneyHander mBackMoneyHandler;
    private BackmoneyRuleHander mBackMoneyRuleHandler;
    private OrderIdHandler mOrderHandler;
    private OrderDesHander mOrderDesHandler;
    private WheelView mStartTime;
    private WheelView mEndTime;
    /**
     * Upper bound of the end-time wheel adapter range: 23 for price units 0 and 1, 11 for unit 12;
     * for any other unit it keeps its default of 0. initView sets it, and getDataPick reads it
     * when building the popup.
     */
    private int mEndLeng;
    private String mOrderType;
    private String mOrderSubType;
    /**
     * Defaults to -1 when the extra is missing, and every "count × price" total in this class
     * multiplies by it.
     */
    private float mOrderOutPrice;
    private float mOrderDepositPrice;
    /**
     * Price unit from the Intent, -1 if missing. 24 switches the screen to a day-count field, and
     * the code comments mark it as per-day ordering. Otherwise the time-range popup is used; its
     * comments mark 1 as hourly pricing. Unit 0 also shows a time alert and lets the head count
     * drive the total.
     */
    private int mOrderPriceUnit;
    private String mPlacePhone;
    private ImageView mFxRules;
    /**
     * Response for the "CashbackNote" request, read by BackmoneyRuleHander to fill mFxDes.
     */
    private MetaDataRsp mMeataData;
    private String mFxDes;
    private String mTgRules;
    private MetaDataRsp mMeataDataOrderDes;
    private TextView mBackMoney;
    private String mOrderDesText;
    private TextView mTimeTagDes;
    /**
     * Start hour picked in the popup, such as "07:00", or null before the first confirmation.
     * While it is null, dates are parsed without a time.
     */
    private String mSelectStartTime;
    /**
     * Booked length in hours from the time popup: the end wheel index plus one. It defaults to 1
     * in initView and is sent as the event duration for every unit except 24.
     */
    private int mSelectTimeLeng;
    private EditText mPersonNum;
    private EditText mDurationEdit;

    private String mOrderId;
    /**
     * Event start in epoch milliseconds, in the device's default time zone. It holds the selected
     * date at midnight, or that date plus the chosen start hour, and is 0 if parsing fails.
     */
    private long mSelectDataLong;
    /**
     * Selected date string. It is produced by DateUtils.getyyyyMMdd in initView or returned by the
     * calendar screen, and is parsed with mFormatTwo.
     */
    private String mDayTime;
    private EditText mComments;

    /**
     * Reads the Intent extras first, because initTitle and initView depend on them. The Handlers
     * are built before the requests go out so each callback has a target to post to.
     * getBackMoneyData runs after initView because it reads the EditTexts and mSelectDataLong,
     * which initView sets up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay_confirm);
        if (getIntent() != null) {
            mPlaceName = getIntent().getStringExtra(EXTRAS_KEY_PLACENAME);
            mSpaceName = getIntent().getStringExtra(EXTRAS_KEY_SPACENAME);
            mSpaceDes = getIntent().getStringExtra(EXTRAS_KEY_SPACE_DES);
            mSpaceImageUrl = getIntent().getStringExtra(EXTRAS_KEY_PLACEIMAGE);
            mRpName = getIntent().getStringExtra(EXTRAS_KEY_RPNAME);
            mPlaceID = getIntent().getStringExtra(EXTRAS_KEY_PLACE_ID);
            mSpaceID = getIntent().getStringExtra(EXTRAS_KEY_SPACE_ID);
            mRpID = getIntent().getStringExtra(EXTRAS_KEY_RP_ID);
            mPlacePhone = getIntent().getStringExtra(EXTRAS_KEY_PLACE_PHONE);
            mOrderType = getIntent().getStringExtra(EXTRAS_KEY_ORDER_TYPE);
            mOrderSubType = getIntent().getStringExtra(EXTRAS_KEY_ORDER_SUB_TYPE);
            // A missing out price becomes -1, a missing deposit becomes 0 and a missing unit
            // becomes -1.
            mOrderOutPrice = getIntent().getFloatExtra(EXTRAS_KEY_ORDER_RP_OUT_PRICE, -1);
            mOrderDepositPrice = getIntent().getFloatExtra(EXTRAS_KEY_ORDER_RP_DEPOSITPRICE, 0);
            mOrderPriceUnit = getIntent().getIntExtra(EXTRAS_KEY_ORDER_RP_PRICE_UNIT, -1);
            mTgRules = getIntent().getStringExtra(EXTRAS_KEY_ORDER_TG_RULE);
        }
        mBackMoneyHandler = new BackmoneyHander();
        mOrderHandler = new OrderIdHandler();
        mBackMoneyRuleHandler = new BackmoneyRuleHander();
        mOrderDesHandler = new OrderDesHander();
        initTitle();
        initView();
        getBackMoneyData();
        getBackMoneyDes();
        getmetaData();
    }

    /**
     * Sets up the title bar: the back arrow returns through UISwitcher, the title is the place
     * name, and the right button opens a notes dialog.
     */
    private void initTitle() {
        final TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        lTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        lTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        lTitleBarView.setLeftBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });
        lTitleBarView.setTitle(mPlaceName == null ? "" : mPlaceName);
        lTitleBarView.setRightBtnTitle("预订须知");
        lTitleBarView.setRightBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the "confirmNote" text that OrderDesHander loaded into mOrderDesText. If
                // that request has not finished, or returned only whitespace, it falls back to the
                // bundled string resource.
                if (mOrderDesText != null && mOrderDesText.trim().length() >= 1) {
                    AppUtils.showConfirmDialog(mActivity, "预订须知", mOrderDesText);
                } else {
                    AppUtils.showConfirmDialog(mActivity, "预订须知",R.string.order_yd_des);
                }
            }
        });
    }

    /**
     * Binds every view, prefills the contact fields, sets the default date, and chooses which
     * amount, labels and duration controls to show from mOrderType, mOrderSubType and
     * mOrderPriceUnit. It must run before getDataPick, which relies on mEndLeng set here.
     */
    private void initView() {
        mSelectTimeLeng = 1;
        ImageView lViewImage = (ImageView) findViewById(R.id.place_space_image);
        if (mSpaceImageUrl != null && mSpaceImageUrl.trim().length() > 0) {
            lViewImage.setVisibility(View.VISIBLE);
            MainApplication.displayBitmap(mSpaceImageUrl, lViewImage);
        }
        TextView lSpaceName = (TextView) findViewById(R.id.place_space_name);

        lSpaceName.setText(mSpaceName + "-" + mRpName);
        TextView lSpaceDes = (TextView) findViewById(R.id.place_space_des);
        if (mSpaceDes != null && mSpaceDes.trim().length() > 0) {
            lSpaceDes.setText(mSpaceDes);
        }
        ImageView lCallPhone = (ImageView) findViewById(R.id.order_phone_icon);
        lCallPhone.setOnClickListener(this);
        ImageView lTxl = (ImageView) findViewById(R.id.order_phone_list);
        lTxl.setOnClickListener(this);
        mPhoneNmuber = (EditText) findViewById(R.id.order_phone);
        mNamePerson = (EditText) findViewById(R.id.order_name);
        // Name and phone saved by a previous successful pay tap win over the logged-in user's
        // nickname and mobile. With neither available, each field is set to an empty string.
        User u = UserManager.getInstance().getUser();
        String lName = PrefsUtils.getString(mContext, "order_name");
        String lPhone = PrefsUtils.getString(mContext, "order_phone");
        if (lName != null && lName.trim().length() > 0) {
            mNamePerson.setText(lName);
        } else {
            mNamePerson.setText(u != null ? u.getNickName() : "");
        }
        if (lPhone != null && lPhone.trim().length() > 0) {
            mPhoneNmuber.setText(lPhone);
        } else {
            mPhoneNmuber.setText(u != null ? u.getMobile() : "");
        }
        mTimeTagDes = (TextView) findViewById(R.id.order_time_tag_alert);
        mDate = (TextView) findViewById(R.id.order_date);
        // The default event date is seven days from now, and the weekday label comes from the same
        // Calendar.
        long lCurrentTime = System.currentTimeMillis();
        Calendar lCalendar = Calendar.getInstance();
        lCalendar.setTimeInMillis(lCurrentTime);
        lCalendar.add(Calendar.DATE, 7);
        mDayTime = DateUtils.getyyyyMMdd(lCalendar.getTimeInMillis());
        String lWeekTime = DateUtils.getWeek(this, lCalendar);
        // mSelectStartTime is still null on first layout, so this normally takes the date-only
        // branch and yields midnight of that day.
        if (TextUtils.isEmpty(mSelectStartTime)) {
            mSelectDataLong = transformTimestamp(mFormatTwo, mDayTime);
        } else {
            mSelectDataLong = transformTimestamp(mFormat, mDayTime + " " + mSelectStartTime);
        }
        mDate.setText(mDayTime + "  " + lWeekTime);
        mGoToPay = (Button) findViewById(R.id.go_to_pay);
        // Pay button handler. It runs the checks in order and stops at the first failure with a
        // toast. If all pass, it saves the name and phone for the next visit and starts the order
        // request.
        mGoToPay.setOnClickListener(new NoDoubleClickListener() {

            @Override
            protected void onNoDoubleClick(View v) {
                EaEvent eventPay = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_pay");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPay, "Orderfil_pay");
                if ("".equals(mNamePerson.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "请填写姓名");
                    return;
                }
                String lPhone = mPhoneNmuber.getText().toString().trim();
                if (TextUtils.isEmpty(lPhone)) {
                    AppUtils.toastShort(mContext, "请填写电话号码");
                    return;
                }
                if (!Utils.isPhone(lPhone)) {
                    AppUtils.toastShort(mContext, "手机号格式不合法~");
                    return;
                }
                if ("".equals(mDate.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "日期不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mPersonNum.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "人数不能为空");
                    return;
                }
                // The day count is required only when pricing is per day (unit 24), because only
                // then is that field visible.
                if (mOrderPriceUnit == 24) {
                    if ("".equals(mDurationEdit.getText().toString().trim())) {
                        AppUtils.toastShort(mContext,"天数不能为空");
                        return;
                    }
                }
                // Blocks payment when the amount is empty or exactly "0". That is the text the
                // watchers write when their field is cleared.
                if ((mMoneyShow == null) || mMoneyShow.getText().toString().length() < 1 || "0".equals(mMoneyShow.getText().toString())) {
                    AppUtils.toastShort(mContext,"支付金额不能为0");
                    return;
                }
                PrefsUtils.putString(mContext, "order_name", mNamePerson.getText().toString());
                PrefsUtils.putString(mContext, "order_phone", mPhoneNmuber.getText().toString());
                requestOrderIdFromService();
            }
        });
        mBackMoney = (TextView) findViewById(R.id.xjfx_des);
        TextView lTkRule = (TextView) findViewById(R.id.order_tk_rules);
        lTkRule.setOnClickListener(this);
        ImageView lIconDate = (ImageView) findViewById(R.id.order_date_icon);
        lIconDate.setOnClickListener(this);
        ImageView lIconTime = (ImageView) findViewById(R.id.order_time_icon);
        lIconTime.setOnClickListener(this);
        mFxRules = (ImageView) findViewById(R.id.count_rules);
        mFxRules.setOnClickListener(this);
        LinearLayout lDetail_Order = (LinearLayout) findViewById(R.id.order_detail_lin);
        lDetail_Order.setOnClickListener(this);
        TextView lMoneyDes = (TextView) findViewById(R.id.yd_money_des);
        mMoneyShow = (TextView) findViewById(R.id.yd_money);
        TextView mTimeAlertShow = (TextView) findViewById(R.id.order_time_alert);
        View mTimeAlertShowLine = findViewById(R.id.order_time_alert_line);
         // The time alert row is shown only for price unit 0.
         if (mOrderPriceUnit == 0) {
            mTimeAlertShow.setVisibility(View.VISIBLE);
            mTimeAlertShowLine.setVisibility(View.VISIBLE);
        } else {
            mTimeAlertShow.setVisibility(View.GONE);
            mTimeAlertShowLine.setVisibility(View.GONE);
        }
        // Sets the starting amount. Non-on-site orders show the deposit for DEPOSIT or the full
        // out price for FULL; on-site orders show the out price with no label. Any other sub type
        // leaves the amount unchanged.
        if (!"ONSITEPAY".equals(mOrderType)) {
            if ("DEPOSIT".equals(mOrderSubType)) {
                mMoneyShow.setText("" + Utils.cancelZero(mOrderDepositPrice));
                 lMoneyDes.setText("定金");
            } else if ("FULL".equals(mOrderSubType)) {
                mMoneyShow.setText("" + Utils.cancelZero(mOrderOutPrice));
                 lMoneyDes.setText("全额");
            }
        } else {
            mMoneyShow.setText("" + Utils.cancelZero(mOrderOutPrice));
             lMoneyDes.setVisibility(View.GONE);
        }
          TextView view = (TextView) findViewById(R.id.duration_des);

        mDurationEdit = (EditText) findViewById(R.id.duration_edit);
        // Recalculates the amount from the day count as the user types, for on-site orders and
        // FULL sub type. DEPOSIT orders keep the fixed deposit.
        mDurationEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading zero clears the field. The setText call fires this watcher again with
                // empty text, which sets the amount to "0" in the two repriced cases, so a count
                // always starts at 1 or more.
                if (s.toString().startsWith("0")) {
                    mDurationEdit.setText("");
                } else {
                    if ("ONSITEPAY".equals(mOrderType)) {
                        String dayUnit = s.toString();
                        if (!"".equals(dayUnit.trim())) {
                            int peopleint = Integer.parseInt(dayUnit);
                            float d = 1;
                            float total = peopleint * d * mOrderOutPrice;
                            // Rounds to cents: 2 days × 150.5 gives 301.0, and Math.round(30100.0)
                            // / 100 keeps 301. Since d is 1, it does not change the product.
                            total = (float) (Math.round(total * 100)) / 100;
                            mMoneyShow.setText("" + Utils.cancelZero(total));
                        } else {
                            mMoneyShow.setText("0");
                        }
                    } else if ("FULL".equals(mOrderSubType)) {
                        String dayUnit = s.toString();
                        if (!"".equals(dayUnit.trim())) {
                            int peopleint = Integer.parseInt(dayUnit);
                            float d = 1;
                            float total = peopleint * d * mOrderOutPrice;
                            total = (float) (Math.round(total * 100)) / 100;
                            mMoneyShow.setText("" + Utils.cancelZero(total));
                        } else {
                            mMoneyShow.setText("0");
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        mPersonNum = (EditText) findViewById(R.id.et_person_num);
        // Recalculates the amount from the head count, but only for price unit 0. For other units
        // the head count is sent with the order and does not change the displayed amount.
        mPersonNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // As in the day watcher, a leading zero empties the field and the re-fired watcher
                // falls to the empty branch.
                if (s.toString().startsWith("0")) {
                    mPersonNum.setText("");
                } else {
                    if (mOrderPriceUnit == 0) {
                        if ("ONSITEPAY".equals(mOrderType)) {
                            String dayUnit = s.toString();
                            if (!"".equals(dayUnit.trim())) {
                                int peopleint = Integer.parseInt(dayUnit);
                                float d = 1;
                                float total = peopleint * d * mOrderOutPrice;
                                total = (float) (Math.round(total * 100)) / 100;
                                mMoneyShow.setText("" + Utils.cancelZero(total));
                            } else {
                                mMoneyShow.setText("0");
                            }
                        } else if ("FULL".equals(mOrderSubType)) {
                            String peopleUnit = s.toString();
                            if (!"".equals(peopleUnit.trim())) {
                                int peopleint = Integer.parseInt(peopleUnit);
                                float d = 1;
                                float total = peopleint * d * mOrderOutPrice;
                                total = (float) (Math.round(total * 100)) / 100;
                                mMoneyShow.setText("" + Utils.cancelZero(total));
                            } else {
                                mMoneyShow.setText("0");
                            }
                        }
                    }
                }
            }
        });
        RelativeLayout lTimeLay = (RelativeLayout) findViewById(R.id.rl_time_lay);
        View lTimeLine = findViewById(R.id.v_time_line);
        LinearLayout lDayLay = (LinearLayout) findViewById(R.id.ll_day_lay);
        View lDayLine = findViewById(R.id.v_day_line);
        mOrderTime = (TextView) findViewById(R.id.order_time);
        // Per-day pricing shows the day-count row and hides the time-range row; every other unit
        // does the opposite.
        if (mOrderPriceUnit == 24) {
            lDayLay.setVisibility(View.VISIBLE);
            lDayLine.setVisibility(View.VISIBLE);
            lTimeLay.setVisibility(View.GONE);
            lTimeLine.setVisibility(View.GONE);
        } else {
            lDayLay.setVisibility(View.GONE);
            lDayLine.setVisibility(View.GONE);
            lTimeLay.setVisibility(View.VISIBLE);
            lTimeLine.setVisibility(View.VISIBLE);
            // Sets the last index of the end-time wheel, which getDataPick passes to
            // NumericWheelAdapter as its range end.
            switch (mOrderPriceUnit) {
            case 0:
                mEndLeng = 23;
                break;
            case 1:
                mEndLeng = 23;
                break;
            case 12:
                mEndLeng = 11;
                break;
            default:
                break;
            }
        }
        mComments = (EditText) findViewById(R.id.order_bz);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.go_to_pay:
            EaEvent eventPay = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_pay");
            AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPay, "Orderfil_pay");
            if ("".equals(mNamePerson.getText().toString().trim())) {
                AppUtils.toastShort(this, "请填写姓名");
                return;
            }
            String lPhone = mPhoneNmuber.getText().toString().trim();
            if (TextUtils.isEmpty(lPhone)) {
                AppUtils.toastShort(this, "请填写电话号码");
                return;
            }
            if (!Utils.isPhone(lPhone)) {
                AppUtils.toastShort(this, "手机号格式不合法~");
                return;
            }
            if ("".equals(mDate.getText().toString().trim())) {
                AppUtils.toastShort(this, "日期不能为空");
                return;
            }
            if (TextUtils.isEmpty(mPersonNum.getText().toString().trim())) {
                AppUtils.toastShort(mContext, "人数不能为空");
                return;
            }
            if (mOrderPriceUnit == 24) {
                if ("".equals(mDurationEdit.getText().toString().trim())) {
                    AppUtils.toastShort(this, "天数不能为空");
                    return;
                }
            }
            if ((mMoneyShow == null) || mMoneyShow.getText().toString().length() < 1 || "0".equals(mMoneyShow.getText().toString())) {
                AppUtils.toastShort(this, "支付金额不能为0");
                return;
            }
            PrefsUtils.putString(mContext, "order_name", mNamePerson.getText().toString());
            requestOrderIdFromService();
            break;
        case R.id.count_rules:
            EaEvent eventRule = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_return");
            AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventRule, "Orderfil_return");
            if (mFxDes != null && mFxDes.trim().length() >= 1) {
                AppUtils.showConfirmDialog(mActivity, "返现规则", mFxDes);
            } else {
                AppUtils.showConfirmDialog(mActivity, "返现规则", R.string.order_back_rule);
            }
            break;
        // Builds the cost breakdown for the detail screen. The count n comes from the day field;
        // when that is empty, n is 0 for unit 24, the selected hours for unit 1, and 1 otherwise.
        case R.id.order_detail_lin:
            EaEvent eventMx = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_detail");
            AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventMx, "Orderfil_detail");
            Intent intent = ActivityFactory.getActivity(152);
            CostBreakdownBean cbb = new CostBreakdownBean();
            String peopleStr = mDurationEdit.getText().toString();
            int peopleInt = 0;
            if ("".equals(peopleStr.trim())) {
                peopleInt = mOrderPriceUnit == 24 ? 0 : (mOrderPriceUnit == 1 ? mSelectTimeLeng : 1);
            } else {
                peopleInt = Integer.parseInt(peopleStr);
            }
            float d = 1;
            if (!"ONSITEPAY".equals(mOrderType)) {
                if ("DEPOSIT".equals(mOrderSubType)) {
                    cbb.setOurPrice("" + Utils.cancelZero(mOrderOutPrice));
                    cbb.setOnlinePrice("" + Utils.cancelZero(mOrderDepositPrice));
                    // The offline remainder is out price × n minus the deposit. For example, 200 ×
                    // 3 − 100 gives 500.
                    cbb.setOfflinePrice(Utils.cancelZero((mOrderOutPrice * peopleInt - mOrderDepositPrice) * d));
                }
                if ("FULL".equals(mOrderSubType)) {
                    cbb.setOurPrice("" + Utils.cancelZero(mOrderOutPrice));
                    cbb.setOnlinePrice(mMoneyShow.getText().toString());
                    // For a full online payment the online part is the displayed amount, and "-1"
                    // is passed as the offline price.
                    cbb.setOfflinePrice("-1");
                }
            } else {
                // On-site orders pay nothing online, so the whole displayed amount is the offline
                // price.
                cbb.setOurPrice("" + Utils.cancelZero(mOrderOutPrice));
                cbb.setOnlinePrice("0");
                cbb.setOfflinePrice(mMoneyShow.getText().toString());
            }
            intent.putExtra("costbreakdown", cbb);
            mActivity.startActivity(intent);
            break;
        case R.id.order_phone_icon:
            // The call dialog opens only when a non-blank place phone was passed in.
            if (mPlacePhone != null && mPlacePhone.trim().length() >= 1) {
                EaEvent event = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_call");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(event, "Orderfil_call");
                AppUtils.showCallPhoneDialog(mActivity, mActivity.getResources().getString(R.string.phone_call_title), mPlacePhone);
            }
            break;
        case R.id.order_phone_list:
            EaEvent eventTxl = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_contacts");
            AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventTxl, "Orderfil_contacts");
            openContact();
            break;
        // Sends the current date as epoch milliseconds under "calendar_time". Request code 101 is
        // handled in onActivityResult, which reads back "select_time".
        case R.id.order_date_icon:
            Intent intent0 = ActivityFactory.getActivity(14);
            long transformTimestamp = transformTimestamp(mFormatTwo, mDayTime);
            intent0.putExtra("calendar_time", transformTimestamp);
            mActivity.startActivityForResult(intent0, 101);
            break;
        // Hides the soft keyboard before showing the time popup so the popup is not covered.
        case R.id.order_time_icon:
            closeKeyboard();
            showPopupWindow();
            break;
        case R.id.order_tk_rules:
            EaEvent eventTgRule = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_orderfil_refund");
            AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventTgRule, "Orderfil_refund");
            // Shows the refund rule text passed in the Intent, or the bundled resource when it is
            // blank or missing.
            if (mTgRules != null && mTgRules.trim().length() >= 1) {
                AppUtils.showConfirmDialog(mActivity, "退改规定", mTgRules);
            } else {
                AppUtils.showConfirmDialog(mActivity, "退改规定", R.string.order_exit_rule);
            }
            break;
        default:
            break;
        }
    }

    // request data
    RequestConstants.RequestRawResultCallback mBackMoneyRuleCallback = new RequestConstants.RequestRawResultCallback() {

        // Stores the "CashbackNote" metadata and posts message 1. A null response, a non-200 code
        // or a null body is ignored, so mFxDes stays null and the rules dialog uses its fallback.
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null) {
                        mMeataData = new JSONDeserializer<MetaDataRsp>().deserialize(responseBody, MetaDataRsp.class);
                        Message msg = mBackMoneyRuleHandler.obtainMessage(1);
                        mBackMoneyRuleHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Runs on the thread that built it in onCreate. Message 1 copies the cashback rule text into
     * mFxDes, and messages 2 and 3 show network or response error toasts.
     */
    class BackmoneyRuleHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
            case 1:
                // Only the first item map is read. mFxDes ends up with the value of whichever
                // entry the HashMap iterates last, and with a single entry that is its value.
                List<HashMap<String, String>> lData = mMeataData.getItems();
                if (lData != null && lData.size() > 0) {
                    HashMap<String, String> lValues = lData.get(0);
                    Iterator<Map.Entry<String, String>> iter = lValues.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        entry.getKey();
                        mFxDes = entry.getValue();
                    }
                }
                break;
            case 2:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.network_na);
                break;
            case 3:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.response_error);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Stores the parsed cashback promotion response and posts message 1. Failed or empty responses
     * post nothing, so the promotion views keep their layout state.
     */
    RequestConstants.RequestRawResultCallback mBackMoneyCallback = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null) {
                        mBackMoneyInfo = new JSONDeserializer<BackMoneyRsp>().deserialize(responseBody, BackMoneyRsp.class);
                        Message msg = mBackMoneyHandler.obtainMessage(1);
                        mBackMoneyHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Message 1 shows the first promotion's description as HTML along with the rules icon, and
     * hides both when there is no promotion or it has no description.
     */
    class BackmoneyHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
            case 1:
                // 更新UI
                if (mBackMoneyInfo != null) {
                    BackMoneyInfo[] lInfo = mBackMoneyInfo.getPromotions();
                    if (lInfo != null && lInfo.length > 0) {
                        if (lInfo[0].getDescription() != null) {
                            mBackMoney.setVisibility(View.VISIBLE);
                            mFxRules.setVisibility(View.VISIBLE);
                            mBackMoney.setText(Html.fromHtml(lInfo[0].getDescription()));
                        } else {
                            mFxRules.setVisibility(View.GONE);
                            mBackMoney.setVisibility(View.GONE);
                        }
                    } else {
                        mFxRules.setVisibility(View.GONE);
                        mBackMoney.setVisibility(View.GONE);
                    }
                }
                break;
            case 2:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.network_na);
                break;
            case 3:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.response_error);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Takes "orderId" from the JSON body. It posts 1 on success, 3 for a non-200 code, a null
     * body, malformed JSON or a missing key, and 2 when there is no response at all.
     */
    RequestConstants.RequestRawResultCallback orderIdcallback = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            mOrderId = jsonObject.getString("orderId");
                            Message msg = mOrderHandler.obtainMessage(1);
                            mOrderHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            Message msg = mOrderHandler.obtainMessage(3);
                            mOrderHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mOrderHandler.obtainMessage(3);
                        mOrderHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mOrderHandler.obtainMessage(3);
                    mOrderHandler.sendMessage(msg);
                }
            } else {
                Message msg = mOrderHandler.obtainMessage(2);
                mOrderHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Always hides the progress dialog shown by requestOrderIdFromService. On success it moves to
     * the payment screen; otherwise it shows a toast and the user stays on this screen.
     */
    class OrderIdHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
            case 1:
                goPayActivity();
                break;
            case 2:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.network_na);
                break;
            case 3:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.response_error);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Stores the "confirmNote" metadata for the booking notes dialog and posts message 1, and
     * ignores failed or empty responses.
     */
    RequestConstants.RequestRawResultCallback mMetaDataCallback = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null) {
                        mMeataDataOrderDes = new JSONDeserializer<MetaDataRsp>().deserialize(responseBody, MetaDataRsp.class);
                        Message msg = mOrderDesHandler.obtainMessage(1);
                        mOrderDesHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * Message 1 fills mOrderDesText from the first item map. The value of the last entry iterated
     * is the one kept.
     */
    class OrderDesHander extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
            case 1:
                List<HashMap<String, String>> lData = mMeataDataOrderDes.getItems();
                if (lData != null && lData.size() > 0) {
                    HashMap<String, String> lValues = lData.get(0);
                    Iterator<Map.Entry<String, String>> iter = lValues.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        entry.getKey();
                        mOrderDesText = entry.getValue();
                    }
                }
                break;
            case 2:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.network_na);
                break;
            case 3:
                AppUtils.toastShort(OrderConfirmPayActivity.this, R.string.response_error);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Builds the order from the Intent ids, the form fields, mSelectDataLong and the selected
     * duration, then posts it with orderIdcallback. The head count is set only when the field is
     * non-empty.
     */
    public void requestOrderIdFromService() {
        showProgressDialog();
        CreateOrderReq cor = new CreateOrderReq();
        cor.setPlaceId(mPlaceID);
        cor.setSpaceId(mSpaceID);
        cor.setRatePlanId(mRpID);
        cor.setBuyerName(mNamePerson.getText().toString());
        cor.setBuyerMobileNum(mPhoneNmuber.getText().toString());
        cor.setEventDate(mSelectDataLong);
        String lPerson = mPersonNum.getText().toString();
        if (!TextUtils.isEmpty(lPerson)) {
            cor.setHeadcount(Integer.parseInt(lPerson));
        }
        // For per-day pricing, the duration is days × 24 (see countTimeDurtion). Otherwise it is
        // the hour count from the time popup.
        if (mOrderPriceUnit == 24) {//按天下单
            long lLeng = countTimeDurtion();
            cor.setEventDuration(lLeng);
        } else {//按半天下单和按小时下单的情况
            cor.setEventDuration(mSelectTimeLeng);
        }
        // A DEPOSIT order sends the deposit price. FULL and on-site orders send the displayed
        // amount parsed back into a float, so the amount text must stay a plain number.
        if (!"ONSITEPAY".equals(mOrderType)) {
            if ("DEPOSIT".equals(mOrderSubType)) {
                cor.setTotalPrice(mOrderDepositPrice);
            } else if ("FULL".equals(mOrderSubType)) {
                float lMoney = Float.parseFloat(mMoneyShow.getText().toString());
                cor.setTotalPrice(lMoney);
            }
        } else {
            float lMoney = Float.parseFloat(mMoneyShow.getText().toString());
            cor.setTotalPrice(lMoney);
        }
        cor.setOrderType(mOrderType);
        cor.setPriceUnit(mOrderPriceUnit);
        cor.setComments(mComments.getText().toString());
        SpaceDetailClient.getInstance(this).requestOrdeIdFromServer(cor, orderIdcallback);
    }

    /**
     * Converts the day count into hours by multiplying by mOrderPriceUnit, which is 24 on this
     * path: 3 days gives 72. It expects the day field to hold a number.
     */
    private long countTimeDurtion() {
        return Long.parseLong(mDurationEdit.getText().toString()) * mOrderPriceUnit;
    }

    /**
     * Requests the "CashbackNote" metadata, which mBackMoneyRuleCallback handles.
     */
    private void getBackMoneyDes() {
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getBackmoneyRuleData("CashbackNote", mBackMoneyRuleCallback);
    }

    /**
     * Requests the "confirmNote" metadata for the booking notes, which mMetaDataCallback handles.
     */
    private void getmetaData() {
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getBackmoneyRuleData("confirmNote", mMetaDataCallback);
    }

    /**
     * Asks the server for a cashback promotion using the same ids, date and duration rules as the
     * order request. It is called once from onCreate, so it uses the initial form values.
     */
    public void getBackMoneyData() {
        BackMoneyReq req = new BackMoneyReq();
        req.setPlaceId(mPlaceID);
        req.setSpaceId(mSpaceID);
        req.setRatePlanId(mRpID);
        req.setBuyerMobileNum(mPhoneNmuber.getText().toString());
        req.setEventDate(mSelectDataLong);
        String lPerson = mPersonNum.getText().toString();
        if (!TextUtils.isEmpty(lPerson)) {
            req.setHeadcount(Integer.parseInt(lPerson));
        }
        if (mOrderPriceUnit == 24) {//按天下单
            // When the day field is empty, this falls back to mOrderPriceUnit, which is 24 here,
            // meaning one day in hours; otherwise it uses countTimeDurtion.
            long lLeng = TextUtils.isEmpty(mDurationEdit.getText().toString().trim()) ? mOrderPriceUnit : countTimeDurtion();
            req.setEventDuration((int) lLeng);
        } else {//按半天下单和按小时下单的情况
            req.setEventDuration(mSelectTimeLeng);
        }
        // The flexible pay amount is the deposit for DEPOSIT and the out price for FULL. For any
        // other sub type it is not set.
        if ("DEPOSIT".equals(mOrderSubType)) {
            req.setFlexPayAmount(mOrderDepositPrice);
        }
        if ("FULL".equals(mOrderSubType)) {
            req.setFlexPayAmount(mOrderOutPrice);
        }
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getBackmoneyData(req, mBackMoneyCallback);
    }

    /**
     * Opens the system contact picker. The result comes back in onActivityResult under
     * REQUEST_CODE_TXL.
     */
    public void openContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_TXL);
    }

    /**
     * Request code for the contact picker. It must differ from 101, which the date picker uses.
     */
    private final int REQUEST_CODE_TXL = 1;

    /**
     * Handles two results. For a picked contact, the phone field is filled; for a calendar date,
     * the date label and mSelectDataLong are updated.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case REQUEST_CODE_TXL:
            if (resultCode == RESULT_OK && data != null) {
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = data.getData();
                // Looks up the picked contact's _ID on the first row; the display name is read and
                // then discarded.
                @SuppressWarnings("deprecation") Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Finds the phone rows whose CONTACT_ID equals the picked contact's id.
                Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                // Each number overwrites the field, so with several numbers the last row returned
                // is the one kept.
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mPhoneNmuber.setText("" + usernumber);
                }
            }
            break;
        // The date screen's result. It arrives only when the returned Intent carries extras.
        case 101:
            if (data != null && data.getExtras() != null) {
                String lSelectTime = data.getExtras().getString("select_time");
                // Parsed without a time first, so the Calendar can give the weekday for the label.
                mSelectDataLong = transformTimestamp(mFormatTwo, lSelectTime);
                Calendar lCalendar = Calendar.getInstance();
                lCalendar.setTimeInMillis(mSelectDataLong);
                String lWeekTime = DateUtils.getWeek(mContext, lCalendar);
                mDayTime = lSelectTime;
                mDate.setText(lSelectTime + "  " + lWeekTime);
                // Re-parses the date with the chosen start hour, if there is one, so the event
                // timestamp keeps the time the user set before changing the date.
                if (TextUtils.isEmpty(mSelectStartTime)) {
                    mSelectDataLong = transformTimestamp(mFormatTwo, mDayTime);
                } else {
                    mSelectDataLong = transformTimestamp(mFormat, mDayTime + " " + mSelectStartTime);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Opens the payment screen with the order id that orderIdcallback stored in mOrderId.
     */
    public void goPayActivity() {
        Intent intent = ActivityFactory.getActivity(97);
        intent.putExtra("order_id", mOrderId);
        UISwitcher.goForwardFinish(mActivity, intent);
    }

    private InputMethodManager imm;

    /**
     * Hides the soft keyboard for the focused view, unless the window's soft input mode is already
     * STATE_HIDDEN or nothing has focus.
     */
    private void closeKeyboard() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private PopupWindow mPopupWindow;

    /**
     * Builds a new popup on every call. It holds the two time wheels from getDataPick and is
     * anchored to the bottom of the window through the pay button's window.
     */
    private void showPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_choose_layout, null);
        mPopupWindow = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView view = (TextView) v.findViewById(R.id.tv_title);
        LinearLayout lRootLay = (LinearLayout) v.findViewById(R.id.ll_root_lay);
        lRootLay.removeAllViews();
        lRootLay.addView(getDataPick());
        // Gives the popup a background drawable and makes outside touches allowed, so tapping
        // outside it closes it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mGoToPay, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Builds the start and end hour wheels plus the cancel and OK buttons. Confirming writes
     * mSelectStartTime, mSelectTimeLeng, the time label, the hour count label and mSelectDataLong,
     * and for hourly pricing also the amount.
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
                //获取选中的时间断及时长
                int currentIndex = mStartTime.getCurrentItem();
                // Start value is one of "00:00" to "23:00", as set in lDataValues below.
                mSelectStartTime = ((NumericWheelAdapter) mStartTime.getViewAdapter()).currentValue(currentIndex);
                int currentIndexEnd = mEndTime.getCurrentItem();
                // End wheel item k is always k + 1 hours after the start, because the end values
                // are built starting one hour past the start. So the length is the index plus one.
                mSelectTimeLeng = currentIndexEnd + 1;
                String valueEnd = ((NumericWheelAdapter) mEndTime.getViewAdapter()).currentValue(currentIndexEnd);
                String valueBeforeEnd = ((NumericWheelAdapter) mEndTime.getViewAdapter()).currentBeforeValue(currentIndexEnd);
                // A non-empty before-label marks the end hour as next day. For example, start
                // 22:00 with end "01:00" gives 24 − 22 + 1 = 3 hours.
                if (valueBeforeEnd != null && valueBeforeEnd.trim().length() >= 1) {//最后结束时间为次日
                    int lStart = Integer.parseInt(mSelectStartTime.split(":")[0]);
                    int lEnd = Integer.parseInt(valueEnd.split(":")[0]);
                    int temp = 24 - lStart;
                    temp = temp + lEnd;
                    // For hourly pricing, the amount becomes hours × out price, rounded to cents.
                    // This applies only to on-site orders and the FULL sub type.
                    if (mOrderPriceUnit == 1) {//按小时下单时按时长计算金额
                        if ("ONSITEPAY".equals(mOrderType) || ("FULL".equals(mOrderSubType))) {
                            float d = 1;
                            float total = temp * d * mOrderOutPrice;
                            total = (float) (Math.round(total * 100)) / 100;
                            mMoneyShow.setText("" + Utils.cancelZero(total));
                        }
                    }
                    mTimeTagDes.setText("(共" + temp + "小时)");
                } else {
                    int lStart = Integer.parseInt(mSelectStartTime.split(":")[0]);
                    int lEnd = Integer.parseInt(valueEnd.split(":")[0]);
                    // Same-day range: start 07:00 with end 08:00 gives 1. An end of "24:00" gives
                    // 24 minus the start hour.
                    int temp = lEnd - lStart;
                    if (mOrderPriceUnit == 1) {//按小时下单时按时长计算金额
                        if ("ONSITEPAY".equals(mOrderType) || ("FULL".equals(mOrderSubType))) {
                            float d = 1;
                            float total = temp * d * mOrderOutPrice;
                            total = (float) (Math.round(total * 100)) / 100;
                            mMoneyShow.setText("" + Utils.cancelZero(total));
                        }
                    }
                    mTimeTagDes.setText("(共" + temp + "小时)");
                }
                // The label joins start, the next-day marker (empty for same day) and the end, for
                // example "22:00-次日01:00".
                String lSelectTimeLeng = mSelectStartTime + "-" + valueBeforeEnd + valueEnd;
                mOrderTime.setText(lSelectTimeLeng);
                // From here on, the event timestamp includes the chosen start hour on the current
                // date.
                mSelectDataLong = transformTimestamp(mFormat, mDayTime + " " + mSelectStartTime);
                //隐藏选择的dialog
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        });
        // The start wheel lists 24 hourly values, each with an empty before-label and a start
        // label after it. It opens at index 7, which is 07:00.
        mStartTime = (WheelView) view.findViewById(R.id.start_time);
        mStartTime.setWheelViewType(1);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(this, 0, 23);
        String[] lDataBefore = new String[24];
        for (int i = 0; i < lDataBefore.length; i++) {
            lDataBefore[i] = "";
        }
        numericWheelAdapter1.setBeforeLabel(lDataBefore);
        String[] lDataValues = new String[24];
        for (int i = 0; i < lDataValues.length; i++) {
            if (i < 10) {
                lDataValues[i] = "0" + i + ":" + "00";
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
        int lStartIndex = 0;
        mEndTime = (WheelView) view.findViewById(R.id.end_time);
        mEndTime.setWheelViewType(2);
        // The adapter range ends at mEndLeng, so the end wheel's range depends on the price unit
        // even though 24 values are always prepared.
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(this, 0, mEndLeng);
        String[] lDataBefore2 = new String[24];
        // Matches the default 07:00 start: entries begin at 08:00. Index 16 is "24:00", and
        // indices 17 to 23 are 01:00 to 07:00, marked as next day.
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
        // Values up to hour 24 are written as is, so the last same-day entry reads "24:00".
        for (int i = 8; i < lDataValues2.length + 8; i++) {
            if (i <= 24) {
                if (i < 10) {
                    lDataValues2[lStartIndex] = "0" + i + ":" + "00";
                } else {
                    lDataValues2[lStartIndex] = String.valueOf(i) + ":00";
                }
            } else {
                // Hours past 24 wrap to the next day: 25 becomes 01:00.
                int lTime = i - 24;
                if (lTime < 10) {
                    lDataValues2[lStartIndex] = "0" + lTime + ":" + "00";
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
        mEndTime.setCurrentItem(0);
        return view;
    }

    public interface callBack {

        public void callBackTime(String time);

        public void callDuration(String duration);

    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        // When the start wheel stops, the end wheel is rebuilt so its first item is one hour after
        // the new start. That keeps mSelectTimeLeng equal to the end index plus one. Scrolls of
        // the end wheel (type 2) are ignored.
        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel.getWheelViewType() != 2) {//选中的是开始时间,需改变结束时间的显示效果
                int currentIndex = mStartTime.getCurrentItem();
                int valueCk = Integer.parseInt(((NumericWheelAdapter) mStartTime.getViewAdapter()).currentValue(currentIndex).split(":")[0]);
                int count = 0;
                NumericWheelAdapter lAdapter = (NumericWheelAdapter) mEndTime.getViewAdapter();
                String[] lDataBefore2 = new String[24];
                // With start 22:00, i runs from 23: index 0 is 23:00, index 1 is 24:00, and from
                // index 2 on (01:00) entries are marked next day.
                for (int i = (valueCk + 1); i < lDataBefore2.length + (valueCk + 1); i++) {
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
                for (int i = (valueCk + 1); i < lDataValues2.length + (valueCk + 1); i++) {
                    if (i <= 24) {
                        if (i < 10) {
                            lDataValues2[count] = "0" + i + ":" + "00";
                        } else {
                            lDataValues2[count] = String.valueOf(i) + ":00";
                        }
                    } else {
                        int lTime = i - 24;
                        if (lTime < 10) {
                            lDataValues2[count] = "0" + lTime + ":" + "00";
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
                // Resets the end wheel to its first item, a one-hour range, whenever the start
                // changes.
                mEndTime.setCurrentItem(0);
            }
        }
    };
    /**
     * "yyyy-M-d HH:mm" parses a date plus start hour and "yyyy-M-d" parses a date alone. Both use
     * the device's default time zone.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
    private SimpleDateFormat mFormatTwo = new SimpleDateFormat("yyyy-M-d");

    /**
     * Parses time with the given format into epoch milliseconds. On a ParseException the exception
     * is swallowed and 0 is returned, so callers get 0 for unparseable dates.
     */
    public long transformTimestamp(SimpleDateFormat sdr, String time) {
        long times = 0;
        try {
            Date date = sdr.parse(time);
            times = date.getTime();
        } catch (ParseException e) {}
        return times;
    }
}
