/*
 * Receives update information as an UpdateBean and supplies context through ContextProvider.
 */
package app.callback;

import app.ui.base.ContextProvider;

import com.melladex.puzzle.bean.UpdateBean;

public interface UpdateCallback extends ContextProvider {
    /**
     * 更新数据
     */
    void update(UpdateBean bean);
}
