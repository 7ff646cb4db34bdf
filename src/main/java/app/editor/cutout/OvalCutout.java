/*
 * Builds an ellipse from a drag: a touch-down sets start and end to the same point, and later
 * events move end. drawPreview and draw both rebuild the oval from those two corners on every
 * call. The oval is outlined while unfinished; once completed, the canvas is clipped to it or to
 * everything outside it.
 */
package app.editor.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;

public class OvalCutout extends BaseCutout {
    public Path path;
    public RectF bounds;
    public Point2 start;
    public Point2 end;

    public OvalCutout() {
        super();

        this.path = new Path();
        this.bounds = new RectF();
    }

    public int getType() {
        return 3;
    }

    public void drawPreview(Canvas canvas) {

        if (!this.completed) {
            // start and end stay null until the first touch-down, so this shape must not be drawn
            // before one.
            this.bounds.set(start.x, start.y, end.x, end.y);
            this.path.reset();
            this.path.addOval(this.bounds, Path.Direction.CCW);
            canvas.drawPath(this.path, this.paint);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The path is rebuilt here as well, because drawPreview skips that step once the shape is
        // completed.
        this.bounds.set(start.x, start.y, end.x, end.y);
        this.path.reset();
        this.path.addOval(this.bounds, Path.Direction.CCW);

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
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            this.end.setPosition(event.getX(), event.getY());
        } else {
            this.start = new Point2(event.getX(), event.getY());
            this.end = new Point2(event.getX(), event.getY());
        }
    }
}
