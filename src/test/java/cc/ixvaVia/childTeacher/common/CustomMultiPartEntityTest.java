package cc.ixvaVia.childTeacher.common;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;

import cc.ixvaVia.childTeacher.AppTestRunner;

/** Upload progress bars divide the reported count by getContentLength(). */
@RunWith(AppTestRunner.class)
public class CustomMultiPartEntityTest {

    @Test
    public void progressReachesTheFullLength() throws Exception {
        final long[] last = {0};
        CustomMultiPartEntity entity = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
            @Override
            public void transferred(long num) {
                if (num < last[0]) {
                    throw new AssertionError("progress went back");
                }
                last[0] = num;
            }
        });
        entity.addPart("token", new StringBody("abc", Charset.forName("UTF-8")));
        entity.addPart("file", new ByteArrayBody(new byte[100000], "a.jpg"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entity.writeTo(out);
        assertEquals(entity.getContentLength(), out.size());
        assertEquals(out.size(), last[0]);
    }
}
