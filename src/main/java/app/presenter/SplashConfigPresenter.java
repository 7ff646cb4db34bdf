package app.presenter;

import app.audit.AuditManager;
import app.callback.SplashConfigCallback;
import app.http.HttpCallback;
import app.puzzle.task.CommonConfigApi;
import app.ui.base.ContextHolder;

import com.melladex.puzzle.ad.SplashAdManager;
import com.melladex.puzzle.bean.CommonConfigBean;
import com.melladex.puzzle.bean.ParamsBean;
import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.SaveUtils;

import okhttp3.Response;

/**
 * describe: 启动页面开屏广告逻辑处理
 **/

public class SplashConfigPresenter extends ContextHolder<SplashConfigCallback> {

  public CommonConfigApi configRepo = new CommonConfigApi();

  public final void fetchConfig() {
    configRepo.getAppAuditInfo(new HttpCallback<CommonConfigBean>() {

      @Override
      public void onSuccessExecute(CommonConfigBean value) {
        CommonConfigBean.DataBean data = value.getData();
        if("0".equals(value.getRet()) && data != null) {

          String val = data.getVal();

          AuditManager.getInstance().update(val);
        }
        // onConfigLoaded runs whenever the HTTP call succeeds, even if ret is not "0" or data is null
        // and the audit value was not updated.
        if(provider != null) {
          provider.onConfigLoaded();
        }
      }

      @Override
      public void onErrorResponse(Response response) {
        super.onErrorResponse(response);
        // Error and failure both fall back to onConfigFailed, so the splash flow continues without the
        // audit value.
        if(provider != null) {
          provider.onConfigFailed();
        }
      }

      @Override
      public void onFailureExecute() {
        super.onFailureExecute();
        if(provider != null) {
          provider.onConfigFailed();
        }
      }
    });
  }

  /**
   * First step of the splash chain: the audit config is requested only after these params succeed.
   */
  public final void fetchSplashParams() {
    configRepo.getCommonConfig(new HttpCallback<CommonConfigBean>() {

      @Override
      public void onSuccessExecute(CommonConfigBean result) {
        CommonConfigBean.DataBean data = result.getData();
        if("0".equals(result.getRet()) && data != null) {

          ParamsBean paramsBean = GsonUtils.fromJson(data.getVal(), ParamsBean.class);

          // User group info is saved only when present; otherwise the previously saved value
          // stays.
          if(paramsBean != null && paramsBean.getUser_group_info() != null) {
            SaveUtils.putString("user_group_info", GsonUtils.toJson(paramsBean.getUser_group_info()));
          }

          if(paramsBean != null) {
            SplashAdManager.SplashAdStrategy adStrategy = paramsBean.getSplashAdStrategy();

            SplashAdManager.getInstance().update(adStrategy);
          }

          // Reached only when ret is "0" and data is non-null; otherwise it falls back to
          // onConfigFailed like an error response.
          fetchConfig();
        } else if(provider != null) {
          provider.onConfigFailed();
        }
      }

      @Override
      public void onErrorResponse(Response response) {
        super.onErrorResponse(response);
        if(provider != null) {
          provider.onConfigFailed();
        }
      }

      @Override
      public void onFailureExecute() {
        super.onFailureExecute();
        if(provider != null) {
          provider.onConfigFailed();
        }
      }
    });
  }

  /**
   * Entry point; fetchSplashParams leads on to fetchConfig.
   */
  public void loadSplash() {
    fetchSplashParams();
  }
}
