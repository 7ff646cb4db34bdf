package app.callback;

import app.ui.base.ContextProvider;

import com.melladex.puzzle.bean.Resource;

import java.util.List;

/**
 * Load states. onResourcesLoaded gets the list, and onEmpty covers the case with no data.
 */
public interface LoadCallback extends ContextProvider {

    /**
     * 加载中状态
     */
    void onLoading();

    /**
     * 数据为空的状态
     */
    void onEmpty();

    /**
     * 数据加载成功
     */
    void onResourcesLoaded(List<Resource> resources);

    /**
     * 数据加载失败
     */
    void onError();
}
