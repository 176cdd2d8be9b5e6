/*
 * Runs the order payment screen. On start it fetches the payment methods offered for the order,
 * then the order details, and fills the view from both. The user picks Alipay or WeChat and, for
 * FLEXPAY orders whose amount is not locked, a payment purpose and an amount; as the amount is
 * typed, a cashback figure is fetched. Paying asks the server for a bill number and hands it to
 * BeeCloud, then asks the server again for the order's payment status before opening the success
 * screen. Every network callback only stores its parsed result in a field and posts a code to a
 * Handler: 1 means success, 2 a null response and 3 a non-200 status or, in some callbacks, a null
 * body. Those Handlers do the UI work and start the next step.
 */
package com.brarorio.brarorio.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;

import com.brarorio.brarorio.R;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.AppUtils;
import com.brarorio.brarorio.common.UISwitcher;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants.RequestRawResultCallback;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.CustomDialog;
import com.brarorio.widget.TitleBarView;

import flexjson.JSONDeserializer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付界面
 */
public class PayActivity extends BaseActivity implements OnClickListener {

    /**
     * Base address of the bundled order-detail web page. lookForOrderDetail appends the order id
     * and, when the details have loaded, "&t=" plus the creation time.
     */
    private static final String orderDetailURL = "file:///android_asset/web/index.html#/order/detail/?etPage=orderDetail&etTransition=push&id=";

    /**
     * Request code checked in onActivityResult. A result under this code that carries
     * PaySuccessActivity.FROM_PAYSUCCESS closes this screen.
     */
    private static final int PAYACTIVITY_DESTROY = 150;

    /**
     * Same text as the literal key that onCreate uses to read the purpose extra, so the two must
     * stay equal.
     */
    public static final String EVENT_ORDER_SUB_TYPE = "order_sub_type";

    // 标题栏
    private TitleBarView mTitleBarView;
    // 空间
    private TextView mSpaceName;
    // 房间类型
    private TextView mRoomType;
    // 订单号
    private TextView mOrderNumber;
    // 预览人
    private TextView mContact;
    // 电话号码
    private TextView mTelephone;
    // 日期
    private TextView mCalendar;
    // 星期
    private TextView mWeekday;
    // 日期天数
    private TextView mDay;
    // 备注
    private TextView mBz;
    /**
     * Label of the chosen payment purpose. It starts as the first entry of mOrderTypeList, and
     * tapping it opens the picker handled in onClick.
     */
    private TextView mOrderSubType;
    // 返现金额
    private TextView mFxMoney;
    // 钱数交易
    private EditText mOutPrice;
    // 支付宝:title
    private TextView mAlipayDescription;
    // 支付宝:副标题
    private TextView mAlipayContent;
    // 微信：title
    private TextView mWeixinDescription;
    // 微信：副标题
    private TextView mWeixinContent;
    /**
     * Check icon of the Alipay row. The row tap and refreshPayViewUI switch it between
     * iconfont_xuanze and iconfont_xuanze_un, always setting the WeChat icon to the other one.
     */
    private ImageView mAlipayNotSelected;
    // 微信:是否选中
    private ImageView mWeixinINotSelected;
    // 微信：Image
    private ImageView mWeixinImage;
    // 支付宝：image
    private ImageView mAlipayImage;
    // 立即预订
    private RelativeLayout mPay;
    // 返现layout
    private LinearLayout mFxSmLayout;
    // 弹性支付区域
    private LinearLayout mFlexArea;
    //备注
    private RelativeLayout mBzLayout;
    /**
     * Tappable rows that wrap the two check icons. A tap sets PAYTYPE and swaps both icons at
     * once.
     */
    private RelativeLayout mRlAlipayNotSelected, mRlWeixinINotSelected;
    // 获取数据失败，显示白板
    private RelativeLayout mNotHasNetWhole;
    // 获取数据成功，显示
    private RelativeLayout mHasNetXml;
    // 回退规则
    private TextView mRefundConfirm;
    /**
     * Holds the purpose picker. refreshTopUI hides it whenever the amount is locked to the order
     * total.
     */
    private RelativeLayout mPlayTypeLay;
    private ProgressDialog mLoadingDialog;
    /**
     * Name of the thread onCreate ran on. bcCallback compares the name of its own calling thread
     * with it.
     */
    private String mThread = null;

    /**
     * Purpose labels in picker order. onClick maps them to DEPOSIT, FULL, BALANCE and OTHER.
     */
    private String[] mOrderTypeList = { "定金支付", "全款支付", "尾款支付", "其他消费" };
    private String[] mTimeDuritionList = { "半天", "一天", "两天", "三天", "四天", "五\ufe0f天", "六天", "一周",
            "一周以上" };

    /**
     * PAYTYPE value for Alipay. requestOrderNumber turns it into the channel "ALI", and goPay
     * turns it into goAlipay.
     */
    private static int ALIPAY = 1;
    private static int WEIXIN = 2;

    /**
     * Codes bcCallback posts to PayReturnSuccessHandler. Their values 1 to 5 are the handler's
     * case labels, so changing one means changing both places.
     */
    public static int PAY_SUCCESS = 1;
    public static int CAN_CAL = 2;
    public static int PAY_FAIL = 3;
    public static int UNFAIL = 4;
    public static int INVALID = 5;

    // 订单号
    private String mOrderId;

    // 支付方式
    private PaymentsRes paymentResult;

