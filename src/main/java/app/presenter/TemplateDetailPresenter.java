/*
 * Requests one template's detail by id and hands the parsed JsonBean to the TemplateCallback
 * provider. An HTTP error response and a failed call both report null through the same
 * onTemplateLoaded method, so the receiver has to treat null as the failure signal.
 */
package app.presenter;

import app.callback.TemplateCallback;
import app.http.HttpCallback;
import app.puzzle.task.TemplateDetailApi;
import app.ui.base.ContextHolder;

import com.melladex.puzzle.bean.JsonBean;
import com.melladex.puzzle.bean.TemplateDetailBean;

import okhttp3.Response;

/**
 * describe: 模板详情页数据请求
 **/

public class TemplateDetailPresenter extends ContextHolder<TemplateCallback> {

  public final TemplateDetailApi templateRepo = new TemplateDetailApi();

  public void loadTemplateDetail(int templateId) {

    templateRepo.getTemplateDetail(templateId, new HttpCallback<JsonBean<TemplateDetailBean>>() {
      @Override
      public void onSuccessExecute(JsonBean<TemplateDetailBean> result) {
        if(provider != null) {
          // The body is passed through without checking any success flag, so a non-success
          // response still arrives here as a non-null value.
          provider.onTemplateLoaded(result);
        }
      }

      @Override
      public void onErrorResponse(Response response) {
        super.onErrorResponse(response);
        if (provider != null) {
          provider.onTemplateLoaded(null);
        }
      }

      @Override
      public void onFailureExecute() {
        super.onFailureExecute();
        if (provider != null) {
          provider.onTemplateLoaded(null);
        }
      }
    });
  }
}
