package app.puzzle.layout;

import android.graphics.RectF;

import app.puzzle.layout.impl.bordered.BorderedPuzzleLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the layouts offered for a piece count: type 0 is BorderedPuzzleLayout, type 1 the
 * CustomPuzzleLayout subclass whose areas match the piece count (RatioSplitLayout 2, MixedSplitLayout 3).
 */
public class PuzzleLayoutFactory {
    private static final int CUSTOM_KINDS = 2;

    private static CustomPuzzleLayout newCustom(int kind, int theme) {
        return kind == 0 ? new RatioSplitLayout(theme) : new MixedSplitLayout(theme);
    }

    /**
     * The custom themes of the fitting kind first, then the bordered themes that do not repeat a
     * layout already listed.
     */
    public static List<PuzzleLayout> getLayouts(int pieceCount) {
        List<PuzzleLayout> layouts = new ArrayList<>();
        if (pieceCount <= 0) {
            return layouts;
        }
        for (int kind = 0; kind < CUSTOM_KINDS; kind++) {
            CustomPuzzleLayout probe = newCustom(kind, 0);
            if (probe.getAreaCount() != pieceCount) {
                continue;
            }
            for (int theme = 0; theme < probe.getThemeCount(); theme++) {
                addIfNew(layouts, newCustom(kind, theme));
            }
        }
        for (int theme = 0; theme < BorderedPuzzleLayout.getThemeCount(pieceCount); theme++) {
            addIfNew(layouts, new BorderedPuzzleLayout(pieceCount, theme));
        }
        return layouts;
    }

    /**
     * Rebuilds one layout from the (type, theme) pair the layout strip reports. A custom theme with
     * no kind for pieceCount falls back to bordered theme 0.
     */
    public static PuzzleLayout createLayout(int type, int pieceCount, int theme) {
        if (type == 1) {
            for (int kind = 0; kind < CUSTOM_KINDS; kind++) {
                CustomPuzzleLayout layout = newCustom(kind, theme);
                if (layout.getAreaCount() == pieceCount) {
                    return layout;
                }
            }
            return new BorderedPuzzleLayout(pieceCount, 0);
        }
        return new BorderedPuzzleLayout(pieceCount, theme);
    }

    private static void addIfNew(List<PuzzleLayout> layouts, PuzzleLayout layout) {
        for (PuzzleLayout other : layouts) {
            if (sameAreas(other, layout)) {
                return;
            }
        }
        layouts.add(layout);
    }

    private static boolean sameAreas(PuzzleLayout a, PuzzleLayout b) {
        if (a.getAreaCount() != b.getAreaCount()) {
            return false;
        }
        outer:
        for (int i = 0; i < a.getAreaCount(); i++) {
            RectF area = a.getArea(i);
            for (int j = 0; j < b.getAreaCount(); j++) {
                RectF other = b.getArea(j);
                if (Math.abs(area.left - other.left) < 1e-3f && Math.abs(area.top - other.top) < 1e-3f
                        && Math.abs(area.right - other.right) < 1e-3f && Math.abs(area.bottom - other.bottom) < 1e-3f) {
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }
}
