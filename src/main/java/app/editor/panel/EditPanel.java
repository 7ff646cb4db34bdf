/*
 * Shared contract for editor panels: each one can be hidden through hide.
 */
package app.editor.panel;

/**
 * 编辑组件，定义每个编辑面板的共有特性
 */
public interface EditPanel {
    void hide();
}
