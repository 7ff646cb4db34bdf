/*
 * Builds and draws an arrow as one filled, closed outline. buildArrowPath returns a new six-vertex
 * Path: the start point, two shaft corners at the head base, two wing tips, and the tip. The shaft
 * therefore widens from a point at the start to the full shaft width at the head base. draw fills
 * the path stored through setPath, not the one buildArrowPath returns, so callers pass the result
 * to setPath before drawing.
 */
package app.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Desc: 箭头
 */
public class ArrowItem extends BaseDrawItem {
    public ArrowItem() {
        // Overrides the STROKE style set by BaseDrawItem, so the outline is filled rather than
        // traced.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }


    /**
     * 构建箭头矢量图
     *
     * @param sx       箭头起点横坐标
     * @param sy       箭头起点纵坐标
     * @param ex       箭头终点横坐标
     * @param ey       箭头终点纵坐标
     * @param strokeWidth 箭头线宽
     * @return 箭头矢量图
     */
    public Path buildArrowPath(float sx, float sy, float ex, float ey,
                               int strokeWidth) {
        int headLength = 0;// 箭头的长度
        int halfWidth = 0;
        // Picks head size from the stroke width: 5 gives 30/8 and 10 gives 40/11, while 0 and
        // every other width fall back to 20/5.
        switch (strokeWidth) {
            case 0:
            default:
                headLength = 20;
                halfWidth = 5;
                break;
            case 5:
                headLength = 30;
                halfWidth = 8;
                break;
            case 10:
                headLength = 40;
                halfWidth = 11;
                break;
        }

        float dx = ex - sx;
        float dy = ey - sy;
        double length = Math.sqrt(dx * dx + dy * dy);
        // 箭头底部中心点
        float baseX = (float) (ex - dx * headLength / length);
        float baseY = (float) (ey - headLength * dy / length);
        float baseDx = baseX - sx;
        float baseDy = baseY - sy;
        double baseLength = Math.sqrt(baseDx * baseDx + baseDy * baseDy);

        Path path = new Path();
        path.moveTo(sx, sy);
        double bx = baseX;
        // 箭杆半宽的偏移
        // Offsets run perpendicular to the start-to-base line. For (0,0) to (100,0) at width 0,
        // the points are (80,-5), (80,-10), (100,0), (80,10) and (80,5).
        double innerOffsetX = halfWidth * baseDy / baseLength;
        double by = baseY;
        double innerOffsetY = halfWidth * baseDx / baseLength;
        path.lineTo((float) (bx + innerOffsetX), (float) (by - innerOffsetY));
        // 箭头两翼的偏移
        float wingWidth = halfWidth * 2;
        double outerOffsetX = baseDy * wingWidth / baseLength;
        double outerOffsetY = wingWidth * baseDx / baseLength;
        path.lineTo((float) (bx + outerOffsetX), (float) (by - outerOffsetY));
        path.lineTo(ex, ey);
        path.lineTo((float) (bx - outerOffsetX), (float) (outerOffsetY + by));
        path.lineTo((float) (bx - innerOffsetX), (float) (by + innerOffsetY));
        // Closing joins the last shaft corner back to the start point, which completes the tapered
        // shaft.
        path.close();
        return path;
    }

}
