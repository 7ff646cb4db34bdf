package app.editor.model;

/**
 * Pairs a mode index with whether that mode is enabled.
 */
public class ModeInfo {
    public int index;
    public boolean enabled;

    public ModeInfo(int index, boolean enabled) {
        this.index = index;
        this.enabled = enabled;
    }
}
