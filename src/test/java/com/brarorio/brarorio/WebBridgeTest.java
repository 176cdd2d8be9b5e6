package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarorio.baidumap.BaiduMapActivity;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.PrefsUtils;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.order.OfflineInquiryManager;
import com.brarorio.brarorio.payment.PayActivity;
import com.brarorio.brarorio.space.SendDicussActivity;
import com.brarorio.brarorio.start.StartFragmentActivity;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.CommonWebActivity;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.sdk.analytics.AnalyticsManager;
import com.brarorio.stubserver.ApiServer;
import com.brarorio.universalimageloader.ImagePagerActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * An asset page with a route to the detail of P1001, the place used throughout.
     */
    private static final String DETAIL = "file:///android_asset/web/index.html#/detail/?id=P1001";

    private CommonWebActivity page;
    private WebView webView;

    /** Opens a web page in the common web screen and answers the bridge that the page sees. */
    private JSObject open(String url) {
        Intent intent = ActivityFactory.getActivity(64);
        intent.putExtra("url", url);
        page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        webView = (WebView) page.findViewById(R.id.webView);
        // The page's scripts reach the app through the object registered under this name.
        return (JSObject) shadowOf(webView).getJavascriptInterface("WebViewJSBridge");
    }

    @After
    public void forgetKeptInquiries() {
        // kept inquiries make the next log-in ask to bind them
        OfflineInquiryManager.getInstance().setOfflineInquiries(null);
    }

    /**
     * Takes the Intent, so each call sees only what the last invoke started; null means nothing
     * was started.
     */
    private Intent next() {
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void bridgeAnswersHeadersEnvAndUserAndShowsToastAndAlert() {
        ApiServer server = ApiServer.start();
        UserManager.getInstance().logoff();
        JSObject js = open(DETAIL);

        JSONObject headers = JSON.parseObject(js.getHeaders());
        assertEquals("ANDROID", headers.getString("os"));
        assertEquals("android", headers.getString("clientType"));
        assertEquals("1.0", headers.getString("appVersion"));
        assertEquals("1.0.0", headers.getString("h5Version"));
        assertEquals(server.baseUrl(), JSON.parseObject(js.getEnv()).getString("apiUrl"));
        // While logged out, the token is an empty string, not absent.
        assertEquals("", JSON.parseObject(js.getUser()).getString("tokenId"));

        // The bridge reads the user at each call, so the same object shows the log-in.
        Screens.signIn("13800000001");
        JSONObject user = JSON.parseObject(js.getUser());
        assertEquals("13800000001", user.getString("mobile"));
        assertEquals(UserManager.getInstance().getUser().getTokenId(), user.getString("tokenId"));
        assertTrue(user.getString("tokenId").length() > 0);

        js.toast("已加入收藏");
        assertEquals("已加入收藏", ShadowToast.getTextOfLatestToast());
        js.alert("该日期已被预订");
        assertEquals("该日期已被预订", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bridgeOpensTheScreensAPageAsksFor() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        JSObject js = open(DETAIL);

        js.invoke("showMap", "{\"title\":\"三里屯创意会议中心\",\"content\":\"朝阳区三里屯路19号\",\"latitude\":\"39.9334\",\"longitude\":\"116.4543\"}");
        Intent map = next();
        assertEquals(BaiduMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("三里屯创意会议中心", map.getStringExtra("title"));
        assertEquals("朝阳区三里屯路19号", map.getStringExtra("content"));
        assertEquals("39.9334", map.getStringExtra("latitude"));
        assertEquals("116.4543", map.getStringExtra("longitude"));
        // Without coordinates, no map is opened.
        js.invoke("showMap", "{\"title\":\"三里屯创意会议中心\"}");
        assertNull(next());

        js.invoke("call", "{\"phoneNum\":\"13911110001\"}");
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911110001", call.getDataString());

        // While logged out, both calls lead to the log-in screen, each with its own from value;
        // toReview also passes the place.
        js.invoke("signIn", "");
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, login.getIntExtra("from", -1));
        js.invoke("toReview", "{\"spaceId\":\"S1001A\",\"placeId\":\"P1001\"}");
        login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(6, login.getIntExtra("from", -1));
        assertEquals("P1001", login.getStringExtra("place_id"));

        Screens.signIn("13900000131");
        js.invoke("signIn", "");
        // Once logged in, signIn opens nothing and toReview opens the review screen.
        assertNull(next());
        js.invoke("toReview", "{\"spaceId\":\"S1001A\",\"placeId\":\"P1001\"}");
        Intent review = next();
        assertEquals(SendDicussActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("P1001", review.getStringExtra("place_id"));
        assertEquals("S1001A", review.getStringExtra("space_id"));

        String images = "[\"http://127.0.0.1/a.jpg\",\"http://127.0.0.1/b.jpg\",\"http://127.0.0.1/c.jpg\"]";
        js.invoke("showImages", images);
        Intent pager = next();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        ImagePagerActivity gallery = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        ViewPager viewPager = (ViewPager) gallery.findViewById(R.id.image_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        viewPager.setCurrentItem(2);
        assertEquals(2, viewPager.getCurrentItem());

        // payment takes a second, empty argument; the page finishes once the pay screen is
        // started.
        js.invoke("payment", "{\"orderId\":\"O20260101001\"}", "");
        Intent pay = next();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("O20260101001", pay.getStringExtra("payment"));
        assertTrue(page.isFinishing());

        // Reopened because the previous page has finished.
        js = open(DETAIL);
        js.invoke("goBack", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void inquiriesKeptBeforeLogInComeBackThroughLocalStorage() {
        ApiServer.start();
        OfflineInquiryManager.getInstance().setOfflineInquiries(null);
        final JSObject js = open(DETAIL);

        // The value is itself JSON text, so it is encoded twice; each set of storageInquiries adds
        // to a list instead of replacing it.
        js.invoke("setLocalStorage", "{\"key\":\"storageInquiries\",\"value\":"
                + JSON.toJSONString("{\"inquiryReqId\":\"Q9001\",\"placeId\":\"P1001\",\"placeName\":\"三里屯创意会议中心\",\"headcount\":\"50\"}") + "}");
        js.invoke("setLocalStorage", "{\"key\":\"storageInquiries\",\"value\":"
                + JSON.toJSONString("{\"inquiryReqId\":\"Q9002\",\"placeId\":\"P2001\",\"headcount\":\"80\"}") + "}");
        // Without an index the whole list comes back; index "1", given as a string, picks the
        // second entry.
        String all = callback(js, "{\"key\":\"storageInquiries\"}");
        List<JSONObject> kept = JSON.parseArray(all, JSONObject.class);
        assertEquals(2, kept.size());
        assertEquals("Q9001", kept.get(0).getString("inquiryReqId"));
        assertEquals("三里屯创意会议中心", kept.get(0).getString("placeName"));
        assertEquals("Q9002", JSON.parseObject(callback(js, "{\"key\":\"storageInquiries\",\"index\":\"1\"}")).getString("inquiryReqId"));

        // other keys are handed back once
        js.invoke("setLocalStorage", "{\"key\":\"storageInquiryForm\",\"value\":\"{\\\"headcount\\\":\\\"30\\\"}\"}");
        // Other keys come back as the raw JSON text, not quoted.
        assertEquals("{\"headcount\":\"30\"}", callback(js, "{\"key\":\"storageInquiryForm\"}"));
        assertEquals("", callback(js, "{\"key\":\"storageInquiryForm\"}"));
    }

    /** Asks the bridge for a stored value as a page does; answers what the screen hands back to the page. */
    private String callback(JSObject js, String params) {
        // Resets the last loaded URL, so a callback from an earlier call cannot end the wait.
        webView.loadUrl("about:blank");
        js.invoke("getLocalStorage", params);
        final String prefix = "javascript:$hybrid.callback(\"getLocalStorage\",";
        assertTrue(Screens.idleUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith(prefix)));
        String url = shadowOf(webView).getLastLoadedUrl();
        // Strips the prefix and the closing parenthesis:
        // javascript:$hybrid.callback("getLocalStorage",{"headcount":"30"}) gives
        // {"headcount":"30"}; an empty answer gives "".
        return url.substring(prefix.length(), url.length() - 1);
    }

    @Test
    public void pageEventsReachTheAnalyticsUpload() {
        ApiServer.start();
        AnalyticsManager manager = AnalyticsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setSettings(1, 1, 60);
        JSObject js = open(DETAIL);
        js.invoke("onEvent", "{\"name\":\"c_detail_share\",\"data\":{\"placeId\":\"P1001\"}}");
        js.invoke("recordClick", "{\"eventKey\":\"c_detail_call\",\"attributes\":{\"placeId\":\"P1001\"}}");
        js.invoke("recordShow", "{\"eventKey\":\"s_detail_spaces\",\"page\":\"detail\",\"attributes\":{\"placeId\":\"P1001\"}}");
        js.invoke("recordInfo", "{\"eventKey\":\"i_detail_price\",\"attributes\":{\"price\":\"8000\"}}");
        // Forces the upload rather than waiting for the manager to send.
        manager.uploadData();

        final Map<String, JSONObject> events = new HashMap<String, JSONObject>();
        // Events are keyed by their ek field and gathered again on each poll until all four keys
        // are present.
        assertTrue(Screens.idleUntil(() -> {
            for (JSONObject e : ApiServer.analytics()) {
                events.put(e.getString("ek"), e);
            }
            return events.keySet().containsAll(Arrays.asList("c_detail_share", "c_detail_call", "s_detail_spaces", "i_detail_price"));
        }));
        // onEvent and recordClick both end as click events; name or eventKey becomes ek, and data
        // or attributes becomes atts.
        assertEquals("click", events.get("c_detail_share").getString("et"));
        assertEquals("P1001", events.get("c_detail_share").getJSONObject("atts").getString("placeId"));
        assertEquals("click", events.get("c_detail_call").getString("et"));
        assertEquals("show", events.get("s_detail_spaces").getString("et"));
        assertEquals("detail", events.get("s_detail_spaces").getString("pg"));
        assertEquals("info", events.get("i_detail_price").getString("et"));
        assertEquals("8000", events.get("i_detail_price").getJSONObject("atts").getString("price"));
    }

    @Test
    public void pageSendsAMessageThroughTheImOnceLoggedIn() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        // The IM session is closed too, so a message sent before log-in reaches no conversation.
        EMChatManager.getInstance().logout();
        JSObject js = open(DETAIL);
        js.invoke("sendMessage", "{\"imID\":\"sales_p2001\",\"message\":\"周六有空吗\"}");
        assertEquals(0, EMChatManager.getInstance().getConversation("sales_p2001").getMsgCount());

        Screens.signIn("13900000132");
        User user = UserManager.getInstance().getUser();
        js.invoke("sendMessage", "{\"imID\":\"sales_p1001\",\"message\":\"周六有空吗\"}");
        EMMessage sent = EMChatManager.getInstance().getConversation("sales_p1001").getLastMessage();
        assertEquals("周六有空吗", ((TextMessageBody) sent.getBody()).getMessage());
        // Sent from the logged-in user's IM id.
        assertEquals(user.getImId(), sent.getFrom());
    }

    @Test
    public void launchCopiesTheWebFolderOnceForEachAppVersion() {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartFragmentActivity.class).setup();
        // Launch records the app version and clears h5_moved; until the copy is done, the home URL
        // stays in the assets.
        assertEquals("1.0", PrefsUtils.getString(app, "app.pre.version"));
        assertFalse(PrefsUtils.getBooleanValue(app, "h5_moved"));
        assertEquals("file:///android_asset/web/index.html#", H5Constants.get_SPACE_HOME());
        assertTrue(Screens.runStartedServices().contains(".webview.H5CopyService"));
        assertTrue(Screens.idleUntil(() -> PrefsUtils.getBooleanValue(app, "h5_moved")));
        // After the copy, the home URL switches to LOCAL_URL_HOST_SD.
        assertEquals(H5Constants.LOCAL_URL_HOST_SD, H5Constants.get_SPACE_HOME());

        // the same version keeps the mark; a new one copies again
        Robolectric.buildActivity(StartFragmentActivity.class).setup();
        assertTrue(PrefsUtils.getBooleanValue(app, "h5_moved"));
        // A stored version older than the running one clears the mark and starts the copy again.
        PrefsUtils.putString(app, "app.pre.version", "0.9");
        Robolectric.buildActivity(StartFragmentActivity.class).setup();
        assertFalse(PrefsUtils.getBooleanValue(app, "h5_moved"));
        Screens.runStartedServices();
        assertTrue(Screens.idleUntil(() -> PrefsUtils.getBooleanValue(app, "h5_moved")));
    }
}
