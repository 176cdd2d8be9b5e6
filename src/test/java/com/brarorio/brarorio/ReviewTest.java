package com.brarorio.brarorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brarorio.brarorio.common.ActivityFactory;
import com.brarorio.brarorio.space.SendDicussActivity;
import com.brarorio.brarorio.space.SpaceNativeDetailActivity;
import com.brarorio.brarorio.wheelview.WheelView;
import com.brarorio.stubserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /** Logs in, opens the place and taps "write a review", as a user does. */
    static SendDicussActivity openReview(String placeId, String mobile) {
        // The user must be signed in before the detail screen opens.
        Screens.signIn(mobile);
        SpaceNativeDetailActivity detail = PlaceDetailTest.openDetail(placeId);
        detail.findViewById(R.id.send_discuss).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(52).getComponent(), intent.getComponent());
        // Robolectric does not start the next screen itself, so it is built from the recorded
        // intent.
        return Robolectric.buildActivity(SendDicussActivity.class, intent).setup().get();
    }

    static JSONObject last(List<JSONObject> reviews) {
        // The newest review is the last element. The list must not be empty, or get throws
        // IndexOutOfBoundsException.
        return reviews.get(reviews.size() - 1);
    }

    @Test
    public void aReviewWithoutPhotosKeepsTheSpacePickedAndIsCounted() {
        ApiServer.start();
        final SendDicussActivity review = openReview("P1001", "13800000002");
        assertEquals("三里屯创意会议中心", ((TextView) review.findViewById(R.id.place_name)).getText().toString());
        assertEquals("星光大厅", ((TextView) review.findViewById(R.id.space_name)).getText().toString());

        // no text: the screen asks for it and sends nothing
        review.findViewById(R.id.send_discuss_ok).performClick();
        assertEquals("请添加评论内容", ShadowToast.getTextOfLatestToast());
        // The test lets pending work run before counting, so that a stray request would show up.
        // P1001 keeps its two existing reviews.
        Screens.settle();
        assertEquals(2, ApiServer.reviews("P1001").size());

        // the second space, four stars, anonymous
        review.findViewById(R.id.space_name_array_contain).performClick();
        ((WheelView) review.popupWindow.getContentView().findViewById(R.id.wheel_view)).setCurrentItem(1);
        review.popupWindow.getContentView().findViewById(R.id.ok).performClick();
        assertEquals("小型会议室", ((TextView) review.findViewById(R.id.space_name)).getText().toString());
        review.findViewById(R.id.checkBox5).performClick();
        assertEquals("好", ((TextView) review.findViewById(R.id.rating_state)).getText().toString());
        // Sending anonymously replaces the nickname with "匿名用户" in the request and in the list
        // shown.
        review.findViewById(R.id.no_send_name).performClick();
        ((EditText) review.findViewById(R.id.edit_dicuss)).setText("小会议室安静，投影清晰。");
        review.findViewById(R.id.send_discuss_ok).performClick();
        assertTrue(Screens.idleUntil(() -> review.isFinishing()));
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());

        JSONObject sent = last(ApiServer.reviews("P1001"));
        assertEquals("S1001B", sent.getString("spaceId"));
        assertEquals("小型会议室", sent.getString("spaceName"));
        assertEquals(4, sent.getIntValue("totalScore"));
        assertEquals("匿名用户", sent.getString("nickName"));

        List<String> texts = Screens.texts(PlaceDetailTest.openDetail("P1001"));
        // The two spaces must match the label exactly. The count is the 2 existing reviews plus
        // the new one, giving 3.
        assertTrue(texts.toString(), texts.contains("全部评论  (3)"));
        assertTrue(texts.toString(), texts.contains("小会议室安静，投影清晰。"));
        assertTrue(texts.toString(), texts.contains("匿名用户"));
    }

    @Test
    public void aReviewWithPhotosUploadsThemAndThenSendsTheReviewWithThem() throws Exception {
        ApiServer.start();
        final SendDicussActivity review = openReview("P2001", "13800000001");
        GridView pics = (GridView) review.findViewById(R.id.gv_pics);

        // a photo from the album: Android hands back the paths of the picked images
        pics.performItemClick(null, 0, 0);
        review.popupWindow.getContentView().findViewById(R.id.album_bt).performClick();
        Intent album = shadowOf(review).getNextStartedActivity();
        assertEquals(ActivityFactory.getActivity(24).getComponent(), album.getComponent());
        // The limit is passed as "imageNmuber", spelled as it stands, and is 5.
        assertEquals(5, album.getIntExtra("imageNmuber", 0));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hall.png");
        // The file is written with java.awt because the test runs on the JVM. The album screen
        // returns file paths in "datalist", not Uris.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", photo);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(photo.getAbsolutePath());
        shadowOf(review).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("datalist", picked));

        // a photo from the camera, cut by the crop screen
        pics.performItemClick(null, 1, 1);
        review.popupWindow.getContentView().findViewById(R.id.tack_bt).performClick();
        Intent camera = shadowOf(review).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data, yet it must still lead to the crop screen.
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(review).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(review).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The adapter holds 3 items while the review sends 2 images, so it keeps one entry beyond
        // the photos.
        assertEquals(3, pics.getAdapter().getCount());

        ((EditText) review.findViewById(R.id.edit_dicuss)).setText("江景一流，设备齐全。");
        review.findViewById(R.id.send_discuss_ok).performClick();
        assertTrue(Screens.idleUntil(() -> review.isFinishing()));
        assertEquals("评论发表成功", ShadowToast.getTextOfLatestToast());

        JSONObject sent = last(ApiServer.reviews("P2001"));
        assertEquals("江景一流，设备齐全。", sent.getString("content"));
        assertEquals("S2001A", sent.getString("spaceId"));
        assertEquals(2, sent.getJSONArray("images").size());
        for (Object image1 : sent.getJSONArray("images")) {
            // Every image must carry the imageId from its upload, which shows the uploads finished
            // before the review was sent.
            assertNotNull(((JSONObject) image1).getString("imageId"));
        }
        List<String> texts = Screens.texts(PlaceDetailTest.openDetail("P2001"));
        // The count is 1 existing review plus the new one, giving 2. The new review appears under
        // the author's own name because the review was not sent anonymously.
        assertTrue(texts.toString(), texts.contains("全部评论  (2)"));
        assertTrue(texts.toString(), texts.contains("小明"));
    }
}
