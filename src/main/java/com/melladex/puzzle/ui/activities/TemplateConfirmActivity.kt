/*
 * Shows a template's title and preview before editing, and blocks templates this app version
 * cannot use. loadData sends the "id" extra to a TemplateDetailPresenter, which reports through
 * onTemplateLoaded. A successful result fills the screen, stores detail and checks it with
 * TemplateVersionChecker. The confirm button's isSelected flag marks an unsupported template:
 * showInvalidTip sets it, and onClick then shows a toast instead of opening TemplateEditActivity.
 */
package com.melladex.puzzle.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.callback.TemplateCallback
import app.presenter.TemplateDetailPresenter
import app.template.media.TemplateVersionChecker

import com.bumptech.glide.Glide
import com.melladex.puzzle.R
import com.melladex.puzzle.base.BaseActivity
import com.melladex.puzzle.bean.JsonBean
import com.melladex.puzzle.bean.TemplateDetailBean
import com.melladex.puzzle.utils.ToastUtils

class TemplateConfirmActivity : BaseActivity(), View.OnClickListener, TemplateCallback {

    /**
     * Kept for release in onDestroy.
     */
    private var presenter: TemplateDetailPresenter? = null
    /**
     * Set only by a successful load with non-null data; confirm does nothing while it is null.
     */
    private var detail: TemplateDetailBean? = null


    companion object {

        /**
         * Pass the template id; loadData reads it back and uses 0 if it is missing.
         */
        fun startActivity(context: Context, id: Int) {
            val intent = Intent(context, TemplateConfirmActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Reveals the hint text and turns its ending into a link to AboutActivity.
     */
    private fun showInvalidTip() {
        findViewById<TextView>(R.id.tv_template_confirm_invalid).visibility = View.VISIBLE
        //将字符串末尾的"请升级"设为可点击跳转
        val stringBuilder = SpannableStringBuilder()
        stringBuilder.append("当前应用版本不支持该模板，请升级")
        // Offsets 13 to 16 cover "请升级": the twelve characters before the comma use indices 0 to 11
        // and the comma is 12, so the last three are 13, 14 and 15, and 16 is exclusive. Changing
        // the text means recomputing these offsets.
        stringBuilder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    //跳转到关于界面
                    val intent = Intent(mActivity, AboutActivity::class.java)
                    mActivity.startActivity(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = mActivity.resources.getColor(R.color.colorAccent)
                    ds.isUnderlineText = false
                }
            },
            13,
            16,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tv_template_confirm_invalid).text = stringBuilder
        // LinkMovementMethod is what lets taps reach the ClickableSpan; the transparent highlight
        // hides the press color.
        findViewById<TextView>(R.id.tv_template_confirm_invalid).movementMethod =
            LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_template_confirm_invalid).highlightColor =
            Color.TRANSPARENT

        //将确认按钮标记为不可用
        findViewById<TextView>(R.id.tv_template_confirm_ok).isSelected = true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_template_confirm
    }

    override fun getContext(): Context {
        return mActivity
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_template_confirm_return).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_template_confirm_ok).setOnClickListener(this)
    }


    override fun onTemplateLoaded(bean: JsonBean<TemplateDetailBean>?) {
        // A null or failed response only shows a toast, and detail keeps its previous value.
        if (bean == null || !bean.isSuccess) {
            ToastUtils.show(mActivity, "数据异常")
            return
        }
        // A success with null data returns silently and leaves the screen unfilled.
        val t = bean.data ?: return
        detail = t
        findViewById<TextView>(R.id.tv_template_confirm_title).text = t.title
        Glide.with(mActivity).load(t.previewPath)
            .into(findViewById<ImageView>(R.id.img_template_confirm))

        //确认当前版本是否支持该模板
        if (!TemplateVersionChecker.isCompatible(t)) {
            showInvalidTip()
        }

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_template_confirm_return -> {
                finish()
            }
            R.id.tv_template_confirm_ok -> {
                // Here isSelected means the template is unsupported; only showInvalidTip sets it.
                if (findViewById<TextView>(R.id.tv_template_confirm_ok).isSelected) {
                    ToastUtils.show(mActivity, "当前模板不可用")
                    return
                }
                val data = detail ?: return
                TemplateEditActivity.startActivity(this, data)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
    }

    override fun loadData() {
        // A missing extra falls back to 0, which is still passed to the presenter.
        val id = intent.getIntExtra("id", 0)

        //通过id获取模板信息
        val pre = TemplateDetailPresenter()
        this.presenter = pre
        pre.setProvider(this)
        pre.loadTemplateDetail(id)


    }

}
