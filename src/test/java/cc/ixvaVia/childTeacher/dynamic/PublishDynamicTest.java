package cc.ixvaVia.childTeacher.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.bean.SendBabyNews;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.common.Send_BabyNewsDAO;
import cc.ixvaVia.childTeacher.service.SendBabyNewsService;
import cc.ixvaVia.childTeacher.ui.NewMsgActivity;

/** DYN-2: a dynamic with a photo, composed for one child, is uploaded and published; the outbox row ends as sent. */
@RunWith(AppTestRunner.class)
public class PublishDynamicTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
        TestSession.login(Backend.TEACHER_ACCOUNT);
    }

    static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void sendUploadsPhotoAndPublishes() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NewMsgActivity.class);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(photo("p1.jpg"));
        start.putStringArrayListExtra("photos", photos);
        start.putExtra("babys", "1003");
        NewMsgActivity a = Robolectric.buildActivity(NewMsgActivity.class, start).setup().get();
        ((EditText) a.findViewById(R.id.activity_new_msg_content_edittext)).setText("小刚今天画了一幅画");
        a.findViewById(R.id.activity_new_msg_send_button).performClick();

        assertTrue(a.isFinishing());
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(SendBabyNewsService.class.getName(), service.getComponent().getClassName());
        List<SendBabyNews> waiting = Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 8);
        assertEquals(1, waiting.size());

        Robolectric.buildService(SendBabyNewsService.class, service).create().startCommand(0, 1);
        TestSession.idleUntil(() -> Send_BabyNewsDAO.getInstance().queryAllDataByStatus(AppContext.userid, 1).size() == 1);

        JSONObject state = JSON.parseObject(Backend.dump());
        JSONObject sent = null;
        for (Object o : state.getJSONArray("dynamics")) {
            if ("小刚今天画了一幅画".equals(((JSONObject) o).getString("content"))) {
                sent = (JSONObject) o;
            }
        }
        assertEquals("[\"1003\"]", sent.getJSONArray("babies").toJSONString());
        // The photo went to the upload host first, and the dynamic names the stored file.
        String img = sent.getJSONArray("imgs").getString(0);
        assertTrue(img, state.getJSONArray("media").contains(img));
    }
}
