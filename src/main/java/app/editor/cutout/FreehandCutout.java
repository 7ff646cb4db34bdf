/*
 * Records a freehand stroke as a path: a touch-down restarts it, and every later event adds a
 * straight segment to the touch point. While unfinished, the stroke is outlined; once completed,
 * the path becomes a clip.
 */
package app.editor.cutout;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.view.MotionEvent;

public class FreehandCutout extends BaseCutout {
    public Path path;

    public FreehandCutout() {
        super();
        this.path = new Path();
    }

    public int getType() {
        return 0;
    }

    public void drawPreview(Canvas canvas) {

        if (!this.completed) {
            canvas.drawPath(this.path, this.paint);
        }
    }

    public void draw(Canvas canvas) {
        if (this.completed) {
            // Closing joins the last point back to the first, so the clip covers the whole
            // enclosed area.
            this.path.close();
            if (this.inverted) canvas.clipPath(path);
            else {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            }
        }
    }

    public void onTouch(MotionEvent event, int type) {
        if (this.isCompleted()) {
            throw new RuntimeException("count is completed");
        }

        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            this.path.lineTo(event.getX(), event.getY());
        } else {
            this.path.reset();
            this.path.moveTo(event.getX(), event.getY());
        }
    }

}
