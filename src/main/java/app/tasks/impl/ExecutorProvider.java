/*
 * Supplies executors for tasks: new thread pools sized from the processor count, and one
 * main-thread executor that posts work to the main looper.
 */
package app.tasks.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorProvider {

    private static final int CPU_COUNT;
    private static final int CORE_POOL_SIZE;
    private static final int MAX_POOL_SIZE;

    private static final ExecutorProvider INSTANCE;

    static {
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        // With 4 processors, the core size is 5 and the maximum is 9.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

        INSTANCE = new ExecutorProvider();
    }
    private final Executor mainExecutor = new ExecutorProvider.MainThreadExecutor();

    private ExecutorProvider() {

    }

    public static ExecutorService newBackgroundExecutor() {
        // The LinkedBlockingQueue has no bound, so extra work waits in the queue instead of adding
        // threads, and the pool stays at its core size. Because core timeout is allowed, idle
        // threads all exit after one second.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>() );
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Executor getMainExecutor() {return INSTANCE.mainExecutor;}

    private static final class MainThreadExecutor implements Executor{
        MainThreadExecutor(){}
        @Override
        public final void execute(Runnable command) {new Handler(Looper.getMainLooper()).post(command);}
    }


}
