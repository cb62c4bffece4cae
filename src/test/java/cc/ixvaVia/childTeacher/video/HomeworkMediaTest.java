/*
 * Opens a homework's details the way a teacher would, from the HomeWorkActivity list into
 * HomeworkDetailActivity, and takes the first submission's media strip of photo, video and voice
 * tiles. setUp builds BindDownloadVideoService by hand and registers its binder with the shadow
 * application, so the screen binds to the very instance the tests drive through onStartCommand.
 * Download state is then read back both from the binder and from VideoDownloadDAO. The tests cover
 * a download followed by playback from the cache, the error prompt for a missing local file, the
 * mobile-data warning with a failed download, and the voice note's download and countdown. Wi-Fi
 * is the active network unless a test replaces it.
 */
package cc.ixvaVia.childTeacher.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.business.homework.HomeworkDetailActivity;
import cc.ixvaVia.childTeacher.common.FileDownloadDAO;
import cc.ixvaVia.childTeacher.constant.Constants;
import cc.ixvaVia.childTeacher.homework.HomeworkReviewTest;
import cc.ixvaVia.childTeacher.service.BindDownloadVideoService;
import cc.ixvaVia.childTeacher.ui.HomeWorkActivity;
import cc.ixvaVia.childTeacher.ui.VideoPlayerActivityNew;
import cc.ixvaVia.childTeacher.util.MD5Utils;
import cc.ixvaVia.childTeacher.view.PullToUpdateListView;

/** A parent's homework submission carries a video and a voice note. */
@RunWith(AppTestRunner.class)
public class HomeworkMediaTest {

    /**
     * Seeded files on the image host; the cache file names below are the MD5 of these exact
     * strings.
     */
    private static final String VIDEO = "http://" + Backend.IMG_HOST + "/public/seed/h451.mp4";
    private static final String VOICE = "http://" + Backend.IMG_HOST + "/public/seed/h451.amr";

    private Application app;
    /**
     * The service, its binder and the media strip are set in setUp and shared by the test that
     * runs after it.
     */
    private BindDownloadVideoService service;
    private BindDownloadVideoService.DownloadBinder binder;
    private AdapterView<?> media;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
        app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network keeps the mobile-data warning out of the download path;
        // mobileDataWarningAndFailedDownload replaces it.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The download service the screen binds to.
        service = Robolectric.buildService(BindDownloadVideoService.class).create().get();
        // onBind is called directly to obtain the binder the tests query for download status.
        binder = (BindDownloadVideoService.DownloadBinder) service.onBind(new Intent());
        // Registering the binder means the screen's bindService connects to this same service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BindDownloadVideoService.class), binder);

