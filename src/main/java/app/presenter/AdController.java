package app.presenter;

import app.callback.TextCallback;
import app.puzzle.task.BaseTask;
import app.puzzle.task.DelegateTask;
import app.puzzle.task.FrameCaptureTask;
import app.puzzle.task.GalleryImageSaver;
import app.puzzle.task.TemplateComposeTask;
import app.puzzle.task.WebViewCaptureTask;

/**
 * describe: 根据类型创建任务并分发结果
 **/

public class AdController {

  public BaseTask loader;
  public TextCallback view;

  /**
   * Only types 0 to 4 assign loader; callers must pass one of them, since release, isReady and
   * load all dereference loader.
   */
  public AdController(int type) {
    switch (type) {
      case 0: {
        loader = new DelegateTask();
        break;
      }
      case 1: {
        loader = new TemplateComposeTask();
        break;
      }
      case 2: {
        loader = new GalleryImageSaver();
        break;
      }
      case 3: {
        loader = new WebViewCaptureTask();
        break;
      }
      case 4: {
        loader = new FrameCaptureTask();
        break;
      }
    }
  }

  public void setView(TextCallback view) {
    this.view = view;
  }

  public void release() {
    view = null;
    loader.clear();
  }

  public boolean isReady() {
    return loader.isValid();
  }

  public void load() {

    // The callback is reset on every load, and results are dropped once release has cleared view.
    loader.setCallback(new BaseTask.ResultCallback() {

      @Override
      public void onSuccess(String content) {
        if (view == null) return;
        view.onText(content);
      }

      @Override
      public void onFailure(String message) {
        if (view == null) return;
        view.onLabel(message);
      }
    });

    loader.execute();
  }
}
