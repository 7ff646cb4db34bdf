/*
 * Publishes the application and its context as statics, registers a foreground tracker, and
 * initialises the third-party SDKs only when the saved "read_protocol" flag is true. initSdks() is
 * public and does the SDK setup. A static map offers take-once hand-off of objects between
 * components.
 */
package com.melladex.puzzle.base;

import android.app.Application;
import android.content.Context;

import app.ads.AdSdkInitializer;
import app.context.AppContext;
import app.lifecycle.AppForegroundTracker;
import app.sdk.crash.report.CrashReporter;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.melladex.puzzle.utils.PackageUtils;
import com.melladex.puzzle.utils.SaveUtils;

import java.util.HashMap;
import java.util.Map;

import org.litepal.LitePal;

public class BaseApplication extends Application {

    public static BaseApplication instance;
    /**
     * Set at the start of onCreate(); null before the application is created.
     */
    public static Context appContext;
    /**
     * A plain static HashMap with no synchronisation. Entries live until taken.
     */
    private static Map<String, Object> dataCache = new HashMap<>();


    /**
     * Returns the value and removes it, so a second take of the same key returns null, as does a
     * missing key. The cast is unchecked, so a wrong T fails at the caller's assignment.
     */
    public static <T> T takeCache(String key) {
        T o = (T) dataCache.get(key);
        dataCache.remove(key);
        return o;
    }

    /**
     * Putting an existing key replaces the earlier object.
     */
    public static void putCache(String key, Object object) {
        dataCache.put(key, object);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        // Registered before the consent check, so it runs even when the SDKs are skipped.
        registerActivityLifecycleCallbacks(new AppForegroundTracker());

        // The default is false, so a fresh install without the saved flag skips every SDK here.
        if (!SaveUtils.getBoolean("read_protocol", false)) {
            //隐私政策未同意，不初始化任何sdk
            return;
        }
        initSdks();
    }

    /**
     * 初始化第三方SDK
     */
    public void initSdks() {
        //友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", PackageUtils.getChannelName(this),
                UMConfigure.DEVICE_TYPE_PHONE, null);

        // Manual page mode matches the MobclickAgent onResume/onPause calls in BaseActivity.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);
        //保存全局context
        AppContext.getInstance().setContext(this);

        // Initialised with this application before any LitePal use.
        LitePal.initialize(this);
        AdSdkInitializer.init(this);
        //崩溃上报
        CrashReporter.init(getApplicationContext(), "YOUR_CRASH_REPORT_APP_ID", false);
    }
}
