package app.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

public class GeometryUtil {
    /**
     * Stacks added below rect. The width grows to the wider of the two, keeping left. The bottom
     * grows by padding plus added's height, but by at least minHeight. With rect 0,0,100,40, added
     * 120x30, padding 0 and minHeight 50, the result is 0,0,120,90.
     */
    public static void expandRect(Rect rect, Rect added, int padding, int minHeight) {
        if (rect == null || added == null)
            return;
        int left = rect.left; // 原来的内容
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        int height = Math.max(added.height(), minHeight); // 使用处可能对最小高度有要求
        if (rect.width() > added.width())
            right = rect.right; // 后面会用到
        else
            right = left + added.width();
        bottom = bottom + padding + height;
        rect.set(left, top, right, bottom);
    }

    public static void rotatePoint(Point pt, float cx, float cy, float degrees) {
        float sin = (float) Math.sin(Math.toRadians(degrees));
        float cos = (float) Math.cos(Math.toRadians(degrees));
        // Rotates about (cx, cy); the results are truncated toward zero to ints.
        int nx = (int) (cos * (pt.x - cx) - sin * (pt.y - cy) + cx);
        int ny = (int) (sin * (pt.x - cx) + cos * (pt.y - cy) + cy);
        pt.set(nx, ny);
    }

    /**
     * Moves the rect so its center lands on the rotated center. Its size and axis alignment never
     * change.
     */
    public static void rotateRect(RectF rect, float cx, float cy, float degrees) {
        float rx = rect.centerX();
        float ry = rect.centerY();

        float sin = (float) Math.sin(Math.toRadians(degrees));
        float cos = (float) Math.cos(Math.toRadians(degrees));
        float nx = cx + (rx - cx) * cos - (ry - cy) * sin;
        float ny = cy + (rx - cx) * sin + (ry - cy) * cos;

        rect.offset(nx - rx, ny - ry);
    }

    public static void scaleRect(RectF rect, float ratio) {
        float w = rect.width();
        float h = rect.height();
        // Each side moves by half the growth, so the center stays put. Ratio 2 on a 100-wide rect
        // moves left and right out by 50 each.
        float dw = (w * ratio - w) / 2;
        float dh = (h * ratio - h) / 2;
        rect.left -= dw;
        rect.top -= dh;
        rect.right += dw;
        rect.bottom += dh;
    }
}
