package com.dorvivio.sdk.bus.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import cc.ixvaVia.childTeacher.AppTestRunner;
import cc.ixvaVia.childTeacher.business.course.CourseListEvent;

/**
 * The models post their result events from doInBackground; the screens take them in
 * onEventMainThread and unregister when their view goes.
 */
@RunWith(AppTestRunner.class)
public class EventBusTest {

    /** Shaped like the course and homework screens. */
    public static class Screen {
        final List<CourseListEvent> events = new ArrayList<CourseListEvent>();
        CourseListEvent received;
        Thread thread;

        public void onEventMainThread(CourseListEvent event) {
            events.add(event);
            received = event;
            thread = Thread.currentThread();
        }
    }

    private final Screen screen = new Screen();
    private boolean registered;

    @After
    public void tearDown() {
        if (registered) {
            EventBus.getDefault().unregister(screen);
        }
    }

    private void postFromWorker(final CourseListEvent event) throws InterruptedException {
        Thread worker = new Thread() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        };
        worker.start();
        worker.join();
    }

    @Test
    public void eventPostedInTheBackgroundReachesTheHandlerOnTheMainThread() throws Exception {
        EventBus.getDefault().register(screen);
        registered = true;
        CourseListEvent event = new CourseListEvent();

        postFromWorker(event);
        assertNull("delivered through the main looper, not on the worker", screen.received);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(event, screen.received);
        assertSame(Looper.getMainLooper().getThread(), screen.thread);
    }

    @Test
    public void unregisterStopsDeliveryEvenOfAQueuedEvent() throws Exception {
        EventBus.getDefault().register(screen);
        postFromWorker(new CourseListEvent());
        EventBus.getDefault().unregister(screen);

        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().post(new CourseListEvent());
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(screen.received);
    }

    @Test
    public void resultEventComesBeforeTheFinishedEventOfOnPostExecute() throws Exception {
        EventBus.getDefault().register(screen);
        registered = true;
        final CourseListEvent result = new CourseListEvent();
        final CourseListEvent finished = new CourseListEvent();
        finished.isFinished = true;

        // as a model's task: doInBackground posts the result, then onPostExecute (a main-looper
        // message) posts the finished event on the main thread
        Thread worker = new Thread() {
            @Override
            public void run() {
                EventBus.getDefault().post(result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(finished);
                    }
                });
            }
        };
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(result, finished), screen.events);
    }
}
