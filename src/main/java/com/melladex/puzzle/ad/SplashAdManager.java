/*
 * Keeps one process-wide ad strategy. The constructor restores it from the saved JSON string,
 * update replaces it and saves it, and both getters answer false while no strategy is held.
 */
package com.melladex.puzzle.ad;

import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.SaveUtils;

/**
 * 开屏与插屏广告策略，来自 common_config，保存在 "splash_ad_strategy"
 */
public class SplashAdManager {

    private static SplashAdManager instance;

    private SplashAdStrategy strategy;

    public static SplashAdManager getInstance() {
        // Created on first use; the second check inside the lock stops two threads that both saw
        // null from each creating an instance.
        if (instance == null) {
            synchronized (SplashAdManager.class) {
                if (instance == null) {
                    instance = new SplashAdManager();
                }
            }
        }
        return instance;
    }

    private SplashAdManager() {
        strategy = GsonUtils.fromJson(SaveUtils.getString("splash_ad_strategy", ""), SplashAdStrategy.class);
    }

    /**
     * null 时保留原策略
     */
    public void update(SplashAdStrategy strategy) {
        if (strategy == null) {
            return;
        }
        this.strategy = strategy;
        // The JSON is stored so that the next construction restores this strategy.
        SaveUtils.putString("splash_ad_strategy", GsonUtils.toJson(strategy));
    }

    public boolean isSplashAdEnabled() {
        return strategy != null && strategy.enable;
    }

    public boolean canShowInterstitial() {
        return strategy != null && strategy.interstitial;
    }

    /**
     * Gson fills the private fields by name; a key missing from the JSON leaves its flag false.
     */
    public static class SplashAdStrategy {
        //是否展示开屏广告
        private boolean enable;
        //是否展示插屏广告
        private boolean interstitial;
    }
}
