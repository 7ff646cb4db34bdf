/*
 * Fetches app info and single config values from the picture-edit service through the shared
 * HttpUtils singleton. Each method builds a fresh parameter map and hands its typed callback
 * straight to request, tagging the singleton with this class's simple name first.
 */
package app.puzzle.task;

import app.http.HttpCallback;

import com.melladex.puzzle.bean.CommonConfigBean;
import com.melladex.puzzle.bean.UpdateBean;
import com.melladex.puzzle.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class AppInfoApi {

    public void getAppInfo(HttpCallback<UpdateBean> callBack){
        Map<String, String> params = new HashMap<>();
        HttpUtils instance = HttpUtils.getInstance();
        instance.setTag(AppInfoApi.class.getSimpleName());
        // Sends an empty parameter map, and the callback is typed to UpdateBean.
        instance.request("https://service.example/picture-edit/app/info", params, callBack);
    }

    public void getShareAddress(HttpCallback<CommonConfigBean> callBack){
        Map<String, String> params = new HashMap<>();
        // The ckey value selects which entry the shared config endpoint returns; getThumbupSwitch
        // sends the same request with another key.
        params.put("ckey","share_address");
        HttpUtils instance = HttpUtils.getInstance();
        instance.setTag(AppInfoApi.class.getSimpleName());
        instance.request("https://service.example/picture-edit/app/getExact", params,callBack);
    }

    public void getThumbupSwitch(HttpCallback<CommonConfigBean> callBack){
        Map<String, String> params = new HashMap<>();
        params.put("ckey","thumbup_switch");
        HttpUtils instance = HttpUtils.getInstance();
        instance.setTag(AppInfoApi.class.getSimpleName());
        instance.request("https://service.example/picture-edit/app/getExact", params,callBack);
    }


}