    /**
     * Order data returned by the status check after a payment. goPaySuccessActivity reads the
     * sales phone, creation time, head count and event date from it.
     */
    private OrderInFormationRes mOrderInFormationRes;
    /**
     * Order data loaded when the screen opens. refreshTopUI, requestOrderNumber, getBackMoneyData
     * and the two payment calls read it, so they rely on RequestOrderInitHandler having received
     * code 1.
     */
    private OrderInFormationRes mOrderInFormationResForInit;
    private OrderNumberHandler mOrderNumberhander;
    private RequestOrderInitHandler mOrderIdInformationHandler;
    private PayResultHandler mPayResultHandler;
    private PayReturnSuccessHandler mPayReturnSuccessFromClient;
    private PaymentHandler mPaymentHandler;
    /**
     * Amount to charge, shown with a ¥ prefix. refreshTopUI sets it to the order total, and
     * requestOrderNumber overwrites it with the typed amount for editable flex payments. The
     * payment calls multiply it by 100 and truncate it to an int.
     */
    private Float mOrderPayPrice;

    /**
     * Purpose code sent as paymentPurpose: DEPOSIT, FULL, BALANCE or OTHER, or the raw
     * "order_sub_type" extra until one of those replaces it.
     */
    private String mOrderSubTypeDes;

    /**
     * Cashback answer for the last amount looked up. BackmoneyHander reads its first promotion.
     */
    private BackMoneyRsp mBackMoneyInfo;
    /**
     * Metadata returned for the "CashbackNote" key. BackmoneyRuleHander takes mFxDes from it.
     */
    private MetaDataRsp mMeataData;

    /**
     * Cashback rule text shown by the count_rules icon. When it is null or blank,
     * R.string.order_exit_rule is shown instead.
     */
    private String mFxDes;

    private BackmoneyHander mBackMoneyHandler;
    private BackmoneyRuleHander mBackMoneyRuleHandler;

