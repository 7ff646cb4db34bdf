package app.editor.model;

/**
 * Pairs a colour with whether that colour is selected.
 */
public class ColorItem {
    public int color;
    public boolean selected;

    public ColorItem(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }
}
