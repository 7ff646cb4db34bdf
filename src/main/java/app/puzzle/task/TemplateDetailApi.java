/*
 * Requests one template's details by appending the id as the last path segment (id 12 ends the
 * path in /12), with null parameters and no tag.
 */
package app.puzzle.task;

import app.http.HttpCallback;

import com.melladex.puzzle.bean.JsonBean;
import com.melladex.puzzle.bean.TemplateDetailBean;
import com.melladex.puzzle.net.HttpUtils;

public class TemplateDetailApi {

    public void getTemplateDetail(int id, HttpCallback<JsonBean<TemplateDetailBean>> callBack){
        HttpUtils instance = HttpUtils.getInstance();
        instance.request("http://service.example/almanac/puzzle/"+id, null,callBack);
    }

}
