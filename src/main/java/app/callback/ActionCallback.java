package app.callback;

import app.ui.base.ContextProvider;

/**
 * Two user actions, a primary one and an alternate one, with a context available.
 */
public interface ActionCallback extends ContextProvider {

    void onAction();

    void onAlternate();
}
