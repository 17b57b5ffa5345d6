/*
 * Adapts an Android Looper to Executor: each task is posted to a handler on that looper and runs
 * on the looper's thread in the order it was posted.
 */
package app.threading;

import com.google.android.gms.internal.common.zzi;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Looper looper) {
        this.handler = new zzi(looper);
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
