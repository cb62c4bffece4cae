package cc.ixvaVia.childTeacher.attendance;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import backend.Backend;

/**
 * Starts a screen while the backend holds its replies. On a device a screen is laid out before any
 * reply reaches the main thread; Robolectric's setup() runs the looper between lifecycle steps, so a
 * fast local reply could otherwise land before the class pager has built its first page.
 */
final class Held {

    private Held() {
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
        Field f = Backend.class.getDeclaredField("api");
        f.setAccessible(true);
        synchronized (f.get(Backend.get())) { // the backend answers each request inside this monitor
            return Robolectric.buildActivity(cls, intent).setup().get();
        }
    }
}
