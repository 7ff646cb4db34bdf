/*
 * Requests one page of templates, sending page and limit alongside a fixed template_version of
 * "1".
 */
package app.puzzle.task;

import app.http.HttpCallback;

import com.melladex.puzzle.bean.JsonBean;
import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.net.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemplateListApi {

    public void getTemplateList(int page,int limit,HttpCallback<JsonBean<List<TemplateBean>>> callBack){
        Map<String, String> params = new HashMap<>();
        params.put("template_version","1");
        // Concatenation turns the ints into text; for example, page 2 and limit 20 send "2" and
        // "20".
        params.put("page",page+"");
        params.put("limit",limit+"");
        HttpUtils instance = HttpUtils.getInstance();
        instance.setTag(TemplateListApi.class.getSimpleName());
        instance.request("http://service.example/almanac/puzzle/listV2", params,callBack);
    }

}
