/*
 * Pairs a display label with a scale value and a checked flag; checked starts false and is changed
 * through setChecked.
 */
package app.editor.model;

public class RatioItem {
    public String label;
    public float scale;
    public boolean checked;

    public RatioItem(String label, float scale) {
        this.label = label;
        this.scale = scale;
    }

    public String getLabel() {
        return label;
    }


    public float getScale() {
        return scale;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
