package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenEventsAreBatchedAndAFailedUploadIsKeptForTheNextRound() {
        AnalyticsManager manager = AnalyticsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setSettings(1, 1, 60);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Screens.settle();
        main.onTabClicked(main.findViewById(R.id.tab4));
        Screens.settle();
        main.onTabClicked(main.findViewById(R.id.tab3));

        // no server: the upload fails and the batch stays
        ApiServer.stopServer();
        manager.uploadData();
        Screens.idleUntil(() -> !manager.isUploading());
        ApiServer.start();
        assertTrue(ApiServer.analytics().isEmpty());

        manager.uploadData();
        final List<String> keys = new ArrayList<String>();
        assertTrue(Screens.idleUntil(() -> {
            keys.clear();
            for (JSONObject data : ApiServer.analytics()) {
                keys.add(data.getString("ek"));
            }
            return keys.contains("c_home_inquiry") && keys.contains("c_home_my");
        }));
        assertEquals(keys.toString(), 1, java.util.Collections.frequency(keys, "c_home_my"));
    }
}
