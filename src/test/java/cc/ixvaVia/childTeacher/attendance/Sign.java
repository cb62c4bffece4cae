package cc.ixvaVia.childTeacher.attendance;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cc.ixvaVia.childTeacher.constant.URLs;

/** Signs children in today straight at the backend (a teacher's earlier sign-in, as the state a test starts from). */
final class Sign {

    private Sign() {
    }

    static void in(String babyIds) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(URLs.signMethodUrl).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(("type=signin&sign_in_baby=" + babyIds).getBytes("UTF-8"));
        out.close();
        if (c.getResponseCode() != 200) {
            throw new AssertionError("sign-in refused: " + c.getResponseCode());
        }
        c.getInputStream().close();
    }
}
