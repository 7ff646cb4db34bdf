/*
 * Loads one page of templates through TemplateModel and reports it to the ITemplateView. When the
 * lifecycle owner is destroyed, requests filed under the model's simple class name are cancelled
 * through HttpUtils.
 */
package com.melladex.puzzle.presenter;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.puzzle.core.base.BasePresenter;
import app.puzzle.core.callback.HttpCallback;
import app.puzzle.core.contract.ITemplateView;
import app.puzzle.core.model.TemplateModel;

import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.net.HttpUtils;

import okhttp3.Response;

public class TemplatePresenter extends BasePresenter<ITemplateView> implements LifecycleObserver {

    public final TemplateModel api= new TemplateModel();

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void destroy(){
        HttpUtils.getInstance().cancel(api.getClass().getSimpleName());
    }
   /**
    * Each of the three outcomes makes one onTemplatePage call carrying the caller's refresh flag
    * unchanged. Error and failure pass a null page, and any outcome is dropped when view is null.
    */
   public void loadTemplates(boolean refresh, int page, int limit){
       api.getTemplates(page, limit, new HttpCallback<TemplateBean>() {
           @Override
           public void onError(Response response) {
               super.onError(response);
               if (view!=null){
                   view.onTemplatePage(refresh, null);
               }
           }

           @Override
           public void onFailure() {
               super.onFailure();
               if (view!=null){
                   view.onTemplatePage(refresh, null);
               }
           }

           @Override
           public void onSuccess(TemplateBean templateBean) {
               Log.d("TemplateActivity", "数据:"+templateBean.toString());
               if (view!=null){
                   view.onTemplatePage(refresh, templateBean);
               }
           }

       });

   }
}
