/*
 * Stacks mosaic layers so the user can switch mosaic kinds mid-edit, each layer keeping its own
 * stroke history. index selects the current layer. Layers below it are flattened into cache by
 * buildCache when dirty, and the current layer is drawn live on top. After setBaseMosaic, the next
 * add opens a new layer; otherwise strokes go into the current one. Undo and redo first act inside
 * the current layer, then cross to the neighbouring layer.
 */
package app.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.melladex.imageeditor.modules.mosaic.MosaicUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 马赛克操作链，实现切换马赛克功能
 */
public class MosaicChain implements Mosaic {

    /**
     * Layers in creation order; entries past index are redoable and are dropped on the next add.
     */
    public List<Mosaic> mosaics = new ArrayList<Mosaic>();

    public int index = -1;

    /**
     * Pending layer for the next add; null means add appends to the current layer.
     */
    public Mosaic baseMosaic;

    /**
     * Latest chosen mosaic; recycleMosaic with safe=true never recycles it.
     */
    public Mosaic selectedMosaic;

    /**
     * Holds layers 0..index-1 rendered at canvas size, or null when index < 1.
     */
    public Bitmap cache;

    /**
     * Set whenever index moves or a layer is added, so the next draw rebuilds cache.
     */
    public boolean dirty = true;

    public MosaicChain() {
    }

    public final void releaseBitmap() {
        if (cache != null && !cache.isRecycled()) {
            cache.recycle();
            cache = null;
        }
    }

    /**
     * 设置接下来添加笔触所用的马赛克
     *
     * @param mosaic 马赛克
     */
    public void setBaseMosaic(Mosaic mosaic) {
        this.baseMosaic = mosaic;
        Mosaic oldSelectedMosaic = selectedMosaic;
        selectedMosaic = mosaic;
        // A previous selection that never received a stroke is not in mosaics, so it is recycled
        // here; reselecting the same mosaic is skipped by the safe check.
        if (!mosaics.contains(oldSelectedMosaic)) {
            recycleMosaic(oldSelectedMosaic, true);
        }
    }

    public int count() {
        return this.mosaics.size();
    }

    public void draw(Canvas canvas) {
        // Rebuilding first keeps the cache consistent with the current index before it is blitted.
        buildCache(canvas);

        if (cache != null) {
            canvas.drawBitmap(cache, 0, 0, null);
        }

        if (index < 0) {
            return;
        }

        // The current layer is drawn live, so its own undo and redo show without a cache rebuild.
        Mosaic mosaic = mosaics.get(index);
        mosaic.draw(canvas);
    }

    public void clear() {
        for (Mosaic mosaic : mosaics) {
            // Safe mode skips selectedMosaic here; it is recycled once, below.
            recycleMosaic(mosaic, true);
        }
        mosaics.clear();
        if (selectedMosaic != null) {
            recycleMosaic(selectedMosaic, false);
            selectedMosaic = null;
        }
        releaseBitmap();
        index = -1;
    }

    public boolean undo() {
        if (!hasCurrent()) {
            return false;
        }
        // Undo inside the current layer first; only a layer with nothing left to undo moves the
        // chain back.
        if (mosaics.get(index).undo()) {
            return true;
        }
        index--;
        dirty = true;
        // Re-selects selectedMosaic so that the next add opens a new entry.
        setBaseMosaic(selectedMosaic);
        if (!hasCurrent()) {
            return false;
        }
        // Example: two layers with one stroke each at index 1. The first undo empties layer 1; the
        // second moves index to 0 and empties layer 0; the third returns false.
        return mosaics.get(index).undo();
    }

    public boolean canRedo() {
        if (mosaics.size() == 0) {
            return false;
        }
        if (index <= -1) {
            return false;
        }
        // Redo is possible within the current layer or at the start of the next one.
        if (mosaics.get(index).canRedo()) {
            return true;
        }
        if (index >= mosaics.size() - 1) {
            return false;
        }
        return mosaics.get(index + 1).canRedo();
    }

    public MosaicUtil.MosaicType getType() {
        return MosaicUtil.MosaicType.CHAIN;
    }

    public boolean canUndo() {
        if (!hasCurrent()) {
            return false;
        }
        // Mirrors canRedo: checks the current layer, then the one before it.
        if (mosaics.get(index).canUndo()) {
            return true;
        }
        if (index - 1 < 0) {
            return false;
        }
        return mosaics.get(index - 1).canUndo();
    }

    public boolean hasCurrent() {
        return index > -1;
    }

    public void add(MosaicStroke mosaicStroke) {
        for (int i = mosaics.size() - 1; i > index; i--) {
            // Truncates redoable layers; recycling with safe=true spares selectedMosaic.
            recycleMosaic(mosaics.remove(i), true);
        }
        // With no current entry, selectedMosaic must be non-null; it is reused with its strokes
        // cleared.
        if (index == -1) {
            baseMosaic = selectedMosaic;
            selectedMosaic.clear();
        }
        // Opens a new layer. Clearing baseMosaic afterwards makes later strokes append to it until
        // setBaseMosaic is called again.
        if (baseMosaic != null) {
            dirty = true;
            mosaics.add(baseMosaic);
            baseMosaic.add(mosaicStroke);
            baseMosaic = null;
            index = mosaics.size() - 1;
        } else {
            // Reached only with index >= 0, since index -1 sets baseMosaic above.
            mosaics.get(index).add(mosaicStroke);
        }
    }

    public boolean redo() {
        if (mosaics.size() == 0) {
            return false;
        }
        // From the empty state, redo starts at layer 0.
        if (index <= -1) {
            index = 0;
            dirty = true;
        }
        if (mosaics.get(index).redo()) {
            return true;
        } else if (index >= mosaics.size() - 1) {
            return false;
        } else {
            // Advances to the next layer and redoes its first stroke, which marks the cache for
            // rebuild.
            index += 1;
            dirty = true;
            return mosaics.get(index).redo();
        }
    }

    public void recycle() {
        clear();
    }

    /**
     * safe=true protects selectedMosaic from recycling; null is ignored.
     */
    public final void recycleMosaic(Mosaic mosaic, boolean safe) {
        if (safe && mosaic == selectedMosaic) {
            return;
        }
        if (mosaic != null) {
            mosaic.recycle();
        }
    }

    public final void buildCache(Canvas canvas) {
        if (!dirty) {
            return;
        }

        releaseBitmap();

        dirty = false;

        // With index 0, nothing lies below the current layer, so no cache is made. With index 2,
        // layers 0 and 1 are drawn into the cache.
        if (index < 1) {
            return;
        }

        cache = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(cache);
        for (int i = 0; i < index; i++) {
            Mosaic mosaic = mosaics.get(i);
            mosaic.draw(cacheCanvas);
        }
    }
}
