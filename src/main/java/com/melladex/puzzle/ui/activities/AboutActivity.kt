/*
 * Shows the about screen, with back navigation, privacy and protocol pages, an update check and a
 * switch for personalized service. The switch is stored through SaveUtils under
 * "state_custom_service". Switching it off opens a confirmation dialog: cancel restores true, and
 * confirm stores false. checkUpdate compares the installed version code with the server's
 * versionCode and sincevsCode to pick between a toast, an optional update dialog and a forced one.
 */
package com.melladex.puzzle.ui.activities

import android.content.DialogInterface
import android.content.Intent
import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.Toast
import app.dialog.UpdateDialog
import app.http.HttpCallback
import com.melladex.puzzle.R
import com.melladex.puzzle.base.BaseActivity
import com.melladex.puzzle.bean.UpdateBean
import com.melladex.puzzle.net.HttpUtils
import com.melladex.puzzle.utils.PackageUtils
import com.melladex.puzzle.utils.SaveUtils
import com.melladex.puzzle.utils.ToastUtils

/**
 * 关于页
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_about

    override fun initView() {
        findViewById<ImageView>(R.id.img_activity_about_return).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_activity_about_privacy).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_activity_about_protocol).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_activity_about_update).setOnClickListener(this)
        // Defaults to true when nothing has been stored yet.
        val customService = SaveUtils.getBoolean("state_custom_service", true)
        findViewById<Switch>(R.id.switch_activity_about).isChecked = customService
        // Unchecking does not store false here; only the dialog's confirm button does. Re-checking
        // from the dialog's cancel button also runs this listener and writes true again.
        findViewById<Switch>(R.id.switch_activity_about).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                showCloseServiceDialog()
            } else {
                SaveUtils.putBoolean("state_custom_service", true)
            }
        }

    }

    override fun loadData() {

    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_activity_about_return -> {
                finish()
            }
            R.id.rl_activity_about_privacy -> {
                val intent = Intent(activity, ProtocolActivity::class.java)
                // Both entries open ProtocolActivity and differ only in the "type" extra: 1 for
                // privacy, 0 for the protocol row.
                intent.putExtra("type", 1)
                startActivity(intent)
            }
            R.id.rl_activity_about_protocol -> {  val intent = Intent(activity, ProtocolActivity::class.java)
                intent.putExtra("type", 0)
                startActivity(intent)
            }
            R.id.rl_activity_about_update -> {
                checkUpdate()
            }
            else -> {}
        }
    }

    private fun checkUpdate() {
        val params = HashMap<String, String>()
        HttpUtils.getInstance().apply {
            // The request is tagged with MainActivity's class name, not this activity's.
            val tag = MainActivity::class.java.name
            setTag(tag)
            request("https://service.example/picture-edit/app/info", params, object : HttpCallback<UpdateBean>() {
                public override fun onSuccessExecute(bean: UpdateBean?) {
                    if (bean == null) {
                        return
                    }
                    // ret is compared with "0" ignoring case. A null or any other ret goes to the
                    // network-error toast.
                    if ("0".equals(bean.ret, true)) {
                        val data = bean.data
                        val sincevsCode = data.sincevsCode
                        val versionCode = data.versionCode
                        // Example: installed 5, versionCode 7, sincevsCode 6 gives a forced dialog
                        // whose cancel finishes this screen. Installed 6 gives an optional dialog,
                        // and installed 7 only shows the toast.
                        if (PackageUtils.getVersionCode(activity) < versionCode) {
                            val updateDialog = UpdateDialog(activity, data)
                            if (PackageUtils.getVersionCode(activity) < sincevsCode) {
                                updateDialog.setForced(true)
                                updateDialog.setListener(object : UpdateDialog.CancelListener{
                                    override fun onCancel() {
                                        finish()
                                    }

                                })
                            }
                            updateDialog.show()
                        } else {
                            Toast.makeText(activity, "已经是最新版本了", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        ToastUtils.show(activity, "网络异常")
                    }
                }
            })
        }
    }

    private fun showCloseServiceDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle("关闭个性化服务")
            .setMessage("个性化服务可以根据您的行为习惯为您提供更优质的使用体验，确定要关闭吗？")
            .setCancelable(false)
            .setNegativeButton("取消") { dialog, _ ->
                val s = findViewById<Switch>(R.id.switch_activity_about)
                // Puts the switch back on, since the user kept the service.
                s.isChecked = true
                SaveUtils.putBoolean("state_custom_service", true)
                dialog.dismiss()
            }
            .setPositiveButton("确定", DisableCustomServiceListener)
            .create()
        // Together with setCancelable(false), this means the dialog can close only through one of
        // its two buttons.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A singleton listener holding no activity reference. It stores false and dismisses the
     * dialog, leaving the switch unchecked.
     */
    object DisableCustomServiceListener : DialogInterface.OnClickListener{
        override fun onClick(dialog: DialogInterface?, which: Int) {
            SaveUtils.putBoolean("state_custom_service", false)
            dialog?.dismiss()
            // 禁用
        }
    }
}
