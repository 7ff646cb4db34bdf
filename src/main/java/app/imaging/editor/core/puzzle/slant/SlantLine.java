package app.imaging.editor.core.puzzle.slant;

import android.graphics.PointF;

/**
 * A slanted cut given by two points it passes through.
 */
public class SlantLine {
    public PointF start;
    public PointF end;

    public SlantLine(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }
}
