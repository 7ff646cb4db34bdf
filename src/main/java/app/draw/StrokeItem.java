/*
 * Plain draw item that strokes its stored path with the inherited paint settings.
 */
package app.draw;

import android.graphics.Canvas;

/**
 * Desc: 笔画
 */
public class StrokeItem extends BaseDrawItem {
    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
