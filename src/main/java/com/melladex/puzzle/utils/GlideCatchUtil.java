/*
 * Lazily created singleton that clears Glide's disk cache on the shared background executor, using
 * the application context.
 */
package com.melladex.puzzle.utils;

import app.tasks.TaskExecutors;

import com.bumptech.glide.Glide;
import com.melladex.puzzle.base.BaseApplication;

/**
 * Glide 缓存清理
 */
public class GlideCatchUtil {

    /**
     * Created by getInstance without synchronization.
     */
    private static GlideCatchUtil instance;

    public static GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    /**
     * 清除 Glide 磁盘缓存；Glide 要求在子线程执行
     */
    public void cleanCatchDisk() {
        // clearDiskCache must not run on the main thread, so the work is handed off. This method
        // returns before the clearing finishes.
        TaskExecutors.getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(BaseApplication.appContext).clearDiskCache();
            }
        });
    }
}
