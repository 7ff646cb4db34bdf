/*
 * Contract shared by single mosaics and the mosaic chain: drawing, stroke recording with undo and
 * redo, and resource release.
 */
package app.mosaic;

import android.graphics.Canvas;

public interface Mosaic {

    public abstract void draw(Canvas canvas);

    public abstract void clear();

    public abstract boolean undo();

    public abstract boolean canRedo();

    public abstract boolean canUndo();

    public abstract void add(MosaicStroke mosaicStroke);

    public abstract boolean redo();

    public abstract void recycle();
}
