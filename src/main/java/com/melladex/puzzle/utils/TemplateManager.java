/*
 * Supplies the template list from a local cache or from the network. getTemplateList checks the
 * stored cache time and requests fresh data when it is over a day old. Otherwise it decodes the
 * cached JSON, falling back to the network when the cache is empty or cannot be parsed. Requests
 * carry the class's simple name as tag, so the ON_DESTROY handler can cancel them once the
 * instance is added as an observer of a lifecycle.
 */
package com.melladex.puzzle.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.http.HttpCallback;

import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取模板
 */

public class TemplateManager implements LifecycleObserver {

    public static final String TAG = "TemplateManager";

    public static TemplateManager templateManager;

    /**
     * Created on the first call and reused afterwards.
     */
    public static TemplateManager getInstance() {
        if (templateManager == null) {
            templateManager = new TemplateManager();
        }
        return templateManager;
    }

    public void getTemplateList(final Callback callback) {
        long cacheTime = SaveUtils.getLong("template_cache_time", 0L);
        long now = System.currentTimeMillis();
        // The limit is 86,400,000 ms. A missing timestamp defaults to 0, so the first call goes to
        // the network.
        if (now - cacheTime > 24 * 3600 * 1000) {
            getFromNet(callback);
        } else {
            getFromCache(callback);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy() {
        Log.d(TAG, "destroy() called");
        // Cancels by the same tag that getFromNet sets before requesting.
        HttpUtils.getInstance().cancelRequest(TemplateManager.class.getSimpleName());
    }

    private void getFromCache(Callback callback) {
        String cache = SaveUtils.getString("template_cache", "");
        if (TextUtils.isEmpty(cache)) {
            getFromNet(callback);
        } else {
            try {
                TemplateBean cacheBean = GsonUtils.fromJson(cache, TemplateBean.class);
                callback.call(cacheBean);
            } catch (Exception e) {
                e.printStackTrace();
                getFromNet(callback);
            }
        }
    }

    private void getFromNet(final Callback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("template_version", "1");

        HttpUtils httpUtils = HttpUtils.getInstance();
        // 请求
        httpUtils.setTag(TemplateManager.class.getSimpleName());
        httpUtils.request("http://api.example/almanac/puzzle/randomList", map, new HttpCallback<TemplateBean>() {

            @Override
            public void onSuccessExecute(TemplateBean data) {
                // The body and its time are stored for getFromCache. The callback runs only from onSuccessExecute.
                SaveUtils.putString("template_cache", GsonUtils.toJson(data));
                SaveUtils.putLong("template_cache_time", System.currentTimeMillis());
                callback.call(data);
            }
        });
    }

    /**
     * Receives the same bean type whether it came from the cache or the network.
     */
    public interface Callback {
        void call(TemplateBean bean);
    }
}
