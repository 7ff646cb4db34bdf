/*
 * Adds a single split line to a puzzle layout; its direction and position come from the theme
 * passed to the constructor, one of six.
 */
package app.puzzle.layout;

import com.melladex.imageeditor.modules.puzzle.Line;

public class RatioSplitLayout extends CustomPuzzleLayout {
    /**
     * Used by themes 0 and 1 and by the fallback; a new value must be set before applyLayout runs.
     */
    public float ratio = 0.5f;

    public RatioSplitLayout(int theme) {
        super(theme);
    }

    @Override
    public void applyLayout() {
        int i = this.theme;
        if (i == 0) {
            addLine(0, Line.Direction.HORIZONTAL, this.ratio);
        } else if (i == 1) {
            addLine(0, Line.Direction.VERTICAL, this.ratio);
        } else if (i == 2) {
            addLine(0, Line.Direction.HORIZONTAL, 0.33333334f);
        } else if (i == 3) {
            addLine(0, Line.Direction.HORIZONTAL, 0.6666667f);
        } else if (i == 4) {
            addLine(0, Line.Direction.VERTICAL, 0.33333334f);
        } else if (i != 5) {
            addLine(0, Line.Direction.HORIZONTAL, this.ratio);
        } else {
            addLine(0, Line.Direction.VERTICAL, 0.6666667f);
        }
    }
    @Override
    public int getThemeCount() {
        return 6;
    }
}
