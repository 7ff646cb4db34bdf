/*
 * Requests named config entries from the shared config endpoint through the HttpUtils singleton.
 * Each entry is chosen by a ckey parameter, and the CommonConfigBean callback is passed straight
 * through.
 */
package app.puzzle.task;

import app.http.HttpCallback;

import com.melladex.puzzle.bean.CommonConfigBean;
import com.melladex.puzzle.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonConfigApi {

    public void getCommonConfig(HttpCallback<CommonConfigBean> callBack){
        Map<String, String> params = new HashMap<>();
        params.put("ckey","common_config");
        HttpUtils instance = HttpUtils.getInstance();
        instance.setTag(CommonConfigApi.class.getSimpleName());
        instance.request("https://service.example/picture-edit/app/getExact", params,callBack);
    }

    public void getAppAuditInfo(HttpCallback<CommonConfigBean> callBack){
        Map<String, String> params = new HashMap<>();
        params.put("ckey","app_audit_info");
        // Unlike getCommonConfig, this sets no tag on the shared instance before requesting.
        HttpUtils.getInstance().request("https://service.example/picture-edit/app/getExact", params,callBack);
    }


}
