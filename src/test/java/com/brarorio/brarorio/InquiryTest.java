package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.date.CalendarActivity;
import com.brarorio.brarorio.date.CalendarMonthMode;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.order.BatchInquirData;
import com.brarorio.brarorio.order.InquiryOkActivity;
import com.brarorio.brarorio.order.OfflineInquiryManager;
import com.brarorio.brarorio.order.PreciseInquiryActicity;
import com.brarorio.brarorio.order.VagueInquirActivity;
import com.brarorio.brarorio.space.InquiryFormWideActivity;
import com.brarorio.brarorio.space.InquiryWideFragment;
import com.brarorio.brarorio.space.PlaceInfo;
import com.brarorio.brarorio.space.SpaceRpInfo;
import com.brarorio.brarorio.space.Spaceinfo;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.wheelview.WheelView;
import com.brarorio.city.CitySelectActivity;
import com.brarorio.stubserver.ApiServer;
import com.brarorio.widget.TitleBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InquiryTest {

    /**
     * Months and days have no leading zeros, so the third day of the fourth month reads "-4-3".
     * dayPosition's "-" + day match relies on this.
     */
    private final SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d");

    /**
     * Runs before every test: the server is up, no user is logged in, and no inquiries kept
     * offline are left over from an earlier test.
     */
    @Before
    public void loggedOutWithNothingKept() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        OfflineInquiryManager.getInstance().setOfflineInquiries(null);
    }

    @Test
    public void preciseInquiryForARatePlanIsNumberedAndConfirmed() throws Exception {
        ApiServer.start();
        Screens.signIn("13800000001");
        PreciseInquiryActicity form = open(PreciseInquiryActicity.class, ratePlanIntent());
        assertTrue(Screens.texts(form).contains("国贸商务会议酒店"));
        // The type popup is filled from the server, so picking has to wait until loading ends.
        assertTrue(Screens.idleUntil(() -> form.mProgressBar == null || !form.mProgressBar.isShowing())); // the event types are in
        form.findViewById(R.id.ll_select_type_lay).performClick();
        pick("年会");
        String date = pickDay(form, form.findViewById(R.id.ll_select_date_lay), 1, 15);
        form.findViewById(R.id.ll_select_day_lay).performClick();
        pick("半天");
        form.findViewById(R.id.ll_select_time_leng_lay).performClick();
        View wheels = popup().getContentView();
        ((WheelView) wheels.findViewById(R.id.end_time)).setCurrentItem(4);
        wheels.findViewById(R.id.select_time_ok).performClick();
        assertEquals("07:00-12:00", text(form, R.id.tv_select_time_leng));
        type(form, R.id.et_person_num, "200");
        type(form, R.id.et_budget_pic, "20000");
        form.findViewById(R.id.iv_select_food).performClick();
        form.findViewById(R.id.iv_select_modify_date).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.ll_holtel_lay).getVisibility());
        type(form, R.id.et_note, "需要舞台");
        // Signed in, the contact name comes filled in from the account.
        assertEquals("小明", text(form, R.id.et_user_name));
        form.findViewById(R.id.tv_submit).performClick();

        InquiryOkActivity ok = confirmation(form);
        String id = text(ok, R.id.tv_order_id);
        JSONObject sent = ApiServer.inquiry(id);
        assertEquals("P1002", sent.getString("placeId"));
        assertEquals("S1002A", sent.getString("spaceId"));
        assertEquals("NORMAL", sent.getString("inquiryType"));
        assertEquals("年会", sent.getString("eventType"));
        // For a precise inquiry, eventDate is the picked day at the chosen start time.
        assertEquals(new SimpleDateFormat("yyyy-M-d HH:mm").parse(date + " 07:00").getTime(), sent.getLongValue("eventDate"));
        // Durations are sent in hours: 半天 is 12, 一天 24 and 三天 72.
        assertEquals(12, sent.getIntValue("eventDuration"));
        assertEquals(20000, sent.getIntValue("buyerBudget"));
        assertEquals(Arrays.asList("Y", "N", "Y", "需要舞台", "13800000001"), Arrays.asList(sent.getString("hasDinning"),
                sent.getString("hasHotel"), sent.getString("acceptReschedule"), sent.getString("comments"), sent.getString("buyer")));
        assertTrue(Screens.texts(ok).containsAll(Arrays.asList("200人", date + "   07:00-12:00", "小明", "13800000001")));

        ok.findViewById(R.id.tv_look).performClick();
        Intent web = shadowOf(ok).getNextStartedActivity();
        // The trailing "&" keeps the id from matching as a prefix of a longer one.
        assertTrue(web.getStringExtra("url").contains("id=" + id + "&"));
        assertTrue(ok.isFinishing());
    }

    @Test
    public void basketInquiryGoesToEveryPlaceForAWholeDay() {
        ApiServer.start();
        Intent intent = ActivityFactory.getActivity(156);
        BatchInquirData basket = new BatchInquirData();
        basket.setList(new ArrayList<PlaceInfo>(Arrays.asList(place("P1001", "三里屯创意会议中心"), place("P2001", "陆家嘴滨江会议中心"))));
        intent.putExtra("is_batch_inquiry", true);
        intent.putExtra("batch_inquiry_data", basket);
        PreciseInquiryActicity form = open(PreciseInquiryActicity.class, intent);
        assertTrue(Screens.texts(form).contains("批量询价"));
        form.findViewById(R.id.ll_select_day_lay).performClick();
        pick("一天");
        // With a whole day chosen, the time-span row is hidden.
        assertEquals(View.GONE, form.findViewById(R.id.ll_select_time_leng_lay).getVisibility());
        type(form, R.id.et_person_num, "60");
        type(form, R.id.et_user_name, "王五");
        type(form, R.id.et_user_phone, "13900000005");
        form.findViewById(R.id.tv_submit).performClick();

        InquiryOkActivity ok = confirmation(form);
        String id = text(ok, R.id.tv_order_id);
        Set<String> places = new HashSet<String>();
        // One inquiry goes out per place and the server numbers them in turn, so the ids on both
        // sides of the shown one are checked. The mobile number filters out inquiries from other
        // tests.
        for (String n : new String[] {nextToId(id, -1), id, nextToId(id, 1)}) {
            JSONObject sent = ApiServer.inquiry(n);
            if (sent != null && "13900000005".equals(sent.getString("buyerMobileNum"))) {
                places.add(sent.getString("placeId"));
                assertEquals(24, sent.getIntValue("eventDuration"));
                // The user is logged off before each test, so no buyer is attached.
                assertNull(sent.getString("buyer"));
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("P1001", "P2001")), places);
        assertTrue(Screens.texts(ok).containsAll(Arrays.asList("60人", "王五", "13900000005")));
        assertEquals(View.GONE, ok.findViewById(R.id.tv_look).getVisibility());
    }

    @Test
    public void calendarShowsTheMonthsAheadAndReturnsThePickedDay() throws Exception {
        ApiServer.start();
        PreciseInquiryActicity form = open(PreciseInquiryActicity.class, detailIntent());
        String picked = pickDay(form, form.findViewById(R.id.ll_select_date_lay), 2, 20);
        assertEquals(picked, text(form, R.id.tv_select_date));

        form.findViewById(R.id.ll_select_date_lay).performClick();
        ShadowActivity.IntentForResult again = shadowOf(form).getNextStartedActivityForResult();
        // The calendar is reopened with the day already picked, as millis at local midnight.
        assertEquals(day.parse(picked).getTime(), again.intent.getLongExtra("calendar_time", 0));
        CalendarActivity calendar = open(CalendarActivity.class, again.intent);
        ListView months = (ListView) calendar.findViewById(R.id.date_list);
        // The current month plus 24 ahead makes 25 rows.
        assertEquals(25, months.getAdapter().getCount());
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", monthTitle(months, 0));
        c.add(Calendar.MONTH, 24);
        assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月", monthTitle(months, 24));
        GridView days = (GridView) months.getAdapter().getView(2, null, months).findViewById(R.id.date_gride);
        assertTrue(((CalendarMonthMode) days.getAdapter().getItem(dayPosition(days, 20))).ismSelected());

        c = Calendar.getInstance();
        // On the first of the month there is no past day to try. Otherwise a past day is clicked,
        // and the result must still be the day picked before.
        if (c.get(Calendar.DAY_OF_MONTH) > 1) { // a day gone by cannot be picked
            GridView now = (GridView) months.getAdapter().getView(0, null, months).findViewById(R.id.date_gride);
            int p = dayPosition(now, 1);
            now.performItemClick(now.getAdapter().getView(p, null, now), p, p);
        }
        ((TitleBarView) calendar.findViewById(R.id.title_bar)).getRightButton().performClick();
        assertEquals(picked, shadowOf(calendar).getResultIntent().getStringExtra("select_time"));
    }

    @Test
    public void preciseFormChecksItsFieldsBeforeSending() {
        ApiServer.start();
        PreciseInquiryActicity form = open(PreciseInquiryActicity.class, detailIntent());
        String date = text(form, R.id.tv_select_date);
        ((TextView) form.findViewById(R.id.tv_select_date)).setText("");
        // Fields are checked in this order and only the first failure shows: date, people, phone,
        // phone format, then name.
        assertEquals("请选择活动日期", submit(form));
        ((TextView) form.findViewById(R.id.tv_select_date)).setText(date);
        form.findViewById(R.id.ll_select_day_lay).performClick();
        pick("两天");
        assertEquals("请输入参会人数", submit(form));
        // "000" counts as no people.
        type(form, R.id.et_person_num, "000");
        assertEquals("请输入参会人数", submit(form));
        type(form, R.id.et_person_num, "30");
        assertEquals("请输入正确的手机号码", submit(form));
        type(form, R.id.et_user_phone, "1380000");
        assertEquals("手机格式不合法~", submit(form));
        type(form, R.id.et_user_phone, "13800000003");
        assertEquals("请输入联系人姓名", submit(form));

        // for a rate plan: more people than the space holds, a budget far below its price
        PreciseInquiryActicity plan = open(PreciseInquiryActicity.class, ratePlanIntent());
        plan.findViewById(R.id.ll_select_day_lay).performClick();
        pick("一周以上");
        type(plan, R.id.et_person_num, "900");
        type(plan, R.id.et_user_name, "赵六");
        type(plan, R.id.et_user_phone, "13800000003");
        plan.findViewById(R.id.tv_submit).performClick();
        // 900 people against a space that holds 800.
        assertTrue(dialogTexts().contains("您输入的人数超过空间最多容纳人数，建议重新选择空间~"));
        type(plan, R.id.et_person_num, "100");
        type(plan, R.id.et_budget_pic, "10000");
        plan.findViewById(R.id.tv_submit).performClick();
        // A budget of 10000 against the plan's price of 38000.
        assertTrue(dialogTexts().contains("您输入的预算低于空间报价比较多，建议重新选择空间~"));
        Screens.settle();
        // Neither form started anything: no inquiry went out.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(shadowOf(plan).getNextStartedActivity());
    }

    @Test
    public void fuzzyInquiryFromTheInquiryTab() throws Exception {
        ApiServer.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.onTabClicked(main.findViewById(R.id.tab4));
        assertTrue(Screens.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof InquiryWideFragment));
        InquiryWideFragment tab = (InquiryWideFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(Screens.idleUntil(() -> tab.mProgressBar == null || !tab.mProgressBar.isShowing())); // the event types are in
        View v = tab.getView();
        v.findViewById(R.id.ll_select_purpose_type).performClick();
        pick("培训");
        String date = pickDay(main, v.findViewById(R.id.ll_select_date), 1, 3);
        v.findViewById(R.id.ll_select_data_time).performClick();
        pick("三天");
        type(v, R.id.et_person_num, "45");
        type(v, R.id.et_user_name, "李四");
        type(v, R.id.et_user_phone, "13700000004");
        type(v, R.id.et_note, "需要投影");

        v.findViewById(R.id.ll_select_city).performClick();
        pickCity(main, "上海");
        assertEquals("上海", text(v, R.id.tv_city_name));
        v.findViewById(R.id.tv_submit).performClick();
        InquiryOkActivity ok = confirmation(main);
        JSONObject sent = ApiServer.inquiry(text(ok, R.id.tv_order_id));
        assertEquals(Arrays.asList("FUZZY", "上海", "培训", "需要投影", "13700000004"), Arrays.asList(sent.getString("inquiryType"),
                sent.getString("cityName"), sent.getString("eventType"), sent.getString("comments"), sent.getString("buyerMobileNum")));
        // A fuzzy inquiry has no start time, so eventDate is the picked day at midnight.
        assertEquals(day.parse(date).getTime(), sent.getLongValue("eventDate"));
        assertEquals(72, sent.getIntValue("eventDuration"));
        assertEquals(45, sent.getIntValue("headcount"));
        assertTrue(Screens.texts(ok).containsAll(Arrays.asList("45人", date + "   三天", "李四")));
        // After sending, the tab clears the people field and stays open.
        assertEquals("", text(v, R.id.et_person_num));
        assertFalse(main.isFinishing());
    }

    @Test
    public void vagueInquiryFromAListCarriesItsFiltersAndChecksItsFields() {
        ApiServer.start();
        Intent intent = ActivityFactory.getActivity(160);
        intent.putExtra("select_data", "活动需求：朝阳区,30-100人");
        intent.putExtra("vague_inquir_type", true);
        VagueInquirActivity vague = open(VagueInquirActivity.class, intent);
        Screens.settle();
        assertEquals("活动需求：朝阳区,30-100人", text(vague, R.id.et_note));
        // This form checks people, then name, then phone.
        assertEquals("请输入参会人数", submit(vague));
        type(vague, R.id.et_person_num, "80");
        assertEquals("请输入联系人姓名", submit(vague));
        type(vague, R.id.et_user_name, "周七");
        assertEquals("请输入正确的手机号码", submit(vague));
        // Ten digits starting with 2 fail the format check, as the seven-digit number does in the
        // precise form.
        type(vague, R.id.et_user_phone, "2380000000");
        assertEquals("手机格式不合法~", submit(vague));
        type(vague, R.id.et_user_phone, "13600000006");
        vague.findViewById(R.id.ll_select_city).performClick();
        pickCity(vague, "北京");
        vague.findViewById(R.id.tv_submit).performClick();

        InquiryOkActivity ok = confirmation(vague);
        JSONObject sent = ApiServer.inquiry(text(ok, R.id.tv_order_id));
        assertEquals(Arrays.asList("FUZZY", "北京", "活动需求：朝阳区,30-100人"),
                Arrays.asList(sent.getString("inquiryType"), sent.getString("cityName"), sent.getString("comments")));
        assertTrue(vague.isFinishing());
    }

    @Test
    public void inquiriesKeptBeforeLogInAreBoundAfterIt() throws Exception {
        ApiServer.start();
        // a web inquiry form sends its inquiries, then keeps them through the bridge
        String mine = webInquiry("WEB-A1", "13800000002");
        webInquiry("WEB-B1", "13900000009");
        InquiryFormWideActivity page = open(InquiryFormWideActivity.class, ActivityFactory.getActivity(ActivityFactory.INQUIRY_FORM_WIDE_ACTIVITY));
        JSObject bridge = (JSObject) shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getJavascriptInterface("WebViewJSBridge");
        for (String reqId : new String[] {"WEB-A1", "WEB-B1"}) {
            JSONObject kept = new JSONObject();
            kept.put("inquiryReqId", reqId);
            kept.put("placeId", "P1001");
            kept.put("headcount", "50");
            bridge.invoke("setLocalStorage", new JSONObject().fluentPut("key", "storageInquiries").fluentPut("value", kept.toJSONString()).toJSONString());
        }
        // Each setLocalStorage call with this key adds one kept inquiry.
        assertEquals(2, OfflineInquiryManager.getInstance().getOfflineInquiries().getInquiries().size());

        Intent intent = ActivityFactory.getActivity(2);
        intent.putExtra("from", 7);
        LoginActivity login = open(LoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.edt_mobile)).setText("13800000002");
        login.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Screens.idleUntil(() -> ApiServer.lastCode("13800000002") != null));
        ((EditText) login.findViewById(R.id.edt_code)).setText(ApiServer.lastCode("13800000002"));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您登录前提交的询价单将绑定到当前账号", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the binding starts the service that binds the kept inquiries.
        assertTrue(Screens.runStartedServices().contains(".order.OfflineInquiriesBindingService"));

        // WEB-B1 was sent with another mobile number, so binding it fails with this toast and it
        // stays kept.
        assertTrue(Screens.idleUntil(() -> "手机号与询价单不符".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("13800000002", ApiServer.inquiry(mine).getString("buyer"));
        assertNull(ApiServer.inquiry("WEB-B1").getString("buyer"));
        List<com.brarorio.brarorio.order.OfflineInquiry> left = OfflineInquiryManager.getInstance().getOfflineInquiries().getInquiries();
        assertEquals(1, left.size());
        assertEquals("WEB-B1", left.get(0).getInquiryReqId());
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The detail screen's "ask" button: the place only. */
    private static Intent detailIntent() {
        Intent intent = ActivityFactory.getActivity(156);
        intent.putExtra("is_batch_inquiry", false);
        intent.putExtra("spaceData", (Spaceinfo) null);
        intent.putExtra("fullName", "三里屯创意会议中心");
        intent.putExtra("fullId", "P1001");
        intent.putExtra("spaceTag", "投影仪音响WIFILED屏");
        intent.putExtra("spaceRpId", "");
        return intent;
    }

    /** A rate plan's "ask": the space and its plan. */
    private static Intent ratePlanIntent() {
        SpaceRpInfo rp = new SpaceRpInfo();
        rp.setId("R1002A1");
        rp.setName("全天场租");
        rp.setOurPrice(38000f);
        Spaceinfo space = new Spaceinfo();
        space.setId("S1002A");
        space.setFullName("国际宴会厅");
        space.setSizeHeadcount(800);
        space.setRatePlans(new SpaceRpInfo[] {rp});
        Intent intent = ActivityFactory.getActivity(156);
        intent.putExtra("is_batch_inquiry", false);
        intent.putExtra("spaceData", space);
        intent.putExtra("fullName", "国贸商务会议酒店");
        intent.putExtra("fullId", "P1002");
        intent.putExtra("spaceTag", "投影仪音响WIFI停车场舞台餐饮");
        intent.putExtra("spaceRpId", "R1002A1");
        return intent;
    }

    /** Waits for the confirmation that the host starts once the server has numbered the inquiry, and opens it. */
    private static InquiryOkActivity confirmation(Activity host) {
        // peek leaves the intent queued; it is taken off only once it is the confirmation.
        assertTrue(Screens.idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null
                && InquiryOkActivity.class.getName().equals(shadowOf(host).peekNextStartedActivity().getComponent().getClassName())));
        return open(InquiryOkActivity.class, shadowOf(host).getNextStartedActivity());
    }

    private static PlaceInfo place(String id, String name) {
        PlaceInfo p = new PlaceInfo();
        p.setId(id);
        p.setFullName(name);
        return p;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks the item of the open choice popup that shows this text. */
    private static void pick(String value) {
        ListView list = (ListView) popup().getContentView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView item = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_name);
            if (value.equals(item.getText().toString())) {
                item.performClick();
                // Picking closes the popup.
                assertFalse(popup().isShowing());
                return;
            }
        }
        throw new AssertionError("no " + value + " to pick");
    }

    /** Opens the calendar from a date row, picks a day some months ahead, confirms, hands the result back. */
    private String pickDay(Activity host, View dateRow, int monthsAhead, int dayOfMonth) {
        dateRow.performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Taking the for-result intent leaves the same intent on the plain started queue. Draining
        // it here keeps a later peek, as in confirmation, from seeing the calendar instead of the
        // screen it waits for.
        assertEquals(started.intent, shadowOf(host).getNextStartedActivity());
        CalendarActivity calendar = open(CalendarActivity.class, started.intent);
        ListView months = (ListView) calendar.findViewById(R.id.date_list);
        GridView days = (GridView) months.getAdapter().getView(monthsAhead, null, months).findViewById(R.id.date_gride);
        int p = dayPosition(days, dayOfMonth);
        days.performItemClick(days.getAdapter().getView(p, null, days), p, p);
        ((TitleBarView) calendar.findViewById(R.id.title_bar)).getRightButton().performClick();
        assertTrue(calendar.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsAhead);
        // The day is set after the months are added, so dayOfMonth must exist in that month; the
        // tests use 3, 15 and 20.
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return day.format(c.getTime());
    }

    private static int dayPosition(GridView days, int dayOfMonth) {
        for (int i = 0; i < days.getAdapter().getCount(); i++) {
            String d = ((CalendarMonthMode) days.getAdapter().getItem(i)).getmRealyDayTime();
            // The hyphen keeps day 1 from matching days 11, 21 or 31.
            if (d != null && d.endsWith("-" + dayOfMonth)) return i;
        }
        throw new AssertionError("no day " + dayOfMonth);
    }

    private static String monthTitle(ListView months, int position) {
        return ((TextView) months.getAdapter().getView(position, null, months).findViewById(R.id.current_date)).getText().toString();
    }

    /** Picks a city on the city screen started from the host, hands it back. */
    private static void pickCity(Activity host, String city) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(started.intent, shadowOf(host).getNextStartedActivity());
        CitySelectActivity cities = open(CitySelectActivity.class, started.intent);
        ListView list = (ListView) cities.findViewById(R.id.city_list_select);
        // Waits for the list to fill; a single entry is not taken as filled.
        assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (city.equals(((com.brarorio.city.City) list.getAdapter().getItem(i)).getCity())) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(host).receiveResult(started.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Submits a form and answers the message it shows (no request goes out). */
    private static String submit(Activity form) {
        // Reset first, so a toast from an earlier step isn't read as this submit's answer. With no
        // toast, the result is null.
        ShadowToast.reset();
        form.findViewById(R.id.tv_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        List<String> out = new ArrayList<String>();
        collect(d.getWindow().getDecorView(), out);
        // Dismissed, so the next submit's dialog is the one read.
        d.dismiss();
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The id the server numbered next to this one (step -1: just before, 1: just after). */
    private static String nextToId(String id, int step) {
        // Only the trailing digits are counted: "X41" with step -1 gives "X40". Leading zeros are
        // lost ("X09" + 1 is "X10"), and an id with no trailing digits makes parseLong throw.
        int i = id.length();
        while (i > 0 && Character.isDigit(id.charAt(i - 1))) i--;
        return id.substring(0, i) + (Long.parseLong(id.substring(i)) + step);
    }

    /** What a web inquiry page sends: PUT orderservice/inquiries with its own request id; answers the server's number. */
    private static String webInquiry(String reqId, String mobile) throws Exception {
        JSONObject body = new JSONObject();
        body.put("inquiryReqId", reqId);
        body.put("buyerName", "访客");
        body.put("buyerMobileNum", mobile);
        body.put("headcount", 50);
        // 7 × 86400000 ms puts the event a week ahead.
        body.put("eventDate", System.currentTimeMillis() + 7 * 86400000L);
        body.put("placeId", "P1001");
        body.put("inquiryType", "NORMAL");
        HttpURLConnection c = (HttpURLConnection) new URL(ApiServer.start().baseUrl() + "orderservice/inquiries").openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The server's number for the inquiry, read from the response body's "id".
        return com.alibaba.fastjson.JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("id");
    }
}
