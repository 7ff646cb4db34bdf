/*
 * Presents the home screen. It fetches remote settings through HomeModel, keeps the usable ones in
 * shared preferences with SpUtils, and hands update info and the template list to the IHomeView.
 * Templates follow a one-day rule keyed on the time of the last successful network load. Inside
 * that window the cached JSON string is parsed, and an empty or unparsable cache falls back to the
 * network. On ON_DESTROY, pending requests filed under the model's simple class name are cancelled
 * through HttpUtils.
 */
package com.melladex.puzzle.presenter;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.puzzle.core.base.BasePresenter;
import app.puzzle.core.callback.HttpCallback;
import app.puzzle.core.contract.IHomeView;
import app.puzzle.core.model.HomeModel;
import app.puzzle.core.utils.FileUtils;
import app.puzzle.core.utils.JsonUtils;
import app.puzzle.core.utils.SpUtils;

import com.melladex.puzzle.bean.CommonConfigBean;
import com.melladex.puzzle.bean.ParamsBean;
import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.bean.UpdateBean;
import com.melladex.puzzle.net.HttpUtils;
import com.melladex.puzzle.services.ClearCacheService;

import okhttp3.Response;

import java.io.File;

public class HomePresenter extends BasePresenter<IHomeView> implements LifecycleObserver {
    public final HomeModel api = new HomeModel();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy(){
        Log.d("HomePresenter", "destroy() called");
        HttpUtils.getInstance().cancel(api.getClass().getSimpleName());
    }

    /**
     * Guards clearCacheIfNeeded so the check runs at most once per presenter. It is set before any
     * test, so a missing or empty cache directory also uses up that one check.
     */
    public  boolean isChecked=false;
    public void clearCacheIfNeeded() {
        if (isChecked){
            return;
        }
        isChecked=true;
        String cachePath = FileUtils.getDirPath(getContext(), "cache");
        File dir = new File(cachePath);
        if (!dir.exists()){
            return;
        }
        if (!dir.isDirectory()){
            return;
        }
        String[] files = dir.list();
        // list() gives null when the path cannot be listed as a directory. An empty listing means
        // there is nothing to clear, so no service is started.
        if (files==null || files.length ==0){
            return;
        }
        //开启服务
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            // From Android 8.0 (API 26), a service started while the app may be in the background
            // must go through startForegroundService; older releases use startService.
            getContext().startForegroundService(new Intent(getContext(), ClearCacheService.class));
        }else {
            getContext().startService(new Intent(getContext(), ClearCacheService.class));
        }
    }

    public void checkUpdate() {
        api.checkUpdate(new HttpCallback<UpdateBean>() {
            @Override
            public void onSuccess(UpdateBean updateBean) {
                view.onUpdateInfo(updateBean);
            }
        });
    }

    public void fetchUserGroupInfo() {
        api.getUserGroupInfo(new HttpCallback<CommonConfigBean>() {
            @Override
            public void onSuccess(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean data = commonConfigBean.getData();
                // Only a ret of "0" with a data block is acted on. Its val string is itself JSON,
                // parsed into ParamsBean, and only the user_group_info part is written back as
                // JSON.
                if ("0".equals(commonConfigBean.getRet())&& data !=null){
                    ParamsBean bean = JsonUtils.fromJson(data.getVal(), ParamsBean.class);
                    if (bean !=null && bean.getUser_group_info() !=null){
                        SpUtils.putString("user_group_info", JsonUtils.toJson(bean.getUser_group_info()));
                    }
                }
            }
        });
    }



    /**
     * An empty template_cache string goes straight to the network. A cached string whose parse
     * throws is logged and also falls back to requestTemplate.
     */
    public final void loadTemplateFromCache() {
        String template_cache = SpUtils.getString("template_cache", "");
        if (TextUtils.isEmpty(template_cache)){
            requestTemplate();
        }else {
            try {
                TemplateBean templateBean = JsonUtils.fromJson(template_cache, TemplateBean.class);
                view.onTemplateLoaded(templateBean);
            }catch (Exception e){
                e.printStackTrace();
                requestTemplate();
            }
        }
    }

    public final void requestTemplate() {
        api.getTemplates(new HttpCallback<TemplateBean>() {
            // Error and failure both report null, so the view gets exactly one onTemplateLoaded
            // call per request whatever the outcome.
            @Override
            public void onError(Response response) {
                super.onError(response);
                view.onTemplateLoaded(null);
            }

            @Override
            public void onFailure() {
                super.onFailure();
                view.onTemplateLoaded(null);
            }

            @Override
            public void onSuccess(TemplateBean templateBean) {
                // Only the time of the successful load is stored here; loadTemplate compares
                // against it.
                SpUtils.putLong("template_cache_time", System.currentTimeMillis());
                view.onTemplateLoaded(templateBean);
            }
        });
    }

    public void loadTemplate() {
        long l = SpUtils.getLong("template_cache_time", 0);
        // 24*60*60*1000 is 86,400,000 ms, one day, and fits in an int. With no stored time the
        // default 0 makes the gap far larger, so the first load always uses the network.
        if (System.currentTimeMillis()-l >24*60*60*1000){
            requestTemplate();
        }else {
            loadTemplateFromCache();
        }

    }

    public void fetchShareAddress() {
        api.getShareAddress(new HttpCallback<CommonConfigBean>() {
            @Override
            public void onSuccess(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean data = commonConfigBean.getData();
                if ("0".equals(commonConfigBean.getRet())&& data !=null){
                    SpUtils.putString("SHARE_ADDRESS", data.getVal());
                }
            }
        });
    }

    public void fetchThumbUpSwitch() {
        api.getThumbUpSwitch(new HttpCallback<CommonConfigBean>() {
            @Override
            public void onSuccess(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean data = commonConfigBean.getData();
                if ("0".equals(commonConfigBean.getRet())&& data !=null){
                    String val = data.getVal();
                    // An empty val is skipped and leaves any earlier stored switch value. A
                    // non-empty val must be a decimal integer for parseInt.
                    if (!TextUtils.isEmpty(val)){
                        SpUtils.putInt("thumbup_switch", Integer.parseInt(val));
                    }
                }
            }
        });
    }
}
