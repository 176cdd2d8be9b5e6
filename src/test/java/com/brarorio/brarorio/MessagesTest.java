package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.baidumap.BaiduLBSHelper;
import com.brarorio.baidumap.BaiduLBSService;
import com.brarorio.brarorio.api.ApiConstants;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.common.DebugActivity;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.main.MainApplication;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.message.SysMsg;
import com.brarorio.brarorio.message.SysMsgActivity;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.webview.CommonWebActivity;
import com.brarorio.stubserver.ApiServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void aPushIsKeptCountedOnTheTabBadgeAndListedWhenItsNotificationIsTapped() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup();
        // The badge is a private field, read by reflection.
        BadgeView badge = ReflectionHelpers.getField(controller.get(), "mBadgeIM");
        assertFalse(badge.isShown());

        // the push SDK hands a notification message to the app's handler
        JSONObject custom = new JSONObject().put("alert", "五道口青年空间周末派对特惠").put("url", "https://m.example.com/promo/p1004");
        // The later push carries a url in its custom payload; the earlier one has none.
        UMessage message = new UMessage(new JSONObject().put("msg_id", "uAK01").put("body",
                new JSONObject().put("title", "场地特惠").put("text", "五道口青年空间周末派对特惠").put("custom", custom.toString())));
        UMessage earlier = new UMessage(new JSONObject().put("msg_id", "uAK00").put("body",
                new JSONObject().put("title", "系统通知").put("text", "询价服务升级").put("custom", new JSONObject().put("alert", "询价服务升级").toString())));
        PushAgent agent = PushAgent.getInstance(app);
        agent.getMessageHandler().dealWithNotificationMessage(app, earlier);
        agent.getMessageHandler().dealWithNotificationMessage(app, message);
        Screens.settle();
        // Each handled push posts its own notification.
        assertEquals(2, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // The badge count is read on resume: two pushes, "2".
        controller.pause().resume();
        assertTrue(badge.isShown());
        assertEquals("2", badge.getText().toString());

        agent.getNotificationClickHandler().dealWithCustomAction(app, message);
        assertTrue(Screens.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SysMsgActivity.class.getName(), open.getComponent().getClassName());
        SysMsgActivity list = Robolectric.buildActivity(SysMsgActivity.class, open).setup().get();
        Screens.settle();
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).containsAll(Arrays.asList("五道口青年空间周末派对特惠", "询价服务升级")));
        // Once the list has been shown, the badge clears on the next resume.
        controller.pause().resume();
        assertFalse(badge.isShown());

        ListView messages = (ListView) list.findViewById(R.id.sys_msg_list);
        // The list order is not assumed; the row with a non-empty url is the one clicked.
        int position = ((SysMsg) messages.getAdapter().getItem(0)).getUrl().isEmpty() ? 1 : 0;
        messages.performItemClick(messages.getChildAt(position), position, position);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.example.com/promo/p1004", page.getStringExtra("url"));
    }

    @Test
    public void theMessagesTabAsksForLogInThenShowsTheConversations() {
        ApiServer.start();
        // Logged off, the messages tab starts the login screen instead of showing conversations.
        UserManager.getInstance().logoff();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, ActivityFactory.getActivity(1)).setup().get();
        main.onTabClicked(main.findViewById(R.id.tab2));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(3, login.getIntExtra("from", 0));

        Screens.signIn("13800000001");
        // The IM login finishes asynchronously after signIn.
        assertTrue(Screens.idleUntil(() -> EMChatManager.getInstance().getCurrentUser() != null));
        EMMessage question = EMMessage.createSendMessage(EMMessage.Type.TXT);
        question.addBody(new TextMessageBody("周六下午还有空档吗？"));
        question.setReceipt("sales_p1001");
        EMChatManager.getInstance().sendMessage(question, null);

        main.onTabClicked(main.findViewById(R.id.tab2));
        Screens.settle();
        // A second tap while logged in starts nothing and shows the conversation with its last
        // message.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(Screens.texts(main).toString(), Screens.texts(main).contains("sales_p1001: 周六下午还有空档吗？"));
    }

    @Test
    public void theDebugScreenShowsTheSettingsAndSwitchesTheApiHostInNonReleaseBuilds() {
        ApiServer server = ApiServer.start();
        Screens.signIn("13800000002");
        // The location service runs first and the wait ends once a city is stored, so the debug
        // screen has a location to show.
        Robolectric.buildService(BaiduLBSService.class, ActivityFactory.getActivity(9)).create().startCommand(0, 1);
        assertTrue(Screens.idleUntil(() -> BaiduLBSHelper.getLocation(RuntimeEnvironment.getApplication()).getExtras().getString("bd_city") != null));

        // the hidden way in: eight quick taps on a screen's title
        SysMsgActivity screen = Robolectric.buildActivity(SysMsgActivity.class, ActivityFactory.getActivity(31)).setup().get();
        tapTitle(screen);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(DebugActivity.class.getName(), intent.getComponent().getClassName());
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().get();
        TextView info = (TextView) debug.findViewById(R.id.txt_debug);
        for (String shown : new String[] { "\"mobile\":\"13800000002\"", "header:", "##API HOST:\n" + server.baseUrl() + "\n",
                "##BUILD_TARGET:\ndebug\n", "##EASEMOB_APPKEY:\nbrarorio#brarorio\n", "##LOCATION:\n39.915119,116.403963;北京;东长安街\n" }) {
            assertTrue(info.getText().toString(), info.getText().toString().contains(shown));
        }

        debug.findViewById(R.id.btn_apihost).performClick();
        AlertDialog targets = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 selects the gamma host, and the shown text updates at once.
        shadowOf(targets).clickOnItem(1);
        assertEquals(ApiConstants.API_HOST_GAMMA, ApiConstants.getApiHost());
        assertTrue(info.getText().toString().contains("##API HOST:\n" + ApiConstants.API_HOST_GAMMA + "\n"));
        debug.findViewById(R.id.btn_apihost).performClick();
        // Item 0 brings back the stub server's address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(server.baseUrl(), ApiConstants.getApiHost());

        // a release build has no debug screen
        MainApplication.setmBuildTarget("release");
        // With the build target set to release, the same taps start nothing.
        tapTitle(screen);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static void tapTitle(android.app.Activity screen) {
        View title = screen.findViewById(R.id.title);
        // The clicks run back to back on the test thread, so they count as quick taps.
        for (int i = 0; i < 8; i++) {
            title.performClick();
        }
    }
}
