/*
 * Logs in as the principal, opens NurseryManageActivity and waits for the seeded pending dynamic
 * 302 to load before each test. Tests approve, delete or edit that row, or switch the school's
 * review setting through the action dialog. Results are checked both on screen and in the backend
 * through Backend.dump, which dynamic(id) parses. The last test switches to a teacher in the same
 * session, so the principal's earlier services sit ahead in the started-service queue.
 */
package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.DynamicManageEditActivity;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;
import cc.ixvaVia.childTeacher.ui.NurseryManageActivity;

/** The principal approves, deletes and edits teachers' pending dynamics, and turns review on or off. */
@RunWith(AppTestRunner.class)
public class DynamicManageTest {

    private NurseryManageActivity host;
    private ListView list;

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.BOSS_ACCOUNT);
        host = Robolectric.buildActivity(NurseryManageActivity.class).setup().get();
        // The list view belongs to the manage fragment hosted by the activity, so it can be read
        // right after setup.
        list = (ListView) host.findViewById(R.id.fragment_dynamic_manage_listview);
        // The seed holds one pending dynamic (302, by 赵老师).
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 1);
    }

    /**
     * Parses the whole backend dump on each call and scans its dynamics array, returning null when
     * no entry has that id; the delete test relies on that null.
     */
    static JSONObject dynamic(String id) {
        for (Object o : JSON.parseObject(Backend.dump()).getJSONArray("dynamics")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private View row(int i) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(i, null, list);
    }

    @Test
    public void approveOnePendingDynamic() {
        View row = row(0);
        assertEquals("丽丽学会了自己穿鞋", ((TextView) row.findViewById(R.id.view_babyhome_item_title)).getText().toString());
        assertEquals("发送", row.findViewById(R.id.view_babyhome_item_iv_send).getContentDescription());
        // A dynamic without video: its hidden video part holds 播放; the flower strip holds its count.
        View video = row.findViewById(R.id.view_babyhome_item_video_view);
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(video, row.findViewById(R.id.view_babyhome_item_video_playbutton).getParent());
        assertEquals(row.findViewById(R.id.view_babyhome_item_ll_flower), row.findViewById(R.id.view_babyhome_item_tv_flower).getParent());
        row.findViewById(R.id.view_babyhome_item_iv_send).performClick();
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 0);
        // Approval sets the backend status of 302 to 1.
        assertEquals(1, dynamic("302").getIntValue("status"));
        // Once the list is empty, the prompt view shows.
        assertEquals(View.VISIBLE, host.findViewById(R.id.fl_prompt).getVisibility());
    }

    /** The review bar slides in with the first tick, and its 审核通过 approves what is ticked. */
    @Test
    public void tickedDynamicsAreApprovedFromTheBar() {
        View bar = host.findViewById(R.id.fragment_dynamic_manage_bottom);
        View approve = host.findViewById(R.id.fragment_dynamic_manage_btn);
        // Before any tick, both the bar and its approve button are hidden.
        assertFalse(bar.isShown() || approve.isShown());
        row(0).findViewById(R.id.view_babyhome_item_view_cb).performClick();
        TestSession.idleUntil(() -> approve.isShown());
        // The approve button sits inside the bar, so the bar showed with it.
        assertEquals(bar, approve.getParent());
        approve.performClick();
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals(1, dynamic("302").getIntValue("status"));
    }

    @Test
    public void deletePendingDynamic() {
        row(0).findViewById(R.id.view_babyhome_item_iv_del).performClick();
        // The left text of the confirm dialog performs the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_tv_left).performClick();
        TestSession.idleUntil(() -> list.getAdapter().getCount() == 0);
        assertNull(dynamic("302"));
    }

    @Test
    public void editPendingDynamicRepublishesIt() {
        row(0).findViewById(R.id.view_babyhome_item_iv_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(DynamicManageEditActivity.class.getName(), started.intent.getComponent().getClassName());

        final DynamicManageEditActivity edit = Robolectric.buildActivity(DynamicManageEditActivity.class, started.intent).setup().get();
        EditText content = (EditText) edit.findViewById(R.id.activity_new_msg_content_edittext);
        assertEquals("丽丽学会了自己穿鞋", content.getText().toString());
        // Without a video, none of its parts show.
        assertFalse(edit.findViewById(R.id.activity_new_msg_video_container).isShown()
                || edit.findViewById(R.id.activity_new_msg_video_picture_play_button).isShown()
                || edit.findViewById(R.id.activity_new_msg_video_pb_downloadprogress).isShown());
        content.setText("丽丽学会了自己穿鞋和袜子");
        edit.findViewById(R.id.activity_new_msg_send_button).performClick();
        TestSession.idleUntil(() -> edit.isFinishing());

        JSONObject d = dynamic("302");
        assertEquals("丽丽学会了自己穿鞋和袜子", d.getString("content"));
        assertEquals(1, d.getIntValue("status"));
        // The edit screen finishes with result code 913 after republishing.
        assertEquals(913, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        // Feeds that result to the host, which then drops the approved dynamic from its pending
        // list.
        shadowOf(host).receiveResult(started.intent, 913, result);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void turnReviewOnThenOff() {
        assertEquals("动态审核设置", host.findViewById(R.id.action).getContentDescription());
        host.findViewById(R.id.action).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.view_listdialog_ll_bottomBtns);
        // The seed school does not need review (1): the second option is marked.
        View second = options.getAdapter().getView(1, null, options);
        TextView mark = (TextView) second.findViewById(R.id.view_listdialog_item_tv_status);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals("✓", mark.getText().toString());
        // Choosing the first option stores dynamicAudit 0.
        options.performItemClick(null, 0, 0);
        // The dialog shown right after the choice is captured, so the wait can also require it to
        // be dismissed.
        Dialog saving = ShadowDialog.getLatestDialog();
        TestSession.idleUntil(() -> JSON.parseObject(Backend.dump()).getIntValue("dynamicAudit") == 0 && !saving.isShowing());

        host.findViewById(R.id.action).performClick();
        options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns);
        // Choosing the second option stores dynamicAudit 1 again.
        options.performItemClick(null, 1, 1);
        TestSession.idleUntil(() -> JSON.parseObject(Backend.dump()).getIntValue("dynamicAudit") == 1);
    }

    @Test
    public void withReviewOnATeachersDynamicWaits() {
        host.findViewById(R.id.action).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.view_listdialog_ll_bottomBtns)).performItemClick(null, 0, 0);
        // Review is now on (dynamicAudit 0) before the teacher posts.
        TestSession.idleUntil(() -> JSON.parseObject(Backend.dump()).getIntValue("dynamicAudit") == 0);

        TestSession.login(Backend.TEACHER_ACCOUNT);
        NewMsgActivity composer = Robolectric.buildActivity(NewMsgActivity.class,
                new Intent().putExtra("babys", "1001")).setup().get();
        ((EditText) composer.findViewById(R.id.activity_new_msg_content_edittext)).setText("等园长审核");
        composer.findViewById(R.id.activity_new_msg_send_button).performClick();
        // Services started earlier in the session (the principal's screens) come first in the queue.
        Intent service;
        // Skips queued service intents until the first one for SendBabyNewsService, which is the
        // composer's send.
        do {
            service = shadowOf(composer).getNextStartedService();
        } while (!SendBabyNewsService.class.getName().equals(service.getComponent().getClassName()));
        // Started services don't run on their own, so the send is driven here.
        Robolectric.buildService(SendBabyNewsService.class, service).create().startCommand(0, 1);
        TestSession.idleUntil(() -> Backend.dump().contains("等园长审核"));
        // With review on, the new dynamic is stored with status 0, not the status 1 approval sets.
        for (Object o : JSON.parseObject(Backend.dump()).getJSONArray("dynamics")) {
            if ("等园长审核".equals(((JSONObject) o).getString("content"))) {
                assertEquals(0, ((JSONObject) o).getIntValue("status"));
            }
        }
    }
}
