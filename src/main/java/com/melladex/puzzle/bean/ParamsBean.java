/*
 * Gson-mapped config value holding the user group info and the splash ad strategy. Field names
 * must match the JSON keys, which is why user_group_info keeps its underscore.
 */
package com.melladex.puzzle.bean;

import com.melladex.puzzle.ad.SplashAdManager;

/**
 * common_config 的配置值
 */
public class ParamsBean {
    private UserGroupBean user_group_info;
    private SplashAdManager.SplashAdStrategy splashAdStrategy;

    public UserGroupBean getUser_group_info() {
        return user_group_info;
    }

    public SplashAdManager.SplashAdStrategy getSplashAdStrategy() {
        return splashAdStrategy;
    }
}
