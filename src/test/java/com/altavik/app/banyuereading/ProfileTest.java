/*
 * Drives the current profile screens under Robolectric while signed in as seeded user 1. It covers
 * showing the profile, saving an edited name, changing the password, and setting an avatar from
 * the camera or the gallery. It also covers the cases where CameraOperation returns no path, the
 * real-name check, feedback, and a profile left before the server replies. Each test clicks
 * through the validation messages in order, then checks the screen's result and the record in the
 * stub server's Store.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.altavik.app.banyuereading.activity.CheckRealNameActivity;
import com.altavik.app.banyuereading.activity.EditWithTextActivity;
import com.altavik.app.banyuereading.activity.FeedbackActivity;
import com.altavik.app.banyuereading.activity.ShowIconActivity;
import com.altavik.app.banyuereading.activity.UserInfoActivity;
import com.altavik.app.banyuereading.tools.CameraOperation;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running program's profile screens (activity/), signed in as a seeded user. */
public class ProfileTest extends AppTest {

    @Before
    public void signIn() {
        signInAs("1");
    }

    @Test
    public void profileShowsTheUserAndSavesAnEditedName() {
        UserInfoActivity info = start(UserInfoActivity.class);
        // The name appears only once the server's profile answer has arrived.
        waitUntil(() -> text(info, R.id.info_text_name).equals("张三"));
        assertEquals(Arrays.asList("男", "1990-5-20", "zhangsan@example.com", "已实名"), Arrays.asList(text(info, R.id.info_text_sex),
                text(info, R.id.info_text_birth), text(info, R.id.info_text_mail), text(info, R.id.info_text_real)));

        info.findViewById(R.id.info_linear_name).performClick();
        // Robolectric records the started intent without running it, so the editor is started by
        // hand with that intent.
        Intent intent = next(info);
        EditWithTextActivity edit = start(EditWithTextActivity.class, intent);
        assertEquals("张三", text(edit, R.id.contentEditor));
        type(edit, R.id.contentEditor, "张小三");
        assertEquals("修改成功", clickForToast(edit, R.id.ok));
        assertTrue(edit.isFinishing());
        // Hands the editor's result code back to the info screen with no data; that result makes
        // the info screen show the new name.
        shadowOf(info).receiveResult(intent, shadowOf(edit).getResultCode(), null);
        waitUntil(() -> text(info, R.id.info_text_name).equals("张小三"));
    }

    @Test
    public void passwordChangesOnlyWithTheOldPassword() {
        // Unlike the older editor, no defaultText extra is given here.
        Intent intent = intent(EditWithTextActivity.class)
                .putExtra("inType", 3).putExtra("title", "修改密码").putExtra("subType", "").putExtra("hintText", "");
        EditWithTextActivity edit = start(EditWithTextActivity.class, intent);
        assertEquals("修改密码", text(edit, R.id.text_title));
        assertEquals("请输入旧密码", clickForToast(edit, R.id.ok));
        type(edit, R.id.oldPassword, "111111");
        assertEquals("请输入新密码", clickForToast(edit, R.id.ok));
        type(edit, R.id.newPassword, "abcdef");
        assertEquals("原密码错误", clickForToast(edit, R.id.ok));
        // A wrong old password leaves the stored password unchanged.
        assertEquals("123456", Store.find("users", "user_id", "1").optString("password"));

        type(edit, R.id.oldPassword, "123456");
        assertEquals("密码修改成功", clickForToast(edit, R.id.ok));
        assertTrue(edit.isFinishing());
        assertEquals("abcdef", Store.find("users", "user_id", "1").optString("password"));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserInfoActivity info = start(UserInfoActivity.class);
        waitUntil(() -> text(info, R.id.info_text_name).equals("张三"));
        info.findViewById(R.id.info_linear_head).performClick();
        Intent intent = next(info);
        ShowIconActivity icon = start(ShowIconActivity.class, intent);

        icon.findViewById(R.id.fromCamera).performClick();
        Intent camera = next(icon);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with one opaque colour before it is handed back.
        photo.eraseColor(0xFF3366CC);
        shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitUntil(icon::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(icon).getResultCode());

        String path = Store.find("users", "user_id", "1").optString("head_img");
        // A path other than the seeded one shows that a new upload was recorded and saved as
        // head_img.
        assertNotEquals("upload/head/1.png", path);
        JSONObject upload = Store.find("uploads", "path", "/" + path);
        try (InputStream in = new URL("http://203.0.113.10/" + path).openStream()) {
            byte[] served = in.readAllBytes();
            assertTrue(served.length > 0);
            // The served bytes must equal the Base64-decoded data the uploads table holds for that
            // path.
            assertArrayEquals(java.util.Base64.getDecoder().decode(upload.getString("data")), served);
        }
    }

