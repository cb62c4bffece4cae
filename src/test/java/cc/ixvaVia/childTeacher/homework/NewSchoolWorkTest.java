/*
 * Tests the homework composer. setUp resets the backend, logs in and builds a fresh activity in a,
 * which most tests fill in through its fields, its class picker dialog and its picture slots. The
 * picture slots are driven by answering their startActivityForResult requests: for the camera, a
 * PNG is written where the camera intent points, and for the gallery, a file Uri is returned. A
 * publish is confirmed by waiting for the activity to finish and then reading the homework array
 * from Backend.dump(). Other tests check that the picker survives recreation, that an edit keeps
 * its existing thumbs, that a large gallery file is left untouched and that input without content
 * or a class is refused.
 */
package cc.ixvaVia.childTeacher.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.FamilyWork;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.ui.NewSchoolWorkActivity;

@RunWith(AppTestRunner.class)
public class NewSchoolWorkTest {

    /**
     * Built in setUp for each test; tests that need an intent or a controller build their own
     * instance.
     */
    private NewSchoolWorkActivity a;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        a = Robolectric.buildActivity(NewSchoolWorkActivity.class).setup().get();
    }

    /** Title, text, a photo taken and a gallery picture, and a class; both are uploaded and the homework published. */
    @Test
    public void publishesHomeworkWithPicture() throws Exception {
        ((EditText) a.findViewById(R.id.activity_new_notify_title_edittext)).setText("认识颜色");
        ((EditText) a.findViewById(R.id.activity_new_notify_content_edittext)).setText("找出家里五样红色的东西");
        a.findViewById(R.id.activity_new_notify_class_button).performClick();
        // The class picker appears through the main looper, so the looper is idled before the
        // dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog classes = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Ticks the first class and confirms it; the label then reads 大一班, and the stored classes
        // later read ["101"].
        classes.getListView().performItemClick(null, 0, 0);
        classes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("大一班", ((TextView) a.findViewById(R.id.activity_new_notify_class_textview)).getText().toString());

        // The camera writes where the screen tells it: the app's image folder, set at the program's start.
        a.findViewById(R.id.activity_new_school_work_pic1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // camera
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        // EXTRA_OUTPUT carries a file Uri, and its path is where the test writes the photo.
        File taken = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The path must lie under getFilesDir and its folder must already exist when the intent is
        // sent.
        assertTrue(taken.getPath(), taken.getPath().startsWith(a.getFilesDir().getPath()) && taken.getParentFile().isDirectory());
        // The file is written before the result is delivered, in the same order as a real capture.
        png(taken);
        // The result carries null data, so the activity must take the photo from the path it chose
        // and not from the result intent.
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);

        a.findViewById(R.id.activity_new_school_work_pic2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // gallery
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File img = new File(a.getCacheDir(), "red.png");
        png(img);
        // The gallery result names a file in the cache folder through Uri.fromFile, in the form a
        // picker returns.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));

        a.findViewById(R.id.view_title_bar_right_button).performClick();
        // The activity finishes only after publishing, so isFinishing is the signal to read the
        // backend.
        TestSession.idleUntil(() -> a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("result", false));
        JSONObject hw = null;
        // The new homework is matched by title rather than by index, because the reset data
        // already holds one homework.
        for (Object o : JSON.parseObject(Backend.dump()).getJSONArray("homework")) {
            if ("认识颜色".equals(((JSONObject) o).getString("title"))) {
                hw = (JSONObject) o;
            }
        }
        assertEquals("找出家里五样红色的东西", hw.getString("content"));
        assertEquals("[\"101\"]", hw.getJSONArray("classes").toJSONString());
        // Two thumbs: one for the camera shot and one for the gallery picture.
        assertEquals(2, hw.getJSONArray("thumbs").size());
    }

    /** The class picker comes back with its ticks when the screen is recreated, and still sets the class. */
    @Test
    public void classPickerSurvivesRecreation() {
        // The controller is kept so the same activity can be recreated, as it would be on
        // rotation.
        ActivityController<NewSchoolWorkActivity> c = Robolectric.buildActivity(NewSchoolWorkActivity.class).setup();
        c.get().findViewById(R.id.activity_new_notify_class_button).performClick();
        ShadowLooper.idleMainLooper();
        // The tick is made but not confirmed before recreation. After recreate the dialog must
        // come back with that tick, and confirming it must still set the class.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        NewSchoolWorkActivity b = c.recreate().get();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("大一班", ((TextView) b.findViewById(R.id.activity_new_notify_class_textview)).getText().toString());
    }

    /** Saving an edited homework without new pictures keeps the pictures it has. */
    @Test
    public void editKeepsPictures() {
        // The FamilyWork, with two absolute thumb URLs, is passed through INTENTKEY_DATA so the
        // screen opens on this homework.
        FamilyWork fw = new FamilyWork();
        fw.setId("401");
        fw.setUid(AppContext.userid);
        fw.setTitle("亲子手工");
        fw.setDescription("和爸爸妈妈一起做一个纸风车");
        fw.setIds("大一班");
        fw.setThumb("http://127.0.0.1/public/upfile/a.jpg,http://127.0.0.1/public/upfile/b.jpg");
        final NewSchoolWorkActivity e = Robolectric.buildActivity(NewSchoolWorkActivity.class,
                new Intent().putExtra(Constants.INTENTKEY_DATA, fw)).setup().get();
        // Saves without touching any picture slot.
        e.findViewById(R.id.view_title_bar_right_button).performClick();
        TestSession.idleUntil(() -> e.isFinishing());
        // Index 0 is read because the save updates the seeded homework in place, which stays the
        // only entry.
        JSONObject hw = JSON.parseObject(Backend.dump()).getJSONArray("homework").getJSONObject(0);
        // The stored thumbs are relative: the host prefix of each URL is removed and the order a,
        // b is kept.
        assertEquals("[\"public/upfile/a.jpg\",\"public/upfile/b.jpg\"]", hw.getJSONArray("thumbs").toJSONString());
    }

    /** A large photo picked from the gallery is left as the user has it. */
    @Test
    public void largeGalleryPhotoIsLeftUnchanged() throws Exception {
        a.findViewById(R.id.activity_new_school_work_pic2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // gallery
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File img = new File(a.getCacheDir(), "big.png");
        // Writes a 1200×900 PNG and keeps a copy of its bytes before the result is delivered.
        FileOutputStream out = new FileOutputStream(img);
        android.graphics.Bitmap.createBitmap(1200, 900, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        byte[] picked = Files.readAllBytes(img.toPath());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // Byte-for-byte equality shows that the picked file was not resized or recompressed in
        // place.
        assertArrayEquals("the picked photo was rewritten", picked, Files.readAllBytes(img.toPath()));
    }

    /**
     * Writes a small 40×30 PNG, so the file is a real image that can be decoded.
     */
    private static void png(File f) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** Without a class the homework is refused with the code's own message and nothing is sent. */
    @Test
    public void refusesWithoutClass() {
        ((EditText) a.findViewById(R.id.activity_new_notify_title_edittext)).setText("认识颜色");
        a.findViewById(R.id.view_title_bar_right_button).performClick(); // no content yet: its field shakes
        android.view.View shaken = (android.view.View) a.findViewById(R.id.activity_new_notify_content_edittext).getParent();
        // The shake animation is set on the content field's container, which is found as its
        // parent and checked by id.
        assertTrue(shaken.getId() == R.id.activity_new_notify_content_container && shaken.getAnimation() != null);
        assertTrue(!a.findViewById(R.id.activity_new_school_work_insert_pic).isShown()); // its picture would be dropped
        ((EditText) a.findViewById(R.id.activity_new_notify_content_edittext)).setText("找出家里五样红色的东西");
        a.findViewById(R.id.view_title_bar_right_button).performClick();
        ShadowLooper.idleMainLooper();
        // With title and content filled in, the missing class is the next check, and its toast
        // text is compared.
        assertEquals("请选择班级", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
        // The seeded homework is still the only entry, so nothing was sent.
        assertEquals(1, JSON.parseObject(Backend.dump()).getJSONArray("homework").size());
    }
}
