/*
 * Creates threads from the default factory, all carrying the same given name and running their
 * task at priority 0, the default Process priority. The name is checked at construction, so a null
 * name fails there rather than in newThread.
 */
package app.threading;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory defaultThreadFactory = Executors.defaultThreadFactory();
    private final String threadName;

    public NamedThreadFactory(String name) {
        Preconditions.checkNotNull(name, "Name must not be null");
        this.threadName = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.defaultThreadFactory.newThread(new WrappedRunnable(runnable, 0));
        newThread.setName(this.threadName);
        return newThread;
    }

    /**
     * Runs the task at the given thread priority (a Process.THREAD_PRIORITY_* value).
     */
    private static final class WrappedRunnable implements Runnable {
        private final Runnable runnable;
        private final int priority;

        WrappedRunnable(Runnable runnable, int priority) {
            this.runnable = runnable;
            this.priority = priority;
        }

        @Override
        public void run() {
            // The priority is set inside run because the one-argument setThreadPriority applies to
            // the calling thread, which here is the new thread.
            Process.setThreadPriority(this.priority);
            this.runnable.run();
        }
    }
}
