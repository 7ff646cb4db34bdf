/*
 * Runs a SaveTaskPresenter job chosen by the "type" extra while a progress icon spins and, if
 * AuditChecker allows it, a native ad loads. The presenter answers through onSaved or onFailed.
 * After a success and a one-second wait, a tap returns RESULT_OK with the saved path under "path";
 * after a failure, a tap just finishes. Back is ignored, and outside touches cannot close the
 * screen until one of these callbacks enables them.
 */
package com.melladex.puzzle.ui.activities

import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import app.audit.AuditChecker
import app.callback.SaveCallback
import app.presenter.SaveTaskPresenter

import com.melladex.puzzle.R
import com.melladex.puzzle.ad.gm.GMNativeAdWrapper
import com.melladex.puzzle.base.BaseActivity

/**
 * Shows progress while SaveTaskPresenter works, then reports the saved path back to the caller as a
 * result.
 */
class LoadingActivity : BaseActivity(), SaveCallback {

    /**
     * Kept so onDestroy can release it; it stays null if loadData never created it.
     */
    private var presenter: SaveTaskPresenter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_loading
    }

    companion object {
        private const val REQUEST_CODE: Int = 10086

        fun getRequestCode():Int{
            return REQUEST_CODE
        }
    }
    /**
     * Empty override ignores back for the whole life of the screen, even after saving.
     */
    override fun onBackPressed() {
    }

    override fun useCustomStatusBarView(): Boolean {
        return false
    }
    override fun initView() {

    }

    override fun onSaved(value: String?) {
        // The 1000 ms delay keeps the spinner up for at least a second after saving before the
        // result can be taken.
        findViewById<RelativeLayout>(R.id.root_activity_loading).postDelayed({
            findViewById<AppCompatImageView>(R.id.img_activity_loading_progress).visibility =
                View.GONE
            findViewById<TextView>(R.id.tv_activity_loading_go).text = "保存成功"
            findViewById<TextView>(R.id.tv_activity_loading_go).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_activity_loading_go).setOnClickListener {

                // This reuses the incoming intent, so the result also carries its original extras,
                // such as "type".
                intent.putExtra("path", value)
                setResult(Activity.RESULT_OK, intent) // 设置返回码和数据
                finish()
            }
            setFinishOnTouchOutside(true)
        }, 1000)
    }

    override fun onFailed(value: String?) {
        // 处理异常逻辑
        Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show()
        // On failure the spinner goes; tapping the text finishes without setting a result.
        findViewById<AppCompatImageView>(R.id.img_activity_loading_progress).visibility = View.GONE
        findViewById<TextView>(R.id.tv_activity_loading_go).text = "保存失败"
        findViewById<TextView>(R.id.tv_activity_loading_go).setOnClickListener {
            finish()
        }
        setFinishOnTouchOutside(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    override fun loadData() {

        val type = intent.getIntExtra("type", 0)


        val pre = SaveTaskPresenter(type)
        this.presenter = pre
        pre.setView(this)
        // A presenter that is not ready closes the screen at once with no result, before the
        // animation or ad starts.
        if (!pre.isReady()) {
            finish()
            return
        }
        pre.load()


        startLoadingAnimation()

        loadAd()

        // Outside touches cannot dismiss the screen until onSaved or onFailed turns this back on.
        setFinishOnTouchOutside(false)
    }

    private fun loadAd() {
        if (!AuditChecker.isFeatureEnabled()) return
        ///广告位：生成页原生广告
        GMNativeAdWrapper(this,findViewById<FrameLayout>(R.id.frame_activity_loading)).loadAd("YOUR_AD_SLOT_ID")

    }

    //拼图生成进度旋转动画，无限循环
    private fun startLoadingAnimation() {
        val animator = ObjectAnimator.ofFloat(
            findViewById<AppCompatImageView>(R.id.img_activity_loading_progress), "rotation", 0f, 360f
        )
        // INFINITE repeats keep the icon turning from 0 to 360 degrees until a callback hides it.
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.start()
    }
}
