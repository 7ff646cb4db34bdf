/*
 * Personal center screen that only supplies its layout; initView and loadData do nothing.
 */
package com.melladex.puzzle.ui.activities

import com.melladex.puzzle.R
import com.melladex.puzzle.base.BaseActivity

//个人中心
class PersonCenterActivity : BaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_person_center
    }

    override fun initView() {
    }

    override fun loadData() {
    }
}
