/*
 * Holds a ContextProvider and forwards getContext to it. After release, getContext throws
 * NullPointerException until a new provider is set.
 */
package app.ui.base;

import android.content.Context;

public class ContextHolder<T extends ContextProvider> {

    public T provider;

    public void setProvider(T provider) {
        this.provider = provider;
    }


    public void release() {
        this.provider = null;
    }

    public Context getContext() {
        return this.provider.getContext();
    }
}
