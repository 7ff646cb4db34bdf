/*
 * Normal mosaic: the strokes form a mask, and a cover bitmap stretched into region shows only
 * where the strokes were drawn. Drawing happens in an offscreen layer, so the mask does not mix
 * with pixels already on the canvas. The cover bitmap is owned by this object and recycled with
 * it.
 */
package app.mosaic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.melladex.imageeditor.modules.mosaic.MosaicUtil;

/*
 * 普通马赛克,按笔触区域绘制覆盖图
 *
 */
public class NormalMosaic extends BaseMosaic {

    public MosaicUtil.MosaicType type;
    public Bitmap coverBitmap;

    public NormalMosaic(Bitmap bitmap, MosaicUtil.MosaicType type, RectF region) {
        super();
        this.coverBitmap = bitmap;
        this.type = type;
        this.region = region;
    }

    @Override
    public void draw(Canvas canvas) {
        Log.d("NormalMosaic", "mCoverBitmap:" + coverBitmap);
        if (!hasIndex()) {
            return;
        }
        // Offscreen layer keeps SRC_IN limited to the stroke pixels, not the canvas image
        // underneath.
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        for (int i = 0; i <= index; i++) {
            MosaicStroke mosaicStroke = strokes.get(i);
            Path path = mosaicStroke.path;
            int width = mosaicStroke.width;
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }
        // SRC_IN keeps the cover's colour only where stroke pixels exist in the layer, so the
        // strokes act as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            // The cover is stretched to fill region; if it is missing or recycled, the strokes
            // stay in the paint's own colour.
            canvas.drawBitmap(coverBitmap, null, region, paint);
        }
        paint.setXfermode(null);
        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(count);
    }

    @Override
    public MosaicUtil.MosaicType getType() {
        return type;
    }

    @Override
    public void recycle() {
        // Clears strokes through BaseMosaic, then releases the owned cover bitmap.
        super.recycle();
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
    }
}
