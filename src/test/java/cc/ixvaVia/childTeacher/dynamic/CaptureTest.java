/*
 * Drives the camera screen in Robolectric through two flows: picking two gallery photos, deleting
 * one in the photo viewer and checking what reaches the composer, and picking a local video that
 * is refused above sixty seconds and accepted below. The nested Gallery provider answers
 * media-store queries from static fields. setUp fills paths, and the video test assigns video
 * before each result it feeds in, so these fields are shared state between the tests and the
 * activities. Each child screen is built by hand from the intent the camera started, and its
 * result is handed back with receiveResult, so the order of those steps matters.
 */
package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.camera.CameraActivity;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;
import cc.ixvaVia.childTeacher.ui.SelectPictureActivity;
import cc.ixvaVia.childTeacher.ui.ViewPhotosActivity;

/** Gallery photos picked from the camera screen, one deleted in the viewer, go on to the composer. */
@RunWith(AppTestRunner.class)
public class CaptureTest {

    /** The device's media store: JPEG rows for images, one row (path, ms, type) for a video. */
    public static class Gallery extends ContentProvider {
        /**
         * Photo paths returned for image queries, one cursor row each; setUp fills it before any
         * activity queries.
         */
        static String[] paths;
        /**
         * The single row (path, duration in ms, mime type) returned for video queries; the video
         * test reassigns it before each result it feeds to the camera.
         */
        static Object[] video;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any URI whose path contains "video" gets the one video row; every other URI gets the
            // image list.
            if (uri.getPath().contains("video")) {
                MatrixCursor v = new MatrixCursor(new String[] { "_data", "duration", "mime_type" });
                v.addRow(video);
                return v;
            }
            // Image rows carry only the DATA column, so the code reading them is expected to ask
            // for the file path alone.
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String p : paths) {
                c.addRow(new Object[] { p });
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        Gallery.paths = new String[] { PublishDynamicTest.photo("g1.jpg"), PublishDynamicTest.photo("g2.jpg") };
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** The intent as another activity receives it on a device: extras copied through a Parcel, not shared. */
    static Intent parcelled(Intent intent) {
        // Writing and reading back through a Parcel builds the copy from serialized extras, the
        // way a device delivers an intent to another activity.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Reading starts at the current position, which is the end after writing, so it must be
        // rewound to zero before the intent is rebuilt.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        // The copy is complete once createFromParcel returns, so the parcel can go back to its
        // pool.
        p.recycle();
        return copy;
    }

    @Test
    public void pickDeleteAndGoOn() {
        // The child id 1002 is checked again on the composer's intent at the end, proving it is
        // carried across every screen.
        Intent start = new Intent().putExtra("babys", "1002");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, start).setup().get();
        // The preview's container, whose size the camera code reads, holds the preview.
        View container = camera.findViewById(R.id.surfaceViewContainer);
        assertTrue(container.getHeight() > 1 && camera.findViewById(R.id.activity_camera_surfaceview).getParent() == container);
        camera.findViewById(R.id.activity_camera_open_gallery).performClick();
        // Takes the intent the gallery button started, which is then used both to build
        // SelectPictureActivity and to identify the result.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(SelectPictureActivity.class.getName(), pick.intent.getComponent().getClassName());

        SelectPictureActivity select = Robolectric.buildActivity(SelectPictureActivity.class, pick.intent).setup().get();
        GridView grid = (GridView) select.findViewById(R.id.selectpicture_gv);
        // Two grid cells, one per Gallery.paths entry.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        select.findViewById(R.id.view_title_bar_right_button).performClick();
        // Feeds the picker's result code and data into the camera's onActivityResult, as a device
        // would after the picker finishes.
        shadowOf(camera).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        final ListView strip = (ListView) camera.findViewById(R.id.activity_camera_pictures_lv);
        // Polls until the photo strip holds both picked photos rather than asserting at once.
        TestSession.idleUntil(() -> strip.getAdapter().getCount() == 2);

        // Tapping a photo opens the viewer; deleting the first leaves the second.
        strip.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult view = shadowOf(camera).getNextStartedActivityForResult();
        // The viewer gets a parcelled copy, so any change it makes to its extras can't reach the
        // camera's own intent objects.
        ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class, parcelled(view.intent)).setup().get();
        // The photo fills the page, and the editing buttons show.
        View pager = viewer.findViewById(R.id.activity_view_photos_photos_viewpager);
        assertEquals(pager.getWidth(), viewer.findViewById(R.id.view_photos_imageview).getWidth());
        assertTrue(viewer.findViewById(R.id.activity_view_photos_delete_button).isShown());
        viewer.findViewById(R.id.activity_view_photos_delete_button).performClick();
        viewer.onBackPressed();
        // The unparcelled view.intent is still passed as the request the result answers.
        shadowOf(camera).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        // One photo is left after the delete and back press.
        assertEquals(1, strip.getAdapter().getCount());

        camera.findViewById(R.id.activity_camera_switch_next).performClick();
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(NewMsgActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> photos = next.getStringArrayListExtra("photos");
        assertEquals(1, photos.size());
        // paths[1] survives because the first photo was the one deleted.
        assertEquals(Gallery.paths[1], photos.get(0));
        assertEquals("1002", next.getStringExtra("babys"));
    }

    @Test
    public void localVideoOfAtMostSixtySecondsGoesOn() throws Exception {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("isVideo", true)).setup().get();
        assertEquals("录像", ((TextView) camera.findViewById(R.id.activity_camera_tv_video)).getText().toString());
        camera.findViewById(R.id.activity_camera_open_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        // In video mode the gallery button fires a plain ACTION_PICK instead of starting
        // SelectPictureActivity.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Clearing the queue means the later getNextStartedActivity calls see only what result
        // handling starts.
        shadowOf(camera).clearNextStartedActivities();
        // The path contains "video", so Gallery answers its query with the video row.
        Intent picked = new Intent().setData(Uri.parse("content://media/external/video/media/7"));

        String path = PublishDynamicTest.photo("v.mp4");
        // 75000 ms is 75 s, over the 60 s limit, so the camera shows a toast and starts nothing.
        Gallery.video = new Object[] { path, 75000, "video/mp4" };
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals("亲，您选择的视频大于60秒，请重新选择！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(camera).getNextStartedActivity());

        // 30500 ms passes the limit; the composer receives videoCounts 30, the seconds with the
        // fraction dropped.
        Gallery.video = new Object[] { path, 30500, "video/mp4" };
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(NewMsgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("video"));
        assertEquals(30, next.getIntExtra("videoCounts", 0));

        // Taking photos instead drops the video, and its preview goes with it.
        NewMsgActivity composer = Robolectric.buildActivity(NewMsgActivity.class, next).setup().get();
        View preview = composer.findViewById(R.id.activity_new_msg_video_container);
        View play = composer.findViewById(R.id.activity_new_msg_video_picture_play_button);
        assertTrue(preview.isShown() && play.isShown());
        composer.findViewById(R.id.activity_new_msg_camera_button).performClick();
        // Confirms the dialog that taking photos raises, through its negative button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper so the preview views are hidden before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(preview.isShown() || play.isShown());
    }
}
