package app.callback;

import app.ui.base.ContextProvider;

/**
 * Outcome of the splash config requests, with a context available.
 */
public interface SplashConfigCallback extends ContextProvider {

    void onConfigFailed();

    void onConfigLoaded();
}
