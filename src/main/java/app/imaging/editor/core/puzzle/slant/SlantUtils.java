package app.imaging.editor.core.puzzle.slant;

import android.graphics.PointF;

public class SlantUtils {

    /**
     * Moves point to where the (unbounded) lines lineA and lineB cross. Parallel lines have no such
     * point, and point keeps its place.
     */
    public static void intersectionOfLines(PointF point, SlantLine lineA, SlantLine lineB) {
        float ax = lineA.end.x - lineA.start.x;
        float ay = lineA.end.y - lineA.start.y;
        float bx = lineB.end.x - lineB.start.x;
        float by = lineB.end.y - lineB.start.y;
        float cross = ax * by - ay * bx;
        if (Math.abs(cross) < 1e-6f) {
            return;
        }
        float t = ((lineB.start.x - lineA.start.x) * by - (lineB.start.y - lineA.start.y) * bx) / cross;
        point.set(lineA.start.x + t * ax, lineA.start.y + t * ay);
    }
}
