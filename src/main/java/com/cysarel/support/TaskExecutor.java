/*
 * A process-wide executor that runs tasks on a fixed pool of four worker threads and schedules
 * delayed tasks through a main-looper Handler. A DelayedRunnable only resubmits its wrapped task
 * to the pool, so the delayed work itself never runs on the main thread.
 */
package com.cysarel.support;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static TaskExecutor instance = new TaskExecutor();

    /**
     * Four threads; further tasks wait in the pool's queue.
     */
    private Executor workerPool = Executors.newFixedThreadPool(4);

    private final Handler mainHandler =  new Handler(Looper.getMainLooper());
    
    public static TaskExecutor getInstance() {
        return instance;
    }



    private TaskExecutor() {
    }

    public void execute(Runnable runnable) {
        workerPool.execute(runnable);
    }


    /**
     * The main thread only keeps the timer; when the delay expires, the wrapper moves the task
     * onto the worker pool.
     */
    public void postDelayed(DelayedRunnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }


    public static class DelayedRunnable implements Runnable {

        private final Runnable task;

        public DelayedRunnable(Runnable task) {
            this.task = task;
        }

        @Override
        public void run() {
            TaskExecutor.getInstance().execute(task);
        }
    }

}
