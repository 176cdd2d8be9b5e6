package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.login.LoginIMService;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.stubserver.ApiServer;
import com.easemob.chat.EMChatManager;
import com.easemob.chatui.activity.ChatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Clears the stored user and the IM session first, so each test starts logged out whatever an
     * earlier test left; setup() takes the activity through create, start and resume.
     */
    private static LoginActivity open(Intent intent) {
        UserManager.getInstance().setUser(null);
        EMChatManager.getInstance().logout();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /** Asks for a code by SMS (or by voice) and answers the code the server kept for the number. */
    private static String askCode(LoginActivity login, String mobile, boolean voice) {
        // The code held before the click, so the wait below passes only once the server has issued
        // a new one; asking twice for one number would otherwise match the old code at once.
        String before = ApiServer.lastCode(mobile);
        type(login, R.id.edt_mobile, mobile);
        login.findViewById(voice ? R.id.voice_code_btn : R.id.btn_getcode).performClick();
        // Both must hold: the server stored a fresh code and the app showed its confirmation
        // toast.
        assertTrue(Screens.idleUntil(() -> ApiServer.lastCode(mobile) != null && !ApiServer.lastCode(mobile).equals(before)
                && "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        return ApiServer.lastCode(mobile);
    }

    /**
     * Only types and clicks; the outcome arrives asynchronously and each caller waits for it.
     */
    private static void logIn(LoginActivity login, String code) {
        type(login, R.id.edt_code, code);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * Depth-first search returning the first EditText in the tree, or null when there is none.
     */
    static EditText editText(android.view.View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText e = editText(((android.view.ViewGroup) root).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Resetting first keeps a toast from an earlier step from being read as this action's answer;
     * the result is null if no toast appeared while waiting.
     */
    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        Screens.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void meTabLogsInANewNumberBySmsCodeAndShowsItsDefaultNickname() {
        ApiServer.start();
        UserManager.getInstance().setUser(null);
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity main = controller.get();
        main.onTabClicked(main.findViewById(R.id.tab3));
        assertTrue(Screens.idleUntil(() -> Screens.texts(main).contains("点击登录")));
        main.findViewById(R.id.txt_login_name).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        final LoginActivity login = open(intent);
        String code = askCode(login, "13912345678", false);
        logIn(login, code);
        assertTrue(Screens.idleUntil(() -> login.isFinishing()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        User user = UserManager.getInstance().getUser();
        // The token saved on the user must map back to the number that logged in, and the IM
        // session must belong to that same user.
        assertEquals("13912345678", ApiServer.tokenUser(user.getTokenId()));
        assertEquals(user.getImId(), EMChatManager.getInstance().getCurrentUser());

        // back on the me tab: the profile and the balance come from the server
        controller.pause().resume();
        final TextView name = (TextView) main.findViewById(R.id.txt_login_name);
        final TextView money = (TextView) main.findViewById(R.id.my_money_show);
        // The balance is fetched asynchronously, so the test waits on it; the default nickname is
        // "用户" plus the last four digits, 5678 for 13912345678.
        assertTrue(Screens.idleUntil(() -> "¥ 0".equals(money.getText().toString())));
        assertEquals("用户5678", name.getText().toString());
    }

    @Test
    public void logInFromAPlaceChatWhileTheImIsStillLoggedInOpensTheChatAndTheChatListShowsTheNamesItFetches() {
        ApiServer.start();
        // The extras name the contact and place the chat should open with after login.
        Intent intent = ActivityFactory.getActivity(2);
        intent.putExtra("from", 5);
        intent.putExtra("userId", "sales_p1001");
        intent.putExtra("placeName", "三里屯创意会议中心");
        final LoginActivity login = open(intent);
        // An IM session for this number is already open before the login; login must still end in
        // the chat.
        EMChatManager.getInstance().login("im_13800000001", "kept-from-an-earlier-session", null);
        logIn(login, askCode(login, "13800000001", false));
        assertTrue(Screens.idleUntil(() -> login.isFinishing()));
        Intent chatIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        assertEquals("sales_p1001", chatIntent.getStringExtra("userId"));

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        editText(chat.getWindow().getDecorView()).setText("周六还有空档吗？");
        assertTrue(Screens.clickText(chat.getWindow().getDecorView(), "发送"));
        assertTrue(Screens.idleUntil(() -> Screens.texts(chat).contains("im_13800000001: 周六还有空档吗？")));

        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.onTabClicked(main.findViewById(R.id.tab2));
        final List<String> started = new ArrayList<String>();
        // addAll keeps services seen in earlier polls, so the wait ends once the IM info service
        // has started at any point.
        assertTrue(Screens.idleUntil(() -> started.addAll(Screens.runStartedServices()) && started.contains(".user.ImInfoService")));
        assertTrue(Screens.idleUntil(() -> Screens.texts(main).contains("王经理: 周六还有空档吗？")));
        // The fetched name also replaces the raw id in the chat title.
        assertTrue(Screens.texts(Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get()).contains("王经理 - 三里屯创意会议中心"));
    }

    @Test
    public void theAppsOwnChecksAndTheServersAnswersOnCodes() {
        ApiServer.start();
        final LoginActivity login = open(ActivityFactory.getActivity(2));
        String mobile = "13800000002";

        // These two are rejected by the app itself: an empty number and one with only seven
        // digits.
        type(login, R.id.edt_mobile, "");
        assertEquals("请输入手机号码", toastAfter(() -> login.findViewById(R.id.btn_getcode).performClick()));
        type(login, R.id.edt_mobile, "1380000");
        assertEquals("手机号码格式不正确", toastAfter(() -> login.findViewById(R.id.btn_getcode).performClick()));

        String code = askCode(login, mobile, false);
        assertEquals("请输入验证码", toastAfter(() -> logIn(login, "")));
        // Picks a code that can never equal the issued one.
        String wrong = code.equals("123456") ? "654321" : "123456";
        assertEquals("验证码错误", toastAfter(() -> logIn(login, wrong)));
        ApiServer.expireCodes(mobile);
        assertEquals("验证码已过期，请重新获取", toastAfter(() -> logIn(login, code)));
        // None of the rejected codes stored a user.
        assertNull(UserManager.getInstance().getUser());

        // a voice code replaces the stale one
        String voice = askCode(login, mobile, true);
        logIn(login, voice);
        assertTrue(Screens.idleUntil(() -> login.isFinishing()));
        assertEquals(mobile, UserManager.getInstance().getUser().getMobile());
        assertEquals("小红", UserManager.getInstance().getUser().getNickName());
        assertEquals("请先获取验证码", toastAfter(() -> {
            // A fresh screen has asked for no code, so even the code just used is refused.
            LoginActivity again = open(ActivityFactory.getActivity(2));
            type(again, R.id.edt_mobile, mobile);
            logIn(again, voice);
        }));
    }

    @Test
    public void imLogInServiceLogsTheStoredUserInToTheIm() {
        ApiServer.start();
        Screens.signIn("13800000001");
        String imId = UserManager.getInstance().getUser().getImId();
        // Only the IM session is dropped; the stored user stays, so the service has to log in from
        // it.
        EMChatManager.getInstance().logout();

        Intent intent = ActivityFactory.getActivity(94);
        assertEquals(LoginIMService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(LoginIMService.class, intent).create().startCommand(0, 1);
        assertTrue(Screens.idleUntil(() -> imId.equals(EMChatManager.getInstance().getCurrentUser())));
    }
}
