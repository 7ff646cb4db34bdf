/*
 * Supplies a Context to holders such as ContextHolder.
 */
package app.ui.base;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
