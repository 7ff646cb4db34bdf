/*
 * Base panel holding the editor options object that subclass controls write into.
 */
package app.puzzle.ui.panel;

import app.ui.base.BaseFragment;

import app.sticker.bean.TextStickerOptionBean;

public abstract class BasePanelFragment extends BaseFragment {
    public TextStickerOptionBean editor;

    public void refreshData() {
    }
}
