package cc.ixvaVia.childTeacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.widget.EditText;

import backend.Backend;
import cc.ixvaVia.childTeacher.common.AppContext;
import cc.ixvaVia.childTeacher.ui.LoginActivity;

/** Logs in through the real login screen against the backend replacement, and waits for background replies. */
public final class TestSession {

    private TestSession() {
    }

    /** Logs in with the seeded password. */
    public static LoginActivity login(String account) {
        return login(account, Backend.PASSWORD);
    }

    /**
     * Starts the backend (once), opens LoginActivity, types account and password, clicks the login button and
     * waits until the session (AppContext.token) is filled. Returns the login screen (its started Intent is the next
     * screen).
     */
    public static LoginActivity login(String account, String password) {
        Backend.start();
        AppContext.token = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activity_login_account_edittext)).setText(account);
        ((EditText) activity.findViewById(R.id.activity_login_password_edittext)).setText(password);
        final int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.activity_login_ok_button).performClick();
        idleUntil(() -> AppContext.token != null || ShadowToast.shownToastCount() > toasts);
        if (AppContext.token == null) {
            fail("login refused: " + ShadowToast.getTextOfLatestToast());
        }
        return activity;
    }

    /** Posts a form straight to the backend (the state a test starts from); fails unless it answers 200. */
    public static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** The page a URL answers (what a WebView that loads it shows); fails unless it answers 200. */
    public static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Runs the main looper, with short sleeps for background threads, until cond holds; fails after 10 s.
     * Once it holds, it idles a little longer, so that a reply the server has already answered reaches the screen
     * before the test goes on.
     */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        int settle = -1;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (settle < 0 && cond.getAsBoolean()) {
                settle = 8;
            }
            if (settle == 0) {
                return;
            }
            if (settle > 0) {
                settle--;
            } else if (System.currentTimeMillis() > end) {
                fail("timed out waiting for a background reply");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
