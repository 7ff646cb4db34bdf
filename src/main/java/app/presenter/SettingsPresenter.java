/*
 * Backs a settings screen. It starts cache clearing, requests app update info for the
 * UpdateCallback provider, and fetches two config values that are stored with SaveUtils instead of
 * being shown. Every request goes through the single AppInfoApi instance. release runs the base
 * release, then cancels pending HTTP calls under that class's simple name.
 */
package app.presenter;

import android.text.TextUtils;

import app.callback.UpdateCallback;
import app.http.HttpCallback;
import app.puzzle.task.AppInfoApi;
import app.ui.base.ContextHolder;

import com.melladex.puzzle.bean.CommonConfigBean;
import com.melladex.puzzle.bean.UpdateBean;
import com.melladex.puzzle.net.HttpUtils;
import com.melladex.puzzle.services.ClearCacheService;
import com.melladex.puzzle.utils.SaveUtils;

/**
 * describe: 设置页面业务逻辑处理
 **/

public class SettingsPresenter extends ContextHolder<UpdateCallback> {

  public final AppInfoApi settingsRepo = new AppInfoApi();

  @Override
  public void release() {
    super.release();
    // The cancel key is the simple class name of settingsRepo, "AppInfoApi", rather than anything
    // per request.
    HttpUtils.getInstance().cancel(settingsRepo.getClass().getSimpleName());
  }

  /**
   * 清除缓存
   */
  public void clearCache() {
    ClearCacheService.startClearing(getContext());
  }

  /**
   * 检查更新
   */
  public void checkUpdate() {
    settingsRepo.getAppInfo(new HttpCallback<UpdateBean>() {
      @Override
      public void onSuccessExecute(UpdateBean updateBean) {
        // The bean is passed on as received, with no check of its ret code.
        provider.update(updateBean);
      }
    });
  }

  /**
   *  分享配置
   */
  public void fetchShareAddress() {
    settingsRepo.getShareAddress(new HttpCallback<CommonConfigBean>() {
      @Override
      public void onSuccessExecute(CommonConfigBean result) {
        CommonConfigBean.DataBean data = result.getData();
        // Saved only when ret is "0" and data is present; otherwise the SHARE_ADDRESS already
        // stored stays as it was.
        if("0".equals(result.getRet()) && data != null) {
          SaveUtils.putString("SHARE_ADDRESS", data.getVal());
        }
      }
    });
  }

  /**
   * 拉取点赞开关
   */
  public void fetchThumbUpSwitch() {
    settingsRepo.getThumbupSwitch(new HttpCallback<CommonConfigBean>() {
      @Override
      public void onSuccessExecute(CommonConfigBean value) {
        CommonConfigBean.DataBean data = value.getData();
        if("0".equals(value.getRet()) && data != null) {
          String val = data.getVal();
          // A null or empty val leaves thumbup_switch unchanged. A non-empty val must be an
          // integer string: for example, "1" stores 1, and anything non-numeric makes
          // Integer.parseInt throw NumberFormatException.
          if(!TextUtils.isEmpty(val)) {
            SaveUtils.putInt("thumbup_switch", Integer.parseInt(val));
          }
        }
      }
    });
  }
}
