/*
 * Drives a form for a free-amount payment against a place. It reads the place, its spaces, phone,
 * refund rules and rate plan ID from the launching Intent, and pre-fills name and phone from saved
 * preferences or the logged-in user. The user then picks a space, a payment type, a date and a
 * duration. Each amount typed triggers a cashback query whose answer is shown under the price, and
 * a separate query at start-up loads the cashback rule text. Pressing pay validates the form,
 * saves the contact details, asks the server for an order ID and then forwards to the payment
 * screen. Every network callback stores its parsed result in a field and posts a message to a
 * Handler created in onCreate, and that Handler updates the views.
 */
package com.brarorio.brarorio.payment;

import android.content.ContentResolver;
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
import android.widget.TextView;
import android.widget.Toast;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.sdk.analytics.EaEvent;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set as the click listener for eight views: the phone-book icon, date icon, duration, call icon,
 * space name, payment type, cashback-rule icon and refund-rule text. The pay button has its own
 * listener instead.
 */
public class OrderEditRandomPayActivity extends BaseActivity implements View.OnClickListener {

    private EditText mName;
    private EditText mPhone;
    private TextView mDate;
    private TextView mDuration;
    private EditText mOrderBz;
    private TextView mSpaceName;
    private TextView mOrderType;
    private EditText mOrderPrice;
    private TextView mFxMoney;
    private ImageView mFxRules;
    private Button mGotoPay;
    private InputMethodManager imm;
    private PopupWindow mPopupWindow;
    /**
     * Labels for the payment-type popup. goPayActivity maps the first three, by exact text, to
     * DEPOSIT, FULL and BALANCE, and maps anything else to OTHER. A label changed here must also
     * be changed there.
     */
    private String[] mOrderTypeList = new String[]{"定金支付", "全款支付", "尾款支付", "其他消费"};
    /**
     * Extra keys the launching screen fills. The space name and space ID arrays are matched by
     * index, so they must be parallel and of equal length.
     */
    public static final String EXTRAS_KEY_PLACENAME = "placeName";
    public static final String EXTRAS_KEY_SPACE_ARRAY = "space_list";
    public static final String EXTRAS_KEY_PLACE_ID = "place_id";
    public static final String EXTRAS_KEY_SPACE_ID_ARRAY = "space_id_list";
    public static final String EXTRAS_KEY_PLACE_PHONE = "place_phone";
    public static final String EXTRAS_KEY_ORDER_TG_RULE = "order_tg_rule";
    public static final String EXTRAS_KEY_RP_ID = "rp_id";
    private String mPlaceName;
    private String[] mSpaceNames;
    private String mPlaceID;
    private String mRpId;
    private String[] mSpaceIDs;
    private String mPlacePhone;
    private String mTgRules;
    /**
     * Cashback rule text set by the rule handler. While it is null or blank, the rules dialog
     * falls back to a string resource.
     */
    private String mFxDes;
    private ArrayList<String> mDayList;
    /**
     * Written by mBackMoneyRuleCallback before it posts, then read by BackmoneyRuleHander.
     */
    private MetaDataRsp mMeataData;
    /**
     * Selected day as text in year-month-day form. It is parsed into mSelectDataLong and is also
     * the day handed to the calendar picker.
     */
    private String mCurrentTime;
    /**
     * Event time in epoch milliseconds, sent with both the cashback query and the order request.
     * It is 0 when the day text could not be parsed.
     */
    private long mSelectDataLong;
    //记录选中的时间
    private String mSelectStartTime;
    /**
     * Parses "day HH:mm" when a start time is set, while mFormatTwo parses the day alone. Single M
     * and d letters accept one or two digits when parsing, so both 3 and 03 are read.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-M-d HH:mm");
    private SimpleDateFormat mFormatTwo = new SimpleDateFormat("yyyy-M-d");
    //判断弹出框的状态
    private int mShowPopWindType;
    /**
     * The three handlers are created in onCreate, so they post to the main thread's looper.
     * Network callbacks change views only through them.
     */
    private BackmoneyHander mBackMoneyHandler;
    private BackmoneyRuleHander mBackMoneyRuleHandler;
    private BackMoneyRsp mBackMoneyInfo;
    private OrderIdHandler mOrderHandler;
    private String mOrderId;
    /**
     * Request code for the contacts picker. The calendar picker uses 101.
     */
    private final int REQUEST_CODE_TXL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay_random);
        if (getIntent() != null) {
            mPlaceName = getIntent().getStringExtra(EXTRAS_KEY_PLACENAME);
            mSpaceNames = getIntent().getStringArrayExtra(EXTRAS_KEY_SPACE_ARRAY);
            mPlaceID = getIntent().getStringExtra(EXTRAS_KEY_PLACE_ID);
            mSpaceIDs = getIntent().getStringArrayExtra(EXTRAS_KEY_SPACE_ID_ARRAY);
            mPlacePhone = getIntent().getStringExtra(EXTRAS_KEY_PLACE_PHONE);
            mTgRules = getIntent().getStringExtra(EXTRAS_KEY_ORDER_TG_RULE);
            mRpId = getIntent().getStringExtra(EXTRAS_KEY_RP_ID);
        }
        // The handlers must exist before getBackMoneyDes starts a request, because its callback
        // posts to mBackMoneyRuleHandler.
        mBackMoneyHandler = new BackmoneyHander();
        mOrderHandler = new OrderIdHandler();
        mBackMoneyRuleHandler = new BackmoneyRuleHander();
        initTitle();
        initView();
        getBackMoneyDes();
    }

    /**
     * Replaces the left button text with a back icon that goes back on click. The title is the
     * place name, or empty when that extra is absent.
     */
    private void initTitle() {
        TitleBarView lTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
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
    }

    //获取返现说明
    private void getBackMoneyDes() {
        // Requests metadata under the key CashbackNote. The reply reaches mBackMoneyRuleCallback
        // and ends up in mFxDes.
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getBackmoneyRuleData("CashbackNote", mBackMoneyRuleCallback);
    }

    private void initView() {
        mName = (EditText) findViewById(R.id.order_name);
        mPhone = (EditText) findViewById(R.id.order_phone);
        User u = UserManager.getInstance().getUser();
        // Values saved by the last pay attempt take priority. A missing or blank saved value falls
        // back to the logged-in user's nickname or mobile, or to empty text when there is no user.
        String lName = PrefsUtils.getString(mContext, "order_name");
        String lPhone = PrefsUtils.getString(mContext, "order_phone");
        if (lName != null && lName.trim().length() > 0) {
            mName.setText(lName);
        } else {
            mName.setText(u != null ? u.getNickName() : "");
        }
        if (lPhone != null && lPhone.trim().length() > 0) {
            mPhone.setText(lPhone);
        } else {
            mPhone.setText(u != null ? u.getMobile() : "");
        }
        ImageView lTxl = (ImageView) findViewById(R.id.order_phone_list);
        lTxl.setOnClickListener(this);
        mDate = (TextView) findViewById(R.id.order_date);
        ImageView lDate = (ImageView) findViewById(R.id.order_date_icon);
        lDate.setOnClickListener(this);
        long lCurrentTime = System.currentTimeMillis();

        // The default event day is seven days after now.
        Calendar lCalendar = Calendar.getInstance();
        lCalendar.setTimeInMillis(lCurrentTime);
        lCalendar.add(Calendar.DATE, 7);
        String lDayTime = DateUtils.getyyyyMMdd(lCalendar.getTimeInMillis());
        String lWeekTime = DateUtils.getWeek(this, lCalendar);
        mCurrentTime = lDayTime;
        // Without a start time only the day is parsed, so the event time is that day's midnight in
        // the device time zone. With a start time such as 09:30, the day plus " 09:30" is parsed
        // with mFormat.
        if (TextUtils.isEmpty(mSelectStartTime)) {
            mSelectDataLong = transformTimestamp(mFormatTwo, mCurrentTime);
        } else {
            mSelectDataLong = transformTimestamp(mFormat, mCurrentTime + " " + mSelectStartTime);
        }
        mDate.setText(lDayTime + "  " + lWeekTime);
        mDuration = (TextView) findViewById(R.id.duration_des);
        //默认时间
        mDuration.setTag(24);
        mDuration.setOnClickListener(this);
        mOrderBz = (EditText) findViewById(R.id.order_bz);
        ImageView lCallPhone = (ImageView) findViewById(R.id.order_phone_icon);
        lCallPhone.setOnClickListener(this);
        mSpaceName = (TextView) findViewById(R.id.order_place_name_des);
        // Requires a non-empty space name array; the first space is preselected.
        mSpaceName.setText(mSpaceNames[0]);
        mSpaceName.setOnClickListener(this);
        mOrderType = (TextView) findViewById(R.id.order_type_name_des);
        mOrderType.setText(mOrderTypeList[0]);
        mOrderType.setOnClickListener(this);
        mOrderPrice = (EditText) findViewById(R.id.order_price_edit);
        // Every edit of the price asks the server for cashback. Clearing the field hides the
        // cashback text and rule icon, and input that fails the amount pattern leaves them as they
        // were.
        mOrderPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.toString().trim().length() < 1) {
                    mFxRules.setVisibility(View.GONE);
                    mFxMoney.setVisibility(View.GONE);
                } else {
                    //xxx000xxx.xx格式
                    if (s.toString().matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(.[0-9]{1,2})?$")) {
                        getBackMoneyData(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        TextView lTkRules = (TextView) findViewById(R.id.order_tk_rules);
        lTkRules.setOnClickListener(this);
        // These views are looked up after the watcher is attached. The watcher reads them only
        // when the user edits the price, by which time they are set.
        mFxMoney = (TextView) findViewById(R.id.xjfx_des);
        mFxRules = (ImageView) findViewById(R.id.count_rules);
        mFxRules.setOnClickListener(this);
        mGotoPay = (Button) findViewById(R.id.go_to_pay);
        // Checks run in order and stop at the first empty field, each with its own toast.
        mGotoPay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                //统计代码
                EaEvent eventPay = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_pay");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPay, "Flexorderfil_pay");
                if ("".equals(mName.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "请填写姓名");
                } else if ("".equals(mPhone.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "请填写电话号码");
                } else if ("".equals(mDate.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "日期不能为空");
                } else if ("".equals(mDuration.getText().toString().trim())) {
                    AppUtils.toastShort(mContext, "时长不能为空");
                } else {
                    String lPrice = mOrderPrice.getText().toString().trim();
                    if (TextUtils.isEmpty(lPrice)) {
                        AppUtils.toastShort(mContext, "请输入支付金额");
                    } else if (parsePrice(lPrice) <= 0) {
                        AppUtils.toastShort(mContext, "输入的金额格式错误，请重新输入");
                    } else if (!mOrderPrice.getText().toString().trim().matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(.[0-9]{1,2})?$")) {
                        AppUtils.toastShort(mContext, "输入的金额格式错误，请重新输入");
                    } else {
                        //保存信息
                        PrefsUtils.putString(mContext, "order_name", mName.getText().toString());
                        PrefsUtils.putString(mContext, "order_phone", mPhone.getText().toString());
                        //生成预订单
                        requestOrderIdFromService();
                    }
                }
            }
        });
    }


    /**
     * Builds the cashback query from the place, the space chosen by name, the rate plan, the
     * phone, mSelectDataLong and the typed amount, then sends it through SpaceDetailClient. The
     * reply goes to mBackMoneyCallback.
     */
    public void getBackMoneyData(String money) {
        BackMoneyReq req = new BackMoneyReq();
        req.setPlaceId(mPlaceID);
        // There is no break, so if two spaces share a name the last match's ID is sent;
        // requestOrderIdFromService stops at the first match. If no name matches, no space ID is
        // set.
        for (int i = 0; i < mSpaceNames.length; i++) {
            if (mSpaceNames[i].equals(mSpaceName.getText().toString())) {
                req.setSpaceId(mSpaceIDs[i]);
            }
        }
        req.setRatePlanId(mRpId);
        req.setBuyerMobileNum(mPhone.getText().toString());
        req.setEventDate(mSelectDataLong);
        try {
            // Float.valueOf cannot read comma-grouped text such as 1,500, which the watcher's
            // pattern accepts. That case ends in this toast and no request is sent.
            req.setFlexPayAmount(Float.valueOf(money));
        } catch (Exception e) {
            Toast.makeText(OrderEditRandomPayActivity.this, "您输入的金额不合法~", Toast.LENGTH_SHORT).show();
            return;
        }
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getBackmoneyData(req, mBackMoneyCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Runs the same checks as the pay button's listener apart from the parsePrice step,
            // and saves only the name before requesting the order.
            case R.id.go_to_pay: {
                //统计代码
                EaEvent eventPay = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_pay");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPay, "Flexorderfil_pay");

                if ("".equals(mName.getText().toString().trim())) {
                    AppUtils.toastShort(this, "请填写姓名");
                } else if ("".equals(mPhone.getText().toString().trim())) {
                    AppUtils.toastShort(this, "请填写电话号码");
                } else if ("".equals(mDate.getText().toString().trim())) {
                    AppUtils.toastShort(this, "日期不能为空");
                } else {
                    String lTimeLeng = mDuration.getText().toString().trim();
                    if ("".equals(lTimeLeng)) {
                        AppUtils.toastShort(this, "时长不能为空");
                    } else if (mOrderPrice.getText() == null || mOrderPrice.getText().toString().trim().length() < 1) {
                        AppUtils.toastShort(this, "请输入支付金额");
                    } else if (!mOrderPrice.getText().toString().trim().matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(.[0-9]{1,2})?$")) {
                        AppUtils.toastShort(mContext, "输入的金额格式错误，请重新输入");
                    } else {
                        //保存信息
                        PrefsUtils.putString(mContext, "order_name", mName.getText().toString());
                        //生成预订单
                        requestOrderIdFromService();
                    }
                }

                break;
            }

            case R.id.order_type_name_des: {
                //统计代码
                EaEvent eventType = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_space");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventType, "Flexorderfil_space");

                // The chosen label becomes mOrderType's text, which goPayActivity later turns into
                // the payment sub-type. callBackTime has no use here.
                AppUtils.showSinglePopWindow(this, mOrderType, "选取类型", mOrderTypeList, new OrderConfirmPayActivity.callBack() {
                    @Override
                    public void callDuration(String duration) {
                        mOrderType.setText(duration);
                    }

                    @Override
                    public void callBackTime(String yymmdd) {

                    }
                });
                break;

            }
            case R.id.count_rules: {
                //统计代码
                EaEvent eventRule = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_type");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventRule, "Flexorderfil_type");

                // Shows the rule text loaded at start-up, or a bundled string while it is still
                // missing.
                if (mFxDes != null && mFxDes.trim().length() >= 1) {
                    AppUtils.showConfirmDialog(mActivity, "返现规则", mFxDes);
                } else {
                    AppUtils.showConfirmDialog(mActivity, "返现规则", R.string.order_exit_rule);
                }
                break;
            }
            case R.id.order_phone_icon: {
                //统计
                EaEvent eventPhone = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_call");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPhone, "Flexorderfil_call");
                // Offers to call the phone number passed in by the launching screen.
                AppUtils.showCallPhoneDialog(mActivity, mActivity.getResources().getString(R.string.phone_call_title), mPlacePhone);
                break;
            }
            case R.id.order_phone_list: {
                //统计
                EaEvent eventTxl = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_contacts");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventTxl, "Flexorderfil_contacts");
                openContact();
                break;
            }


            case R.id.order_date_icon: {
                // Opens the calendar picker with the current day as epoch milliseconds under
                // calendar_time. The chosen day comes back in onActivityResult under request code
                // 101.
                Intent intent = ActivityFactory.getActivity(14);
                long transformTimestamp = transformTimestamp(mFormatTwo, mCurrentTime);
                intent.putExtra("calendar_time", transformTimestamp);
                mActivity.startActivityForResult(intent, 101);
                break;
            }
            case R.id.duration_des:
                mShowPopWindType = 2;//弹出框类型2
                // The duration list is built once and reused on later taps.
                if (mDayList == null) {
                    mDayList = new ArrayList<>();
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
                // The keyboard is closed first, so the bottom popup opens without the price or
                // remark keyboard still up.
                closeKeyboard();
                showPopupWindow();
                break;
            case R.id.order_tk_rules: {
                //统计
                EaEvent eventTgRule = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_refund");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventTgRule, "Flexorderfil_refund");
                // Refund rules come from the launching Intent, with the same bundled string as
                // fallback.
                if (mTgRules != null && mTgRules.trim().length() >= 1) {
                    AppUtils.showConfirmDialog(mActivity, "退改规定", mTgRules);
                } else {
                    AppUtils.showConfirmDialog(mActivity, "退改规定", R.string.order_exit_rule);
                }
                break;
            }
            case R.id.order_place_name_des: {
                //统计
                EaEvent eventPlace = AppUtils.getClickEvent(AppUtils.getAppContext(), "c_flexorderfil_space");
                AnalyticsManager.getInstance(AppUtils.getAppContext()).onClickEvent(eventPlace, "Flexorderfil_space");
                // Changing the space does not refresh the cashback text. The next price edit
                // queries with the new space's ID.
                AppUtils.showSinglePopWindow(this, mSpaceName, "选取场地空间", mSpaceNames, new OrderConfirmPayActivity.callBack() {
                    @Override
                    public void callDuration(String duration) {
                        mSpaceName.setText(duration);
                    }

                    @Override
                    public void callBackTime(String yymmdd) {

                    }
                });
                break;
            }
            default:
                break;
        }

    }

    //获取订单ID
    public void requestOrderIdFromService() {
        showProgressDialog();
        CreateOrderReq cor = new CreateOrderReq();
        //场地ID
        cor.setPlaceId(mPlaceID);
        //空间ID
        for (int j = 0; j < mSpaceNames.length; j++) {
            if (mSpaceNames[j].equals(mSpaceName.getText().toString())) {
                cor.setSpaceId(mSpaceIDs[j]);
                break;
            }
        }
        //价格ID
        cor.setRatePlanId(mRpId);
        //订单类型
        cor.setOrderType("FLEXPAY");
        //联系人
        cor.setBuyerName(mName.getText().toString());
        //手机号码
        cor.setBuyerMobileNum(mPhone.getText().toString());
        //活动开始时间
        cor.setEventDate(mSelectDataLong);
        //活动时长
        cor.setEventDuration((Integer) mDuration.getTag());
        //总金额
        cor.setTotalPrice(Float.parseFloat(mOrderPrice.getText().toString()));
        //说明
        cor.setComments(mOrderBz.getText().toString());
        // The reply goes to orderIdcallback, which fills mOrderId before goPayActivity reads it.
        SpaceDetailClient.getInstance(this).requestOrdeIdFromServer(cor, orderIdcallback);

    }


    public void openContact() {
        // Lets the user pick a contact; the result comes back under REQUEST_CODE_TXL.
        Intent phoneBook = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(phoneBook, REQUEST_CODE_TXL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_TXL: {
                // A cancelled pick or a missing Intent leaves the phone field unchanged.
                if (resultCode != RESULT_OK || data == null) {
                    break;
                }
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
                // Each phone row overwrites the field, so a contact with several numbers leaves
                // the last one returned. A contact with none leaves the field as it was.
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    mPhone.setText("" + usernumber);
                }
                break;
            }
            case 101:
                if (data != null && data.getExtras() != null) {
                    String lSelectTime = data.getExtras().getString("select_time");
                    // The picker returns the day in the same year-month-day text form. It is
                    // parsed once to find the weekday for the label.
                    mSelectDataLong = transformTimestamp(mFormatTwo, lSelectTime);
                    Calendar lCalendar = Calendar.getInstance();
                    lCalendar.setTimeInMillis(mSelectDataLong);
                    String lWeekTime = DateUtils.getWeek(mContext, lCalendar);
                    mCurrentTime = lSelectTime;
                    mDate.setText(lSelectTime + "  " + lWeekTime);
                    // The timestamp is recomputed so that a set start time is included. An
                    // unparseable day gives 0.
                    if (TextUtils.isEmpty(mSelectStartTime)) {
                        mSelectDataLong = transformTimestamp(mFormatTwo, mCurrentTime);
                    } else {
                        mSelectDataLong = transformTimestamp(mFormat, mCurrentTime + " " + mSelectStartTime);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * Whatever thread calls it, this only deserializes the body into mBackMoneyInfo and posts a
     * message; view work is left to mBackMoneyHandler. A 200 reply with a null body posts nothing.
     */
    RequestConstants.RequestRawResultCallback mBackMoneyCallback = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null) {
                        JSONDeserializer<BackMoneyRsp> jProjectsDeserializer = new JSONDeserializer<>();
                        mBackMoneyInfo = jProjectsDeserializer.deserialize(responseBody, BackMoneyRsp.class);
                        Message msg = mBackMoneyHandler
                                .obtainMessage(BackmoneyHander.HANDLE_VALID_DATA);
                        mBackMoneyHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mBackMoneyHandler
                            .obtainMessage(BackmoneyHander.RESPONSE_ERROR);
                    mBackMoneyHandler.sendMessage(msg);
                }
            } else {
                Message msg = mBackMoneyHandler
                        .obtainMessage(BackmoneyHander.NETWORK_NA);
                mBackMoneyHandler.sendMessage(msg);
            }
        }
    };

    class BackmoneyHander extends Handler {
        /**
         * Message codes are local to this handler; the other two handlers reuse the same numbers
         * in their own scope.
         */
        private static final int HANDLE_VALID_DATA = 1;
        private static final int NETWORK_NA = 2;
        private static final int RESPONSE_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Also hides the progress dialog, although the cashback query itself does not show
            // one.
            hideProgressDialog();
            switch (msg.what) {
                case HANDLE_VALID_DATA:
                    // Only the first promotion is used, and its description is rendered as HTML.
                    // With no reply object, no promotions or no description, both views hide and
                    // the text resets to 0元.
                    if (mBackMoneyInfo != null) {
                        BackMoneyInfo[] lInfo = mBackMoneyInfo.getPromotions();
                        if (lInfo != null && lInfo.length > 0) {
                            if (lInfo[0].getDescription() != null) {
                                mFxMoney.setVisibility(View.VISIBLE);
                                mFxRules.setVisibility(View.VISIBLE);
                                mFxMoney.setText(Html.fromHtml(lInfo[0].getDescription()));
                            } else {
                                mFxRules.setVisibility(View.GONE);
                                mFxMoney.setVisibility(View.GONE);
                                mFxMoney.setText("0元");
                            }
                        } else {
                            mFxRules.setVisibility(View.GONE);
                            mFxMoney.setVisibility(View.GONE);
                            mFxMoney.setText("0元");
                        }
                    } else {
                        mFxRules.setVisibility(View.GONE);
                        mFxMoney.setVisibility(View.GONE);
                        mFxMoney.setText("0元");
                    }
                    break;
                case NETWORK_NA:
                    AppUtils.toastShort(OrderEditRandomPayActivity.this, R.string.network_na);
                    break;
                case RESPONSE_ERROR:
                    AppUtils.toastShort(OrderEditRandomPayActivity.this, R.string.response_error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A non-200 status, a null body, unparseable JSON or a reply without orderId each become
     * RESPONSE_ERROR. Only a read orderId leads on to the payment screen.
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
                            Message msg = mOrderHandler
                                    .obtainMessage(OrderIdHandler.HANDLE_VALID_DATA);
                            mOrderHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message msg = mOrderHandler
                                    .obtainMessage(OrderIdHandler.RESPONSE_ERROR);
                            mOrderHandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = mOrderHandler
                                .obtainMessage(OrderIdHandler.RESPONSE_ERROR);
                        mOrderHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mOrderHandler
                            .obtainMessage(OrderIdHandler.RESPONSE_ERROR);
                    mOrderHandler.sendMessage(msg);
                }
            } else {
                Message msg = mOrderHandler
                        .obtainMessage(OrderIdHandler.NETWORK_NA);
                mOrderHandler.sendMessage(msg);
            }
        }
    };

    class OrderIdHandler extends Handler {
        private static final int HANDLE_VALID_DATA = 1;
        private static final int NETWORK_NA = 2;
        private static final int RESPONSE_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismisses the dialog shown by requestOrderIdFromService, whatever the outcome.
            hideProgressDialog();
            switch (msg.what) {
                case HANDLE_VALID_DATA:
                    goPayActivity();
                    break;
                case NETWORK_NA:
                    AppUtils.toastShort(OrderEditRandomPayActivity.this, R.string.network_na);
                    break;
                case RESPONSE_ERROR:
                    AppUtils.toastShort(OrderEditRandomPayActivity.this, R.string.response_error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards the order ID and a sub-type taken from the chosen type label. For example, 尾款支付
     * sends BALANCE, while 其他消费 or any other text sends OTHER.
     */
    public void goPayActivity() {
        Intent intent = ActivityFactory.getActivity(151);
        intent.putExtra("payment", mOrderId);
        String pamars;
        if ("定金支付".equals(mOrderType.getText().toString())) {
            pamars = "DEPOSIT";
        } else if ("全款支付".equals(mOrderType.getText().toString())) {
            pamars = "FULL";
        } else if ("尾款支付".equals(mOrderType.getText().toString())) {
            pamars = "BALANCE";
        } else {
            pamars = "OTHER";
        }
        intent.putExtra("order_sub_type", pamars);
        UISwitcher.goForward(mActivity, intent);
    }


    /**
     * Follows the same pattern as mBackMoneyCallback, but deserializes into mMeataData and posts
     * to mBackMoneyRuleHandler.
     */
    RequestConstants.RequestRawResultCallback mBackMoneyRuleCallback = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String responseBody = response.getResponseBody();
                    if (responseBody != null) {
                        JSONDeserializer<MetaDataRsp> jProjectsDeserializer = new JSONDeserializer<>();
                        mMeataData = jProjectsDeserializer.deserialize(responseBody, MetaDataRsp.class);
                        Message msg = mBackMoneyRuleHandler
                                .obtainMessage(BackmoneyRuleHander.HANDLE_VALID_DATA);
                        mBackMoneyRuleHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mBackMoneyRuleHandler
                            .obtainMessage(BackmoneyRuleHander.RESPONSE_ERROR);
                    mBackMoneyRuleHandler.sendMessage(msg);
                }
            } else {
                Message msg = mBackMoneyRuleHandler
                        .obtainMessage(BackmoneyRuleHander.NETWORK_NA);
                mBackMoneyRuleHandler.sendMessage(msg);
            }
        }
    };

    class BackmoneyRuleHander extends Handler {
        private static final int HANDLE_VALID_DATA = 1;
        private static final int NETWORK_NA = 2;
        private static final int RESPONSE_ERROR = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case HANDLE_VALID_DATA:
                    // Only the first item map is read, and each entry overwrites mFxDes. With
                    // several entries, which value remains depends on HashMap iteration order.
                    List<HashMap<String, String>> lData = mMeataData.getItems();
                    HashMap<String, String> lValues;
                    if (lData != null && lData.size() > 0) {
                        lValues = lData.get(0);
                        Iterator<Map.Entry<String, String>> iter = lValues.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<String, String> entry = iter.next();
                            @SuppressWarnings("unused")
                            String key = entry.getKey();
                            mFxDes = entry.getValue();
                        }
                    }
                    break;
                case NETWORK_NA:
                    AppUtils.toastShort(OrderEditRandomPayActivity.this, R.string.network_na);
                    break;
                case RESPONSE_ERROR:
                    AppUtils.toastShort(OrderEditRandomPayActivity.this, R.string.response_error);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a new full-width popup on each call and stores it in mPopupWindow. The popup is shown
     * at the bottom of the window that holds mGotoPay.
     */
    private void showPopupWindow() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_choose_layout, null);
        mPopupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView lTitle = (TextView) v.findViewById(R.id.tv_title);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_root_lay);

        // The title follows mShowPopWindType, so it must be set before this call, as the duration
        // branch in onClick does.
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
        // With a background drawable set, setOutsideTouchable lets a tap outside the popup dismiss
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);

        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mGotoPay, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reads mShowPopWindType and mDayList on every call, so the row count follows whatever type is
     * set when the list is drawn. Type 1 gives zero rows and null items.
     */
    class MySelectDataAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            int i = 0;
            switch (mShowPopWindType) {

                case 1:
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
            String s = null;
            switch (mShowPopWindType) {

                case 1:
                    break;
                case 2:
                    if (mDayList != null) {
                        s = mDayList.get(position);
                    }
                    break;

                default:
                    break;
            }
            return s;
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
                convertView = LayoutInflater.from(mContext).inflate(R.layout.picker_listview_item, parent, false);
                holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is reattached on each bind, so it captures the current position even
            // when the row view is recycled.
            holder.txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (mShowPopWindType) {
                        case 2: {
                            String lSelectDay = mDayList.get(position);
                            mDuration.setText(lSelectDay);
                            // Day labels map at 24 per day: 半天 gives 12, 两天 gives 48 and 一周 gives
                            // 168, while 一周以上 gets the fixed 1000. A label outside this chain
                            // changes the text but keeps the previous tag.
                            int i = 24;
                            if ("半天".equals(lSelectDay)) {
                                mDuration.setTag(i / 2);
                            } else if ("一天".equals(lSelectDay)) {
                                mDuration.setTag(i);
                            } else if ("两天".equals(lSelectDay)) {
                                mDuration.setTag(i * 2);
                            } else if ("三天".equals(lSelectDay)) {
                                mDuration.setTag(i * 3);
                            } else if ("四天".equals(lSelectDay)) {
                                mDuration.setTag(i * 4);
                            } else if ("五天".equals(lSelectDay)) {
                                mDuration.setTag(i * 5);
                            } else if ("六天".equals(lSelectDay)) {
                                mDuration.setTag(i * 6);
                            } else if ("一周".equals(lSelectDay)) {
                                mDuration.setTag(i * 7);
                            } else if ("一周以上".equals(lSelectDay)) {
                                mDuration.setTag(1000);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // Closes the popup after a row is chosen, so one tap both sets the duration
                    // and dismisses the list.
                    if (mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                    }

                }
            });

            switch (mShowPopWindType) {

                case 1:
                    break;
                case 2:
                    String lItem = mDayList.get(position);
                    // An empty label is not written, so a recycled row would keep its previous
                    // text.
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
     * 将时间字符串转换成时间戳，解析失败返回0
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
     * 解析金额，解析失败返回0
     */
    private double parsePrice(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 关闭系统键盘
     */
    private void closeKeyboard() {
        // Hides the keyboard only when the window's soft-input mode is not the hidden state and
        // some view has focus. The focused view's token identifies the window to hide the keyboard
        // from.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

}
