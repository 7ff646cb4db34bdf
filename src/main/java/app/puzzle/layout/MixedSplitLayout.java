/*
 * Applies one of six split patterns to a puzzle layout, picked by the theme number passed to the
 * constructor; getThemeCount reports the six.
 */
package app.puzzle.layout;

import com.melladex.imageeditor.modules.puzzle.Line;

public class MixedSplitLayout extends CustomPuzzleLayout {
    public MixedSplitLayout(int theme) {
        super(theme);
    }

    @Override
    public void applyLayout() {
        int i = this.theme;
        if (i == 0) {
            splitEqually(0, 3, Line.Direction.HORIZONTAL);
        } else if (i == 1) {
            splitEqually(0, 3, Line.Direction.VERTICAL);
        } else if (i == 2) {
            // Themes 2 and 4 make the same two addLine calls in opposite order.
            addLine(0, Line.Direction.HORIZONTAL, 0.5f);
            addLine(0, Line.Direction.VERTICAL, 0.5f);
        } else if (i == 3) {
            addLine(0, Line.Direction.HORIZONTAL, 0.5f);
            addLine(1, Line.Direction.VERTICAL, 0.5f);
        } else if (i == 4) {
            addLine(0, Line.Direction.VERTICAL, 0.5f);
            addLine(0, Line.Direction.HORIZONTAL, 0.5f);
        } else if (i != 5) {
            splitEqually(0, 3, Line.Direction.HORIZONTAL);
        } else {
            addLine(0, Line.Direction.VERTICAL, 0.5f);
            addLine(1, Line.Direction.HORIZONTAL, 0.5f);
        }
    }
    @Override
    public int getThemeCount() {
        return 6;
    }
}
