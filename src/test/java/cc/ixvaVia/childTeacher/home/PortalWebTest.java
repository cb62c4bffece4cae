/*
 * Opens two web pages from the teacher's home grid and checks what they show. A tap on a grid
 * cell's button queues an activity intent, Ui.open builds that activity, and the WebView's shadow
 * reports the last URL loaded without loading it. TestSession.page fetches that URL so the page
 * body can be checked. The last part adds a teacher at another school, posts news through
 * PUBLISHADVICES, and refetches the site page. It then checks that the news is absent and that the
 * page still counts two classes and five children.
 */
package cc.ixvaVia.childTeacher.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;
import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.R;
import cc.ixvaVia.childTeacher.TestSession;
import cc.ixvaVia.childTeacher.account.ProfileTest;
import cc.ixvaVia.childTeacher.account.Ui;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.constant.URLs;
import cc.ixvaVia.childTeacher.ui.BaseWebActivity;
import cc.ixvaVia.childTeacher.ui.IndexActivity;
import cc.ixvaVia.childTeacher.ui.WebActivity;

/** Grid items 9 and 3 open the portal pages, built from the school's data, in the in-app browser. */
@RunWith(AppTestRunner.class)
public class PortalWebTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.reset();
    }

    @Test
    public void portalAndSitePagesOpenFromTheGrid() throws Exception {
        TestSession.login(Backend.TEACHER_ACCOUNT);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        GridView grid = (GridView) index.findViewById(R.id.index_listview);

        // Module 9's button opens the portal page in BaseWebActivity.
        HomeDashboardTest.item(grid, 9).findViewById(R.id.index_item_Btn).performClick();
        Intent portal = shadowOf(index).getNextStartedActivity();
        assertEquals(BaseWebActivity.class.getName(), portal.getComponent().getClassName());
        BaseWebActivity web = Ui.open(portal);
        assertEquals(index.getString(R.string.t_main_ui_9),
                ((TextView) web.findViewById(R.id.view_title_bar_title_textview)).getText().toString());
        WebView view = (WebView) web.findViewById(R.id.screens_web_webview);
        assertEquals("http://portal.example/index.php?a=jumpUrl", shadowOf(view).getLastLoadedUrl());
        // The portal page must carry the school's name as its heading.
        assertTrue(TestSession.page(shadowOf(view).getLastLoadedUrl()).contains("<h1>阳光幼儿园</h1>"));

        HomeDashboardTest.item(grid, 3).findViewById(R.id.index_item_Btn).performClick();
        WebActivity site = Ui.open(shadowOf(index).getNextStartedActivity());
        String url = shadowOf((WebView) site.findViewById(R.id.screens_web_webview)).getLastLoadedUrl();
        assertEquals(URLs.beiwaUrl, url);
        assertTrue(TestSession.page(url).contains("<h1>阳光幼儿园</h1>"));

        // Another school's news stays off this school's site, which counts its own classes and children.
        ProfileTest.newSchoolTeacher("13900000009", "林晓燕", "向日葵双语幼儿园");
        TestSession.post(URLs.PUBLISHADVICES, "userid=" + AppContext.userid + "&publish_type=news&title="
                + URLEncoder.encode("向日葵开园典礼", "UTF-8") + "&content=x&class_id=");
        // Confirms the news reached the backend, so its absence from the page below comes from
        // filtering and not from a failed post.
        assertTrue(Backend.dump().contains("向日葵开园典礼"));
        // The site URL is fetched again after the post, so the page reflects the new backend
        // state.
        String page = TestSession.page(url);
        assertTrue(page, page.contains("2个班级，5名宝宝") && !page.contains("向日葵开园典礼"));
    }
}
