/*
 * Contract for a view that collects filters, takes an updated bitmap and shows itself.
 */
package app.editor.core;

import android.graphics.Bitmap;

public interface FilterView {

    void addFilter(ImageFilter imageFilter);

    void clearFilters();

    void update(Bitmap bitmap);

    void show();
}
