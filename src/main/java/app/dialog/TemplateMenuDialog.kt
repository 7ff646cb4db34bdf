/*
 * Shows a bottom-anchored, full-width, animated menu with replace, clip and cancel entries. One
 * click handler forwards replace or clip to the Callback given through setCallback and then
 * dismisses; cancel only dismisses.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import app.ui.base.BaseDialog
import com.melladex.puzzle.R

class TemplateMenuDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Must be set through setCallback before a replace or clip tap, or the lateinit access throws.
     */
    private lateinit var templateMenuCallback: Callback

    override fun initView() {
        findViewById<TextView>(R.id.tv_template_menu_replace).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_template_menu_clip).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_template_menu_cancel).setOnClickListener(this)
    }

    override fun initData() {

    }

    fun setCallback(callback: Callback) {
        this.templateMenuCallback = callback
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The callback runs before dismiss, so it is called while the dialog is still showing.
            R.id.tv_template_menu_clip -> {
                templateMenuCallback.onClip()
                dismiss()
            }
            R.id.tv_template_menu_replace -> {
                templateMenuCallback.onReplace()
                dismiss()
            }
            R.id.tv_template_menu_cancel -> dismiss()
        }
    }

    override fun getLayoutResId(): Int = R.layout.dialog_template_menu

    override fun isBottomGravity(): Boolean = true
    override fun hasWindowAnimations(): Boolean = true
    override fun isFullWidth(): Boolean = true

    interface Callback {
        fun onReplace()
        fun onClip()
    }
}
