/*
 * Loads one page of templates and copies them into a list of Resource items. When AuditChecker
 * enables the feature, it inserts a native ad item before delivering the list to the LoadCallback
 * provider. loadTemplates first signals onLoadStarted. Every outcome then ends with
 * onLoadFinished, followed by either onResourcesLoaded or onError. On the ad path that delivery
 * waits until the ad renders or fails. release cancels outstanding list requests under the API
 * class's simple name.
 */
package app.presenter;

import android.util.Log;

import app.audit.AuditChecker;
import app.callback.LoadCallback;
import app.http.HttpCallback;
import app.image.ScreenUtil;
import app.puzzle.task.TemplateListApi;
import app.ui.base.ContextHolder;

import com.melladex.puzzle.ad.gm.ListNativeAdWrapper;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.JsonBean;
import com.melladex.puzzle.bean.Resource;
import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.net.HttpUtils;
import com.melladex.puzzle.ui.activities.TemplateActivity;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 模板列表数据请求
 **/

public class TemplateListPresenter extends ContextHolder<LoadCallback> {

  public TemplateListApi pagedTemplateRepo = new TemplateListApi();

  @Override
  public void release() {
    super.release();
    HttpUtils.getInstance().cancel(pagedTemplateRepo.getClass().getSimpleName());
  }

  /*
   * 插入原生广告
   */
  public final void insertNativeAd(List<Resource> resources) {

    // The ad width is derived from the same item width that TemplateActivity's layout helper
    // reports for list cells.
    int imageWidth = ScreenUtil.getImageWidth(
        BaseApplication.appContext,TemplateActivity.LayoutHelper.getItemWidth());

    final ListNativeAdWrapper nativeAdWrapper = new ListNativeAdWrapper(BaseApplication.appContext, imageWidth);

    nativeAdWrapper.setCallback(new ListNativeAdWrapper.NativeAdCallback() {

      @Override
      public void onAdRendered() {
        // Example: for a list [a, b, c] the ad goes to index 1, giving [a, ad, b, c]. A list with
        // zero or one item gets the ad appended at the end instead.
        if (resources.size() > 1) {
          resources.add(1, nativeAdWrapper);
        } else {
          resources.add(nativeAdWrapper);
        }
        if(provider != null) {
          provider.onLoadFinished();
          provider.onResourcesLoaded(resources);
        }
      }

      @Override
      public void onAdFailed() {
        if(provider != null) {
          provider.onLoadFinished();
          provider.onResourcesLoaded(resources);
        }
      }
    });

    nativeAdWrapper.loadAdWhenConfigReady();
  }

  public void loadTemplates(int page, int pageSize) {

    // provider is used here without a null check, so a provider must be attached before
    // loadTemplates is called.
    provider.onLoadStarted();
    
    pagedTemplateRepo.getTemplateList(page, pageSize, new HttpCallback<JsonBean<List<TemplateBean>>>() {

      @Override
      public void onSuccessExecute(JsonBean<List<TemplateBean>> result) {

        Log.d("TemplateActivity", "数据:" + result.toString());

        // isSuccess alone chooses between a list and onError; a successful body with null data
        // yields an empty list, not an error.
        if (result != null && result.isSuccess()) {

          List<TemplateBean> data = result.getData();
          //模型不一致，故而重新包装
          List<Resource> resources = new ArrayList<>();

          if (data != null) {
            resources.addAll(data);
          }
          if(AuditChecker.isFeatureEnabled()) {
            // insertNativeAd adds the ad to this same list and delivers it from its own ad
            // callbacks, so nothing is sent to the provider on this branch.
            insertNativeAd(resources);
          } else {
            if(provider != null) {
              // onLoadFinished always comes before the result or error, in every outcome.
              provider.onLoadFinished();
              provider.onResourcesLoaded(resources);
            }
          }
        } else {
          if(provider != null) {
            provider.onLoadFinished();
            provider.onError();
          }
        }
      }

      @Override
      public void onErrorResponse(Response response) {
        super.onErrorResponse(response);
        if(provider != null) {
          provider.onLoadFinished();
          provider.onError();
        }
      }

      @Override
      public void onFailureExecute() {
        super.onFailureExecute();
        if(provider != null) {
          provider.onLoadFinished();
          provider.onError();
        }
      }
    });
  }
}
