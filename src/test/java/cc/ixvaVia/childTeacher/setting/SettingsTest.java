/*
 * Drives SettingActivity under Robolectric against a freshly reset Backend with the teacher logged
 * in, and checks what each settings entry does. It covers the avatar change through the gallery
 * and crop intents, cache clearing with its confirmation while a send is in progress, the feedback
 * screen with the result it hands back, and the about and WeiboActivity screens. Each test clicks
 * views and answers requests with receiveResult. It then reads toasts, dialogs, the static
 * AppContext and Constants fields, and Backend.dump() to see the effects. Static state that a test
 * changes, such as Constants.isSending, is restored in a finally block so other tests start clean.
 */
package cc.ixvaVia.childTeacher.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.ui.AboutUsActivity;
import cc.ixvaVia.childTeacher.ui.OpinionActivity;
import cc.ixvaVia.childTeacher.ui.SettingActivity;
import cc.ixvaVia.childTeacher.ui.WeiboActivity;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen's avatar, cache, feedback and information entries. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Rebuilt before every test, only after the backend reset and login, so each test gets a new
     * screen on fresh data.
     */
    private SettingActivity setting;

    @Before
    public void setUp() {
        Backend.start();
        // The backend is started and then reset so every test sees the same server data; the login
        // below depends on that reset state.
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        // Drops any activities queued before this point, so getNextStartedActivity in the tests
        // only returns what the settings screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // setup() runs the activity through create, start and resume, so its views exist and their
        // click handlers are wired.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Creates the parent folders first because the cache and image folders may not exist yet; any
     * existing file is overwritten.
     */
    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as a PNG, so the file is a real decodable
     * picture with known dimensions.
     */
    private static void png(File f, int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        write(f, bytes.toByteArray());
    }

    /**
     * A photo from the gallery is cropped square, uploaded and becomes the avatar (offline it is refused).
     * Native graphics, as the app starts, decode the real pictures.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeAvatarFromGallery() throws IOException {
        // Tapping the avatar row opens a chooser dialog; item 1 is the gallery choice.
        setting.findViewById(R.id.setting_ll_icon).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1); // 从相册选择
        // The pick is kept as an IntentForResult so the test can answer exactly that request
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = new File(Constants.ImageSaveDir, "picked.png");
        // A 640 by 480 picture is not square, so the crop step has real work to do.
        png(photo, 640, 480);
        // Answering the pick with RESULT_OK and the file URI makes the screen start the crop on
        // that same URI.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        // The crop asks for 400 pixels across, which is why the result written below is 400 by
        // 400.
        assertEquals(400, crop.intent.getIntExtra("outputX", 0));

        // No crop app runs here, so the test writes the cropped result itself at the URI the
        // screen passed in the "output" extra.
        Uri output = crop.intent.getParcelableExtra("output");
        png(new File(output.getPath()), 400, 400); // what the crop screen gives back
        // Kept to prove that a refused upload leaves the avatar URL unchanged.
        String before = AppContext.thumb_url;
        // Offline the upload is refused with the reason, and the avatar stays.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) setting
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored for the second, online attempt.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The same crop result is delivered twice, first offline and then online, so the second
        // attempt uploads the same cropped file.
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestSession.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("头像上传失败"));
        assertEquals("头像上传失败网络不可用，请检查网络设置~", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppContext.thumb_url);

        // With the saved network restored, the same crop answer now leads to a successful upload.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(setting).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestSession.idleUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // The URL is passed as the failure message, so a wrong value is shown in the report.
        assertTrue(AppContext.thumb_url, AppContext.thumb_url.contains("/public/upfile/"));
        String key = AppContext.thumb_url.substring(AppContext.thumb_url.indexOf("public/upfile/"));
        assertTrue(Backend.dump().contains("\"thumb\":\"" + key + "\"")); // the teacher's avatar
        assertTrue(Backend.dump().contains("\"" + key + "\"")); // the uploaded file
    }

    /** Clearing the cache empties the media folders; while a dynamic is sending it asks first. */
    @Test
    public void clearCache() throws IOException {
        // A one-byte file in each cache folder is enough to see whether clearing deletes it.
        File image = new File(Constants.ImageCacheDir, "a.jpg");
        File video = new File(Constants.VideoCacheDir, "b.mp4");
        write(image, new byte[] { 1 });
        write(video, new byte[] { 2 });

        // With isSending set, the screen asks before clearing; the finally block resets it even if
        // an assertion fails.
        Constants.isSending = true;
        try {
            setting.findViewById(R.id.setting_clearcache).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("动态正在发送中，清除缓存可能导致发送失败，确定清除吗？", shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
            // Idling the main looper runs anything the cancel posted before the file is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(image.exists());

            // A second click brings up the same question, now answered with the confirming button.
            setting.findViewById(R.id.setting_clearcache).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
            // The test waits until the done toast appears, which comes only after the clearing
            // finishes.
            TestSession.idleUntil(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Constants.isSending = false;
        }
        // The files are checked after the finally block, once the flag is back to false.
        assertFalse(image.exists());
        assertFalse(video.exists());
    }

    /** An opinion is sent to the server and thanked for; an empty one is not sent. */
    @Test
    public void sendFeedback() {
        setting.findViewById(R.id.setting_suggest).performClick();
        // Feedback is opened for a result, so its answer can be handed back to the settings screen
        // at the end.
        ShadowActivity.IntentForResult open = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(OpinionActivity.class.getName(), open.intent.getComponent().getClassName());
        // The opinion screen is built from the very intent the settings screen started.
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class, open.intent).setup().get();

        // Submitting with no text must leave the screen open.
        opinion.findViewById(R.id.password_submit).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(opinion.isFinishing());

        ((EditText) opinion.findViewById(R.id.opinion_et_text)).setText("希望增加班级相册");
        opinion.findViewById(R.id.password_submit).performClick();
        // The screen finishing marks a successful send.
        TestSession.idleUntil(() -> opinion.isFinishing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.dump().contains("希望增加班级相册"));

        // Passes the opinion screen's result code and intent back to the settings screen, which
        // answers with the thank-you dialog.
        shadowOf(setting).receiveResult(open.intent, shadowOf(opinion).getResultCode(), shadowOf(opinion).getResultIntent());
        assertEquals("感谢您的反馈，我们会尽快处理",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** About us shows the app version; the Weibo entry opens the official page in the browser. */
    @Test
    public void aboutUsAndWeibo() throws Exception {
        setting.findViewById(R.id.setting_aboutus).performClick();
        // About is started with a plain startActivity, so it is read with getNextStartedActivity
        // rather than the for-result variant.
        Intent about = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        // Only the prefix is checked, so the assertion does not depend on the version number.
        assertTrue(((TextView) a.findViewById(R.id.screens_about_version)).getText().toString().startsWith("版本"));

        setting.findViewById(R.id.setting_weibo).performClick();
        Intent weibo = shadowOf(setting).getNextStartedActivity();
        assertEquals(WeiboActivity.class.getName(), weibo.getComponent().getClassName());
        WeiboActivity w = Robolectric.buildActivity(WeiboActivity.class, weibo).setup().get();
        // The shadow WebView records the last URL passed to loadUrl.
        String url = shadowOf((WebView) w.findViewById(R.id.screens_web_webview)).getLastLoadedUrl();
        assertEquals("http://weibo.example/", url);
        assertTrue(TestSession.page(url).contains("<h1>阳光幼儿园</h1>"));
    }

    /** A gallery item the media store gives no file path for is refused with a toast, and no crop starts. */
    @Test
    public void galleryItemWithoutPathIsRefused() {
        setting.findViewById(R.id.setting_ll_icon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        // The expected toast is read from the string resource rather than written out as a
        // literal.
        assertEquals(setting.getString(R.string.t_general_msg_2), ShadowToast.getTextOfLatestToast());
        // Null means no crop request was started after the refusal.
        assertNull(shadowOf(setting).getNextStartedActivityForResult());
    }
}
