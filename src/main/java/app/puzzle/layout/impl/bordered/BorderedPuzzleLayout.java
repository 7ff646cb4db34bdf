package app.puzzle.layout.impl.bordered;

import com.melladex.imageeditor.modules.puzzle.Line;

import app.puzzle.layout.PuzzleLayout;

/**
 * Layout type 0: straight grids. Each theme is a list of bands; ROWS means horizontal bands each cut
 * into columns, COLUMNS means vertical bands each cut into rows. Areas are numbered band by band.
 */
public class BorderedPuzzleLayout extends PuzzleLayout {
    private static final int ROWS = 0;
    private static final int COLUMNS = 1;

    /**
     * Themes per piece count: {orientation, pieces of band 1, pieces of band 2, ...}.
     */
    private static final int[][][] THEMES = {
            {},
            {{ROWS, 1}},
            {{ROWS, 1, 1}, {COLUMNS, 1, 1}},
            {{ROWS, 1, 1, 1}, {COLUMNS, 1, 1, 1}, {ROWS, 2, 1}, {ROWS, 1, 2}, {COLUMNS, 2, 1}, {COLUMNS, 1, 2}},
            {{ROWS, 2, 2}, {ROWS, 1, 1, 1, 1}, {COLUMNS, 1, 1, 1, 1}, {ROWS, 1, 3}, {ROWS, 3, 1},
                    {COLUMNS, 1, 3}, {COLUMNS, 3, 1}, {ROWS, 1, 2, 1}},
            {{ROWS, 2, 3}, {ROWS, 3, 2}, {COLUMNS, 2, 3}, {COLUMNS, 3, 2}, {ROWS, 2, 1, 2}, {COLUMNS, 2, 1, 2},
                    {ROWS, 1, 1, 1, 1, 1}},
            {{ROWS, 3, 3}, {ROWS, 2, 2, 2}, {ROWS, 2, 4}, {ROWS, 4, 2}, {COLUMNS, 2, 4}, {COLUMNS, 4, 2},
                    {ROWS, 1, 4, 1}, {COLUMNS, 1, 4, 1}},
            {{ROWS, 3, 4}, {ROWS, 4, 3}, {COLUMNS, 3, 4}, {COLUMNS, 4, 3}, {ROWS, 2, 3, 2}, {COLUMNS, 2, 3, 2},
                    {ROWS, 3, 1, 3}, {COLUMNS, 3, 1, 3}},
            {{ROWS, 4, 4}, {ROWS, 2, 2, 2, 2}, {ROWS, 3, 2, 3}, {COLUMNS, 3, 2, 3}, {ROWS, 2, 3, 3},
                    {ROWS, 3, 3, 2}, {COLUMNS, 2, 3, 3}, {COLUMNS, 3, 3, 2}},
            {{ROWS, 3, 3, 3}, {ROWS, 4, 1, 4}, {COLUMNS, 4, 1, 4}, {ROWS, 2, 5, 2}, {COLUMNS, 2, 5, 2},
                    {ROWS, 2, 3, 4}, {ROWS, 4, 3, 2}},
    };

    private final int pieceCount;
    private final int theme;

    public BorderedPuzzleLayout(int pieceCount, int theme) {
        this.pieceCount = Math.max(1, pieceCount);
        // An unknown theme falls back to the first one.
        this.theme = theme >= 0 && theme < getThemeCount(this.pieceCount) ? theme : 0;
    }

    /**
     * How many themes exist for pieceCount pieces. Counts beyond the table get one near-square grid.
     */
    public static int getThemeCount(int pieceCount) {
        return pieceCount > 0 && pieceCount < THEMES.length ? THEMES[pieceCount].length : 1;
    }

    @Override
    public void applyLayout() {
        int[] spec;
        if (pieceCount < THEMES.length) {
            spec = THEMES[pieceCount][theme];
        } else {
            // Rows of ceil(sqrt(n)) pieces, the last row taking what is left.
            int perRow = (int) Math.ceil(Math.sqrt(pieceCount));
            int rows = (pieceCount + perRow - 1) / perRow;
            spec = new int[rows + 1];
            spec[0] = ROWS;
            for (int i = 1; i <= rows; i++) {
                spec[i] = Math.min(perRow, pieceCount - (i - 1) * perRow);
            }
        }
        int bands = spec.length - 1;
        Line.Direction bandCut = spec[0] == ROWS ? Line.Direction.HORIZONTAL : Line.Direction.VERTICAL;
        Line.Direction pieceCut = spec[0] == ROWS ? Line.Direction.VERTICAL : Line.Direction.HORIZONTAL;
        splitEqually(0, bands, bandCut);
        // From the last band back, so cutting a band does not move the bands before it.
        for (int band = bands - 1; band >= 0; band--) {
            splitEqually(band, spec[band + 1], pieceCut);
        }
    }

    public int getTheme() {
        return theme;
    }

    public int getLayoutIndex() {
        return theme;
    }
}
