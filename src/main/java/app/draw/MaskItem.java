/*
 * Erase item: draws its path with a transparent colour in DST_IN mode. This removes existing
 * canvas pixels along the stroked path.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Desc: 透明画笔，以 DST_IN 模式绘制路径
 */
public class MaskItem extends BaseDrawItem {
    public MaskItem() {
        paint.setColor(Color.TRANSPARENT);
        // DST_IN keeps destination scaled by source alpha; a transparent source has alpha 0, so
        // covered pixels become fully transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
