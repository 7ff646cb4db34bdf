package app.callback;

import app.ui.base.ContextProvider;

import com.melladex.puzzle.bean.Resource;

import java.util.List;

/**
 * Load states. onLoadStarted opens a load; onLoadFinished ends it, before onResourcesLoaded or onError.
 */
public interface LoadCallback extends ContextProvider {

    /**
     * 加载结束
     */
    void onLoadFinished();

    /**
     * 开始加载
     */
    void onLoadStarted();

    /**
     * 数据加载成功
     */
    void onResourcesLoaded(List<Resource> resources);

    /**
     * 数据加载失败
     */
    void onError();
}
