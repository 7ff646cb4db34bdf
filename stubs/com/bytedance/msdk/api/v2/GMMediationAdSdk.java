// Stand-in for the GroMore (Pangle mediation) ad SDK, not served by Maven Central: ads never fill.
// initialize() marks the config as loaded and tells the registered config callbacks on the main looper.
package com.bytedance.msdk.api.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GMMediationAdSdk {
    private static final List<GMSettingConfigCallback> callbacks = new ArrayList<>();
    private static boolean configLoaded;

    public static synchronized void initialize(Context context, GMAdConfig adConfig) {
        configLoaded = true;
        final List<GMSettingConfigCallback> waiting = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (GMSettingConfigCallback callback : waiting) {
                if (isRegistered(callback)) {
                    callback.configLoad();
                }
            }
        });
    }

    public static synchronized boolean configLoadSuccess() {
        return configLoaded;
    }

    public static synchronized void registerConfigCallback(GMSettingConfigCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public static synchronized void unregisterConfigCallback(GMSettingConfigCallback callback) {
        callbacks.remove(callback);
    }

    private static synchronized boolean isRegistered(GMSettingConfigCallback callback) {
        return callbacks.contains(callback);
    }
}
