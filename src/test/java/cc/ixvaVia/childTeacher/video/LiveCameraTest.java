/*
 * Signs in with the principal account, opens VideoListActivity and checks its two camera rows. The
 * live row must be laid out with the thumbnail filling the cell and the play icon on it, while the
 * offline row opens nothing. The live row then opens NewBaiDuLiveActivity. The test expects that
 * screen to fetch the stream address, hide its loading layout, report a failed connection with
 * code 0 and finish.
 */
package cc.ixvaVia.childTeacher.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.ui.NewBaiDuLiveActivity;
import cc.ixvaVia.childTeacher.ui.VideoListActivity;

/** The principal lists the school's cameras and opens the live one. */
@RunWith(AppTestRunner.class)
public class LiveCameraTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        // The principal's account is the one whose school has the two cameras listed below.
        TestSession.login(Backend.BOSS_ACCOUNT);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * The camera SDK's native player cannot load on this host: the live screen still opens, fetches the
     * camera's stream address, and the player reports that it could not connect, and the screen closes.
     */
    @Test
    public void listsCamerasAndOpensLiveOne() {
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lvVideo);
        // The adapter is set only once the camera data arrives, so its presence is what the test
        // waits for.
        TestSession.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        // getChildAt returns the laid-out row, which the size checks need; the detached view built
        // by getView at index 1 has no layout.
        View live = lv.getChildAt(0); // as the screen shows it
        View cell = live.findViewById(R.id.videoitem_linear);
        View thumb = live.findViewById(R.id.monitorlist_item_iv_image);
        ImageView play = (ImageView) live.findViewById(R.id.monitorlist_item_iv_icon);
        // The cell must be over 100 pixels high, and the thumbnail exactly its width and height.
        assertTrue(cell.getHeight() > 100 && thumb.getWidth() == cell.getWidth() && thumb.getHeight() == cell.getHeight()); // fills the cell
        assertTrue(play.isShown() && play.getParent() == cell && play.getDrawable() != null); // on the thumbnail
        assertEquals("直播中...", ((TextView) live.findViewById(R.id.monitorlist_item_tv_title)).getText().toString());
        assertEquals("大一班教室", ((TextView) live.findViewById(R.id.monitorlist_item_tv_time)).getText().toString());
        View offline = lv.getAdapter().getView(1, null, lv);
        assertEquals("摄像头离线", ((TextView) offline.findViewById(R.id.monitorlist_item_tv_title)).getText().toString());
        // Tapping the offline camera's thumbnail starts nothing.
        offline.findViewById(R.id.monitorlist_item_iv_image).performClick();
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        live.findViewById(R.id.monitorlist_item_iv_image).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(NewBaiDuLiveActivity.class.getName(), intent.getComponent().getClassName());

        NewBaiDuLiveActivity player = Robolectric.buildActivity(NewBaiDuLiveActivity.class, intent).setup().get();
        // The player screen closes itself after the failed connection, and the test waits for
        // that.
        TestSession.idleUntil(() -> player.isFinishing());
        assertEquals(View.GONE, player.findViewById(R.id.loading_layout).getVisibility());
        assertEquals("连接失败 错误码为：0", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.dump().contains("public/live/cam101.m3u8")); // the stream address was asked for
    }
}