        // Homework list → the homework's details, as the app opens them.
        HomeWorkActivity list = Robolectric.buildActivity(HomeWorkActivity.class).setup().get();
        PullToUpdateListView lv = (PullToUpdateListView) list.findViewById(R.id.fragment_list_listview);
        // The list loads asynchronously; the test waits for its single homework.
        TestSession.idleUntil(() -> lv.getAdapter().getCount() == 1);
        // Cleared so the next started activity is the one opened by the click.
        shadowOf(app).clearNextStartedActivities();
        // The item listener is called directly with position 1 for the only loaded homework.
        lv.getOnItemClickListener().onItemClick(lv, null, 1, 0);
        Intent open = shadowOf(app).getNextStartedActivity();
        HomeworkDetailActivity detail = Robolectric.buildActivity(HomeworkDetailActivity.class, open).setup().get();
        ListView submissions = (ListView) detail.findViewById(R.id.homework_detail_lv);
        // Header rows come first in the adapter, so the first submission sits at the header count,
        // and the wait is for a count above it.
        int first = submissions.getHeaderViewsCount();
        TestSession.idleUntil(() -> submissions.getAdapter().getCount() > first);
        View row = HomeworkReviewTest.onScreen(detail, submissions, first);
        media = (AdapterView<?>) row.findViewById(R.id.homework_detail_item_hlv);
        // The adapter's count of three is what the shows and tap helpers rely on for positions 0
        // to 2.
        assertEquals(3, media.getAdapter().getCount()); // photo, video, voice
        // Each tile shows its picture, video (play mark, 未下载) or voice (icon, seconds) in the part the adapter sizes.
        shows(0, R.id.homework_detail_item_view_media, R.id.homework_detail_item_iv_img);
        shows(1, R.id.homework_detail_item_view_media, R.id.babynews_item_iv_video);
        assertEquals("未下载", ((TextView) shows(1, R.id.homework_detail_item_view_media, R.id.babynews_item_tv_downloadstatus)).getText().toString());
        shows(2, R.id.homework_detail_item_ll_voice, R.id.homework_detail_item_iv_voice);
        assertEquals("3''", ((TextView) shows(2, R.id.homework_detail_item_ll_voice, R.id.homework_detail_item_tv_musictime)).getText().toString());
    }

    /** The part of a tile, shown inside the tile's holder that the adapter shows and sizes. */
    private View shows(int position, int holder, int part) {
        // getChildAt(position) matches the adapter position only while the strip shows item 0 as
        // its first child.
        View tile = media.getChildAt(position);
        View v = tile.findViewById(part);
        // Requires the part to be visible, laid out with a non-zero height and a direct child of
        // the given holder.
        assertTrue(v.isShown() && v.getHeight() > 0 && v.getParent() == tile.findViewById(holder));
        return v;
    }

    /** Taps a tile as the screen shows it. */
    private View tap(int position) {
        View tile = media.getChildAt(position);
        // The tile must be visible and laid out before it is tapped.
        assertTrue(tile.isShown() && tile.getHeight() > 0);
        // The position is also passed as the id; idling afterwards lets any dialog the tap opens
        // appear.
        media.getOnItemClickListener().onItemClick(media, tile, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return tile;
    }

    /** The video downloads in the background into the cache, then plays from there. */
    @Test
    @Config(shadows = ShadowDupParcelFileDescriptor.class)
    public void videoDownloadsThenPlaysFromCache() throws IOException {
        // Tapping a video that has not been downloaded opens a dialog of choices.
        tap(1);
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns);
        choices.performItemClick(null, 0, 0); // download
        // The first recorded service intents may be the bind, so entries without a downloadUrl are
        // skipped.
        Intent start = shadowOf(app).getNextStartedService();
        while (start.getStringExtra("downloadUrl") == null) { // the bind comes first
            start = shadowOf(app).getNextStartedService();
        }
        assertEquals(VIDEO, start.getStringExtra("downloadUrl"));
        // Robolectric records startService without running the service, so the test delivers the
        // start command itself.
        service.onStartCommand(start, 0, 1);
        // The service stops itself once its queue is empty, which marks the download as finished.
        TestSession.idleUntil(() -> shadowOf(service).isStoppedBySelf()); // the queue has run out
        assertEquals(Integer.valueOf(3), binder.getDownloadStatus().get(VIDEO)); // downloaded

        // The cache name is MD5(url) plus ".mp4", and the seeded file is expected to be 600 KiB,
        // that is 614400 bytes.
        File cached = new File(Constants.VideoCacheDir, MD5Utils.md5(VIDEO) + ".mp4");
        assertEquals(600 * 1024, cached.length());
        Map<String, Integer> stored = new HashMap<String, Integer>();
        // The DAO fills the maps passed in, so the stored status can be compared with the binder's
        // in-memory one.
        cc.ixvaVia.childTeacher.common.VideoDownloadDAO.getInstance().queryAllData(stored, new HashMap<String, Long>());
        assertEquals(Integer.valueOf(3), stored.get(VIDEO));
        // A freshly built tile view, with a null convertView, shows the new status text.
        assertEquals("已下载", ((TextView) media.getAdapter().getView(1, null, media)
                .findViewById(R.id.babynews_item_tv_downloadstatus)).getText().toString());

        // Cleared so that the player start is the next activity read back.
        shadowOf(app).clearNextStartedActivities();
        tap(1);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivityNew.class.getName(), play.getComponent().getClassName());
        // A downloaded video is played from its local path, passed as the videoUrl extra.
        assertEquals(cached.getAbsolutePath(), play.getStringExtra("videoUrl"));
        VideoPlayerActivityNew player = Robolectric.buildActivity(VideoPlayerActivityNew.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoplayer_vv));
        // Canonical paths are compared so two spellings of the same file still match.
        assertEquals(cached.getCanonicalPath(), new File(video.getVideoPath()).getCanonicalPath()); // its open descriptor
        // The shadow VideoView never prepares by itself, so the prepared callback is fired by
        // hand.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.GONE, player.findViewById(R.id.videoplayer_pb).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.videoplayer_btn_prompt).getVisibility());
    }

    /** A local video that is no longer there ends the spinner with the error prompt. */
    @Test
    public void missingLocalVideoShowsErrorPrompt() {
        // This file is never written, so the player is given a path that does not exist.
        String gone = new File(Constants.VideoCacheDir, "gone.mp4").getAbsolutePath();
        Intent play = new Intent(app, VideoPlayerActivityNew.class).putExtra("videoUrl", gone);
        VideoPlayerActivityNew player = Robolectric.buildActivity(VideoPlayerActivityNew.class, play).setup().get();
        TextView prompt = (TextView) player.findViewById(R.id.videoplayer_btn_prompt);
        assertEquals("播放出错，请检查网络连接", prompt.getText().toString());
        assertTrue(prompt.isShown());
        assertEquals(View.GONE, player.findViewById(R.id.videoplayer_pb).getVisibility());
    }

    /** On mobile data the teacher is warned before a download; a video the server lacks ends as failed. */
    @Test
    public void mobileDataWarningAndFailedDownload() {
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // A mobile connection with extra info replaces the Wi-Fi one from setUp.
        shadowOf(mobile).setExtraInfo("cmnet");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        tap(1);
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("当前不是Wi-Fi网络，继续下载将消耗流量，是否继续？",
                ((TextView) warning.findViewById(R.id.sdk_nifty_message)).getText().toString());
        warning.findViewById(R.id.sdk_nifty_button2).performClick(); // cancel
        shadowOf(Looper.getMainLooper()).idle();
        // After cancelling, the latest dialog has no choice list, so no download menu was opened.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns));
        tap(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sdk_nifty_button1).performClick(); // continue
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns);
        // Continuing leads to the usual choice dialog with two entries.
        assertEquals(2, choices.getAdapter().getCount());

        // A URL the backend has no file for, started on the service directly, takes the failure
        // path.
        String missing = "http://" + Backend.IMG_HOST + "/public/seed/missing.mp4";
        service.onStartCommand(new Intent(app, BindDownloadVideoService.class).putExtra("downloadUrl", missing), 0, 1);
        TestSession.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        // Status 4 marks a failed download, both in the binder and in the stored record.
        assertEquals(Integer.valueOf(4), binder.getDownloadStatus().get(missing));
        Map<String, Integer> stored = new HashMap<String, Integer>();
        cc.ixvaVia.childTeacher.common.VideoDownloadDAO.getInstance().queryAllData(stored, new HashMap<String, Long>());
        assertEquals(Integer.valueOf(4), stored.get(missing));
    }

    /** The voice note downloads once into the music cache and plays with a countdown. */
    @Test
    public void voiceNoteDownloadsAndPlaysWithCountdown() {
        // Every media source reports a 3000 ms duration, which the tile shows as 3 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View tile = tap(2);
        TextView time = (TextView) tile.findViewById(R.id.homework_detail_item_tv_musictime);
        File cached = new File(Constants.MusicCacheDir, MD5Utils.md5(VOICE) + ".amr");
        // The test waits until the download record, keyed by URL and the cache file's hashCode,
        // reaches 2.
        TestSession.idleUntil(() -> FileDownloadDAO.getInstance().queryData(VOICE, cached.hashCode()) == 2);
        assertEquals(600 * 1024, cached.length());
        assertEquals("3''", time.getText().toString());
        // One second of virtual time lowers the countdown from 3 to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2''", time.getText().toString());

        // Three more seconds go past the 3000 ms length, so playback ends and the label returns to
        // the full length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("3''", time.getText().toString()); // finished: the full length again
    }
}
