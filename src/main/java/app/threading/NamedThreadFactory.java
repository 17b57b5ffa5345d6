package app.threading;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import util.Preconditions;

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
        // Every thread from this factory gets this one name, replacing the numbered name the
        // default factory gave it.
        newThread.setName(this.threadName);
        return newThread;
    }
}
