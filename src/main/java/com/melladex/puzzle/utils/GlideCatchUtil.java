package com.melladex.puzzle.utils;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.melladex.puzzle.base.BaseApplication;

/**
 * Glide 缓存清理
 */
public class GlideCatchUtil {

    private static GlideCatchUtil instance;

    public static GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    /**
     * 清除 Glide 磁盘缓存；Glide 要求在子线程执行，在主线程调用时另起线程
     */
    public boolean cleanCatchDisk() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(BaseApplication.appContext).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(BaseApplication.appContext).clearDiskCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