    /**
     * Handles the bill-number request. A 200 response whose JSON has billNo posts code 1 with that
     * string; a null body or non-200 status posts 3; a null response posts 2. When the body cannot
     * be parsed, the stack trace is printed and no message is posted.
     */
    RequestRawResultCallback orderNumbercallback = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lValue = response.getResponseBody();
                    if (lValue != null) {
                        try {
                            JSONObject lObject = new JSONObject(lValue);
                            String billNo = lObject.getString("billNo");
                            // Posting through the handler moves the work onto the thread the
                            // handler was created on, which is where goPay and the toasts run.
                            Message msg = mOrderNumberhander.obtainMessage(1);
                            msg.obj = billNo;
                            mOrderNumberhander.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Message msg = mOrderNumberhander.obtainMessage(3);
                        mOrderNumberhander.sendMessage(msg);
                    }
                } else {
                    Message msg = mOrderNumberhander.obtainMessage(3);
                    mOrderNumberhander.sendMessage(msg);
                }
            } else {
                Message msg = mOrderNumberhander.obtainMessage(2);
                mOrderNumberhander.sendMessage(msg);
            }
        }
    };

    /**
     * Handles the payment status check. The body is deserialised into mOrderInFormationRes, and
     * its paymentStatus is posted as code 1. A 200 response with a null body posts nothing.
     */
    RequestRawResultCallback mPayResultCallback = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lValue = response.getResponseBody();
                    if (lValue != null) {
                        // Kept in a field because goPaySuccessActivity reads it later, after the
                        // handler decides the order is PAID.
                        mOrderInFormationRes = new JSONDeserializer<OrderInFormationRes>().deserialize(lValue,
                                OrderInFormationRes.class);
                        Message msg = mPayResultHandler.obtainMessage(1);
                        msg.obj = mOrderInFormationRes.getPaymentStatus();
                        mPayResultHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mPayResultHandler.obtainMessage(3);
                    mPayResultHandler.sendMessage(msg);
                }

            } else {
                Message msg = mPayResultHandler.obtainMessage(2);
                mPayResultHandler.sendMessage(msg);
            }
        }
    };

    /**
     * BeeCloud's result callback. It switches to the UI thread and turns the SDK result string
     * into one of the five codes for PayReturnSuccessHandler.
     */
    BCCallback bcCallback = new BCCallback() {
        @Override
        public void done(BCResult bcResult) {
            final BCPayResult bcPayResult = (BCPayResult) bcResult;
            String thread = Thread.currentThread().getName();
            if (thread.equals(mThread)) {
                System.out.println();
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // "SUCCESS", "CANCEL", "FAIL" and "UNKNOWN" map to codes 1 to 4. Any other
                    // string maps to INVALID.
                    String result = bcPayResult.getResult(); // 支付结果
                    if (result.equals("SUCCESS")) {
                        Message msg = mPayReturnSuccessFromClient.obtainMessage(PAY_SUCCESS);
                        mPayReturnSuccessFromClient.sendMessage(msg);
                        // 支付成功，商户服务器判断
                    } else if (result.equals("CANCEL")) {
                        Message msg = mPayReturnSuccessFromClient.obtainMessage(CAN_CAL);
                        mPayReturnSuccessFromClient.sendMessage(msg);
                        // This toast is shown in addition to the "取消支付" toast that the handler
                        // shows for code 2.
                        Toast.makeText(PayActivity.this, "用户取消支付", Toast.LENGTH_LONG).show();
                    } else if (result.equals("FAIL")) {
                        // Builds the failure text as errCode # errMsg # detailInfo, logs it and
                        // attaches it as msg.obj. The handler itself shows only the fixed "支付失败"
                        // toast.
                        String toastMsg = "支付失败, 原因: " + bcPayResult.getErrCode() + " # "
                                + bcPayResult.getErrMsg() + " # " + bcPayResult.getDetailInfo();
                        Message msg = mPayReturnSuccessFromClient.obtainMessage(PAY_FAIL);
                        msg.obj = toastMsg;
                        Log.e("PayActivity", toastMsg);
                        mPayReturnSuccessFromClient.sendMessage(msg);
                    } else if (result.equals("UNKNOWN")) {
                        Message msg = mPayReturnSuccessFromClient.obtainMessage(UNFAIL);
                        mPayReturnSuccessFromClient.sendMessage(msg);
                    } else {
                        Message msg = mPayReturnSuccessFromClient.obtainMessage(INVALID);
                        mPayReturnSuccessFromClient.sendMessage(msg);
                    }
                }
            });

        }
    };

    /**
     * Second step of loading. It fills mOrderInFormationResForInit and posts code 1 without a
     * payload, because the handler reads the field directly. A 200 response with a null body posts
     * nothing.
     */
    RequestRawResultCallback mOrderIdInformationCallBack = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lValue = response.getResponseBody();
                    if (lValue != null) {
                        mOrderInFormationResForInit = new JSONDeserializer<OrderInFormationRes>().deserialize(lValue,
                                OrderInFormationRes.class);
                        Message msg = mOrderIdInformationHandler.obtainMessage(1);
                        mOrderIdInformationHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mOrderIdInformationHandler.obtainMessage(3);
                    mOrderIdInformationHandler.sendMessage(msg);
                }
            } else {
                Message msg = mOrderIdInformationHandler.obtainMessage(2);
                mOrderIdInformationHandler.sendMessage(msg);
            }
        }
    };

    /**
     * First step of loading. It deserialises the available payment methods into paymentResult. If
     * deserialising throws, only the stack trace is printed and nothing is posted.
     */
    RequestRawResultCallback payViewUICallBack = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lValue = response.getResponseBody();
                    if (lValue != null) {
                        try {
                            paymentResult = new JSONDeserializer<PaymentsRes>().deserialize(lValue, PaymentsRes.class);
                            Message msg = mPaymentHandler.obtainMessage(1);
                            msg.obj = paymentResult;
                            mPaymentHandler.sendMessage(msg);
                        } catch (Exception mE) {
                            mE.printStackTrace();
                        }
                    } else {

                        Message msg = mPaymentHandler.obtainMessage(3);
                        mPaymentHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mPaymentHandler.obtainMessage(3);
                    mPaymentHandler.sendMessage(msg);
                }
            } else {
                Message msg = mPaymentHandler.obtainMessage(2);
                mPaymentHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Selected channel: 0 until something sets it, then ALIPAY or WEIXIN. While it is 0, goPay
     * starts no payment.
     */
    private int PAYTYPE = 0;

    /**
     * Handles the cashback amount lookup started by the amount field. It stores the answer in
     * mBackMoneyInfo and uses the same 1, 2, 3 code scheme.
     */
    RequestRawResultCallback mBackMoneyCallback = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lValue = response.getResponseBody();
                    if (lValue != null) {
                        mBackMoneyInfo = new JSONDeserializer<BackMoneyRsp>().deserialize(lValue, BackMoneyRsp.class);
                        Message msg = mBackMoneyHandler.obtainMessage(1);
                        mBackMoneyHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mBackMoneyHandler.obtainMessage(3);
                    mBackMoneyHandler.sendMessage(msg);
                }
            } else {
                Message msg = mBackMoneyHandler.obtainMessage(2);
                mBackMoneyHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Handles the cashback-rule request made in onCreate. It stores the answer in mMeataData.
     */
    RequestRawResultCallback mBackMoneyRuleCallback = new RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
            if (response != null) {
                if (response.getResponseCode() == 200) {
                    String lValue = response.getResponseBody();
                    if (lValue != null) {
                        mMeataData = new JSONDeserializer<MetaDataRsp>().deserialize(lValue, MetaDataRsp.class);
                        Message msg = mBackMoneyRuleHandler.obtainMessage(1);
                        mBackMoneyRuleHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = mBackMoneyRuleHandler.obtainMessage(3);
                    mBackMoneyRuleHandler.sendMessage(msg);
                }
            } else {
                Message msg = mBackMoneyRuleHandler.obtainMessage(2);
                mBackMoneyRuleHandler.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up BeeCloud with the manifest's keys before any payment call can be made.
        initPay();
        // Recorded before any callback can run, so bcCallback always has a name to compare
        // against.
        mThread = Thread.currentThread().getName();
        setContentView(R.layout.order_pay);
        // Order id this screen pays for, read from the "payment" extra. Every server request here
        // sends it.
        mOrderId = getIntent().getStringExtra("payment");
        mOrderSubTypeDes = getIntent().getStringExtra("order_sub_type");
        // The Handlers are created here, on the UI thread, so their handleMessage runs there. They
        // must exist before initData and getBackMoneyDes start requests whose callbacks post to
        // them.
        mPayResultHandler = new PayResultHandler();
        mPayReturnSuccessFromClient = new PayReturnSuccessHandler();
        mOrderIdInformationHandler = new RequestOrderInitHandler();
        mPaymentHandler = new PaymentHandler();
        mOrderNumberhander = new OrderNumberHandler();
        //获取规则
        mBackMoneyRuleHandler = new BackmoneyRuleHander();
        //获取返现金额
        mBackMoneyHandler = new BackmoneyHander();

        // Views are looked up before loading starts, because the handlers show, hide and fill
        // them.
        initView();
        initData();
        // The rule request runs alongside the loading chain. Its result only sets mFxDes.
        getBackMoneyDes();
    }

    private void getBackMoneyDes() {
        // Fetches the metadata stored under "CashbackNote". BackmoneyRuleHander copies a value
        // from it into mFxDes.
        SpaceDetailClient mClient = SpaceDetailClient.getInstance(this);

        mClient.getBackmoneyRuleData("CashbackNote", mBackMoneyRuleCallback);
    }

    private void initPay() {
        // Reads PAY_APPID and PAY_APPKEY from the application's manifest meta-data, passes them to
        // BeeCloud, then initialises WeChat pay.
        ApplicationInfo mAppInfo = null;
        try {
            mAppInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appid = mAppInfo.metaData.getString("PAY_APPID");
        String key = mAppInfo.metaData.getString("PAY_APPKEY");

        // 设置appId和secret
        BeeCloud.setAppIdAndSecret(appid, key);

        // 添加微信AppId
        String initInfo = BCPay.initWechatPay(PayActivity.this, "YOUR_WECHAT_APP_ID");

        // initWechatPay returns text only when initialisation fails. That text is shown in a long
        // toast.
        if (initInfo != null) {

            Toast.makeText(PayActivity.this, "微信初始化失败：" + initInfo, Toast.LENGTH_LONG).show();
        }

    }

    private void goServeForPayResult() {

        // Called only after the SDK reports SUCCESS. The server's order status, not the SDK
        // result, decides whether the success screen opens. PayResultHandler hides the progress
        // dialog.
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getServeForPayResult(mOrderId, mPayResultCallback);
    }

    private void goPaySuccessActivity() {
        // Merges both order snapshots into the bean: name, note, duration and phone come from the
        // details loaded at start, the rest from the status check. Both fields must therefore be
        // non-null.
        PaySuccessBean psB = new PaySuccessBean();
        psB.setOrderId(mOrderId);
        psB.setName(mOrderInFormationResForInit.getBuyerName());
        psB.setNote(mOrderInFormationResForInit.getComments());
        psB.setDurationtime(mOrderInFormationResForInit.getEventDuration());
        psB.setPhone(mOrderInFormationResForInit.getBuyerMobile());
        psB.setSalePhone(mOrderInFormationRes.getSalesPhoneNum());
        psB.setCreateTime(mOrderInFormationRes.getCreationDatetime());
        psB.setPeople(mOrderInFormationRes.getHeadcount() + "");
        psB.setTime(mOrderInFormationRes.getEventDate());
        Intent mIntent = ActivityFactory.getActivity(153);
        mIntent.putExtra("paysuccessbean", psB);
        mActivity.startActivity(mIntent);
        // Finishing means the back key on the success screen does not return to payment.
        finish();
    }

    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.payorder_popupwindow, null);
        TextView mConfrim = (TextView) contentView.findViewById(R.id.confirm);

        final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false lets touches go on to the popup's own views.
                return false;
            }
        });

        mConfrim.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        popupWindow.setFocusable(true);
        // ARGB colour: black at alpha 0xb0, which is 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.showAtLocation((View) findViewById(R.id.whole_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void requestOrderIdInformation(String mOrderId) {
        // Uses the same client call as the post-payment status check, but routes the answer to
        // mOrderIdInformationCallBack so the data lands in mOrderInFormationResForInit.
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getServeForPayResult(mOrderId, mOrderIdInformationCallBack);
    }

    private void showContinuePayDiaglog() {
        // callBackBtn receives the dialog's confirm callback, and its callOk opens the order
        // detail page.
        String[] lBtnArray = new String[] { "查看订单", "继续支付" };
        AppUtils.showConfirmDialog(mActivity, "提醒", "您的订单尚未完成支付，确认放弃支付吗？", lBtnArray,
                new callBackBtn());
    }

    private void lookForOrderDetail() {
        // finish() only marks the activity to close, so the rest of this method still runs and
        // starts the detail page.
        this.finish();
        // Example: id 1001 with creation time 1500 gives orderDetailURL + "1001&t=1500". Before
        // the details have loaded, the "&t=" part is left off.
        String lOrderIndetailUrl = orderDetailURL + mOrderId;
        if (mOrderInFormationResForInit != null) {
            lOrderIndetailUrl += "&t=" + mOrderInFormationResForInit.getCreationDatetime();
        }

        Intent mIntent = ActivityFactory.getActivity(64);
        mIntent.putExtra("url", lOrderIndetailUrl);
        UISwitcher.goForward(mActivity, mIntent);
    }

    public void refreshTopUI() {

        // Requires mOrderInFormationResForInit, so it runs only from RequestOrderInitHandler's
        // code 1.
        mSpaceName.setText(mOrderInFormationResForInit.getPlaceName());
        mRoomType.setText(mOrderInFormationResForInit.getSpaceName());
        mOrderNumber.setText(mOrderInFormationResForInit.getOrderId() + "");

        mContact.setText(mOrderInFormationResForInit.getBuyerName());
        mTelephone.setText(mOrderInFormationResForInit.getBuyerMobile() + "");
        mCalendar.setText(DateUtils.getyyyyMMdd(mOrderInFormationResForInit.getCreationDatetime()));

        Calendar mCal = Calendar.getInstance(Locale.CHINA);
        mCal.setTimeInMillis(mOrderInFormationResForInit.getEventDate());
        long lCurrentTime = mOrderInFormationResForInit.getEventDate();
        Calendar lCalendar = Calendar.getInstance();
        lCalendar.setTimeInMillis(lCurrentTime);
        // Replaces the creation date set a few lines above, so the date field ends up showing the
        // event date. The weekday label is computed from the same event date.
        mCalendar.setText(DateUtils.getyyyyMMdd(lCurrentTime));
        mWeekday.setText("  " + DateUtils.getWeek(this, lCalendar));

        // 确定时长
        int lDuration = (int) mOrderInFormationResForInit.getEventDuration();
        String lTime = null;
        switch (lDuration) {
            case 12:
                lTime = "半天";
                break;
            case 24:
                lTime = "一天";
                break;
            case 48:
                lTime = "两天";
                break;
            case 72:
                lTime = "三天";
                break;
            case 96:
                lTime = "四天";
                break;
            case 120:
                lTime = "五天";
                break;
            case 144:
                lTime = "六天";
                break;
            case 168:
                lTime = "一周";
                break;
            default:
                lTime = "一周以上";
                break;
        }
        // Other values below 24 then become hours, e.g. 6 gives "6小时", while 36 stays 一周以上.
        if (lDuration != 12 && lDuration < 24) {
            lTime = lDuration + "小时";
        }
        mDay.setText("  " + lTime);
        // A positive head count replaces the duration text, e.g. 30 gives "30人".
        if (mOrderInFormationResForInit.getHeadcount() > 0) {
            mDay.setText(mOrderInFormationResForInit.getHeadcount() + "人");
        }
        if (mOrderInFormationResForInit.getComments() != null
                && mOrderInFormationResForInit.getComments().trim().length() > 0) {
            mBzLayout.setVisibility(View.VISIBLE);
            mBz.setText(mOrderInFormationResForInit.getComments());
        } else {
            mBzLayout.setVisibility(View.GONE);
        }

        // The amount defaults to the order total. For editable flex payments, requestOrderNumber
        // replaces it with the typed value.
        mOrderPayPrice = mOrderInFormationResForInit.getTotalPrice();

        // A FLEXPAY order with status WAIT_FOR_PAY, and every non-FLEXPAY order, gets the total
        // locked into the amount field with the purpose picker hidden. Other FLEXPAY statuses
        // leave the field editable and default the purpose to DEPOSIT.
        if ("FLEXPAY".equals(mOrderInFormationResForInit.getOrderType())) {

            String lPayStates = mOrderInFormationResForInit.getPaymentStatus();
            if ("WAIT_FOR_PAY".equals(lPayStates)) {
                mFlexArea.setVisibility(View.VISIBLE);
                mPlayTypeLay.setVisibility(View.GONE);
                mOutPrice.setTextColor(Color.parseColor("#F95D5D"));
                // Setting text fires the amount watcher. "¥200.0" fails its pattern because of the
                // ¥, so a locked amount starts no cashback lookup.
                mOutPrice.setText("¥" + mOrderPayPrice);
                mOutPrice.setFocusable(false);
                mOutPrice.setClickable(false);

            } else {
                mFlexArea.setVisibility(View.VISIBLE);
                if (mOrderSubTypeDes == null || mOrderSubTypeDes.trim().length() < 1) {
                    mOrderSubTypeDes = "DEPOSIT";
                }
            }
        }else{
            mFlexArea.setVisibility(View.VISIBLE);
            mPlayTypeLay.setVisibility(View.GONE);
            mOutPrice.setTextColor(Color.parseColor("#F95D5D"));
            mOutPrice.setText("¥" + mOrderPayPrice);
            mOutPrice.setFocusable(false);
            mOutPrice.setClickable(false);
        }

    }

    public void refreshPayViewUI() {
        // Fills the Alipay row from the "ALI" entry and the WeChat row from the "WX" entry;
        // entries with other codes are ignored. Each matching entry also rewrites both check
        // icons, so the last matching entry in the list decides the final icon state.
        List<PaymentRes> payRes = paymentResult.getPaymentMethods();
        if (payRes != null) {
            for (int i = 0; i < payRes.size(); i++) {
                PaymentRes pr = payRes.get(i);
                if ("ALI".equals(pr.getPaymentCode())) {
                    String url = pr.getLogoUrl();
                    MainApplication.displayBitmap(url, mAlipayImage);
                    mAlipayDescription.setText(pr.getDescription());
                    mAlipayContent.setText(pr.getPaymentName());
                    mAlipayNotSelected.setImageResource(R.drawable.iconfont_xuanze_un);
                    mWeixinINotSelected.setImageResource(R.drawable.iconfont_xuanze);
                } else if ("WX".equals(pr.getPaymentCode())) {
                    String url = pr.getLogoUrl();
                    MainApplication.displayBitmap(url, mWeixinImage);
                    mWeixinContent.setText(pr.getPaymentName());
                    mWeixinDescription.setText(pr.getDescription());
                    mWeixinINotSelected.setImageResource(R.drawable.iconfont_xuanze_un);
                    mAlipayNotSelected.setImageResource(R.drawable.iconfont_xuanze);
                }
            }
        }

        // PAYTYPE is picked from the row labels, not the icons: Alipay wins when its label is 支付宝,
        // otherwise WeChat when its label is 微信. If neither matches, PAYTYPE keeps its previous
        // value.
        if ("支付宝".equals(mAlipayContent.getText().toString())) {
            PAYTYPE = ALIPAY;
        } else if ("微信".equals(mWeixinContent.getText().toString())) {
            PAYTYPE = WEIXIN;
        }

        // The pay button stays hidden until the methods have been shown, which stops paying before
        // PAYTYPE and the order data exist.
        mPay.setVisibility(View.VISIBLE);

    }

    public void getPayTypeViewUI(String mOrderId) {

        // First request of the loading chain. On success, PaymentHandler goes on to
        // requestOrderIdInformation.
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        showProgressDialog();
        client.getPayment(mOrderId, payViewUICallBack);
    }

    private void initData() {
        // Also run by tapping the failure panel, so a retry restarts the whole chain from the
        // payment methods.
        getPayTypeViewUI(mOrderId);

    }

    private void initView() {
        mPlayTypeLay = (RelativeLayout) findViewById(R.id.rl_play_type_lay);
        // The failure panel doubles as a retry button.
        mNotHasNetWhole = (RelativeLayout) findViewById(R.id.not_has_net_whole);
        mNotHasNetWhole.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View mV) {
                initData();
            }
        });
        mFxSmLayout = (LinearLayout) findViewById(R.id.fxsm_layout);
        mHasNetXml = (RelativeLayout) findViewById(R.id.has_net_xml);
        mWeixinDescription = (TextView) findViewById(R.id.weixin_description);
        mWeixinContent = (TextView) findViewById(R.id.weixin_content);
        mAlipayDescription = (TextView) findViewById(R.id.alipay_description);
        mAlipayContent = (TextView) findViewById(R.id.alipay_content);
        mTelephone = (TextView) findViewById(R.id.telephone);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mSpaceName = (TextView) findViewById(R.id.space_name);
        mRoomType = (TextView) findViewById(R.id.room_type);
        mRefundConfirm = (TextView) findViewById(R.id.refund_confirm);
        mRefundConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View mV) {
                // The order's own refund policy is shown only when it is non-blank; otherwise the
                // default rule string is shown.
                if (mOrderInFormationResForInit != null
                        && mOrderInFormationResForInit.getRefundChangePolicy() != null
                        && mOrderInFormationResForInit.getRefundChangePolicy().trim().length() >= 1) {
                    AppUtils.showConfirmDialog(mActivity, "返现规则", mOrderInFormationResForInit.getRefundChangePolicy());
                } else {
                    AppUtils.showConfirmDialog(mActivity, "返现规则", R.string.order_exit_rule);
                }
            }
        });
        mOrderNumber = (TextView) findViewById(R.id.order_number);
        mContact = (TextView) findViewById(R.id.contact);
        mCalendar = (TextView) findViewById(R.id.calendar);
        mWeekday = (TextView) findViewById(R.id.weekday);
        mDay = (TextView) findViewById(R.id.day);

        mBz = (TextView) findViewById(R.id.order_bz_des);

        mBzLayout = (RelativeLayout) findViewById(R.id.bz_line_layout);
        mFlexArea = (LinearLayout) findViewById(R.id.flexPay_money_type);
        mOrderSubType = (TextView) findViewById(R.id.order_type_name_des);
        // The label starts at 定金支付, while mOrderSubTypeDes stays as the intent gave it until
        // refreshTopUI or a picker choice sets it.
        mOrderSubType.setText(mOrderTypeList[0]);
        mOrderSubType.setOnClickListener(this);
        ImageView lFxRules = (ImageView) findViewById(R.id.count_rules);
        lFxRules.setOnClickListener(this);

        mFxMoney = (TextView) findViewById(R.id.xjfx_des);
        mOutPrice = (EditText) findViewById(R.id.order_price_edit);
        // Blank input hides the cashback area. Input matching the amount pattern (digits or
        // comma-grouped digits, with up to two decimals) starts a lookup on every change. For
        // example "88.5" looks up 88.5, while "12.345" and "¥12" start nothing.
        mOutPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence mS, int start, int before, int count) {
                if (mS == null || mS.toString().trim().length() < 1) {
                    mFxSmLayout.setVisibility(View.GONE);
                    mFxMoney.setVisibility(View.GONE);
                }else{
                    if (mS.toString().matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(.[0-9]{1,2})?$")) {
                        getBackMoneyData(mS.toString());
                    }
                }
                
            }

            @Override
            public void beforeTextChanged( CharSequence mS, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable mS) {
            }
        });

        mAlipayImage = (ImageView) findViewById(R.id.alipay_image);
        mWeixinImage = (ImageView) findViewById(R.id.weixin_image);
        mAlipayNotSelected = (ImageView) findViewById(R.id.alipay_not_selected);
        mRlAlipayNotSelected = (RelativeLayout) findViewById(R.id.rl_alipay_not_selected);
        mRlWeixinINotSelected = (RelativeLayout) findViewById(R.id.rl_weixin_not_selected);
        mWeixinINotSelected = (ImageView) findViewById(R.id.weixin_not_selected);
        mRlAlipayNotSelected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View mV) {
                // The tapped row gets iconfont_xuanze and sets PAYTYPE, and the other row gets
                // iconfont_xuanze_un.
                mAlipayNotSelected.setImageResource(R.drawable.iconfont_xuanze);
                PAYTYPE = ALIPAY;
                mWeixinINotSelected.setImageResource(R.drawable.iconfont_xuanze_un);
            }
        });

        mRlWeixinINotSelected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View mV) {
                mWeixinINotSelected.setImageResource(R.drawable.iconfont_xuanze);
                PAYTYPE = WEIXIN;
                mAlipayNotSelected.setImageResource(R.drawable.iconfont_xuanze_un);
            }
        });

        mPay = (RelativeLayout) findViewById(R.id.pay);
        mPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paying starts by asking the server for a bill number. The SDK call follows in
                // OrderNumberHandler.
                requestOrderNumber();
            }
        });
        // Hidden until refreshPayViewUI shows it.
        mPay.setVisibility(View.GONE);
        mTitleBarView.setTitle("订单支付");
        mTitleBarView.hideBottomLine();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_back_title);
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(leftDrawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back arrow asks before leaving, like the hardware back key in
                // onKeyDown.
                showContinuePayDiaglog();
            }
        });

        // Both panels start hidden. The loading handlers show one of them once a response arrives.
        mNotHasNetWhole.setVisibility(View.GONE);
        mHasNetXml.setVisibility(View.GONE);
    }

    public void requestOrderNumber() {
        // Builds the bill-number query. Example: order 1001, WeChat, FLEXPAY, purpose FULL and
        // typed "¥1,200.50" gives
        // "?orderId=1001&paymentChannel=WX&paymentSource=android&paymentType=FLEXPAY&paymentPurpose=FULL&paymentAmount=1200.5".
        String mParams = null;

        String paymentChannel = null;
        if (PAYTYPE == ALIPAY) {
            paymentChannel = "ALI";
        } else if (PAYTYPE == WEIXIN) {
            paymentChannel = "WX";
        }

        // 判断支付类型
        if ("FLEXPAY".equals(mOrderInFormationResForInit.getOrderType())) {
            // 需要选择支付类型
            if (mFlexArea.getVisibility() == View.VISIBLE) {
                // With the flex area shown, a purpose and a valid amount are required; each
                // missing piece stops with a toast before any request is sent.
                if (mOrderSubTypeDes == null || mOrderSubTypeDes.trim().length() < 1) {
                    AppUtils.toastShort(this, "请选择支付类型");
                    return;
                }
                String lPrice = mOutPrice.getText().toString();
                if (lPrice == null || lPrice.trim().length() < 1) {
                    AppUtils.toastShort(this, "请选择支付金额");
                    return;
                } else {
                    // Locked amounts are displayed with a leading ¥, which is stripped before the
                    // pattern check.
                    char lChar = lPrice.toCharArray()[0];
                    if ('¥' == lChar) {
                        lPrice = lPrice.substring(1);
                    }
                    if (!lPrice.toString().matches("^([0-9]+|[0-9]{1,3}(,[0-9]{3})*)(.[0-9]{1,2})?$")) {
                        AppUtils.toastShort(this, "请输入正确的支付金额");
                        return;
                    }

                    // Commas are removed before parsing, so "1,200.50" becomes 1200.5.
                    mOrderPayPrice = Float.valueOf(lPrice.replace(",", ""));
                }
            } else {
                // With the flex area hidden, the purpose falls back to DEPOSIT when none was
                // given.
                if (mOrderSubTypeDes == null || mOrderSubTypeDes.trim().length() < 1) {
                    mOrderSubTypeDes = "DEPOSIT";
                }
            }

            mParams = "?orderId=" + mOrderId + "&paymentChannel=" + paymentChannel
                    + "&paymentSource=android&paymentType=FLEXPAY&paymentPurpose=" + mOrderSubTypeDes
                    + "&paymentAmount=" + mOrderPayPrice;
        } else {
            // 不需要选择支付类型
            mParams = "?orderId=" + mOrderId + "&paymentChannel=" + paymentChannel + "&paymentSource=android";
        }
        // OrderNumberHandler hides this dialog whatever the outcome.
        showProgressDialog();
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.requestOrderNumber(mParams, orderNumbercallback);

    }

    private void goPay(String billNo) {

        // When PAYTYPE is still 0, no SDK call is made, and no result callback follows.
        if (PAYTYPE == ALIPAY) {
            goAlipay(billNo);
        } else if (PAYTYPE == WEIXIN) {
            goWeixinPay(billNo);
        }

    }

    private void goWeixinPay(String billNo) {

        // Amount in hundredths, truncated: 99.5 gives 9950.
        int mP = (int) (mOrderPayPrice * 100);
        // WeChat pay is requested only when the WeChat app is installed and supports payment;
        // otherwise a toast is shown. The space name is used as the payment title.
        if (BCPay.isWXAppInstalledAndSupported() && BCPay.isWXPaySupported()) {
            BCPay.getInstance(PayActivity.this).reqWXPaymentAsync(mOrderInFormationResForInit.getSpaceName(), mP,
                    billNo, null, bcCallback);
        } else {
            Toast.makeText(PayActivity.this, "您尚未安装微信或者安装的微信版本不支持", Toast.LENGTH_LONG).show();
        }

    }

    private void goAlipay(String billNo) {

        // Same amount conversion as goWeixinPay. Alipay has no install check before the request.
        int mP = (int) (mOrderPayPrice * 100);
        BCPay.getInstance(PayActivity.this).reqAliPaymentAsync(mOrderInFormationResForInit.getSpaceName(), mP, billNo,
                null, bcCallback);
    }

    /**
     * Handles the payment-methods response. Code 1 moves on to loading the order details; codes 2
     * and 3 show the retry panel with a matching toast.
     */
    class PaymentHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is hidden first; requestOrderIdInformation shows it again for the next
            // request.
            hideProgressDialog();

            switch (msg.what) {
                case 1:
                    PayActivity.this.requestOrderIdInformation(mOrderId);
                    break;

                case 2:
                    mNotHasNetWhole.setVisibility(View.VISIBLE);
                    mHasNetXml.setVisibility(View.GONE);
                    AppUtils.toastShort(PayActivity.this, R.string.network_na);
                    break;

                case 3:
                    mNotHasNetWhole.setVisibility(View.VISIBLE);
                    mHasNetXml.setVisibility(View.GONE);
                    AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the order-details response. Code 1 reveals the content and fills it; codes 2 and 3
     * show the retry panel.
     */
    class RequestOrderInitHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();

            switch (msg.what) {
                case 1:
                    mNotHasNetWhole.setVisibility(View.GONE);
                    mHasNetXml.setVisibility(View.VISIBLE);
                    // Both refresh steps run only here, after paymentResult and
                    // mOrderInFormationResForInit are both set.
                    refreshPayViewUI();
                    PayActivity.this.refreshTopUI();
                    break;

                case 2:
                    mNotHasNetWhole.setVisibility(View.VISIBLE);
                    mHasNetXml.setVisibility(View.GONE);
                    AppUtils.toastShort(PayActivity.this, R.string.network_na);
                    break;

                case 3:
                    mNotHasNetWhole.setVisibility(View.VISIBLE);
                    mHasNetXml.setVisibility(View.GONE);
                    AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Turns the SDK codes into toasts. Only code 1 goes on, to the server status check.
     */
    class PayReturnSuccessHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    PayActivity.this.goServeForPayResult();
                    break;

                case 2:
                    AppUtils.toastShort(PayActivity.this, "取消支付");
                    break;

                case 3:
                    AppUtils.toastShort(PayActivity.this, "支付失败");
                    break;

                case 4:
                    AppUtils.toastShort(PayActivity.this, "未知错误");
                    break;

                case 5:
                    AppUtils.toastShort(PayActivity.this, "无效的返回");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the server status check after an SDK success. The status must equal "PAID" for the
     * success screen to open; any other status shows the response-error toast.
     */
    class PayResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();

            switch (msg.what) {
                case 1:
                    // This toast is shown before the status is checked, so it also appears when
                    // the status is not PAID.
                    AppUtils.toastShort(PayActivity.this, "支付成功");
                    String paymentStatus = (String) msg.obj;
                    if ("PAID".equals(paymentStatus)) {
                        goPaySuccessActivity();
                    } else {
                        AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    }
                    break;

                case 2:
                    AppUtils.toastShort(PayActivity.this, R.string.network_na);
                    break;

                case 3:
                    AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles the bill-number response. Code 1 starts the SDK payment with the bill number; codes
     * 2 and 3 only toast.
     */
    class OrderNumberHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();

            switch (msg.what) {
                case 1:
                    String billNo = (String) msg.obj;
                    goPay(billNo);
                    break;

                case 2:
                    AppUtils.toastShort(PayActivity.this, R.string.network_na);
                    break;

                case 3:
                    AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation only while the retry panel is not visible; on the retry
        // panel, back behaves normally.
        if (mNotHasNetWhole.getVisibility() != View.VISIBLE&&keyCode == KeyEvent.KEYCODE_BACK) {
            showContinuePayDiaglog();
            return true;
        } 
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when a started activity reports FROM_PAYSUCCESS under
        // PAYACTIVITY_DESTROY.
        if (requestCode == PAYACTIVITY_DESTROY) {
            if (resultCode == PaySuccessActivity.FROM_PAYSUCCESS) {
                finish();
            }
        }

    }

    @Override
    public void onClick(View mView) {
        switch (mView.getId()) {
            case R.id.order_type_name_des:
                // Opens a single-choice list anchored to the purpose label. callDuration receives
                // the chosen label, and callBackTime is left empty here.
                AppUtils.showSinglePopWindow(this, mOrderSubType, "选取类型", mOrderTypeList,
                        new OrderConfirmPayActivity.callBack() {

                    @Override
                    public void callDuration(String mDes) {
                        mOrderSubType.setText(mDes);
                        // Label to code mapping. Any label other than the first three becomes
                        // OTHER.
                        if ("定金支付".equals(mDes)) {
                            mOrderSubTypeDes = "DEPOSIT";
                        } else if ("全款支付".equals(mDes)) {
                            mOrderSubTypeDes = "FULL";
                        } else if ("尾款支付".equals(mDes)) {
                            mOrderSubTypeDes = "BALANCE";
                        } else {
                            mOrderSubTypeDes = "OTHER";
                        }
                    }

                    @Override
                    public void callBackTime(String mTime) {
                    }
                });
                break;

            case R.id.count_rules:
                // Shows the cashback note from the "CashbackNote" metadata, or the default rule
                // string while that note is blank or has not arrived.
                if (mFxDes != null && mFxDes.trim().length() >= 1) {
                    AppUtils.showConfirmDialog(mActivity, "返现规则", mFxDes);
                } else {
                    AppUtils.showConfirmDialog(mActivity, "返现规则", R.string.order_exit_rule);
                }
                break;

            default:
                break;
        }
    }

    // 获取返现金额

    public void getBackMoneyData(String mMoney) {
        // Looks up cashback for a typed amount. It reads the order id from
        // mOrderInFormationResForInit, so it relies on the order details having loaded.
        BackMoneyReq req = new BackMoneyReq();
        req.setOrderId(mOrderInFormationResForInit.getOrderId());
        try{
            // If Float.valueOf rejects the text, a toast is shown and no request is sent.
            req.setFlexPayAmount(Float.valueOf(mMoney));
        }catch(Exception e){
            Toast.makeText(this, "您输入的金额不合法~", Toast.LENGTH_SHORT).show();
            return;
        }
        SpaceDetailClient client = SpaceDetailClient.getInstance(this);
        client.getBackmoneyData(req, mBackMoneyCallback);
    }
    
    /**
     * Shows the first promotion's description, rendered as HTML, in the cashback area. When there
     * is no answer, no promotion or no description, it hides the area and sets the text to "0元".
     */
    class BackmoneyHander extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch(msg.what){
                case 1:
                    if(mBackMoneyInfo!=null){
                        BackMoneyInfo[] lInfo = mBackMoneyInfo.getPromotions();
                        if(lInfo!=null&&lInfo.length>0){
                            if(lInfo[0].getDescription()!=null){
                                mFxSmLayout.setVisibility(View.VISIBLE);
                                mFxMoney.setText(Html.fromHtml(lInfo[0].getDescription()));
                            }else{
                                mFxSmLayout.setVisibility(View.GONE);
                                mFxMoney.setText("0元");
                            }
                        }else{
                            mFxSmLayout.setVisibility(View.GONE);
                            mFxMoney.setText("0元");
                        }
                    }else{
                        mFxSmLayout.setVisibility(View.GONE);
                        mFxMoney.setText("0元");
                    }
                    break;
                    
                case 2:
                    AppUtils.toastShort(PayActivity.this, R.string.network_na);
                    break;
                    
                case 3:
                    AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    break;
            }
        }
    }
    
    /**
     * Copies a value from the first metadata item into mFxDes. Each entry of that map overwrites
     * the field in turn, so for a one-entry map it is simply that value. An empty item list leaves
     * mFxDes unchanged.
     */
    class BackmoneyRuleHander extends Handler{

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch(msg.what){
                case 1:
                    List<HashMap<String,String>> lData = mMeataData.getItems();
                    if(lData!=null&&lData.size()>0){
                        HashMap<String,String> lValues = lData.get(0);
                        Iterator<Map.Entry<String,String>> iter = lValues.entrySet().iterator(); 
                        while (iter.hasNext()) {
                          Map.Entry<String,String> entry = iter.next(); 
                          String val = entry.getValue(); 
                          mFxDes = val;
                        }
                    }
                    break;
                    
                case 2:
                    AppUtils.toastShort(PayActivity.this, R.string.network_na);
                    break;
                    
                case 3:
                    AppUtils.toastShort(PayActivity.this, R.string.response_error);
                    break;
            }
        }
    }

    /**
     * Receives the leave-payment dialog's confirm callback and opens the order detail page, which
     * also closes this screen.
     */
    class callBackBtn implements CustomDialog.onClickDialog {
        @Override
        public void callOk() {
            lookForOrderDetail();
        }
    }
}
