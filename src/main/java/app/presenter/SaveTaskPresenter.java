/*
 * Picks one BaseTask implementation by an integer type and relays its success or failure strings
 * to a SaveCallback view. The view is set separately with setView. load installs a result callback
 * on the task and then starts it. release nulls the view before clearing the task, so any result
 * that arrives later is dropped by the null checks.
 */
package app.presenter;

import app.callback.SaveCallback;
import app.puzzle.task.BaseTask;
import app.puzzle.task.DelegateTask;
import app.puzzle.task.FrameCaptureTask;
import app.puzzle.task.GalleryImageSaver;
import app.puzzle.task.TemplateComposeTask;
import app.puzzle.task.WebViewCaptureTask;

/**
 * describe: 根据类型创建任务并分发结果
 **/

public class SaveTaskPresenter {

  public BaseTask task;
  /**
   * The callbacks built in load read this field when a result arrives, not when load runs, so
   * setView may be called before or after load.
   */
  public SaveCallback view;

  /**
   * Only types 0 to 4 assign task; callers must pass one of them, since release, isReady and
   * load all dereference task.
   */
  public SaveTaskPresenter(int type) {
    switch (type) {
      case 0: {
        task = new DelegateTask();
        break;
      }
      case 1: {
        task = new TemplateComposeTask();
        break;
      }
      case 2: {
        task = new GalleryImageSaver();
        break;
      }
      case 3: {
        task = new WebViewCaptureTask();
        break;
      }
      case 4: {
        task = new FrameCaptureTask();
        break;
      }
    }
  }

  public void setView(SaveCallback view) {
    this.view = view;
  }

  public void release() {
    view = null;
    task.clear();
  }

  public boolean isReady() {
    return task.isValid();
  }

  public void load() {

    // The callback is attached before execute, so a result reported from inside execute already
    // has somewhere to go.
    task.setCallback(new BaseTask.ResultCallback() {

      @Override
      public void onSuccess(String content) {
        if (view == null) return;
        view.onSaved(content);
      }

      @Override
      public void onFailure(String message) {
        if (view == null) return;
        view.onFailed(message);
      }
    });

    task.execute();
  }
}
