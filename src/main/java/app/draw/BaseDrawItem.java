/*
 * Shared base for draw items that holds one anti-aliased Paint and the Path that subclasses draw.
 * Colour and width setters write straight into that paint, so they affect every later draw call.
 */
package app.draw;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Desc: 基本绘制 实现公共部分
 */
public abstract class BaseDrawItem implements DrawItem {

    public Paint paint;
    public Path path;


    public BaseDrawItem() {
        // Defaults to round-jointed, round-capped stroking, which subclasses may override.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setStrokeWidth(int strokeWidth) {
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPath(Path path) {
        // Stores the reference as given, so later changes to that Path show up on the next draw.
        this.path = path;
    }
}
