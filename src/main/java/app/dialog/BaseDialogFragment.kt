/*
 * Gives dialog fragments a shared lifecycle. The subclass supplies a layout, which onCreateView
 * inflates; initViews then runs on the created view, and loadData runs on every resume. Once the
 * activity is created, the window size, gravity, dim and cancel rules from getWindowParams are
 * applied. A dialog that the system restores after recreation is dismissed instead of shown again.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.melladex.puzzle.R

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getWindowParams(): WindowParams

    @LayoutRes
    abstract fun getLayoutRes(): Int

    abstract fun loadData()

    abstract fun initViews(view: View)

    /**
     * 记录视图缓存
     */
    private var viewCache: HashMap<Int, View>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Frameless style, with the look taken from dialog_common_style.
        setStyle(STYLE_NO_FRAME, R.style.dialog_common_style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) { // 针对在屏幕在恢复时, dialog 被系统恢复回来的情况
            // Returning here skips applying window params to a dialog that is already being
            // dismissed.
            dismiss()
            return
        }
        dialog?.window?.let { window ->
            println("window= ${window.attributes}")
            applyWindowParams(window, getWindowParams())
        }
    }

    fun applyWindowParams(window: Window, params: WindowParams) {
        isCancelable = params.cancelable
        val attributes = window.attributes
        attributes.width = params.width
        attributes.height = params.height
        attributes.gravity = params.gravity
        // The dim amount set next only takes effect while FLAG_DIM_BEHIND is on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        attributes.dimAmount = params.dimAmount
        // Assigning the attributes back pushes the changed width, height, gravity and dim to the
        // window.
        window.attributes = attributes
        dialog?.setCanceledOnTouchOutside(params.canceledOnTouchOutside)
    }

    /**
     * 清除view缓存
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
