/*
 * Renders the cached template with stickers hidden, saves the result through BitmapSaver, and
 * passes the outcome to the ResultCallback on the main thread. The callbacks and clear share the
 * main-thread handler, so clear also drops queued results.
 */
package app.puzzle.task;

import android.os.Handler;
import android.os.Looper;

import app.template.media.BitmapSaver;
import app.template.media.TemplateRenderer;

import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.TemplatePuzzleBean;

/**
 * 模板合成任务：协调 TemplateRenderer 和 BitmapSaver，负责生命周期管理
 */
public class TemplateComposeTask extends BaseTask  {

    public TemplatePuzzleBean templateBean;
    public Handler mainHandler;

    public TemplateComposeTask(){
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.templateBean=(TemplatePuzzleBean) BaseApplication.takeCache("templatePuzzleBean");
    }

    @Override
    public void execute() {
        // 1. 创建渲染器
        TemplateRenderer renderer = new TemplateRenderer(BaseApplication.appContext, templateBean);
        // 隐藏标贴
        renderer.setStickersVisible(false);
        // 2. 创建保存器
        BitmapSaver saver = new BitmapSaver(BaseApplication.appContext, renderer);
        // The callback is registered before renderAndSave, so a result produced during that call
        // is not missed.
        saver.setCallback(new BitmapSaver.SaveCallback() {
            @Override
            public void onError() {
                // callback is not null-checked here or in call, so it must be set before execute.
                runOnMain(() -> callback.onFailure("合成失败"));
            }

            @Override
            public void call(String path) {
                runOnMain(() -> callback.onSuccess(path));
            }
        });
        // 3. 启动渲染+保存
        saver.renderAndSave();
    }

    @Override
    public void clear() {
        this.templateBean = null;
        // Removing every pending post means a result that arrived before clear but is still queued
        // is never delivered.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isValid() {
        return !( templateBean == null);
    }

    public final void runOnMain(Runnable action) {
        // post always queues, even on the main thread, so callbacks run on a later message rather
        // than inline.
        mainHandler.post(action);
    }
}
