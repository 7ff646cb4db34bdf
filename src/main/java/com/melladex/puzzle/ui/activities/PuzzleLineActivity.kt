/*
 * Screen that only supplies the activity_puzzle_line layout; its initView and loadData hooks are
 * empty.
 */
package com.melladex.puzzle.ui.activities

import com.melladex.puzzle.R
import com.melladex.puzzle.base.BaseActivity

class PuzzleLineActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_puzzle_line
    }

    override fun initView() {
    }

    override fun loadData() {
    }
}
