package com.lorsavex.sdk.api;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's one worker thread: tasks run one after another, in the order given. A task given
 * before start, or after stop, starts the thread again.
 */
public class WorkThreadScanner {

    private static final WorkThreadScanner instance = new WorkThreadScanner();

    private ExecutorService executor;

    public static WorkThreadScanner getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public synchronized void excuteTask(Runnable task) {
        start();
        executor.execute(task);
    }
}
