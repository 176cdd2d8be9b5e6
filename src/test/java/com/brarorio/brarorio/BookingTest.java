package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.date.CalendarActivity;
import com.brarorio.brarorio.date.CalendarMonthMode;
import com.brarorio.brarorio.payment.CostBreakdownActivity;
import com.brarorio.brarorio.payment.OrderConfirmPayActivity;
import com.brarorio.brarorio.payment.OrderConfirmWaitActivity;
import com.brarorio.brarorio.payment.OrderEditRandomPayActivity;
import com.brarorio.brarorio.payment.PayActivity;
import com.brarorio.brarorio.payment.PaySuccesfulActivity;
import com.brarorio.brarorio.webview.CommonWebActivity;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.wheelview.WheelView;
import com.brarorio.stubserver.ApiServer;
import com.brarorio.widget.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.beecloud.BCPay;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /** The Intent a place detail builds for booking a rate plan (SpaceNativeDetailActivity / AskPriceSpaceDetailActivity.gotoPay). */
    static Intent bookPlan(String placeId, String placeName, String phone, String type, String spaceId, String spaceName,
            String rpId, String rpName, String subType, float price, float deposit, int unit) {
        Intent intent = ActivityFactory.getActivity(155);
        intent.putExtra("place_id", placeId);
        intent.putExtra("placeName", placeName);
        intent.putExtra("place_phone", phone);
        intent.putExtra("order_tg_rule", "活动前10天可免费取消。");
        intent.putExtra("order_type", type);
        intent.putExtra("spaceName", spaceName);
        intent.putExtra("space_id", spaceId);
        intent.putExtra("rp_id", rpId);
        intent.putExtra("order_sub_type", subType);
        intent.putExtra("order_out_price", Float.valueOf(price));
        intent.putExtra("order_deposit_price", Float.valueOf(deposit));
        intent.putExtra("order_price_unit", unit);
        intent.putExtra("rpName", rpName);
        return intent;
    }

    /** 陆家嘴 江景厅, the whole day: a deposit online, the rest on site. */
    static Intent bookDayPlan() {
        return bookPlan("P2001", "陆家嘴滨江会议中心", "13911120001", "PREPAY", "S2001A", "江景厅", "R2001A1", "全天", "DEPOSIT", 32000f, 8000f, 24);
    }

    /** The phone book as the contacts picker reads it: one contact with one number. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[] {"13912345678"});
                return phones;
            }
            MatrixCursor contacts = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            contacts.addRow(new Object[] {"7", "李四"});
            return contacts;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static final java.util.Map<View, Long> lastClicks = new java.util.WeakHashMap<View, Long>();

    /** Clicks a view; the booking buttons ignore a second click within a second, so a second click waits for it. */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        Long last = lastClicks.get(view);
        try {
            Thread.sleep(last == null ? 0 : Math.max(0, last + 1050 - System.currentTimeMillis()));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        lastClicks.put(view, System.currentTimeMillis());
        view.performClick();
    }

    /** The texts the latest dialog shows. */
    static String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Clicks the button of the latest dialog that shows the text. */
    static void clickInDialog(String text) {
        assertTrue(text, Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    static String toastAfter(Activity activity, int id) {
        ShadowToast.reset();
        click(activity, id);
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Fills the days (of a day plan) and the headcount and books: answers the order status screen it opens. */
    static Intent book(OrderConfirmPayActivity confirm, String days, String people) {
        if (days != null) {
            type(confirm, R.id.duration_edit, days);
        }
        type(confirm, R.id.et_person_num, people);
        click(confirm, R.id.go_to_pay);
        assertTrue(Screens.texts(confirm).toString(), Screens.idleUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null));
        Intent next = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderConfirmWaitActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void bookADayPlanWithItsCashBackDateAndCostBreakdown() {
        ApiServer.start();
        Screens.signIn("13800000002");
        final OrderConfirmPayActivity confirm = Robolectric.buildActivity(OrderConfirmPayActivity.class, bookDayPlan()).setup().get();
        // the cash back of the deposit, as the server previews it
        assertTrue(Screens.idleUntil(() -> text(confirm, R.id.xjfx_des).contains("返现")));
        assertEquals("本单预计返现400元", text(confirm, R.id.xjfx_des));
        assertEquals("8000", text(confirm, R.id.yd_money));
        assertEquals("定金", text(confirm, R.id.yd_money_des));
        assertEquals("小红", text(confirm, R.id.order_name));
        assertEquals("13800000002", text(confirm, R.id.order_phone));

        // the cash-back rules and the booking notes
        assertTrue(Screens.idleUntil(() -> {
            confirm.findViewById(R.id.count_rules).performClick();
            return dialogText().contains("在线支付后返现将于活动结束后7天内存入您的钱包，可申请提现。");
        }));
        assertTrue(Screens.idleUntil(() -> {
            ((TitleBarView) confirm.findViewById(R.id.title_bar)).getRightButton().performClick();
            return dialogText().contains("订单已提交，场地方确认后即可支付；如有疑问请联系场地销售。");
        }));

        // the date from the calendar
        click(confirm, R.id.order_date_icon);
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), pick.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pick).setup().get();
        ListView months = (ListView) calendar.findViewById(R.id.date_list);
        GridView days = (GridView) months.getAdapter().getView(1, null, months).findViewById(R.id.date_gride);
        String day = null;
        for (int i = 0; day == null; i++) {
            CalendarMonthMode d = (CalendarMonthMode) days.getAdapter().getItem(i);
            if (d.getmRealyDayTime() != null && d.getmRealyDayTime().endsWith("-15")) {
                days.performItemClick(null, i, i);
                day = d.getmRealyDayTime();
            }
        }
        calendar.findViewById(R.id.btn_right).performClick();
        assertEquals(day, shadowOf(calendar).getResultIntent().getStringExtra("select_time"));
        shadowOf(confirm).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertTrue(text(confirm, R.id.order_date).startsWith(day + "  "));

        // the cost breakdown: the deposit online, the rest of two days on site
        type(confirm, R.id.duration_edit, "2");
        click(confirm, R.id.order_detail_lin);
        CostBreakdownActivity cost = Robolectric.buildActivity(CostBreakdownActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        assertEquals("线上支付定金", text(cost, R.id.tv_paytype));
        assertEquals("¥8000", text(cost, R.id.online_pay));
        assertEquals("¥56000", text(cost, R.id.offline_pay));

        Intent wait = book(confirm, "2", "80");
        String orderId = wait.getStringExtra("order_id");
        JSONObject order = ApiServer.order(orderId);
        assertEquals(8000.0, order.getDoubleValue("totalPrice"), 0.001);
        assertEquals(48, order.getIntValue("eventDuration"));
        assertEquals(80, order.getIntValue("headcount"));
        assertEquals("R2001A1", order.getString("ratePlanId"));
        assertEquals(day, new java.text.SimpleDateFormat("yyyy-M-d").format(new java.util.Date(order.getLongValue("eventDate"))));
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void bookingChecksTheFormAndSaysWhenTheRequestFails() {
        ApiServer.start();
        Screens.signIn("13800000002");
        OrderConfirmPayActivity confirm = Robolectric.buildActivity(OrderConfirmPayActivity.class, bookDayPlan()).setup().get();
        type(confirm, R.id.order_name, " ");
        assertEquals("请填写姓名", toastAfter(confirm, R.id.go_to_pay));
        type(confirm, R.id.order_name, "张三");
        type(confirm, R.id.order_phone, "1380000");
        assertEquals("手机号格式不合法~", toastAfter(confirm, R.id.go_to_pay));
        type(confirm, R.id.order_phone, "13912345678");
        assertEquals("人数不能为空", toastAfter(confirm, R.id.go_to_pay));
        type(confirm, R.id.et_person_num, "80");
        assertEquals("天数不能为空", toastAfter(confirm, R.id.go_to_pay));
        type(confirm, R.id.duration_edit, "1");
        ApiServer.stopServer();
        try {
            assertEquals(confirm.getString(R.string.response_error), toastAfter(confirm, R.id.go_to_pay));
            assertEquals(null, shadowOf(confirm).getNextStartedActivity());
        } finally {
            ApiServer.start();
        }
    }

    @Test
    public void orderStatusThenPayUnpaidBackAndPaidWithItsCashBack() {
        ApiServer.start();
        Screens.signIn("13800000002");
        OrderConfirmPayActivity confirm = Robolectric.buildActivity(OrderConfirmPayActivity.class, bookDayPlan()).setup().get();
        Intent waitIntent = book(confirm, "1", "50");
        final String orderId = waitIntent.getStringExtra("order_id");

        // the order status, as the server keeps it, with the booking notes
        final OrderConfirmWaitActivity wait = Robolectric.buildActivity(OrderConfirmWaitActivity.class, waitIntent).setup().get();
        assertTrue(Screens.idleUntil(() -> orderId.equals(text(wait, R.id.order_id)) && text(wait, R.id.order_des).length() > 0));
        assertEquals("已确认，待支付", text(wait, R.id.order_state));
        assertEquals("陆家嘴滨江会议中心", text(wait, R.id.place_name));
        assertEquals("一天", text(wait, R.id.order_buyer_disturbuit));
        assertEquals("订单已提交，场地方确认后即可支付；如有疑问请联系场地销售。", text(wait, R.id.order_des));
        assertTrue(wait.findViewById(R.id.go_to_pay).isShown());
        assertFalse(wait.findViewById(R.id.two_button_layout).isShown());
        click(wait, R.id.go_to_pay);
        Intent payIntent = shadowOf(wait).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(orderId, payIntent.getStringExtra("payment"));

        // the payment methods and the order; BeeCloud answers unpaid
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        assertTrue(Screens.idleUntil(() -> pay.findViewById(R.id.pay).getVisibility() == View.VISIBLE && orderId.equals(text(pay, R.id.order_number))));
        assertTrue(pay.findViewById(R.id.rl_alipay_not_selected).isShown());
        assertEquals("支付宝", text(pay, R.id.alipay_content));
        assertEquals("微信", text(pay, R.id.weixin_content));
        assertEquals("¥8000.0", text(pay, R.id.order_price_edit));
        assertEquals("支付失败", toastAfter(pay, R.id.pay));
        assertNotNull(ApiServer.lastBillNo(orderId));
        assertEquals("WAIT_FOR_PAY", ApiServer.order(orderId).getString("paymentStatus"));

        // back: go on paying, or view the order
        ((TitleBarView) pay.findViewById(R.id.title_bar)).getLeftButton().performClick();
        clickInDialog("继续支付");
        assertFalse(pay.isFinishing());
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        clickInDialog("继续支付");
        assertFalse(pay.isFinishing());
        ((TitleBarView) pay.findViewById(R.id.title_bar)).getLeftButton().performClick();
        clickInDialog("查看订单");
        assertTrue(pay.isFinishing());
        Intent detail = shadowOf(pay).getNextStartedActivity();
        assertTrue(detail.getStringExtra("url").contains("id=" + orderId + "&"));

        // the order page pays through the web bridge
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, detail).setup().get();
        new JSObject(page, page).invoke(JSObject.PAY_ACTIVITY, "{\"orderId\":\"" + orderId + "\"}", null);
        payIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(orderId, payIntent.getStringExtra("payment"));

        // only the test makes BeeCloud pay: the server learns of the bill, the order is paid
        final PayActivity again = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        assertTrue(Screens.idleUntil(() -> again.findViewById(R.id.pay).getVisibility() == View.VISIBLE));
        BCPay.setNextPaymentSucceeds(ApiServer.start().baseUrl() + "beecloud/notify");
        click(again, R.id.pay);
        assertTrue(Screens.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null));
        assertEquals("PAID", ApiServer.order(orderId).getString("paymentStatus"));
        Intent success = shadowOf(again).getNextStartedActivity();
        assertEquals(PaySuccesfulActivity.class.getName(), success.getComponent().getClassName());
        final PaySuccesfulActivity done = Robolectric.buildActivity(PaySuccesfulActivity.class, success).setup().get();
        assertTrue(Screens.idleUntil(() -> text(done, R.id.order_des).length() > 0));
        assertEquals("返现金额400元，将于活动结束后7天内存入您的钱包。", text(done, R.id.order_des));
        assertEquals(orderId, text(done, R.id.order_id));
        assertEquals("小红", text(done, R.id.order_lxr));
        assertEquals("租用一天", text(done, R.id.order_time_leng));
        ((TitleBarView) wait.findViewById(R.id.title_bar)).getRightButton().performClick();
        assertTrue(Screens.idleUntil(() -> "已支付".equals(text(wait, R.id.order_state))));

        // a paid order is not paid twice: the server refuses the bill
        PayActivity fromWeb = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        assertTrue(Screens.idleUntil(() -> fromWeb.findViewById(R.id.pay).getVisibility() == View.VISIBLE));
        assertEquals(fromWeb.getString(R.string.response_error), toastAfter(fromWeb, R.id.pay));
    }

    @Test
    public void flexiblePaymentThenPayByWeChatWhenOnlyWeChatIsOffered() {
        ApiServer.start();
        Screens.signIn("13800000001");
        // the Intent the place detail builds for a flexible payment (SpaceNativeDetailActivity.gotoFlexPay)
        Intent intent = ActivityFactory.getActivity(154);
        intent.putExtra("placeName", "五道口青年空间");
        intent.putExtra("place_id", "P1004");
        intent.putExtra("place_phone", "13911110004");
        intent.putExtra("rp_id", "R1004A1");
        intent.putExtra("space_list", new String[] {"主厅"});
        intent.putExtra("space_id_list", new String[] {"S1004A"});
        final OrderEditRandomPayActivity flex = Robolectric.buildActivity(OrderEditRandomPayActivity.class, intent).setup().get();
        assertEquals("主厅", text(flex, R.id.order_place_name_des));
        assertEquals("时长不能为空", toastAfter(flex, R.id.go_to_pay));

        // duration and payment type from their pop-ups
        click(flex, R.id.duration_des);
        ListView durations = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
        durations.getAdapter().getView(2, null, durations).findViewById(R.id.txt_name).performClick();
        assertEquals("两天", text(flex, R.id.duration_des));
        click(flex, R.id.order_type_name_des);
        assertTrue(Screens.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "全款支付"));
        assertEquals("全款支付", text(flex, R.id.order_type_name_des));
        assertEquals("请输入支付金额", toastAfter(flex, R.id.go_to_pay));

        // the amount typed in, its cash back previewed by the server
        type(flex, R.id.order_price_edit, "3000");
        assertTrue(Screens.idleUntil(() -> text(flex, R.id.xjfx_des).contains("返现")));
        assertEquals("本单预计返现90元", text(flex, R.id.xjfx_des));
        click(flex, R.id.go_to_pay);
        assertTrue(Screens.idleUntil(() -> shadowOf(flex).peekNextStartedActivity() != null));
        Intent payIntent = shadowOf(flex).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals("FULL", payIntent.getStringExtra("order_sub_type"));
        final String orderId = payIntent.getStringExtra("payment");
        JSONObject order = ApiServer.order(orderId);
        assertEquals("FLEXPAY", order.getString("orderType"));
        assertEquals(3000.0, order.getDoubleValue("totalPrice"), 0.001);
        assertEquals(48, order.getIntValue("eventDuration"));

        ApiServer.offerPaymentMethods("WX");
        try {
            final PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
            assertTrue(Screens.idleUntil(() -> pay.findViewById(R.id.pay).getVisibility() == View.VISIBLE && orderId.equals(text(pay, R.id.order_number))));
            assertEquals("微信", text(pay, R.id.weixin_content));
            assertEquals("您尚未安装微信或者安装的微信版本不支持", toastAfter(pay, R.id.pay));
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
            BCPay.setNextPaymentSucceeds(ApiServer.start().baseUrl() + "beecloud/notify");
            click(pay, R.id.pay);
            assertTrue(Screens.idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null));
            assertEquals(PaySuccesfulActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
            assertEquals("PAID", ApiServer.order(orderId).getString("paymentStatus"));
            assertEquals("WX", ApiServer.order(orderId).getString("paymentChannel"));
        } finally {
            ApiServer.offerPaymentMethods();
        }
    }

    @Test
    public void bookAnHourlyPlanByItsTimeRangeForAContactFromThePhoneBook() {
        ApiServer.start();
        Screens.signIn("13800000002");
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        final OrderConfirmPayActivity confirm = Robolectric.buildActivity(OrderConfirmPayActivity.class,
                bookPlan("P1003", "中关村创业咖啡", "13911110003", "PREPAY", "S1003A", "路演区", "R1003A1", "按小时", "FULL", 300f, 0f, 1)).setup().get();
        assertEquals("300", text(confirm, R.id.yd_money));

        // the time range from the wheels: 07:00 to 10:00
        click(confirm, R.id.order_time_icon);
        View wheels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.end_time)).setCurrentItem(2);
        wheels.findViewById(R.id.select_time_ok).performClick();
        assertEquals("07:00-10:00", text(confirm, R.id.order_time));
        assertEquals("(共3小时)", text(confirm, R.id.order_time_tag_alert));
        assertEquals("900", text(confirm, R.id.yd_money));

        // the contact's number from the phone book
        click(confirm, R.id.order_phone_list);
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(confirm).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13912345678", text(confirm, R.id.order_phone));

        String orderId = book(confirm, null, "30").getStringExtra("order_id");
        JSONObject order = ApiServer.order(orderId);
        assertEquals(900.0, order.getDoubleValue("totalPrice"), 0.001);
        assertEquals(3, order.getIntValue("eventDuration"));
        assertEquals("13912345678", order.getString("buyerMobile"));
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(order.getLongValue("eventDate"));
        assertEquals(7, start.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void theCostBreakdownOfAnHourlyDepositCountsItsHours() {
        ApiServer.start();
        Screens.signIn("13800000002");
        OrderConfirmPayActivity confirm = Robolectric.buildActivity(OrderConfirmPayActivity.class,
                bookPlan("P1003", "中关村创业咖啡", "13911110003", "PREPAY", "S1003A", "路演区", "R1003A1", "按小时", "DEPOSIT", 300f, 100f, 1)).setup().get();
        click(confirm, R.id.order_detail_lin);
        CostBreakdownActivity cost = Robolectric.buildActivity(CostBreakdownActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        assertEquals("¥100", text(cost, R.id.online_pay));
        assertEquals("¥200", text(cost, R.id.offline_pay));
    }

    @Test
    public void anOrderPaidOnSiteOffersItsPageAndACallInsteadOfPaying() {
        ApiServer.start();
        Screens.signIn("13800000002");
        // paid on site, by the headcount (AskPriceSpaceDetailActivity books it as ONSITEPAY)
        final OrderConfirmPayActivity confirm = Robolectric.buildActivity(OrderConfirmPayActivity.class,
                bookPlan("P1003", "中关村创业咖啡", "13911110003", "ONSITEPAY", "S1003A", "路演区", "R1003A2", "按人计费", "FULL", 60f, 0f, 0)).setup().get();
        Screens.settle();
        assertEquals(View.GONE, confirm.findViewById(R.id.xjfx_des).getVisibility());
        type(confirm, R.id.et_person_num, "30");
        assertEquals("1800", text(confirm, R.id.yd_money));
        click(confirm, R.id.order_detail_lin);
        CostBreakdownActivity cost = Robolectric.buildActivity(CostBreakdownActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        assertEquals("¥1800", text(cost, R.id.offline_pay));
        assertFalse(cost.findViewById(R.id.online_pay_rel).isShown());

        Intent waitIntent = book(confirm, null, "30");
        final String orderId = waitIntent.getStringExtra("order_id");
        assertEquals(1800.0, ApiServer.order(orderId).getDoubleValue("totalPrice"), 0.001);
        final OrderConfirmWaitActivity wait = Robolectric.buildActivity(OrderConfirmWaitActivity.class, waitIntent).setup().get();
        assertTrue(Screens.idleUntil(() -> orderId.equals(text(wait, R.id.order_id))));
        assertEquals("已确认，请到场支付", text(wait, R.id.order_state));
        assertFalse(wait.findViewById(R.id.go_to_pay).isShown());
        click(wait, R.id.lx_ke);
        clickInDialog("呼叫");
        assertEquals("tel:" + wait.getString(R.string.kf_phone), shadowOf(wait).getNextStartedActivity().getDataString());
        click(wait, R.id.query_order);
        assertTrue(shadowOf(wait).getNextStartedActivity().getStringExtra("url").contains("id=" + orderId + "&"));
    }
}
