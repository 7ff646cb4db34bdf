package com.melladex.imageeditor.modules.puzzle;

import android.graphics.PointF;

/**
 * A straight cut of a puzzle layout. Its end points are in the layout's 0..1 coordinates; the view
 * scales them to its own size when it draws the line.
 */
public class Line {

    public enum Direction {
        /** A horizontal cut: splits an area into a top and a bottom part. */
        HORIZONTAL,
        /** A vertical cut: splits an area into a left and a right part. */
        VERTICAL
    }

    private final Direction direction;
    private final PointF start;
    private final PointF end;

    public Line(Direction direction, PointF start, PointF end) {
        this.direction = direction;
        this.start = start;
        this.end = end;
    }

    public Direction getDirection() {
        return direction;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
