/*
 * Hands tasks to one shared scheduled pool of two threads, so at most two immediate or delayed
 * tasks run at once and the rest wait in its queue.
 */
package executor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs work off the main thread. One shared pool serves both the immediate and the delayed tasks.
 */
public final class BackgroundExecutor {

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2);

    private BackgroundExecutor() {
    }

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    /**
     * Runs the task once, after delayMs milliseconds.
     */
    public static void runDelayed(Runnable task, long delayMs) {
        // The returned future is dropped, so a delayed task cannot be cancelled through this
        // class.
        EXECUTOR.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
