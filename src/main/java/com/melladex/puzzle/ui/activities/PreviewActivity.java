/*
 * Shows the preview layout only; initView and loadData are empty, so the screen adds no behavior.
 */
package com.melladex.puzzle.ui.activities;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;

public class PreviewActivity extends BaseActivity {
    @Override public int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override public void initView() {

    }

    @Override public void loadData() {

    }
}
