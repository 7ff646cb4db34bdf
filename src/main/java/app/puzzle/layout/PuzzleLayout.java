package app.puzzle.layout;

import android.graphics.PointF;
import android.graphics.RectF;

import com.melladex.imageeditor.modules.puzzle.Line;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Divides a rectangle into areas (one per piece) with straight lines. Subclasses describe the cuts
 * in applyLayout(); areas and lines are kept in 0..1 coordinates and the view scales them to its
 * bounds.
 */
public abstract class PuzzleLayout {
    private final List<RectF> areas = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    private boolean applied;

    /**
     * Cuts the whole rectangle (area 0) with addLine/splitEqually.
     */
    public abstract void applyLayout();

    /**
     * applyLayout runs once, on first use, so fields a subclass sets after construction (such as
     * RatioSplitLayout.ratio) still count.
     */
    private void ensureApplied() {
        if (applied) {
            return;
        }
        applied = true;
        areas.clear();
        lines.clear();
        areas.add(new RectF(0f, 0f, 1f, 1f));
        applyLayout();
    }

    public int getAreaCount() {
        ensureApplied();
        return areas.size();
    }

    /**
     * A copy of the area at index, in 0..1 coordinates. Areas are numbered in the order the cuts
     * made them: a cut keeps the first part at its index and inserts the second part after it.
     */
    public RectF getArea(int index) {
        ensureApplied();
        return new RectF(areas.get(index));
    }

    public List<Line> getLines() {
        ensureApplied();
        return Collections.unmodifiableList(lines);
    }

    /**
     * Cuts the area at areaIndex at ratio of its height (HORIZONTAL) or width (VERTICAL). The top
     * or left part stays at areaIndex, the other part becomes areaIndex + 1.
     */
    protected void addLine(int areaIndex, Line.Direction direction, float ratio) {
        RectF area = areas.get(areaIndex);
        RectF second;
        Line line;
        if (direction == Line.Direction.HORIZONTAL) {
            float y = area.top + area.height() * ratio;
            second = new RectF(area.left, y, area.right, area.bottom);
            line = new Line(direction, new PointF(area.left, y), new PointF(area.right, y));
            area.bottom = y;
        } else {
            float x = area.left + area.width() * ratio;
            second = new RectF(x, area.top, area.right, area.bottom);
            line = new Line(direction, new PointF(x, area.top), new PointF(x, area.bottom));
            area.right = x;
        }
        areas.add(areaIndex + 1, second);
        lines.add(line);
    }

    /**
     * Cuts the area at areaIndex into parts equal strips, numbered from areaIndex on.
     */
    protected void splitEqually(int areaIndex, int parts, Line.Direction direction) {
        for (int i = 0; i < parts - 1; i++) {
            // What is left after i cuts is parts - i strips wide; the next cut takes one of them.
            addLine(areaIndex + i, direction, 1f / (parts - i));
        }
    }
}
