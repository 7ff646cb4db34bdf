/*
 * Builds a polygon one edge per tap. The first touch-down fixes the start point. Each later press
 * previews a line from the last committed point to the finger, and each lift commits that line.
 * While unfinished, it outlines the committed edges plus the preview edge; once completed, the
 * path becomes a clip.
 */
package app.editor.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;

public class PolygonCutout extends BaseCutout {
    public Path path;
    public Path previewPath;
    public Point2 lastPoint;


    public PolygonCutout() {
        super();

        this.lastPoint = null;
        this.path = new Path();
        this.previewPath = new Path();
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void drawPreview(Canvas canvas) {
        if (!this.completed) {
            canvas.drawPath(this.path, this.paint);
            if (this.previewPath != null) {
                canvas.drawPath(this.previewPath, this.paint);
            }
        }
    }

    public void draw(Canvas canvas) {
        // The path is extended to the last committed point before clipping, and the clip fills it
        // as a closed outline. lastPoint is null before the first touch-down, so this needs one.
        this.path.lineTo(this.lastPoint.x, this.lastPoint.y);
        if (completed) {
            if (inverted) canvas.clipPath(this.path);
            else canvas.clipPath(this.path, Region.Op.DIFFERENCE);
        }
    }

    public void onTouch(MotionEvent event, int type) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.lastPoint == null) {
                    this.lastPoint = new Point2(event.getX(), event.getY());
                    this.path.moveTo(event.getX(), event.getY());
                    break;
                }
                // a later touch-down previews the next edge, like a move

            case MotionEvent.ACTION_MOVE:
                this.previewPath.reset();
                this.previewPath.moveTo(this.lastPoint.x, this.lastPoint.y);
                this.previewPath.lineTo(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_UP:
                // Example: a first tap pressed and lifted at (10, 10), then a tap lifted at (60,
                // 10), adds the edge from (10, 10) to (60, 10) and makes (60, 10) the new
                // lastPoint.
                this.path.lineTo(event.getX(), event.getY());
                this.lastPoint.setPosition(event.getX(), event.getY());
                break;

        }
    }

}
