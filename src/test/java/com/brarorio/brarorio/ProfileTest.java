package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.login.LoginActivity;
import com.brarorio.brarorio.main.MainTabActivity;
import com.brarorio.brarorio.user.AccountRsp;
import com.brarorio.brarorio.user.UserManager;
import com.brarorio.brarorio.wode.BiographyEditActivity;
import com.brarorio.brarorio.wode.FeedbackActivity;
import com.brarorio.brarorio.wode.NicknameEditActivity;
import com.brarorio.brarorio.wode.UserInfoActivity;
import com.brarorio.stubserver.ApiServer;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertOpens(Activity from, int viewId, int screenId) {
        from.findViewById(viewId).performClick();
        Screens.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(screenId).getComponent(), next.getComponent());
    }

    @Test
    public void meTabShowsTheProfileAndBalanceAndOpensItsEntries() throws Exception {
        ApiServer.start();
        Screens.signIn("13800000001");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.onTabClicked(main.findViewById(R.id.tab3));
        assertTrue(Screens.idleUntil(() -> "320.5".equals(text(main, R.id.my_money_show))));
        assertEquals("小明", text(main, R.id.txt_login_name));

        assertOpens(main, R.id.img_avatar, 43);
        assertOpens(main, R.id.txt_myorders, 81);
        main.findViewById(R.id.txt_money).performClick();
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(54).getComponent(), wallet.getComponent());
        assertEquals(320.5f, ((AccountRsp) wallet.getSerializableExtra("event_money_float")).getBalance(), 0.001f);
        assertOpens(main, R.id.favority_list, 55);
        assertOpens(main, R.id.line_about_us, 42);
        assertOpens(main, R.id.line_feedback, 41);

        Application app = RuntimeEnvironment.getApplication();
        main.findViewById(R.id.line_share_app).performClick();
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        assertTrue(Screens.clickText(share.getContentView(), "微信好友"));
        assertFalse(share.isShowing());
        Object shareManager = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mWodeFragment"), "mShareManager");
        assertNotNull(((WXAPIFactory.RecordingWXAPI) ReflectionHelpers.getField(shareManager, "mApi")).getLastReq().message.thumbData);

        main.findViewById(R.id.line_check_upgrade).performClick();
        final List<String> started = new ArrayList<String>();
        assertTrue(Screens.idleUntil(() -> started.addAll(Screens.runStartedServices()) && started.contains(".upgrade.UpgradeService")));
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")));

        // the feedback screen: the note typed is added to the conversation shown
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, ActivityFactory.getActivity(41)).setup().get();
        LoginTest.editText(feedback.getWindow().getDecorView()).setText("希望增加更多上海的场地");
        assertTrue(Screens.clickText(feedback.getWindow().getDecorView(), "发送"));
        assertTrue(Screens.texts(feedback).contains("希望增加更多上海的场地"));
    }

    @Test
    public void profileEditsNicknameAndBiography() {
        ApiServer.start();
        Screens.signIn("13800000002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, ActivityFactory.getActivity(43)).setup().get();
        ShadowActivity shadow = shadowOf(info);
        assertEquals("小红", text(info, R.id.txt_nickname));
        assertEquals("未填写", text(info, R.id.txt_biography));

        info.findViewById(R.id.line_nickname).performClick();
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        NicknameEditActivity nickname = Robolectric.buildActivity(NicknameEditActivity.class, edit.intent).setup().get();
        assertEquals("小红", text(nickname, R.id.edt_nickname));
        ((EditText) nickname.findViewById(R.id.edt_nickname)).setText("");
        nickname.findViewById(R.id.btn_right).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) nickname.findViewById(R.id.edt_nickname)).setText("红红");
        nickname.findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.idleUntil(nickname::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(nickname).getResultCode());
        assertEquals("红红", ApiServer.profile("13800000002").getString("nickName"));
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("红红", text(info, R.id.txt_nickname));

        info.findViewById(R.id.line_biography).performClick();
        edit = shadow.getNextStartedActivityForResult();
        BiographyEditActivity biography = Robolectric.buildActivity(BiographyEditActivity.class, edit.intent).setup().get();
        ((EditText) biography.findViewById(R.id.edt_biography)).setText("喜欢组织读书会");
        biography.findViewById(R.id.btn_right).performClick();
        assertTrue(Screens.idleUntil(biography::isFinishing));
        assertEquals("喜欢组织读书会", ApiServer.profile("13800000002").getString("biography"));
        shadow.receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("喜欢组织读书会", text(info, R.id.txt_biography));

        // a save that fails keeps the biography the server has
        BiographyEditActivity failed = Robolectric.buildActivity(BiographyEditActivity.class, edit.intent).setup().get();
        ((EditText) failed.findViewById(R.id.edt_biography)).setText("周末爬山");
        ApiServer.stopServer();
        try {
            failed.findViewById(R.id.btn_right).performClick();
            assertTrue(Screens.idleUntil(() -> "喜欢组织读书会".equals(UserManager.getInstance().getUser().getBiography())));
            assertFalse(failed.isFinishing());
        } finally {
            ApiServer.start();
        }
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploadedAndTheCameraIsOffered() throws Exception {
        ApiServer.start();
        Screens.signIn("13800000002");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, ActivityFactory.getActivity(43)).setup().get();
        ShadowActivity shadow = shadowOf(info);
        Application app = RuntimeEnvironment.getApplication();
        info.findViewById(R.id.img_avatar).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tack_bt).performClick());
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivityForResult().intent.getAction());
        info.findViewById(R.id.img_avatar).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.album_bt).performClick());
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(app.getCacheDir(), "album_photo.png");
        Bitmap picked = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        assertTrue(Screens.idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
        String url = UserManager.getInstance().getUser().getAvatarUrl();
        String media = ApiServer.start().baseUrl() + "media/";
        assertTrue(url, url.startsWith(media + "avatar/13800000002/"));
        assertNotNull(ApiServer.uploaded(url.substring(media.length())));
        assertEquals(url, ApiServer.profile("13800000002").getString("avatarUrl"));
    }

    @Test
    public void logOutEndsTheServerSessionAndTheImAndGoesBackToTheMainTabs() {
        ApiServer.start();
        Screens.signIn("13800000001");
        String token = UserManager.getInstance().getUser().getTokenId();
        assertEquals("13800000001", ApiServer.tokenUser(token));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, ActivityFactory.getActivity(43)).setup().get();

        info.findViewById(R.id.line_logoff).performClick();
        assertTrue(Screens.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertNull(UserManager.getInstance().getUser());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Screens.idleUntil(() -> ApiServer.tokenUser(token) == null));

        // the log-in screen offers the number again
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ActivityFactory.getActivity(2)).setup().get();
        assertEquals("13800000001", text(login, R.id.edt_mobile));
    }
}
