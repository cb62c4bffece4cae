package cc.ixvaVia.childTeacher.common;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import cc.ixvaVia.childTeacher.AppTestRunner;

/** What the video download service restores on start: stale 1/2 rows become 4, lengths survive. */
@RunWith(AppTestRunner.class)
public class VideoDownloadDAOTest {

    @Test
    public void statusAndLengthRoundTrip() {
        VideoDownloadDAO dao = VideoDownloadDAO.getInstance();
        dao.insertData("http://v/a.mp4", 1);
        dao.insertData("http://v/b.mp4", 1);
        dao.insertData("http://v/c.mp4", 1);
        dao.updateData("http://v/b.mp4", 3, 123456789012L);
        dao.updateData("http://v/c.mp4", 2, 0L);
        dao.insertData("http://v/a.mp4", 1);

        dao.updateAllStatus(2, 4);
        dao.updateAllStatus(1, 4);
        Map<String, Integer> status = new HashMap<String, Integer>();
        Map<String, Long> length = new HashMap<String, Long>();
        dao.queryAllData(status, length);

        assertEquals(3, status.size());
        assertEquals(Integer.valueOf(4), status.get("http://v/a.mp4"));
        assertEquals(Integer.valueOf(3), status.get("http://v/b.mp4"));
        assertEquals(Integer.valueOf(4), status.get("http://v/c.mp4"));
        assertEquals(Long.valueOf(123456789012L), length.get("http://v/b.mp4"));
    }
}
