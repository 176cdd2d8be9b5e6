package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.user.AccountDetailDataRsp;
import com.brarorio.brarorio.user.User;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.wode.FetchMoneyActivity;
import com.brarorio.brarorio.wode.MyMoneyPackage;
import com.brarorio.brarorio.wode.PraiseListActivity;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String askCode(FetchMoneyActivity fetch, String mobile) {
        // Only a code newer than the one held before counts, and the toast shows the screen got
        // the answer.
        String before = ApiServer.lastCode(mobile);
        fetch.findViewById(R.id.yzm_timer).performClick();
        assertTrue(Screens.idleUntil(() -> ApiServer.lastCode(mobile) != null && !ApiServer.lastCode(mobile).equals(before)
                && "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast())));
        return ApiServer.lastCode(mobile);
    }

    private static String confirm(FetchMoneyActivity fetch, String amount, String account, String name, String code) {
        type(fetch, R.id.fetch_money_number, amount);
        type(fetch, R.id.account_alipay_number, account);
        type(fetch, R.id.fetch_money_name, name);
        type(fetch, R.id.yzm, code);
        // Returns the toast shown after the click; every field is retyped, so earlier calls leave
        // nothing behind.
        return LoginTest.toastAfter(() -> fetch.findViewById(R.id.fetch_confirm_btn).performClick());
    }

    @Test
    public void walletShowsBalanceAndTransactionsAndAWithdrawalToAlipayLowersTheBalance() {
        ApiServer.start();
        Screens.signIn("13800000001");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.onTabClicked(main.findViewById(R.id.tab3));
        // The balance appears only once the me tab's request is answered.
        assertTrue(Screens.idleUntil(() -> "320.5".equals(text(main, R.id.my_money_show))));
        main.findViewById(R.id.txt_money).performClick();
        MyMoneyPackage wallet = Robolectric.buildActivity(MyMoneyPackage.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("320.5", text(wallet, R.id.account_number));
        assertEquals("120.5", text(wallet, R.id.package_count));
        ListView list = (ListView) wallet.findViewById(R.id.detail_package_list);
        assertTrue(Screens.idleUntil(() -> Screens.texts(wallet).containsAll(Arrays.asList("活动奖励", "流水号: A20260105001", "+¥200.0"))));
        // The adapter has one extra row before the transactions and one after, so position 2 is
        // the second transaction.
        assertEquals("订单返现", ((AccountDetailDataRsp) list.getAdapter().getItem(2)).getDescription());

        wallet.findViewById(R.id.apply_fetch_money).performClick();
        // The wallet asks for a result; the same Intent is used to hand it back below.
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        FetchMoneyActivity fetch = Robolectric.buildActivity(FetchMoneyActivity.class, request.intent).setup().get();
        assertEquals("¥320.5", text(fetch, R.id.money_number));
        assertEquals("13800000001", text(fetch, R.id.register_phone_number));
        String code = askCode(fetch, "13800000001");
        assertEquals("已经受理了您的提现请求，请留意提现账户", confirm(fetch, "20.5", "zhang@example.com", "张三", code));
        assertTrue(fetch.isFinishing());
        // Result code 1 is what the wallet gets back below; on the server, 320.5 - 20.5 leaves
        // 300.0.
        assertEquals(1, shadowOf(fetch).getResultCode());
        assertEquals(300.0, ApiServer.account("13800000001").getDoubleValue("balance"), 0.001);

        shadowOf(wallet).receiveResult(request.intent, 1, null);
        assertTrue(Screens.idleUntil(() -> "300.0".equals(text(wallet, R.id.account_number))
                && Screens.texts(wallet).contains("-¥20.5")));
        assertTrue(Screens.texts(wallet).contains("提现到支付宝 zhang@example.com（张三）"));
        // Three transactions plus the two extra rows.
        assertEquals(3 + 2, list.getAdapter().getCount());
    }

    @Test
    public void withdrawalChecksItsFieldsAndShowsTheServersAnswers() {
        ApiServer.start();
        Screens.signIn("13800000001");
        Intent intent = ActivityFactory.getActivity(53);
        intent.putExtra("account_money", 320.5f);
        FetchMoneyActivity fetch = Robolectric.buildActivity(FetchMoneyActivity.class, intent).setup().get();
        // Kept to show that no failed attempt below moves money.
        double balance = ApiServer.account("13800000001").getDoubleValue("balance");

        // One more field is filled on each call, so each message is the first check that fails, in
        // the screen's order.
        assertEquals("请输入转出金额", confirm(fetch, "", "", "", ""));
        assertEquals("输入的转出金额格式错误，请重新输入", confirm(fetch, "12.345", "", "", ""));
        assertEquals("请输入支付宝账号", confirm(fetch, "10", "", "", ""));
        // A bare word is refused as an account; a mobile number is accepted.
        assertEquals("请输入有效的支付宝帐号", confirm(fetch, "10", "zhang", "", ""));
        assertEquals("请输入收款人姓名", confirm(fetch, "10", "13900001111", "", ""));
        assertEquals("请输入验证码", confirm(fetch, "10", "13900001111", "张三", ""));

        String code = askCode(fetch, "13800000001");
        // Any code other than the one sent.
        String wrong = code.equals("123456") ? "654321" : "123456";
        assertEquals("验证码错误", confirm(fetch, "10", "13900001111", "张三", wrong));
        // 99999 exceeds the 320.5 balance; the screen stays open.
        assertEquals("余额不足", confirm(fetch, "99999", "13900001111", "张三", code));
        assertFalse(fetch.isFinishing());
        assertEquals(balance, ApiServer.account("13800000001").getDoubleValue("balance"), 0.001);
    }

    @Test
    public void walletLoadsTheNextPageOfTransactionsAndAStaleLogInShowsTheServersMessage() {
        ApiServer.start();
        Screens.signIn("13800000003");
        MyMoneyPackage wallet = Robolectric.buildActivity(MyMoneyPackage.class, ActivityFactory.getActivity(54)).setup().get();
        ListView list = (ListView) wallet.findViewById(R.id.detail_package_list);
        // The first page holds 20 transactions, plus the two extra rows.
        assertTrue(Screens.idleUntil(() -> "110.0".equals(text(wallet, R.id.account_number)) && list.getAdapter().getCount() == 20 + 2));
        assertTrue(Screens.texts(wallet).contains("订单返现22"));
        // The last adapter position is the footer that holds the more button.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(Screens.clickText(footer, "查看更多"));
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getCount() == 22 + 2));
        // Positions 1 to 22 hold the 22 transactions, so 22 is the last one, from the second page.
        assertEquals("订单返现1", ((AccountDetailDataRsp) list.getAdapter().getItem(22)).getDescription());

        // a withdrawal reloads the first page, the withdrawal on top
        wallet.findViewById(R.id.apply_fetch_money).performClick();
        ShadowActivity.IntentForResult request = shadowOf(wallet).getNextStartedActivityForResult();
        FetchMoneyActivity fetch = Robolectric.buildActivity(FetchMoneyActivity.class, request.intent).setup().get();
        confirm(fetch, "10", "13900001111", "张三", askCode(fetch, "13800000003"));
        shadowOf(wallet).receiveResult(request.intent, 1, null);
        assertTrue(Screens.idleUntil(() -> "提现到支付宝 13900001111（张三）".equals(((AccountDetailDataRsp) list.getAdapter().getItem(1)).getDescription())));
        // Only the first page is reloaded: 20 + 2, not 23 + 2.
        assertEquals(20 + 2, list.getAdapter().getCount());

        User user = UserManager.getInstance().getUser();
        // A token the server does not know makes the next request fail with the server's message.
        user.setTokenId("a-token-the-server-no-longer-knows");
        UserManager.getInstance().setUser(user);
        String shown = LoginTest.toastAfter(() -> Robolectric.buildActivity(MyMoneyPackage.class, ActivityFactory.getActivity(54)).setup());
        assertEquals("请先登录", shown);
    }

    /**
     * Only rows currently laid out are searched; a row scrolled out of the list is not found.
     */
    private static View rowOf(ListView list, String placeName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.place_name);
            if (name != null && placeName.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row of " + placeName);
    }

    @Test
    public void favouritesListTheLikedPlacesOpensOneAndUnlikesOne() {
        ApiServer.start();
        Screens.signIn("13800000001");
        PraiseListActivity praise = Robolectric.buildActivity(PraiseListActivity.class, ActivityFactory.getActivity(55)).setup().get();
        ListView list = (ListView) praise.findViewById(R.id.praise_list);
        assertTrue(Screens.idleUntil(() -> Screens.texts(praise).containsAll(Arrays.asList("陆家嘴滨江会议中心", "三里屯创意会议中心"))));
        assertTrue(Screens.texts(praise).containsAll(Arrays.asList("600平米 300人", "朝阳区 三里屯")));

        View row = rowOf(list, "三里屯创意会议中心");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        Intent detail = shadowOf(praise).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(12).getComponent(), detail.getComponent());
        assertEquals("P1001", detail.getStringExtra("place_id"));

        row.findViewById(R.id.favorite_icon).performClick();
        // Unliking asks for confirmation in a dialog first.
        assertTrue(Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertTrue(Screens.idleUntil(() -> !Screens.texts(praise).contains("三里屯创意会议中心")));
        assertTrue(Screens.texts(praise).contains("陆家嘴滨江会议中心"));

        // A new screen loads the list again, so the removal must have reached the server.
        PraiseListActivity again = Robolectric.buildActivity(PraiseListActivity.class, ActivityFactory.getActivity(55)).setup().get();
        assertTrue(Screens.idleUntil(() -> Screens.texts(again).contains("陆家嘴滨江会议中心")));
        assertFalse(Screens.texts(again).contains("三里屯创意会议中心"));
    }
}
