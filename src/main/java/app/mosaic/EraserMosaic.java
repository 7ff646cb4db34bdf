/*
 * Eraser mosaic: strokes 0..index are drawn in SRC_IN mode with a transparent colour, clearing the
 * covered pixels.
 */
package app.mosaic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.melladex.imageeditor.modules.mosaic.MosaicUtil;

/*
 * 橡皮
 *
 */
public class EraserMosaic extends BaseMosaic {

    @Override
    public void draw(Canvas canvas) {
        if (!hasIndex()) {
            return;
        }
        // SRC_IN yields source colour times destination alpha; the source is transparent, so
        // covered pixels become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setColor(Color.TRANSPARENT);
        for (int i = 0; i <= index; i++) {
            MosaicStroke mosaicStroke = strokes.get(i);
            Path path = mosaicStroke.path;
            int width = mosaicStroke.width;
            paint.setStrokeWidth(width);
            canvas.drawPath(path, paint);
        }
        // Resets the xfermode because the paint persists between draw calls.
        paint.setXfermode(null);
    }

    @Override
    public MosaicUtil.MosaicType getType() {
        return MosaicUtil.MosaicType.ERASER;
    }

    /**
     * Left empty, so recycling through MosaicChain.recycleMosaic keeps this eraser's strokes
     * instead of clearing them as BaseMosaic.recycle would.
     */
    @Override
    public void recycle() {
    }
}
