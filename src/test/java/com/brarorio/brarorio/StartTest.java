package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.brarorio.common.PrefsUtils;

import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.start.StartFragmentActivity;
import com.brarorio.city.City;
import com.brarorio.city.CityManager;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherLoadsCitiesAndOpensMainTabs() {
        // The stub server is started before any screen is built, so the first requests reach it.
        ApiServer.start();
        final StartFragmentActivity start = Robolectric.buildActivity(StartFragmentActivity.class).setup().get();
        // The start screen opens the main tabs asynchronously; peek leaves the Intent for the next
        // line to take.
        assertTrue(Screens.idleUntil(() -> shadowOf(start).peekNextStartedActivity() != null));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

        final Context app = RuntimeEnvironment.getApplication();
        // Location and the place prefs are only filled once the services the start screen launched
        // have run.
        Screens.runStartedServices();
        assertTrue(Screens.idleUntil(() -> "ok".equals(PrefsUtils.getString(app, "place_service_device"))
                && BaiduLBSHelper.isValidLocation(BaiduLBSHelper.getLocation(app))));
        assertEquals(39.915119, BaiduLBSHelper.getLocation(app).getLatitude(), 1e-6);
        assertTrue(PrefsUtils.getString(app, "投影仪").endsWith("fac_projector.png"));

        List<City> cities = CityManager.getCityList(app);
        assertEquals("北京", cities.get(0).getCity());
        assertTrue(cities.get(1).getCityImage().startsWith("http://127.0.0.1:12800/"));

        // Built from the very Intent the start screen sent, so its extras are kept.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("场地", "询价", "消息", "我的")));
        main.onTabClicked(main.findViewById(R.id.tab3));
        Screens.settle();
        assertTrue(Screens.texts(main).contains("点击登录"));
    }
}
