package app.puzzle.layout;

/**
 * Layout type 1: a hand-written arrangement chosen by theme.
 */
public abstract class CustomPuzzleLayout extends PuzzleLayout {
    protected int theme;

    public CustomPuzzleLayout(int theme) {
        this.theme = theme;
    }

    /**
     * How many themes the subclass offers (themes 0 .. getThemeCount() - 1).
     */
    public abstract int getThemeCount();

    public int getTheme() {
        return theme;
    }

    public int getLayoutIndex() {
        return theme;
    }
}
