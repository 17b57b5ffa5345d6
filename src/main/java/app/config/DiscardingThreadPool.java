/*
 * Fixed-size thread pool with a bounded queue that drops the oldest waiting task when the pool is
 * saturated.
 */
package app.config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiscardingThreadPool extends ThreadPoolExecutor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core and max sizes are both the CPU count plus one, so a device with 4 processors gets 5
     * threads, and the zero keep-alive never retires a thread.
     */
    private static final int CORE_POOL_SIZE = (CPU_COUNT + 1);
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.MILLISECONDS;
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
    private static final RejectedExecutionHandler REJECTION_HANDLER = new DiscardOldestPolicy();
    /**
     * Static, so every pool built from this class shares these 80 queue slots.
     */
    private static final BlockingQueue WORK_QUEUE = new LinkedBlockingQueue(80);

    public DiscardingThreadPool() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, 0, KEEP_ALIVE_UNIT, WORK_QUEUE, REJECTION_HANDLER);
    }
}
