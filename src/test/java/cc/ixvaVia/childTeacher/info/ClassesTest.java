/*
 * Tests the class screen, a child's home page and a media thumbnail view. openXiaoming builds the
 * class grid and waits for its three children. It then finds 小明 by the BabyBean tag on each
 * inflated row, clicks him and returns the intent that starts BabyHomeActivity. The child-page
 * tests build that activity from this intent and read its dynamics rows through
 * InfoCenterTest.rows and item. playsVoice and the video test stub the media player, the network
 * state and the download service binding, so playback and streaming can be observed without a
 * device. The last test draws the thumbnail into a bitmap under native graphics and reads single
 * pixels.
 */
package cc.ixvaVia.childTeacher.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.BabyBean;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.BabyHomeActivity;
import cc.ixvaVia.childTeacher.ui.ClassActivityT;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;
import cc.ixvaVia.childTeacher.ui.ViewPhotosActivity;
import cc.ixvaVia.childTeacher.view.RoundRectImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/** The class's children, a child's page with its dynamics, and calling a parent. */
@RunWith(AppTestRunner.class)
public class ClassesTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    /** Opens the class screen, picks 小明 from the grid and returns the child page's intent. */
    static Intent openXiaoming() {
        ClassActivityT a = Robolectric.buildActivity(ClassActivityT.class).setup().get();
        final GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.view_class_layout_babys_gridview)).getRefreshableView();
        // The grid fills asynchronously, and the null check covers the time before an adapter is
        // set.
        TestSession.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // The grid has the columns its cells are sized for, each name gets its row, and the normal mode shows
        // neither select-all nor reload.
        assertEquals(a.getResources().getInteger(R.integer.common_babyline_counts), grid.getNumColumns());
        assertEquals(a.getResources().getDimensionPixelSize(R.dimen.commno_view_baby_name_height),
                grid.getChildAt(0).findViewById(R.id.view_baby_sign_in_baby_item_name_textview).getHeight());
        assertFalse(a.findViewById(R.id.activity_baby_list_select_all).isShown());
        assertFalse(a.findViewById(R.id.view_class_layout_progress_reload_button).isShown());
        // Row order is not assumed: each of the three rows is inflated and the name of its
        // tag_second BabyBean is compared, and the matching index is kept.
        int pos = -1;
        View row = null;
        for (int i = 0; i < 3; i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            if ("小明".equals(((BabyBean) v.getTag(R.id.tag_second)).getName())) {
                pos = i;
                row = v;
            }
        }
        grid.performItemClick(row, pos, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        // The child page gets the class name as an extra.
        assertEquals(BabyHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("大一班", next.getStringExtra("className"));
        return next;
    }

    /** Taps a dynamic's voice note, which downloads and then plays. */
    public static void playsVoice(View row) {
        // A one-element array lets the lambda below store the player shadow it receives.
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        // Every data source reports a 3000 ms duration with no preparation delay, so preparing
        // succeeds and the player can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The create listener captures the shadow of whatever player the app creates after the
        // tap.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = shadow);
        row.findViewById(R.id.babyhome_item_ll_voice).performClick();
        // Polls until the captured player is STARTED, which takes in the download that comes
        // before playback.
        TestSession.idleUntil(() -> played[0] != null && played[0].getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The class grid lists its three children; 小明's page shows and caches his dynamics. */
    @Test
    public void opensChildPageWithDynamics() {
        Intent open = openXiaoming();
        BabyBean baby = (BabyBean) open.getSerializableExtra("baby");
        assertEquals("1001", baby.getId());

        BabyHomeActivity home = Robolectric.buildActivity(BabyHomeActivity.class, open).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.activity_babyhome_babyitem_listview);
        // 小明's page is expected to hold one dynamic row in the seeded data.
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 1);
        View item = InfoCenterTest.item(list, 1);
        assertEquals("今天我们一起去春游啦", ((TextView) item.findViewById(R.id.view_babyhome_item_title)).getText().toString());
        // The loaded dynamics are cached as <baby id>.json under PATH_BabyNews.
        assertTrue(new File(AppContext.PATH_BabyNews + "1001.json").exists());
        // On screen the row (no video) offers no 播放, its flower strip shows the count, and its child's header
        // holds his avatar.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition()); // list position 1, under the pull header
        assertFalse(row.findViewById(R.id.view_babyhome_item_video_playbutton).isShown());
        assertEquals(row.findViewById(R.id.view_babyhome_item_ll_flower), row.findViewById(R.id.view_babyhome_item_tv_flower).getParent());
        View head = row.findViewById(R.id.view_baby_home_item_head);
        assertTrue(head.isShown() && row.findViewById(R.id.view_baby_home_item_head_head_imageview).getParent() == head);
        // Its photo opens the viewer read-only: no 删除.
        row.findViewById(R.id.view_babyhome_item_pictur_0).performClick();
        // The photo tap starts the viewer, which is built from that intent so its buttons can be
        // inspected.
        ViewPhotosActivity viewer = Robolectric.buildActivity(ViewPhotosActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(viewer.findViewById(R.id.activity_view_photos_back_button).isShown());
        assertFalse(viewer.findViewById(R.id.activity_view_photos_delete_button).isShown());
        playsVoice(item);

        // The title's camera button posts about this child.
        assertEquals("拍照", ((Button) home.findViewById(R.id.view_title_bar_right_button)).getText().toString());
        home.findViewById(R.id.view_title_bar_right_button).performClick();
        // The camera button's intent carries this child's id in the babys extra.
        assertEquals("1001", shadowOf(home).getNextStartedActivity().getStringExtra("babys"));
    }

    /** A video not yet downloaded offers 下载视频 (item 0) and 直接播放 (item 1), which streams it at once. */
    @Test
    public void videoIsDownloadedOrPlayedAtOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File clip = new File(app.getCacheDir(), "v.mp4");
        // An empty file is enough for the composer to take as the video to post.
        new FileOutputStream(clip).close();
        NewMsgActivity composer = Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("babys", "1001")
                .putExtra("video", clip.getAbsolutePath()).putExtra("videoCounts", 5)).setup().get();
        ((EditText) composer.findViewById(R.id.activity_new_msg_content_edittext)).setText("小明在跳舞");
        composer.findViewById(R.id.activity_new_msg_send_button).performClick();
        // Robolectric only records started services, so SendBabyNewsService is built here from the
        // composer's queued intent and its command is run.
        Robolectric.buildService(SendBabyNewsService.class, shadowOf(composer).getNextStartedService()).create().startCommand(0, 1);
        // The post has been sent once its text appears in the backend dump.
        TestSession.idleUntil(() -> Backend.dump().contains("小明在跳舞"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network before the page loads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A bind to BindDownloadVideoService receives that service's own binder from onBind, so
        // the page's bind call connects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BindDownloadVideoService.class),
                Robolectric.buildService(BindDownloadVideoService.class).create().get().onBind(new Intent()));
        BabyHomeActivity home = Robolectric.buildActivity(BabyHomeActivity.class, openXiaoming()).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.activity_babyhome_babyitem_listview);
        // Two rows now: the seeded dynamic and the new video post.
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 2);
        InfoCenterTest.item(list, 1).findViewById(R.id.view_babyhome_item_video_playbutton).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载视频", d.getListView().getAdapter().getItem(0).toString());
        assertEquals("直接播放", d.getListView().getAdapter().getItem(1).toString());
        // External storage is marked as mounted before the choice is made.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Earlier queued activities are cleared, so the next one read is the one this choice
        // starts.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(d).clickOnItem(1);
        String url = shadowOf(home).getNextStartedActivity().getStringExtra("videoUrl");
        // Streaming hands the player an http URL rather than a local file path.
        assertTrue(url, url.startsWith("http://"));
    }

    /** The parents with a phone number are offered, and choosing one opens the dialler. */
    @Test
    public void callsAParent() {
        BabyHomeActivity home = Robolectric.buildActivity(BabyHomeActivity.class, openXiaoming()).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.activity_babyhome_babyitem_listview);
        TestSession.idleUntil(() -> InfoCenterTest.rows(list) == 1);
        View item = InfoCenterTest.item(list, 1);
        // Tapping this header text opens the dialog of parents to call.
        item.findViewById(R.id.view_baby_home_item_head_fenshu_textview).performClick();
        // The dialog appears after an asynchronous load, so both its type and isShowing are
        // awaited.
        TestSession.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two entries; entry 1 is the name, two spaces and then the number.
        assertEquals(2, d.getListView().getAdapter().getCount());
        assertEquals("刘芳  13900000002", d.getListView().getAdapter().getItem(1).toString());
        shadowOf(d).clickOnItem(1);
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialler receives a tel: Uri with the chosen number.
        assertEquals("tel:13900000002", dial.getDataString());
    }

    /** A media thumbnail's border takes the colour set on it, and a cleared picture leaves nothing of the old one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mediaThumbnailRedraws() {
        RoundRectImageView v = (RoundRectImageView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.baby_home_meida_item, null).findViewById(R.id.baby_home_meida_item_roundRectImageView1);
        v.setBolderColor(Color.BLUE);
        v.setImageDrawable(new ColorDrawable(Color.RED));
        // An exact 40×40 measure and layout give the view a size to draw into.
        v.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 40, 40);
        Bitmap shown = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shown));
        // Pixel (1, 20) sits on the left edge, inside the border, so it must be the colour that
        // was set.
        assertEquals(Color.BLUE, shown.getPixel(1, 20));
        v.setImageDrawable(null);
        v.draw(new Canvas(shown));
        // After the drawable is cleared, the centre pixel must be this opaque colour and not the
        // earlier red, so nothing of the old image remains.
        assertEquals(0xFFCCD5DD, shown.getPixel(20, 20));
    }
}
