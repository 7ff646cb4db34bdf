/*
 * Shows a group's number and name from JSON saved under "user_group_info" and opens a join link
 * for it. loadData parses the stored JSON into groupBean. The submit button appends the bean's
 * groupKey to a fixed URI prefix and launches the result, and a toast appears when no installed
 * app can handle it.
 */
package com.melladex.puzzle.ui.activities

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.melladex.puzzle.R
import com.melladex.puzzle.base.BaseActivity
import com.melladex.puzzle.bean.UserGroupBean
import com.melladex.puzzle.utils.GsonUtils
import com.melladex.puzzle.utils.SaveUtils

/**
 * 用户群数据
 **/
class UserGroupActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null when nothing is saved, so submit then does nothing.
     */
    private var groupBean: UserGroupBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_group
    }

    override fun initView() {
        findViewById<ImageView>(R.id.img_user_group_return).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_activity_user_group_submit).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_user_group_return -> {
                finish()
            }
            R.id.tv_activity_user_group_submit -> {
                // Does nothing until loadData has parsed saved group info that has a key.
                groupBean?.groupKey?.let {
                    openQqGroup(it)
                }
            }
        }
    }

    override fun loadData() {
        val strBean = SaveUtils.getString("user_group_info", "")
        // An empty or missing saved string leaves both labels unchanged.
        if (TextUtils.isEmpty(strBean)) return
        groupBean = GsonUtils.fromJson(strBean, UserGroupBean::class.java)
        findViewById<TextView>(R.id.tv_activity_user_group_number).text = groupBean?.groupNumber
        findViewById<TextView>(R.id.tv_activity_user_group_name).text = groupBean?.groupName
    }

    fun openQqGroup(key: String): Boolean {
        val intent = Intent()
        // The prefix ends with the query parameter that takes the key, and openQqGroup appends the
        // key to it unchanged.
        val data = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D"
        intent.data = Uri.parse(data + key)
        // startActivity throws when no app handles the URI; that case shows the toast and returns
        // false.
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show()
            false
        }
    }

}
