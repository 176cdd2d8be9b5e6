package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.brarorio.baidumap.BaiduLBSService;
import com.brarorio.brarorio.base.BaseActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.order.BatchInquirData;
import com.brarorio.brarorio.order.BatchInquiryActivity;
import com.brarorio.brarorio.space.SpaceDiscountListActivity;
import com.brarorio.brarorio.space.SpaceNativeDetailActivity;
import com.brarorio.brarorio.space.SpaceNativeListActivity;
import com.brarorio.brarorio.space.SpaceRecommendListActivity;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each test starts ApiServer itself. Rows are read through the list's own adapter, where row 0 is
 * the cash-back header.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceListTest {

    /** Opens the place list with the url the search screen builds, and waits for its first page. */
    static SpaceNativeListActivity open(String query) {
        Intent intent = ActivityFactory.getActivity(11);
        intent.putExtra("url", H5Constants.get_SPACE_LIST() + "?" + query);
        final SpaceNativeListActivity list = Robolectric.buildActivity(SpaceNativeListActivity.class, intent).setup().get();
        assertTrue(Screens.idleUntil(() -> adapter(listView(list)).getCount() > 1 && !busy(list)));
        return list;
    }

    /** Whether the screen's progress dialog shows. */
    static boolean busy(BaseActivity a) {
        return a.mProgressBar != null && a.mProgressBar.isShowing();
    }

    static ListView listView(Activity a) {
        return (ListView) a.findViewById(R.id.space_native_list);
    }

    /** The list's own adapter (without the pull-to-refresh header and the load-more footer). */
    static ListAdapter adapter(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The list's load-more footer. */
    static View footer(ListView lv) {
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
    }

    /** A row of a list as its adapter makes it (no layout pass needed). */
    static View row(ListView lv, int position) {
        return adapter(lv).getView(position, null, lv);
    }

    /** The place names the list shows, in order (its first row is the cash-back header). */
    static List<String> names(Activity a) {
        List<String> out = new ArrayList<String>();
        ListView lv = listView(a);
        for (int i = 1; i < adapter(lv).getCount(); i++) {
            View name = row(lv, i).findViewById(R.id.place_name_place);
            if (name != null) {
                out.add(((TextView) name).getText().toString());
            }
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Clicks an entry of a filter pop-up's column (its adapter binds the click to the entry's text). */
    static void pick(View popup, int listId, String text) {
        ListView lv = (ListView) popup.findViewById(listId);
        for (int i = 0; i < adapter(lv).getCount(); i++) {
            TextView item = (TextView) row(lv, i).findViewById(R.id.tv_select_three_item);
            if (text.equals(item.getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event gets its own down time; it is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void searchListShowsPlacesPagesAndOpensDetail() {
        ApiServer.start();
        final SpaceNativeListActivity list = open("city=广州&searchType=placeName&q=场地");
        final ListView lv = listView(list);
        assertEquals(Arrays.asList("珠江新城国际会议中心", "天河体育中心多功能厅", "花城广场会议室", "北京路文化礼堂", "越秀公园草坪",
                "琶洲会展酒店宴会厅", "琶洲创新培训中心", "珠江新城空中花园", "体育西路路演厅", "东山口洋楼会所"), names(list));
        TextView count = (TextView) popup().findViewById(R.id.serch_result_des);
        // The count covers all 11 places while the first page shows 10.
        assertEquals("11家场地符合您的需求", count.getText().toString());

        // the header: the copywriting text and the number of cash-back places
        assertTrue(Screens.idleUntil(() -> text(row(lv, 0), R.id.tv_recommend_num).equals("6")));
        View header = row(lv, 0);
        assertEquals("玩乐满减 · 在线预订返现", text(header, R.id.tv_recommend_data));
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_recommend_show).getVisibility());

        // a row: price and unit, list price, size, headcount, district, activity tags, cash-back tag, facility icons
        assertTrue(Screens.idleUntil(() -> ((LinearLayout) row(lv, 1).findViewById(R.id.lin_placeFacilityTags)).getChildCount() == 4));
        View first = row(lv, 1);
        assertEquals("1.2万", text(first, R.id.place_lowest_price));
        assertEquals("/天", text(first, R.id.place_lowest_price_unit));
        assertEquals("1.4万/天", text(first, R.id.place_befor_price));
        assertTrue(text(first, R.id.place_help_info).startsWith("800平米起 最多400人"));
        assertEquals("返现", text(first, R.id.promo_tag));
        LinearLayout tags = (LinearLayout) first.findViewById(R.id.lin_functionalities);
        assertEquals("会议", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("发布会", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals("/小时", text(row(lv, 3), R.id.place_lowest_price_unit));

        // load more: the eleventh place
        assertTrue(Screens.clickText(footer(lv), "查看更多"));
        // 13 rows: the header, 11 places and the end-of-list row.
        assertTrue(Screens.idleUntil(() -> adapter(lv).getCount() == 13));
        assertEquals("海珠湖畔会议酒店", names(list).get(10));

        // up to ten places go into the inquiry basket
        for (int i = 1; i <= 11; i++) {
            ((CheckBox) row(lv, i).findViewById(R.id.xj_chekbox)).setChecked(true);
        }
        // The 11th check is refused; the basket stays at 10.
        assertEquals("已达到批量询价的上限，一次不能超过10条", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(list.getWindow().getDecorView(), R.id.plxj_number));

        // pull to refresh: the first page again
        touch(lv, MotionEvent.ACTION_DOWN, 100);
        touch(lv, MotionEvent.ACTION_MOVE, 150);
        touch(lv, MotionEvent.ACTION_MOVE, 400);
        touch(lv, MotionEvent.ACTION_UP, 400);
        // Back to the header and the first 10 places.
        assertTrue(Screens.idleUntil(() -> adapter(lv).getCount() == 11));

        // a place opens its detail
        lv.performItemClick(row(lv, 3), 4, 3);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(SpaceNativeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P3003", detail.getStringExtra("place_id"));
        assertEquals("花城广场会议室", detail.getStringExtra("place_name"));
    }

    @Test
    public void filtersAskTheListAgainAndCashBackListKeepsThem() {
        ApiServer.start();
        final SpaceNativeListActivity list = open("city=北京&searchType=placeName&q=");
        assertEquals(7, names(list).size());

        // area: a business district
        list.findViewById(R.id.ll_select_two).performClick();
        View area = popup();
        pick(area, R.id.listView, "商圈");
        pick(area, R.id.listView2, "朝阳区");
        pick(area, R.id.listView3, "三里屯");
        assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("三里屯创意会议中心", "朝阳公园草坪婚礼堂"))));
        assertEquals("三里屯", text(list.getWindow().getDecorView(), R.id.tv_select_text_two));
        // Size and headcount are followed directly by district and business district.
        assertEquals("1000平米起 最多400人朝阳区 三里屯", text(row(listView(list), 2), R.id.place_help_info));

        // the header row opens the cash-back list with these choices
        assertTrue(Screens.idleUntil(() -> text(row(listView(list), 0), R.id.tv_recommend_num).equals("1")));
        // List position 1 is own row 0, the header, because of the pull-to-refresh header.
        listView(list).performItemClick(row(listView(list), 0), 1, 0);
        Intent cashBack = shadowOf(list).getNextStartedActivity();
        assertEquals(SpaceDiscountListActivity.class.getName(), cashBack.getComponent().getClassName());
        final SpaceDiscountListActivity discount = Robolectric.buildActivity(SpaceDiscountListActivity.class, cashBack).setup().get();
        assertTrue(Screens.idleUntil(() -> adapter(listView(discount)).getCount() > 1 && !busy(discount)));
        assertEquals("三里屯", text(discount.getWindow().getDecorView(), R.id.tv_select_text_two));
        assertTrue(Screens.texts(discount).toString(), Screens.texts(discount).contains("三里屯创意会议中心"));
        // The cash-back list keeps the area choice and shows only cash-back places.
        assertFalse(Screens.texts(discount).contains("朝阳公园草坪婚礼堂"));

        // area: a district; filter: two activity types and a headcount
        list.findViewById(R.id.ll_select_two).performClick();
        area = popup();
        pick(area, R.id.listView, "行政区");
        pick(area, R.id.listView3, "朝阳区");
        assertTrue(Screens.idleUntil(() -> names(list).size() == 4));
        list.findViewById(R.id.ll_select_three).performClick();
        View filter = popup();
        pick(filter, R.id.listView, "场地类型");
        // Both types stay picked; they apply only once tv_select_ok is clicked below.
        pick(filter, R.id.listView3, "会议场地");
        pick(filter, R.id.listView3, "婚宴场地");
        pick(filter, R.id.listView, "人数");
        pick(filter, R.id.listView3, "300人以上");
        filter.findViewById(R.id.tv_select_ok).performClick();
        assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("三里屯创意会议中心", "国贸商务会议酒店", "朝阳公园草坪婚礼堂"))));

        // sort: by price, lowest first, then by headcount, largest first
        list.findViewById(R.id.ll_select_four).performClick();
        ListView sort = (ListView) popup().findViewById(R.id.lv_list);
        // Sort row 1 is price ascending; row 5, used below, is headcount descending.
        sort.performItemClick(row(sort, 1), 1, 1);
        assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("朝阳公园草坪婚礼堂", "国贸商务会议酒店", "三里屯创意会议中心"))));
        assertEquals("价格从低到高", text(list.getWindow().getDecorView(), R.id.tv_select_text_four));
        list.findViewById(R.id.ll_select_four).performClick();
        sort = (ListView) popup().findViewById(R.id.lv_list);
        sort.performItemClick(row(sort, 5), 5, 5);
        assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("国贸商务会议酒店", "朝阳公园草坪婚礼堂", "三里屯创意会议中心"))));

        // budget: priced per person, cash-back only, confirmed without moving the slider
        list.findViewById(R.id.ll_select_one).performClick();
        View budget = popup();
        budget.findViewById(R.id.tv_person).performClick();
        budget.findViewById(R.id.pay_crash_tah).performClick();
        budget.findViewById(R.id.tv_select_ok).performClick();
        assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("国贸商务会议酒店"))));
        assertEquals("398", text(row(listView(list), 1), R.id.place_lowest_price));
        assertEquals("/人", text(row(listView(list), 1), R.id.place_lowest_price_unit));

        // the end of the list offers a fuzzy inquiry with the choices made
        row(listView(list), 2).findViewById(R.id.tv_no_data).performClick();
        Intent fuzzy = shadowOf(list).getNextStartedActivity();
        // The choices are joined by commas in a fixed order, with empty fields kept empty.
        // Changing the order or a label changes this string.
        assertEquals("活动需求：人计,0元-1000000元,0,6,朝阳区,300人以上,会议场地,婚宴场地,,容纳人数最多", fuzzy.getStringExtra("select_data"));

        // a keyword search in 广州 keeps its keyword when an area is picked
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "city.name", "广州");
        final SpaceNativeListActivity search = open("city=广州&searchType=placeName&q=会议");
        search.findViewById(R.id.ll_select_two).performClick();
        area = popup();
        pick(area, R.id.listView, "行政区");
        pick(area, R.id.listView3, "天河区");
        assertTrue(Screens.idleUntil(() -> names(search).equals(Arrays.asList("珠江新城国际会议中心", "花城广场会议室"))));
    }

    /** What the map stand-in holds (it draws nothing): a field of the map of the list. */
    @SuppressWarnings("unchecked")
    static <T> T map(Activity a, String field) throws Exception {
        java.lang.reflect.Field f = BaiduMap.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(((MapView) a.findViewById(R.id.id_place_list_map)).getMap());
    }

    static LatLng position(Overlay marker) throws Exception {
        java.lang.reflect.Field f = Marker.class.getDeclaredField("mPosition");
        f.setAccessible(true);
        return (LatLng) f.get(marker);
    }

    @Test
    public void mapModeShowsMarkersMyPositionAndLongPress() throws Exception {
        ApiServer.start();
        // A started location service gives "my position" a stored location.
        Robolectric.buildService(BaiduLBSService.class, ActivityFactory.getActivity(9)).create().startCommand(0, 1);
        final SpaceNativeListActivity list = open("city=北京&searchType=placeName&q=");

        // the map: a marker for each place; a marker's window opens the detail
        list.findViewById(R.id.search_title_bar).findViewById(R.id.btn_right).performClick();
        Screens.settle();
        assertEquals(View.VISIBLE, list.findViewById(R.id.id_place_list_map).getVisibility());
        List<Overlay> markers = map(list, "mOverlays");
        // One marker for each of the 7 places.
        assertEquals(7, markers.size());
        assertEquals(39.9087, position(markers.get(1)).latitude, 1e-9);
        BaiduMap.OnMarkerClickListener onMarker = map(list, "mOnMarkerClickListener");
        onMarker.onMarkerClick((Marker) markers.get(1));
        View window = list.findViewById(R.id.place_detail);
        assertEquals("国贸商务会议酒店", text(window, R.id.place_name));
        assertEquals("朝阳区建国门外大街1号", text(window, R.id.place_address));
        // Adds the marker's place to the inquiry basket.
        list.findViewById(R.id.add_xj).performClick();
        assertEquals("1", text(list.getWindow().getDecorView(), R.id.plxj_number));
        window.performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals("P1002", detail.getStringExtra("place_id"));

        // my position: the places around the stored location, nearest first
        list.findViewById(R.id.map_my_position).performClick();
        assertTrue(Screens.idleUntil(() -> names(list).size() == 3 && !busy(list)));
        assertEquals(Arrays.asList("王府井礼堂", "三里屯创意会议中心", "国贸商务会议酒店"), names(list));
        assertEquals("900平米起 最多500人距离您 541米", text(row(listView(list), 1), R.id.place_help_info));
        // The markers are redrawn for the 3 places found.
        assertEquals(3, ((List<?>) map(list, "mOverlays")).size());

        // a long press on the map: the reverse geocoder finds nothing; the places around the point
        BaiduMap.OnMapLongClickListener onLongPress = map(list, "mOnMapLongClickListener");
        onLongPress.onMapLongClick(new LatLng(39.9929, 116.3378));
        assertTrue(Screens.idleUntil(() -> names(list).equals(Arrays.asList("五道口青年空间", "中关村创业咖啡"))));
        assertEquals("此范围内共2家", text(popup(), R.id.serch_result_des));
    }

    @Test
    public void inquiryBasketRemovesAndSendsOn() {
        ApiServer.start();
        final SpaceNativeListActivity list = open("city=北京&searchType=placeName&q=");
        ListView lv = listView(list);
        // With an empty basket, the button only shows a toast and starts nothing.
        list.findViewById(R.id.pl_xj_btn).performClick();
        assertEquals("批量询价的暂无添加项", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        ((CheckBox) row(lv, 1).findViewById(R.id.xj_chekbox)).setChecked(true);
        ((CheckBox) row(lv, 3).findViewById(R.id.xj_chekbox)).setChecked(true);
        assertEquals("2", text(list.getWindow().getDecorView(), R.id.plxj_number));
        list.findViewById(R.id.pl_xj_btn).performClick();
        Intent basketIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(BatchInquiryActivity.class.getName(), basketIntent.getComponent().getClassName());
        BatchInquiryActivity basket = Robolectric.buildActivity(BatchInquiryActivity.class, basketIntent).setup().get();
        assertTrue(Screens.texts(basket).containsAll(Arrays.asList("批量询价", "三里屯创意会议中心", "中关村创业咖啡", "询价  (2家)")));

        // remove the first one: the list learns which
        basket.findViewById(R.id.iv_title_delete).performClick();
        ListView items = (ListView) basket.findViewById(R.id.lv_list);
        items.performItemClick(row(items, 0), 0, 0);
        basket.findViewById(R.id.tv_send_delete).performClick();
        assertEquals(1, items.getAdapter().getCount());
        assertEquals("中关村创业咖啡", text(row(items, 0), R.id.tv_name));

        // sent on to the precise inquiry
        basket.findViewById(R.id.tv_cancel).performClick();
        basket.findViewById(R.id.tv_send_inquiry).performClick();
        Intent inquiry = shadowOf(basket).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(156).getComponent(), inquiry.getComponent());
        assertTrue(inquiry.getBooleanExtra("is_batch_inquiry", false));
        BatchInquirData sent = (BatchInquirData) inquiry.getSerializableExtra("batch_inquiry_data");
        assertEquals("P1003", sent.getList().get(0).getId());

        basket.findViewById(R.id.iv_title_left).performClick();
        assertTrue(basket.isFinishing());
        // The basket's result is handed back by hand. The list unchecks only the removed place.
        shadowOf(list).receiveResult(basketIntent, Activity.RESULT_OK, shadowOf(basket).getResultIntent());
        assertEquals("1", text(list.getWindow().getDecorView(), R.id.plxj_number));
        assertFalse(((CheckBox) row(lv, 1).findViewById(R.id.xj_chekbox)).isChecked());
        assertTrue(((CheckBox) row(lv, 3).findViewById(R.id.xj_chekbox)).isChecked());
    }

    @Test
    public void nearbyListShowsPlacesAroundThePlace() {
        ApiServer.start();
        // as the detail of P1001 builds it
        Intent intent = ActivityFactory.getActivity(158);
        // The same query the detail of P1001 builds: around its point, nearest first.
        intent.putExtra("recommend_request_data", "geo=39.9334,116.4543&searchType=lbs&orderByField=DISTANCE&orderByDirection=ASC&city=北京");
        intent.putExtra("place_from", "");
        intent.putExtra("place_title", "");
        final SpaceRecommendListActivity nearby = Robolectric.buildActivity(SpaceRecommendListActivity.class, intent).setup().get();
        final ListView lv = (ListView) nearby.findViewById(R.id.space_native_list);
        // This list has no cash-back header, so rows 0 to 3 are the four places.
        assertTrue(Screens.idleUntil(() -> adapter(lv).getCount() == 4 && !busy(nearby)));
        assertEquals("周边推荐", text(nearby.getWindow().getDecorView(), R.id.tv_title));
        String[] names = {"三里屯创意会议中心", "朝阳公园草坪婚礼堂", "国贸商务会议酒店", "王府井礼堂"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(lv, i), R.id.tv_name));
        }
        assertEquals("距离场地0m", text(row(lv, 0), R.id.tv_location));
        assertEquals("距离场地2km", text(row(lv, 1), R.id.tv_location));
        // The text keeps its inner and trailing spaces.
        assertEquals("1000平米起   50-400人 ", text(row(lv, 1), R.id.tv_person_num));
        assertEquals("288", text(row(lv, 1), R.id.tv_price));
        assertEquals("/人", text(row(lv, 1), R.id.tv_price_type));

        // the next page: nothing more within 5 km
        assertTrue(Screens.clickText(footer(lv), "查看更多"));
        // 5 rows: the four places and the end-of-list row.
        assertTrue(Screens.idleUntil(() -> adapter(lv).getCount() == 5 && !busy(nearby)));

        // List position 3 is own row 2, because of the one header row.
        lv.performItemClick(row(lv, 2), 3, 2);
        Intent detail = shadowOf(nearby).getNextStartedActivity();
        assertEquals(SpaceNativeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("P1002", detail.getStringExtra("place_id"));
    }

    @Test
    public void failedRequestsAndStoredFilterSettings() {
        ApiServer.start();
        open("city=北京&searchType=placeName&q=");
        // The filter settings are stored per city, under a key ending in the city name.
        assertTrue(Screens.idleUntil(() -> PrefsUtils.getString(RuntimeEnvironment.getApplication(), "filterAndSortData_北京").length() > 0));
        ApiServer.stopServer();
        try {
            Intent intent = ActivityFactory.getActivity(11);
            intent.putExtra("url", H5Constants.get_SPACE_LIST() + "?city=北京&searchType=placeName&q=");
            final SpaceNativeListActivity list = Robolectric.buildActivity(SpaceNativeListActivity.class, intent).setup().get();
            assertTrue(Screens.idleUntil(() -> ShadowToast.showedToast("网络不可用，请检查网络连接") && !busy(list)));
            // A failed load leaves no rows at all, not even the header.
            assertEquals(0, adapter(listView(list)).getCount());

            // the filter settings kept from the last visit still open the sort choices
            list.findViewById(R.id.ll_select_four).performClick();
            ListView sort = (ListView) popup().findViewById(R.id.lv_list);
            // The sort choices come from the settings kept from the earlier visit.
            assertEquals("价格从低到高", text(row(sort, 1), R.id.tv_select_text));
        } finally {
            ApiServer.start();
        }
    }
}
