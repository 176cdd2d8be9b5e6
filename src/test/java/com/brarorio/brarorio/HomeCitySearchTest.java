package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.baidumap.BaiduLBSService;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.search.SearchActivity;
import com.brarorio.brarorio.space.SpaceNativeListActivity;
import com.brarorio.brarorio.start.StartFragmentActivity;
import com.brarorio.city.City;
import com.brarorio.city.CitySelectActivity;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeCitySearchTest {

    @Test
    public void homeAndInquiryTabsFollowTheCityPickedAndTheSearchBarOpensSearch() {
        ApiServer.start();
        final StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        assertTrue(Screens.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Screens.settle();
        TextView cityButton = (TextView) main.findViewById(R.id.btn_left);
        assertEquals("北京", cityButton.getText().toString());
        assertTrue(homeUrl(main), homeUrl(main).endsWith("city=北京"));

        // the city button opens the picker, which lists the cities stored at launch; 上海 is picked
        cityButton.performClick();
        pickCity(main, "上海");
        assertEquals("上海", cityButton.getText().toString());
        assertTrue(homeUrl(main), homeUrl(main).endsWith("city=上海"));

        main.findViewById(R.id.btn_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the inquiry tab's city comes from the same picker
        main.onTabClicked(main.findViewById(R.id.tab4));
        Screens.settle();
        assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString());
        main.findViewById(R.id.ll_select_city).performClick();
        pickCity(main, "广州");
        assertEquals("广州", ((TextView) main.findViewById(R.id.tv_city_name)).getText().toString());
    }

    @Test
    public void cityPickerFetchesTheCitiesWhenNoneAreStored() {
        // a failed request closes the progress dialog and says so
        ApiServer.stopServer();
        try {
            CitySelectActivity failed = Robolectric.buildActivity(CitySelectActivity.class, ActivityFactory.getActivity(80)).setup().get();
            assertTrue(Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(failed.getString(R.string.response_error), ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ApiServer.start();
        }
        final CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, ActivityFactory.getActivity(80)).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(picker).containsAll(Arrays.asList("北京", "上海", "广州", "深圳"))));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchShowsHotWordsAndTypesOfTheCityAndSuggestsAsTheUserTypes() {
        ApiServer.start();
        PrefsUtils.putString(RuntimeEnvironment.getApplication(), "city.name", "上海");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(search).containsAll(Arrays.asList("陆家嘴", "新天地", "徐家汇", "会议场地", "婚宴场地"))));
        assertFalse(Screens.texts(search).contains("三里屯"));

        ((EditText) search.findViewById(R.id.edt_input)).setText("陆家");
        assertTrue(Screens.idleUntil(() -> Screens.texts(search).containsAll(Arrays.asList("陆家嘴滨江会议中心", "场地", "陆家嘴", "商圈"))));
        ((View) withText(search, "商圈").getParent()).performClick();
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(SpaceNativeListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getStringExtra("url"), list.getStringExtra("url").endsWith("?city=上海&searchType=businessDistrict&q=陆家嘴"));
        assertTrue(search.isFinishing());

        // a function type of the city, matched by the server from the places there
        final SearchActivity again = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        ((EditText) again.findViewById(R.id.edt_input)).setText("婚宴");
        assertTrue(Screens.idleUntil(() -> Screens.texts(again).containsAll(Arrays.asList("婚宴场地", "活动类型"))));
        // the place list asks search for a new query (searchIn): the result goes back to it
        final SearchActivity fromList = Robolectric.buildActivity(SearchActivity.class, searchFromList("三里")).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(fromList).contains("陆家嘴")));
        withText(fromList, "徐家汇").performClick();
        assertTrue(fromList.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromList).getResultCode());
        assertTrue(shadowOf(fromList).getResultIntent().getStringExtra("url").endsWith("?city=上海&q=徐家汇&searchType=poi"));
    }

    @Test
    public void searchKeepsTheHistoryUntilClearedAndSearchesAroundTheStoredLocation() {
        ApiServer.start();
        Robolectric.buildService(BaiduLBSService.class, ActivityFactory.getActivity(9)).create().startCommand(0, 1);
        assertTrue(Screens.idleUntil(() -> BaiduLBSHelper.getLocation(RuntimeEnvironment.getApplication()).getExtras().getString("bd_city") != null));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        assertFalse(search.findViewById(R.id.txt_clear_history).getVisibility() == View.VISIBLE);
        EditText input = (EditText) search.findViewById(R.id.edt_input);
        shadowOf(search).setCurrentFocus(input);
        input.setText("培训室");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(shadowOf(search).getNextStartedActivity().getStringExtra("url").endsWith("?city=北京&searchType=placeName&q=培训室"));

        search = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        Screens.settle();
        assertTrue(Screens.texts(search).containsAll(Arrays.asList("培训室", "清除搜索历史")));
        withText(search, "培训室").performClick();
        String again = shadowOf(search).getNextStartedActivity().getStringExtra("url");
        assertTrue(again, again.endsWith("?city=北京&searchType=placeName&q=培训室"));

        search = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        assertTrue(Screens.texts(search).contains("北京市东城区东长安街"));
        search.findViewById(R.id.txt_clear_history).performClick();
        Screens.settle();
        assertFalse(Screens.texts(search).contains("培训室"));
        assertFalse(Screens.texts(search).contains("清除搜索历史"));

        search.findViewById(R.id.line_location).performClick();
        String url = shadowOf(search).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("?city=北京&searchType=lbs&geo=39.915119,116.403963&orderByField=DISTANCE&orderByDirection=ASC"));
        search = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        assertFalse(Screens.texts(search).contains("清除搜索历史"));
    }

    @Test
    public void searchTellsWhenSuggestionsCannotBeHad() {
        ApiServer.start();
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, ActivityFactory.getActivity(18)).setup().get();
        ((EditText) search.findViewById(R.id.edt_input)).setText("王府");
        assertTrue(Screens.idleUntil(() -> Screens.texts(search).contains("王府井礼堂")));
        // a place of another city is not suggested
        ((EditText) search.findViewById(R.id.edt_input)).setText("陆家嘴");
        assertTrue(Screens.idleUntil(() -> !Screens.texts(search).contains("王府井礼堂")));
        assertFalse(Screens.texts(search).contains("陆家嘴滨江会议中心"));

        ApiServer.stopServer();
        ((EditText) search.findViewById(R.id.edt_input)).setText("三里屯");
        assertTrue(Screens.idleUntil(() -> search.getString(R.string.network_na).equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The Intent the place list builds to search again: its words, the result to come back. */
    private static Intent searchFromList(String words) {
        Intent intent = ActivityFactory.getActivity(18);
        intent.putExtra("searchWords", words);
        intent.putExtra("searchIn", 1);
        return intent;
    }

    /** The visible TextView that shows the text. */
    private static TextView withText(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text + " is not shown: " + Screens.texts(activity), found);
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Takes the picker the screen started, picks a city there and hands its result back. */
    private static void pickCity(Activity from, String city) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(CitySelectActivity.class.getName(), started.intent.getComponent().getClassName());
        final CitySelectActivity picker = Robolectric.buildActivity(CitySelectActivity.class, started.intent).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(picker).contains(city)));
        ListView list = (ListView) picker.findViewById(R.id.city_list_select);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (city.equals(((City) list.getAdapter().getItem(i)).getCity())) {
                position = i;
            }
        }
        list.performItemClick(list.getChildAt(position), position, position);
        assertTrue(picker.isFinishing());
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Screens.settle();
    }

    private static String homeUrl(Activity main) {
        return shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
