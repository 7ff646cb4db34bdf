/*
 * Callback contract for receiving loaded template detail data, wrapped in a JsonBean, with context
 * access.
 */
package app.callback;

import app.ui.base.ContextProvider;

import com.melladex.puzzle.bean.JsonBean;
import com.melladex.puzzle.bean.TemplateDetailBean;

public interface TemplateCallback extends ContextProvider {

    void onTemplateLoaded(JsonBean<TemplateDetailBean> data);
}
