/*
 * Builds the mediation ad SDK configuration and initializes the SDK at most once per loaded class.
 * The call path is init, then initSdk, then buildConfig. buildConfig gets the install channel from
 * PackageUtils and the device id from getAndroidId. The static flag makes later calls do nothing.
 */
package app.ads;

import android.content.Context;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.v2.GMAdConfig;
import com.bytedance.msdk.api.v2.GMConfigUserInfoForSegment;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMPangleOption;
import com.bytedance.msdk.api.v2.GMPrivacyConfig;
import com.melladex.puzzle.utils.PackageUtils;

import java.util.HashMap;

public class AdSdkInitializer {
    /**
     * This is set only after initialize returns. If initialize throws, the flag stays false and
     * the next initSdk call tries again.
     */
    public static boolean initialized = false;

    /**
     * Builds a new config on each call. The segment info carries the channel and an empty
     * custom-info map.
     */
    public static GMAdConfig buildConfig(Context context) {
        GMConfigUserInfoForSegment userInfoForSegment = new GMConfigUserInfoForSegment();
        userInfoForSegment.setChannel(PackageUtils.getChannel(context));
        userInfoForSegment.setCustomInfos(new HashMap<String, String>());

        // Passed to the builder as local extras and left empty.
        HashMap<String, Object> map = new HashMap<>();

        return new GMAdConfig.Builder()
                .setAppId("YOUR_APP_ID")
                .setAppName("拼图咖_android")
                .setDebug(false)
                .setPublisherDid(getAndroidId(context)) // 设置开发者自定义的设备id
                .setOpenAdnTest(false) // 设置开启adn测试
                .setConfigUserInfoForSegment(userInfoForSegment)
                .setPangleOption(new GMPangleOption.Builder()
                .setIsPaid(false)
                .setTitleBarTheme(1)
                .setAllowShowNotify(true)
                .setAllowShowPageWhenScreenLock(true)
                .setDirectDownloadNetworkType(4, 3)
                .setIsUseTextureView(true)
                .setNeedClearTaskReset()
                .setKeywords("")
                .build())
            .setPrivacyConfig(new GMPrivacyConfig() {
                @Override
                public String getMacAddress() {
                    return ""; // 设置开发者自定义的 MAC 地址
                }

                @Override
                public boolean isCanUsePhoneState() {
                    // 是否允许 SDK 主动使用手机硬件参数
                    return true;
                }
            })
        .setLocalExtra(map).build();
    }

    /**
     * Returns the Android ID, or null when the lookup throws. The exception is printed and
     * swallowed, so the publisher device id set in buildConfig can be null.
     */
    public static String getAndroidId(Context context) {

        String ANDROID_ID = null;
        try {
            ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ANDROID_ID;
    }

    /**
     * Checks the flag before building the config, so the config and device-id lookup are skipped
     * on every call after the first.
     */
    public static void initSdk(@NonNull Context context) {
        if (!initialized) {
            GMMediationAdSdk.initialize(context, buildConfig(context));
            initialized = true;
        }
    }

    /**
     * Has the same effect as initSdk, including its once-only guard.
     */
    public static void init(Context context) {
        initSdk(context);
    }
}