    @Test
    public void aPickedImageWithNoFileIsNotSent() {
        // The current avatar path is given as the imgPath extra.
        ShowIconActivity icon = start(ShowIconActivity.class, "imgPath", "upload/head/1.png");
        icon.findViewById(R.id.fromGallery).performClick();
        Intent gallery = next(icon);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // no provider here holds the picked image, so its query finds no row
        shadowOf(icon).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Runs the result handling; the screen stays open and head_img keeps its seeded value.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(icon.isFinishing());
        assertEquals("upload/head/1.png", Store.find("users", "user_id", "1").optString("head_img"));
    }

    @Test
    public void aPhotoThatCannotBeStoredGivesNoPath() throws Exception {
        // the app's folder cannot be made: the storage's place is taken by a plain file
        File taken = File.createTempFile("storage", null);
        taken.deleteOnExit();
        // Points external storage below a regular file, so no folder can be created there.
        ShadowEnvironment.setExternalStorageDirectory(new File(taken, "sdcard").toPath());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // When the photo cannot be saved, the result is an empty string rather than a path.
        assertEquals("", new CameraOperation().onActivityResult(CameraOperation.TAKE_PHOTO, Activity.RESULT_OK, new Intent().putExtra("data", photo)));
    }

    @Test
    public void aVideoWithNoAddressGivesNoPath() {
        ShowIconActivity icon = start(ShowIconActivity.class, "imgPath", "upload/head/1.png");
        CameraOperation camera = new CameraOperation();
        // initVideo ties the operation to a screen; a video result with only a duration and no
        // data address gives an empty string.
        camera.initVideo(icon);
        assertEquals("", camera.onActivityResult(CameraOperation.TAKE_VIDEO, Activity.RESULT_OK, new Intent().putExtra("duration", 3)));
    }

    @Test
    public void realNameCheckAsksForEachFieldThenPasses() {
        signInAs("2");
        CheckRealNameActivity check = start(CheckRealNameActivity.class);
        assertEquals("请输入真实姓名", clickForToast(check, R.id.submit));
        type(check, R.id.realName, "李四");
        assertEquals("请输入身份证号码", clickForToast(check, R.id.submit));
        // A ten-digit number fails the format check; the 18-character number typed next passes.
        type(check, R.id.idCard, "1101011995");
        assertEquals("身份证号码格式不正确", clickForToast(check, R.id.submit));
        type(check, R.id.idCard, "11010119950801002X");
        assertEquals("实名认证成功", clickForToast(check, R.id.submit));
        assertTrue(check.isFinishing());
        // Success also sets the local real-name flag, not only the stored realname_state.
        assertTrue(Utils.getUserRealName(check));
        assertEquals("2", Store.find("users", "user_id", "2").optString("realname_state"));
    }

    @Test
    public void feedbackNeedsATypeAndTenCharacters() {
        FeedbackActivity feedback = start(FeedbackActivity.class);
        type(feedback, R.id.feedback_content, "书柜的门有时打不开，请检查一下");
        // The content is long enough, but no type has been chosen yet.
        assertEquals("请选择反馈类型", clickForToast(feedback, R.id.feedback_send));
        feedback.findViewById(R.id.feedback_advice).performClick();
        // Three characters is below the ten-character minimum.
        type(feedback, R.id.feedback_content, "太慢了");
        assertEquals("请输入不少于10字的反馈内容", clickForToast(feedback, R.id.feedback_send));
        type(feedback, R.id.feedback_content, "书柜的门有时打不开，请检查一下");
        assertEquals("提交成功，感谢您的反馈！", clickForToast(feedback, R.id.feedback_send));
        assertTrue(feedback.isFinishing());
        List<JSONObject> mine = Store.where("feedback", "user_id", "1");
        // The last feedback row for user 1 is the one just sent; its title joins the chosen type's
        // label with a fixed text.
        JSONObject sent = mine.get(mine.size() - 1);
        assertEquals("产品建议：不顺畅，我有意见", sent.optString("title"));
        assertEquals("书柜的门有时打不开，请检查一下", sent.optString("content"));
    }

    @Test
    public void profileLeftBeforeItsAnswerCameStaysClosed() {
        // Stops at resume, so the profile request is still in flight when the screen is left.
        ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).create().start().resume();
        screen.get().findViewById(R.id.button_backward).performClick();
        screen.pause().stop().destroy();
        // Waits until OkHttp has no running calls, so the reply has arrived; idle then runs its
        // callbacks against the destroyed screen.
        waitUntil(() -> OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isDestroyed());
    }
}
