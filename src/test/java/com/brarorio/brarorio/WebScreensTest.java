package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.DebugActivity;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.space.InquiryFormActivity;
import com.brarorio.brarorio.space.InquiryFormWideActivity;
import com.brarorio.brarorio.space.InquiryListActivity;
import com.brarorio.brarorio.space.InquiryViewActivity;
import com.brarorio.brarorio.space.SendDicussActivity;
import com.brarorio.brarorio.space.SpaceMapActivity;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.CommonWebActivity;
import com.brarorio.brarorio.webview.H5Constants;
import com.brarorio.brarorio.webview.JSObject;
import com.brarorio.brarorio.webview.WebBrowserActivity;
import com.brarorio.brarorio.webview.WebViewClient;
import com.brarorio.brarorio.webview.WebViewDebugActivity;
import com.brarorio.brarorio.wode.AboutUsActivity;
import com.brarorio.stubserver.ApiServer;
import com.easemob.chatui.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each test starts the stub API server first and builds each screen itself from the intent the
 * previous screen started, because Robolectric does not launch started activities.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private static final String HOME = "file:///android_asset/web/index.html#";

    /** The web view of a screen, with the bridge and the app's web view client attached. */
    private static WebView web(Activity activity) {
        // Every screen checked through here must expose its bridge under the name
        // "WebViewJSBridge" and use the app's own WebViewClient.
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getJavascriptInterface("WebViewJSBridge") instanceof JSObject);
        assertTrue(webView.getWebViewClient() instanceof WebViewClient);
        return webView;
    }

    /**
     * The cast relies on web() having already asserted the type.
     */
    private static JSObject bridge(WebView webView) {
        return (JSObject) shadowOf(webView).getJavascriptInterface("WebViewJSBridge");
    }

    /**
     * This is the last string handed to loadUrl, so a javascript: callback replaces the page URL
     * here until the next load.
     */
    private static String url(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void homeTabLoadsThePageOfTheCityPicked() {
        ApiServer.start();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup().get();
        Screens.settle();
        WebView webView = web(main);
        // With no city picked, the page opens on 北京.
        assertEquals(HOME + "/?city=北京", url(webView));

        main.findViewById(R.id.btn_left).performClick();
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent picker = shadowOf(main).getNextStartedActivity();
        Intent picked = new Intent().putExtra("city_name", "上海");
        // The picker's answer comes back in "city_name"; the page reloads with it, and the title
        // shows it.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        assertEquals(HOME + "/?city=上海", url(webView));
        assertTrue(Screens.texts(main).contains("上海"));
    }

    @Test
    public void meTabOpensAboutUsAndTheUsersInquiries() {
        ApiServer.start();
        // Logged off before the tab is built, so the sign-in further down happens while the screen
        // is already open.
        UserManager.getInstance().logoff();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup().get();
        Screens.settle();
        main.onTabClicked(main.findViewById(R.id.tab3));
        Screens.settle();

        main.findViewById(R.id.line_about_us).performClick();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(HOME + "/about-us/", url(web(about)));
        assertTrue(Screens.texts(about).contains("关于我们"));

        Screens.signIn("13800000001");
        main.findViewById(R.id.txt_myorders).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        InquiryListActivity list = Robolectric.buildActivity(InquiryListActivity.class, intent).setup().get();
        WebView webView = web(list);
        assertEquals(HOME + "/order/inquiries/", url(webView));
        // getUser answers with a JSON string that carries the signed-in user's mobile.
        assertEquals("13800000001", JSON.parseObject(bridge(webView).getUser()).getString("mobile"));

        // the page's IM button: the chat with the place, or the log-in first
        bridge(webView).invoke("callIM", "{\"imID\":\"sales_p1001\",\"fullName\":\"三里屯创意会议中心\"}");
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("sales_p1001", chat.getStringExtra("userId"));
        assertEquals("三里屯创意会议中心", chat.getStringExtra("placeName"));
        // The same call after logoff must open the log-in screen instead of the chat.
        UserManager.getInstance().logoff();
        bridge(webView).invoke("callIM", "{\"imID\":\"sales_p1001\",\"fullName\":\"三里屯创意会议中心\"}");
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // -1 as the default keeps a missing extra apart from the expected 0.
        assertEquals(0, login.getIntExtra("from", -1));
    }

    @Test
    public void signUpPageTakesTitleRefreshAndCloseFromThePage() {
        ApiServer.start();
        Screens.signIn("13800000002");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup().get();
        main.onTabClicked(main.findViewById(R.id.tab3));
        Screens.settle();
        main.findViewById(R.id.line_huizhang).performClick();
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView webView = web(page);
        // The sign-up URL carries both the current city and the mobile of the user signed in
        // above.
        String signUp = HOME + "/signup-huizhang/?city=北京&mobile=13800000002";
        assertEquals(signUp, url(webView));

        webView.getWebChromeClient().onReceivedTitle(webView, "成为会长");
        // A title that is only the file name arrives after the real one and must not replace it.
        webView.getWebChromeClient().onReceivedTitle(webView, "index.html");
        assertTrue(Screens.texts(page).contains("成为会长"));
        // a tel: link goes to the dialer
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:4006001234"));
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4006001234", call.getDataString());

        // the page asks for a stored value (answered through a javascript: call), then reloads itself
        bridge(webView).invoke("getLocalStorage", "{\"key\":\"storageInquiryForm\"}");
        // The answer arrives asynchronously, so the test idles until the javascript: call is
        // loaded rather than checking at once.
        assertTrue(Screens.idleUntil(() -> url(webView).startsWith("javascript:$hybrid.callback(\"getLocalStorage\"")));
        bridge(webView).invoke("refresh", "");
        // A timeout here is not asserted; it shows up as a URL mismatch on the next line.
        Screens.idleUntil(() -> signUp.equals(url(webView)));
        assertEquals(signUp, url(webView));
        bridge(webView).invoke("close", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void reviewsPageWritesAReviewOrLogsInFirst() {
        ApiServer.start();
        UserManager.getInstance().logoff();
        // as the place's detail screen opens all its reviews
        Intent intent = ActivityFactory.getActivity(64);
        intent.putExtra("url", H5Constants.getNewUrl("app://#/reviews/?reviewType=NOTBAD&id=P1001"));
        // With this flag set, the screen's title must read 全部评论.
        intent.putExtra("all_discuss_tag", true);
        intent.putExtra("place_name", "三里屯创意会议中心");
        intent.putExtra("place_id", "P1001");
        intent.putExtra("space_array_name", new ArrayList<String>(Arrays.asList("星光大厅")));
        intent.putExtra("space_id_array_name", new ArrayList<String>(Arrays.asList("S1001A")));
        intent.putExtra("place_image_url", "http://127.0.0.1/p.jpg");
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        WebView webView = web(page);
        assertEquals(HOME + "/reviews/?reviewType=NOTBAD&id=P1001", url(webView));
        assertTrue(Screens.texts(page).contains("全部评论"));

        page.findViewById(R.id.btn_right).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // A guest is sent to log in with from = 6, and the place id goes along.
        assertEquals(6, login.getIntExtra("from", -1));
        assertEquals("P1001", login.getStringExtra("place_id"));

        Screens.signIn("13900000133");
        // Once signed in, the same button opens the review screen with the place's extras passed
        // on.
        page.findViewById(R.id.btn_right).performClick();
        Intent review = shadowOf(page).getNextStartedActivity();
        assertEquals(SendDicussActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("三里屯创意会议中心", review.getStringExtra("place_name"));
        assertEquals(Arrays.asList("S1001A"), review.getStringArrayListExtra("space_id_array_name"));
    }

    @Test
    public void inquiryOrderAndMapPagesLoadTheirUrl() {
        ApiServer.start();
        // the precise inquiry form, as the place's price screen opens it; the page closes it
        Intent intent = ActivityFactory.getActivity(15);
        // A files-directory URL is mapped onto HOME as well, keeping the whole query and hash
        // route.
        intent.putExtra("url", H5Constants.getNewUrl("file:////data/data/com.brarorio.brarorio/files/web/index.html#/inquiry-form/?etPage=inquiryForm&etTransition=pop&"
                + "id=P1001&spaceId=S1001A&ratePlanId=R1&t=1"));
        Activity form = Robolectric.buildActivity(InquiryFormActivity.class, intent).setup().get();
        WebView webView = web(form);
        assertEquals(HOME + "/inquiry-form/?etPage=inquiryForm&etTransition=pop&id=P1001&spaceId=S1001A&ratePlanId=R1&t=1", url(webView));
        bridge(webView).invoke("close", "");
        assertTrue(form.isFinishing());

        // With no "url" extra, the wide form opens on the bare inquiry-form route.
        Activity wide = Robolectric.buildActivity(InquiryFormWideActivity.class, ActivityFactory.getActivity(20)).setup().get();
        webView = web(wide);
        assertEquals(HOME + "/inquiry-form/", url(webView));
        bridge(webView).invoke("close", "");
        assertTrue(wide.isFinishing());

        intent = ActivityFactory.getActivity(82);
        // Passed without getNewUrl and expected unchanged, including the empty t=.
        String order = "file:///android_asset/web/index.html#/order/inquiry/?etPage=inquiry&etTransition=push&id=Q1001&t=";
        intent.putExtra("url", order);
        Activity view = Robolectric.buildActivity(InquiryViewActivity.class, intent).setup().get();
        assertEquals(order, url(web(view)));
        assertTrue(Screens.texts(view).contains("订单详情"));

        intent = ActivityFactory.getActivity(13);
        intent.putExtra("url", HOME + "/map/?id=P1001");
        Activity map = Robolectric.buildActivity(SpaceMapActivity.class, intent).setup().get();
        // Read directly rather than through web(), so the map screen's bridge and client are not
        // checked, only that JavaScript is on.
        webView = (WebView) map.findViewById(R.id.webView);
        assertEquals(HOME + "/map/?id=P1001", url(webView));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(Screens.texts(map).contains("场地地图"));

        intent = ActivityFactory.getActivity(61);
        // The equality below holds only if each repeated start() reports the same port.
        intent.putExtra("url", "http://127.0.0.1:" + ApiServer.start().port() + "/news.html");
        Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        webView = web(browser);
        assertEquals("http://127.0.0.1:" + ApiServer.start().port() + "/news.html", url(webView));
        webView.getWebChromeClient().onReceivedTitle(webView, "新闻");
        assertTrue(Screens.texts(browser).contains("新闻"));
    }

    @Test
    public void debugScreenOpensTheWebViewDebugPage() {
        ApiServer.start();
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, ActivityFactory.getActivity(63)).setup().get();
        debug.findViewById(R.id.btn_webview).performClick();
        Activity page = Robolectric.buildActivity(WebViewDebugActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        WebView webView = web(page);
        // The debug page opens on HOME with nothing after the hash.
        assertEquals(HOME, url(webView));
        ((EditText) page.findViewById(R.id.et_debug_url)).setText(HOME + "/list/?city=上海");
        page.findViewById(R.id.btn_debug_load).performClick();
        assertEquals(HOME + "/list/?city=上海", url(webView));
    }
}
