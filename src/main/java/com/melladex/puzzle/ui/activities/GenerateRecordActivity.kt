/*
 * Lists saved generation records and lets the user delete a chosen set of them. loadData reads
 * records from RecordRepository into list and hands the list to RecordAdapter. The edit label's
 * text serves as the mode flag: "编辑" means browsing, and "取消" means selection mode with the delete
 * bar shown. Delete removes the selected records from the repository and from list, refreshes the
 * adapter, then calls resetState, which back, return and the cancel label also use to leave
 * selection mode.
 */
package com.melladex.puzzle.ui.activities

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.data.RecordRepository
import app.puzzle.adapter.RecordAdapter

import com.melladex.puzzle.R
import com.melladex.puzzle.base.BaseActivity
import com.melladex.puzzle.bean.RecordBean
import com.melladex.puzzle.utils.ToastUtils

/**
 * 拼图生成记录页面
 **/
class GenerateRecordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled by loadData; the delete handler reads it, so clicks must not arrive before the data
     * is loaded.
     */
    private lateinit var list: ArrayList<RecordBean>
    /**
     * Null until loadData runs, so the safe calls on it do nothing before then.
     */
    private var adapter: RecordAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_generate_record
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_generate_record_return).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_generate_record_edit).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_generate_record_choose).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_generate_record_delete).setOnClickListener(this)
    }

    /**
     * In selection mode (label "取消"), back only leaves selection mode and keeps the screen open.
     */
    override fun onBackPressed() {
        val tvEdit = findViewById<TextView>(R.id.tv_generate_record_edit)
        if (tvEdit.text == "取消") {
            resetState()
            return
        }
        super.onBackPressed()
    }

    override fun loadData() {
        // The cast only succeeds if the repository returns an ArrayList; the delete handler then
        // removes items from this list in place.
        list = RecordRepository.loadRecords() as ArrayList<RecordBean>

        adapter = RecordAdapter(mActivity, list)
        // Inside run the receiver is the RecyclerView, so this@GenerateRecordActivity is needed to
        // read the activity's adapter field rather than the view's.
        findViewById<RecyclerView>(R.id.recycler_generate_record).run {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@GenerateRecordActivity.adapter
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_generate_record_return -> {
                val tvEdit = findViewById<TextView>(R.id.tv_generate_record_edit)
                if (tvEdit.text == "取消") {
                    resetState()
                    return
                }
                finish()

            }
            R.id.tv_generate_record_edit -> {
                val tvEdit = findViewById<TextView>(R.id.tv_generate_record_edit)
                // "编辑" enters selection mode and shows the delete bar; any other label text resets
                // to browsing.
                if (tvEdit.text == "编辑") {
                    tvEdit.text = "取消"
                    adapter?.setSelectionMode(true)
                    findViewById<RelativeLayout>(R.id.rl_generate_record_delete).visibility =
                        View.VISIBLE
                } else {
                    resetState()
                }
            }
            R.id.img_generate_record_choose -> {
                val cb = findViewById<ImageView>(R.id.img_generate_record_choose)
                // The icon's isSelected records whether everything is selected, and the label
                // shows the next action, "全选" or "清空".
                if (cb.isSelected) {
                    cb.isSelected = false
                    findViewById<TextView>(R.id.tv_generate_record_choose).text = "全选"
                    adapter?.selectAll(false)
                } else {
                    cb.isSelected = true
                    findViewById<TextView>(R.id.tv_generate_record_choose).text = "清空"
                    adapter?.selectAll(true)
                }
            }

            R.id.img_generate_record_delete -> {
                // With nothing selected, including an empty list, this returns after a toast, so
                // selection mode stays on.
                val hasSelectedItems = list.any { it.isSelected }
                if (!hasSelectedItems) {
                    ToastUtils.show(mActivity, "请选择记录")
                    return
                }

                // 安全地删除选中项
                val iterator = list.iterator()
                // Only Iterator.remove may shrink the list during the walk; list.remove here would
                // throw ConcurrentModificationException. Example: with A (selected), B and C
                // (selected), A and C are deleted by id and list keeps only B.
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item.isSelected) {
                        RecordRepository.deleteRecord(item.id)
                        iterator.remove()
                    }
                }

                adapter?.notifyDataSetChanged()


                // 重置选择状态
                resetState()
            }

        }
    }

    /**
     * Clears the select-all icon and every item selection before leaving selection mode, hides the
     * delete bar and restores the "编辑" label that the click and back handlers read.
     */
    fun resetState() {
        //重置状态
        val cb = findViewById<ImageView>(R.id.img_generate_record_choose)
        cb.isSelected = false
        findViewById<TextView>(R.id.tv_generate_record_choose).text = "全选"
        adapter?.selectAll(false)
        adapter?.setSelectionMode(false)

        findViewById<RelativeLayout>(R.id.rl_generate_record_delete).visibility = View.GONE
        findViewById<TextView>(R.id.tv_generate_record_edit).text = "编辑"
    }

}
