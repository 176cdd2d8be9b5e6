package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.brarorio.baidumap.BaiduMapActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.cycleviewpager.CycleViewPager;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.payment.AskPriceSpaceDetailActivity;
import com.brarorio.brarorio.space.BigImageCenterActivity;
import com.brarorio.brarorio.space.MoreHdActivity;
import com.brarorio.brarorio.space.ShowImageListActivity;
import com.brarorio.brarorio.space.SpaceNativeDetailActivity;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.stubserver.ApiServer;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailTest {

    static SpaceNativeDetailActivity openDetail(String placeId) {
        Intent intent = ActivityFactory.getActivity(12);
        intent.putExtra("place_id", placeId);
        final SpaceNativeDetailActivity detail = Robolectric.buildActivity(SpaceNativeDetailActivity.class, intent).setup().get();
        assertTrue(Screens.idleUntil(() -> detail.findViewById(R.id.content_detail_info).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.place_dz_number)).getText().length() > 0
                && (((ListView) detail.findViewById(R.id.lv_recommend_list)).getAdapter() != null
                    || detail.findViewById(R.id.ll_list_lay).getVisibility() == View.GONE)));
        Screens.settle();
        return detail;
    }

    static void click(View root, String text) {
        assertTrue("no view shows " + text, Screens.clickText(root, text));
    }

    /** The view that shows the text, in a view tree. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String nextName(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    /** Logs in on the log-in screen that the caller opened for a result, and hands the result back to the caller. */
    static void signInFor(Activity caller, String mobile) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(mobile);
        final String before = ApiServer.lastCode(mobile);
        login.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Screens.idleUntil(() -> ApiServer.lastCode(mobile) != null && !ApiServer.lastCode(mobile).equals(before)));
        ((EditText) login.findViewById(R.id.edt_code)).setText(ApiServer.lastCode(mobile));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(Screens.idleUntil(() -> login.isFinishing()));
        shadowOf(caller).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void detailShowsThePlaceItsReviewsFavouritesAndPlacesNearby() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        SpaceNativeDetailActivity detail = openDetail("P1001");
        List<String> texts = Screens.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("三里屯创意会议中心", "朝阳区•三里屯",
                "朝阳区三里屯路19号", "营业时间 09:00-22:00", "星光大厅", "全天包场", "半天包场", "定金¥2000", "小型会议室",
                "茶歇 - 标准茶歇", "行业峰会", "位于三里屯核心区，适合发布会与中型会议。", "王经理", "十年活动场地经验",
                "联系电话 13911110001", "小王", "设备齐全，停车略难。", "全部评论  (2)", "在线联系")));
        assertEquals("37", ((TextView) detail.findViewById(R.id.place_dz_number)).getText().toString());
        assertEquals(4.5f, ((android.widget.RatingBar) detail.findViewById(R.id.detail_ratingBar)).getRating(), 0.01f);
        View plan = detail.findViewById(R.id.space_rp_rel);
        assertEquals("1.2万/天", ((TextView) plan.findViewById(R.id.space_price)).getText() + "" + ((TextView) plan.findViewById(R.id.rp_space_price_unit)).getText());

        // three places nearby, nearest first; the list price above the price is shown struck through
        ListView nearby = (ListView) detail.findViewById(R.id.lv_recommend_list);
        assertEquals(3, nearby.getAdapter().getCount());
        View row = nearby.getAdapter().getView(0, null, nearby);
        assertEquals("朝阳公园草坪婚礼堂", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_no_price).getVisibility());
        assertEquals("328/人", ((TextView) row.findViewById(R.id.tv_no_price)).getText().toString());
        detail.findViewById(R.id.btn_recommend_other).performClick();
        assertEquals("SpaceRecommendListActivity", nextName(detail));
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("recommend_request_data").contains("searchType=lbs"));

        // the web pages of facilities, reviews and about
        detail.findViewById(R.id.all_device_btn).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").contains("detail-facilities/?etPage=detailFacilities&etTransition=pop&id=P1001"));
        detail.findViewById(R.id.all_dicuss).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").contains("reviews/?reviewType=NOTBAD&id=P1001"));
        detail.findViewById(R.id.about_this_des_more).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").contains("detail-about/?etPage=detailAbout&etTransition=pop&id=P1001"));

        // the call dialog dials the sales contact
        detail.findViewById(R.id.call_phone).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "呼叫");
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13911110001", dial.getDataString());
    }

    @Test
    public void likeAndChatNeedALogInThenTheLikeIsSentAndCancelled() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        SpaceNativeDetailActivity detail = openDetail("P1003");
        assertEquals("12", ((TextView) detail.findViewById(R.id.place_dz_number)).getText().toString());
        detail.findViewById(R.id.favorite_iconfont).performClick();
        assertEquals("LoginActivity", nextName(detail));
        shadowOf(detail).getNextStartedActivity();
        detail.findViewById(R.id.online_contact).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(5, login.getIntExtra("from", 0));
        assertEquals("sales_p1003", login.getStringExtra("userId"));

        Screens.signIn("13800000002");
        detail.findViewById(R.id.online_contact).performClick();
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals("sales_p1003", chat.getStringExtra("userId"));
        assertEquals("赵店长", chat.getStringExtra("userName"));
        assertEquals(ActivityFactory.getActivity(51).getComponent(), chat.getComponent());

        final TextView count = (TextView) detail.findViewById(R.id.place_dz_number);
        detail.findViewById(R.id.favorite_iconfont).performClick();
        assertTrue(Screens.idleUntil(() -> "13".equals(count.getText().toString())));
        assertEquals("13", ((TextView) openDetail("P1003").findViewById(R.id.place_dz_number)).getText().toString());

        detail.findViewById(R.id.favorite_iconfont).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(Screens.idleUntil(() -> "12".equals(count.getText().toString())));
        assertEquals("12", ((TextView) openDetail("P1003").findViewById(R.id.place_dz_number)).getText().toString());
    }

    @Test
    public void aTappedPhotoOpensTheGridThereAndTheViewerCountsFromOne() {
        ApiServer.start();
        SpaceNativeDetailActivity detail = openDetail("P1001");
        CycleViewPager banner = (CycleViewPager) detail.getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        banner.onPageSelected(2); // the pager reports the second photo, as after a swipe
        banner.getViewPager().getChildAt(0).performClick();
        Intent gridIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(1, gridIntent.getIntExtra("space_image_url_index", -1));
        String[] urls = gridIntent.getStringArrayExtra("space_image_url_list");
        assertEquals(3, urls.length);
        assertTrue(urls[1].endsWith("place_p1001_2.png"));

        ShowImageListActivity grid = Robolectric.buildActivity(ShowImageListActivity.class, gridIntent).setup().get();
        GridView photos = (GridView) grid.findViewById(R.id.image_list_gridview);
        photos.performItemClick(null, 0, 0);
        BigImageCenterActivity viewer = Robolectric.buildActivity(BigImageCenterActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals("1/3", ((TextView) viewer.findViewById(R.id.image_number)).getText().toString());
    }

    @Test
    public void pastEventsComePageByPage() {
        ApiServer.start();
        for (int i = 1; i <= 22; i++) {
            ApiServer.addEvent("P1006", "沙龙" + i, 1700000000000L + i * 86400000L, "第" + i + "期技术沙龙");
        }
        SpaceNativeDetailActivity detail = openDetail("P1006");
        assertTrue(Screens.texts(detail).contains("沙龙22"));
        detail.findViewById(R.id.history_hd_more).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("P1006", intent.getStringExtra("place_id"));
        MoreHdActivity events = Robolectric.buildActivity(MoreHdActivity.class, intent).setup().get();
        final ListView list = (ListView) events.findViewById(R.id.history_hd_list);
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 20 + 2));
        click(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "查看更多");
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 22 + 2));
        Object last = list.getAdapter().getItem(22);
        assertEquals("沙龙1", ((com.brarorio.brarorio.space.HistoryEvent) last).getEventName());
    }

    @Test
    public void ratePlanButtonsOpenInquiryBookingAndFlexiblePaymentAfterLogIn() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        SpaceNativeDetailActivity detail = openDetail("P1004");
        View spaces = detail.findViewById(R.id.place_spaces);
        // a NORMAL plan asks the price
        click(spaces, "询价");
        Intent inquiry = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(156).getComponent(), inquiry.getComponent());
        assertEquals("P1004", inquiry.getStringExtra("fullId"));
        assertEquals("R1004A1", inquiry.getStringExtra("spaceRpId"));

        // flexible payment: log in first, then the payment screen with the place's refund rule
        detail.findViewById(R.id.pre_buyer_money).performClick();
        assertEquals(7, shadowOf(detail).peekNextStartedActivity().getIntExtra("from", 0));
        signInFor(detail, "13800000002");
        Intent flex = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(154).getComponent(), flex.getComponent());
        assertEquals("R1004A1", flex.getStringExtra("rp_id"));
        assertEquals("不支持退款，可改期一次。", flex.getStringExtra("order_tg_rule"));
        assertEquals("主厅", flex.getStringArrayExtra("space_list")[0]);

        // a PREPAY plan books at once once logged in
        ((View) find(spaces, "付全额").getParent()).performClick();
        Intent booking = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(155).getComponent(), booking.getComponent());
        assertEquals("R1004A2", booking.getStringExtra("rp_id"));
        assertEquals("PREPAY", booking.getStringExtra("order_type"));
        assertEquals("S1004A", booking.getStringExtra("space_id"));
        assertEquals("不支持退款，可改期一次。", booking.getStringExtra("order_tg_rule"));
    }

    @Test
    public void ratePlanDetailShowsTheSpaceAndGoesByTheOrderType() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        SpaceNativeDetailActivity detail = openDetail("P1001");
        View firstRow = detail.findViewById(R.id.space_rp_rel);
        firstRow.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(17).getComponent(), intent.getComponent());
        AskPriceSpaceDetailActivity plan = Robolectric.buildActivity(AskPriceSpaceDetailActivity.class, intent).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(plan).contains("全天包场")));
        List<String> texts = Screens.texts(plan);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("¥12000/天", "¥15000/天", "全额 ¥12000",
                "全天包场，12000元/天", "400㎡", "300人", "剧院式", "课桌式", "160人", "投影仪", "场地内禁止明火。", "预定")));

        // PREPAY: log in first (from 8), then booking with the plan the log-in hands back
        plan.findViewById(R.id.order_or_xj).performClick();
        Intent login = shadowOf(plan).peekNextStartedActivity();
        assertEquals(8, login.getIntExtra("from", 0));
        assertEquals("PREPAY", login.getStringExtra("type"));
        signInFor(plan, "13800000002");
        Intent booking = shadowOf(plan).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(155).getComponent(), booking.getComponent());
        assertEquals("R1001A1", booking.getStringExtra("rp_id"));
        assertEquals("S1001A", booking.getStringExtra("space_id"));
        assertEquals("PREPAY", booking.getStringExtra("order_type"));
        assertEquals(12000f, booking.getFloatExtra("order_out_price", 0), 0.01f);

        // NORMAL: the inquiry
        SpaceNativeDetailActivity normalPlace = openDetail("P1005");
        normalPlace.findViewById(R.id.space_rp_rel).performClick();
        final AskPriceSpaceDetailActivity normal = Robolectric.buildActivity(AskPriceSpaceDetailActivity.class,
                shadowOf(normalPlace).getNextStartedActivity()).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(normal).contains("询价")));
        normal.findViewById(R.id.order_or_xj).performClick();
        Intent inquiry = shadowOf(normal).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(156).getComponent(), inquiry.getComponent());
        assertEquals("R1005A1", inquiry.getStringExtra("spaceRpId"));
        assertEquals("P1005", inquiry.getStringExtra("fullId"));
    }

    @Test
    public void mapShowsThePlaceTheDistancesAndNavigates() {
        ApiServer.start();
        Intent lbs = ActivityFactory.getActivity(ActivityFactory.BAIDU_LBS_SERVICE);
        Robolectric.buildService(com.brarorio.baidumap.BaiduLBSService.class, lbs).create().startCommand(0, 1);
        Screens.settle();
        SpaceNativeDetailActivity detail = openDetail("P1001");
        View map = ((MapView) detail.findViewById(R.id.id_bmapView)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // a drag down the map opens nothing; a tap opens the map screen
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 200, 0));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("三里屯创意会议中心", intent.getStringExtra("title"));
        final BaiduMapActivity mapScreen = Robolectric.buildActivity(BaiduMapActivity.class, intent).setup().get();
        Screens.settle();
        // the place's window, and navigation handed over (no Baidu map app: its web page)
        assertTrue(Screens.texts(mapScreen).containsAll(java.util.Arrays.asList("三里屯创意会议中心", "朝阳区三里屯路19号")));
        mapScreen.findViewById(R.id.map_dh_tag).performClick();
        Intent navi = shadowOf(mapScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertTrue(navi.getDataString().startsWith("http://api.map.baidu.com/direction"));
        assertEquals("latlng:39.9334,116.4543|name:到这里结束", navi.getData().getQueryParameter("destination"));
        // every button shows its label at first (selected): the first tap clears it, the second searches
        mapScreen.findViewById(R.id.baidu_hotel).performClick();
        assertEquals(View.GONE, mapScreen.findViewById(R.id.baidu_hotel_des).getVisibility());
        mapScreen.findViewById(R.id.baidu_hotel).performClick();
        Screens.settle();
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
        mapScreen.findViewById(R.id.baidu_menu_tag).performClick();
        ListView menu = (ListView) mapScreen.mPopupWindow.getContentView().findViewById(R.id.baidu_menu_list);
        assertEquals(1, menu.getAdapter().getCount());
        View item = menu.getAdapter().getView(0, null, menu);
        assertEquals("距离当前位置", ((TextView) item.findViewById(R.id.menu_name)).getText().toString());
        assertEquals("4.8千米", ((TextView) item.findViewById(R.id.menu_distance)).getText().toString());
    }

    @Test
    public void shareHandsThePlaceToWeChat() throws Exception {
        ApiServer.start();
        SpaceNativeDetailActivity detail = openDetail("P1001");
        detail.findViewById(R.id.share_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView(), "朋友圈");
        java.lang.reflect.Field manager = SpaceNativeDetailActivity.class.getDeclaredField("mShareManager");
        manager.setAccessible(true);
        java.lang.reflect.Field api = com.brarorio.share.WXShareManager.class.getDeclaredField("mApi");
        api.setAccessible(true);
        SendMessageToWX.Req req = ((WXAPIFactory.RecordingWXAPI) api.get(manager.get(detail))).getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("三里屯创意会议中心 ¥500.0/小时 三里屯", req.message.title);
        assertTrue(req.message.description, req.message.description.startsWith("¥500.0/小时 90%好评\n"));
        assertTrue(req.message.description, req.message.description.contains("朝阳区"));
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.startsWith("http://m.venue-share.example/#/detail/?id=P1001&channelid="));
    }

    @Test
    public void aFailedRequestShowsTheServerError() {
        ApiServer.start();
        ApiServer.stopServer();
        try {
            Intent intent = ActivityFactory.getActivity(12);
            intent.putExtra("place_id", "P1001");
            SpaceNativeDetailActivity detail = Robolectric.buildActivity(SpaceNativeDetailActivity.class, intent).setup().get();
            assertTrue(Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(detail.getString(R.string.response_error), ShadowToast.getTextOfLatestToast());
            assertFalse(detail.findViewById(R.id.content_detail_info).getVisibility() == View.VISIBLE);
        } finally {
            ApiServer.start();
        }
    }
}
