/*
 * Stand-in for the push SDK's scheduled-task base class: a(delay, unit) schedules the task, and
 * a_() runs once when it is due, on a timer thread.
 */
package com.igexin.a.a.d;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class d {
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "push-task-timer");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** @param priority the task's priority, which the stand-in's single timer thread ignores */
    public d(int priority) {
    }

    public void a(long delay, TimeUnit unit) {
        TIMER.schedule(new Runnable() {
            @Override
            public void run() {
                a_();
            }
        }, delay, unit);
    }

    /** Runs when the task is due. */
    public void a_() {
    }

    /** A hook that a task may override; the stand-in calls it nowhere. */
    protected void e() {
    }
}
