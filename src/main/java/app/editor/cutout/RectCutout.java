/*
 * Builds an axis-aligned rectangle from a drag: a touch-down pins start and end, and each later
 * event moves end and rebuilds the rectangle path. The path is outlined while unfinished; once
 * completed, the canvas is clipped to it or to everything outside it.
 */
package app.editor.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class RectCutout extends BaseCutout {
    public Path path;
    public RectF bounds;
    public Point2 start;
    public Point2 end;

    public RectCutout() {
        super();
        this.path = new Path();
        this.bounds = new RectF();
    }

    public int getType() {
        return 2;
    }

    public void drawPreview(Canvas canvas) {

        if (!this.completed) {
            // After only a touch-down the path is still empty, so the preview draws nothing until
            // the first move.
            canvas.drawPath(this.path, this.paint);
        }
    }

    public void draw(Canvas canvas) {
        if (this.completed) {
            if (this.inverted) canvas.clipPath(this.path);
            else {
                canvas.clipPath(this.path, Region.Op.DIFFERENCE);
            }
        }
    }

    public void onTouch(MotionEvent event, int type) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.end = new Point2(event.getX(), event.getY());
            this.start = new Point2(event.getX(), event.getY());
        } else {
            this.end.setPosition(event.getX(), event.getY());
            // Sorting the corners keeps the rectangle valid in any drag direction: start (100, 80)
            // dragged to (40, 120) gives left 40, top 80, right 100 and bottom 120.
            float left = Math.min(this.start.x, this.end.x);
            float right = Math.max(this.start.x, this.end.x);
            float top = Math.min(this.start.y, this.end.y);
            float bottom = Math.max(this.start.y, this.end.y);
            this.bounds.set(left, top, right, bottom);
            this.path.reset();
            this.path.addRect(this.bounds, Path.Direction.CCW);
        }
    }
}
