/*
 * Home screen of the puzzle app. It lays out a three-column grid of tools, and each tap opens an
 * editor screen or an image picker. Picker tools ask for storage permission first and then pass
 * the chosen images to the editor as intent extras. loadData sets up the tools, starts the
 * settings presenter's requests, and loads the native and interstitial ads. The presenter reports
 * back through update(), which may show an optional or forced update dialog. Back presses go
 * through a confirmation screen, and the activity finishes only when that screen returns
 * RESULT_OK.
 */
package com.melladex.puzzle.ui.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.audit.AuditChecker
import app.callback.UpdateCallback
import app.dialog.UpdateDialog
import app.presenter.SettingsPresenter
import app.puzzle.adapter.FunctionAdapter

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.yalantis.ucrop.UCrop
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.melladex.puzzle.R
import com.melladex.puzzle.ad.SplashAdManager
import com.melladex.puzzle.ad.gm.GMInterstitialAdWrapper
import com.melladex.puzzle.ad.gm.GMNativeAdWrapper
import com.melladex.puzzle.base.BaseActivity
import com.melladex.puzzle.bean.UpdateBean
import com.melladex.puzzle.bean.UserGroupBean
import com.melladex.puzzle.utils.GlideEngine
import com.melladex.puzzle.utils.GridDecoration
import com.melladex.puzzle.utils.GsonUtils
import com.melladex.puzzle.utils.PackageUtils
import com.melladex.puzzle.utils.PermissionDialogUtil
import com.melladex.puzzle.utils.PermissionUtils
import com.melladex.puzzle.utils.SaveUtils
import com.melladex.puzzle.utils.ShareAppUtils

class FirstActivity : BaseActivity(), UpdateCallback {

    /**
     * Created in loadData and released in onDestroy; it holds this activity as its provider, so it
     * must not outlive the screen.
     */
    private var presenter: SettingsPresenter? = null

    override fun getContext(): Context {
        return mActivity
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_first
    }

    override fun useTransparentStatusBar(): Boolean = true

    override fun useCustomStatusBarView(): Boolean = false

    /**
     * Only the top-right icon is wired here; the grid, title and ads are set up later in loadData.
     */
    override fun initView() {
        //点击跳转至我的页
        val mineView = findViewById<ImageView>(R.id.img_activity_first_mine)
        mineView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(mActivity, PersonCenterActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter stays null until loadData runs, and in that case release is skipped.
        presenter?.release()
    }

    /**
     * The presenter gets this activity as provider before any request starts, so results such as
     * the update check can reach update(). The ads load last, after the tool grid already works
     * without them.
     */
    override fun loadData() {
        val appNameText = findViewById<TextView>(R.id.tv_activity_first_title)
        appNameText.text = PackageUtils.getAppName(this)
        initTools()
        presenter = SettingsPresenter()
        presenter?.setProvider(this)
        presenter?.checkUpdate()
        presenter?.fetchShareAddress()
        presenter?.fetchThumbUpSwitch()//获取点赞开关状态
        presenter?.clearCache()
        loadNativeAd()
        showInterstitialAd()
    }

    /**
     * 初始化功能
     */
    private fun initTools() {
        // The adapter decides the items; this screen only maps a tapped position to an action,
        // with 8 and 8 as the grid spacing values.
        val functionAdapter = FunctionAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_activity_first).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_activity_first).adapter = functionAdapter
        findViewById<RecyclerView>(R.id.recycler_activity_first).addItemDecoration(
            GridDecoration(this, 8, 8)
        )
        functionAdapter.setListener(object : FunctionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Positions 0, 1 and 7 open a screen directly. Positions 2 to 6 first need storage
                // permission. Position 8 tries the group link, and 9 and 10 hand off to
                // ShareAppUtils. Any other position does nothing.
                when (position) {
                    //模板拼图
                    0 -> {
                        val intent = Intent(mActivity, TemplateActivity::class.java)
                        startActivity(intent)
                    }
                    1 -> {
                        //线条拼图
                        val intent = Intent(mActivity, PuzzleLineActivity::class.java)
                        startActivity(intent)
                    }
                    //智能拼图
                    2 -> requestStoragePermission { pickPhotos() }

                    //手动拼图
                    3 -> {
                        requestStoragePermission { pickImages(0) }
                    }
                    //字幕拼图
                    4 -> {
                        requestStoragePermission { pickImages(2) }
                    }
                    //全图裁剪，一裁剪为多张
                    5 -> {
                        requestStoragePermission { pickCropImage() }
                    }
                    //叠加
                    6 -> {
                        requestStoragePermission { pickImages(1) }
                    }

                    //网站内容
                    7 -> {
                        val intent = Intent(mActivity, SiteContentActivity::class.java)
                        startActivity(intent)
                    }

                    //扫码进Q群
                    8 -> {
                        // When no group info is saved, or the link cannot be opened, the in-app
                        // group screen is shown instead.
                        if (!joinQqGroup()) {
                            startActivity(
                                Intent(
                                    mActivity,
                                    UserGroupActivity::class.java
                                )
                            )
                        }
                    }
                    9 -> {
                        ShareAppUtils.shareApp(
                            this@FirstActivity,
                            "com.jiuan.gifmaker",
                            "com.jiuan.gifmaker.ui.activities.SplashActivity"
                        )
                    }
                    10 -> {
                        ShareAppUtils.shareApp(
                            this@FirstActivity,
                            "com.yiheng.idphoto",
                            "com.yiheng.idphoto.ui.activities.SplashActivity"
                        )
                    }
                }
            }
        })
    }

    /**
     * 扫码进Q群
     */
    fun joinQqGroup(): Boolean {
        // Returns true only if the deep link actually started. The saved value must be a JSON
        // UserGroupBean whose groupKey is appended to the fixed link prefix.
        val userGroupInfo = SaveUtils.getString("user_group_info", "")
        if (TextUtils.isEmpty(userGroupInfo)) {
            return false
        }
        val userGroupBean = GsonUtils.fromJson(userGroupInfo, UserGroupBean::class.java)
        val intent = Intent()
        intent.data = Uri.parse(
            ("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from" +
                    "%3Dwebapi%26k%3D") + userGroupBean.groupKey
        )
        // startActivity throws when no installed app handles the URI; the toast explains why and
        // false lets the caller fall back.
        return try {
            startActivity(intent)
            true
        } catch (e: Exception) {
            Toast.makeText(mActivity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show()
            false
        }
    }

    private fun showInterstitialAd() {
        // Both the feature switch and the splash ad manager's frequency check must allow it,
        // otherwise no interstitial is created.
        if (AuditChecker.isFeatureEnabled() && SplashAdManager.getInstance().canShowInterstitial()) {
            GMInterstitialAdWrapper(this).show()
        }
    }

    private fun loadNativeAd() {
        if (AuditChecker.isFeatureEnabled()) {
            // The ad is placed in frame_first_ad. While it is shown the static banner is hidden,
            // and closing the ad brings the banner back, so the two never appear together.
            val adWrapper = GMNativeAdWrapper(this, findViewById<FrameLayout>(R.id.frame_first_ad))
            adWrapper.setAdListener(object : GMNativeAdWrapper.NativeAdListener {
                override fun onAdShow(view: View) {
                    findViewById<ImageView>(R.id.img_first_banner).visibility = View.GONE
                }

                override fun close() {
                    findViewById<ImageView>(R.id.img_first_banner).visibility = View.VISIBLE
                }
            })
            adWrapper.loadAd("YOUR_AD_SLOT_ID")
        }
    }

    /**
     * 动态获取存储权限
     */
    private fun requestStoragePermission(callback: () -> Unit) {
        // The callback runs only when accept reports true. A false result sends the user to the
        // settings hint dialog, and refuse() leaves the screen unchanged.
        PermissionUtils.showPermissionDialog(this,
            "存储权限:读取/存储您生成的图片", object : PermissionUtils.PermissionListener {
                override fun refuse() {
                }

                override fun accept(result: Boolean) {
                    if (result) {
                        callback()
                    } else {
                        PermissionDialogUtil.showPermissionDialog(mActivity, "缺少权限，请前往手机设置开启");
                    }
                }
            }, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    /**
     * 选择最多4张图片，进入图案拼图
     */
    private fun pickPhotos() {
        // Up to four images go to the pattern puzzle. puzzleCount is always 4, even if fewer
        // images are picked. Null entries are skipped, so paths may be shorter than result.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(4)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>) {
                    if (result.isEmpty()) {
                        Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val intent = Intent(mActivity, PuzzlePatternActivity::class.java)
                    val paths = arrayListOf<String>()
                    result.forEach {
                        if (it != null) {
                            paths.add(it.path)
                        }
                    }
                    //为不是随机拼图
                    intent.putExtra("is_random", false)
                    intent.putExtra("puzzleCount", 4)
                    intent.putExtra("puzzlePosition", 0)
                    intent.putExtra("paths", paths)
                    //隐藏顶部工具层
                    intent.putExtra("hideTools", true)
                    startActivity(intent)
                }

                override fun onCancel() {}
            })
    }

    /**
     * 全图裁剪，把图片裁剪为1张
     */
    private fun pickCropImage() {
        // The bitmap size cap of 3000 limits how large an image the cropper will load.
        val uCropOptions = UCrop.Options()
        uCropOptions.setMaxBitmapSize(3000)
        // PictureSelector takes the crop settings from these options once they are given, so the square goes in here too.
        uCropOptions.withAspectRatio(1f, 1f)
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .selectionMode(PictureConfig.SINGLE)
            .imageEngine(GlideEngine.createGlideEngine())
            .isEnableCrop(true)
            .basicUCropConfig(uCropOptions)
            .withAspectRatio(1, 1)
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>) {
                    if (result.isEmpty()) {
                        Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show()
                        return
                    }
                    val intent = Intent(mActivity, NinePhotoActivity::class.java)
                    // Single selection means only result[0] matters; it is passed as a Parcelable
                    // for NinePhotoActivity to read back.
                    intent.putExtra("data", result[0] as Parcelable?)
                    startActivity(intent)
                }

                override fun onCancel() {}
            })
    }

    //模式：0-手动,1-叠加,2-字幕
    private fun pickImages(mode: Int) {
        // Accepts up to 10 images. Subtitle mode (2) goes to SubtitleAdjustActivity. Modes 0 and 1
        // share PuzzleActivity, which tells them apart by the "mode" extra.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(10)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>) {
                    if (result.isEmpty()) {
                        Toast.makeText(mActivity, "请选择图片", Toast.LENGTH_SHORT).show()
                        return
                    }
                    // The selection is copied into an ArrayList so it can be sent as the "data"
                    // extra.
                    val images = arrayListOf<LocalMedia?>()
                    images.addAll(result)
                    if (mode == 2) {//字幕
                        var sizeOver = false
                        for (media in images) {
                            media?.also {
                                // Either side over 6000 rejects the whole batch. For example, a
                                // 4000×6500 image sets sizeOver, and no screen opens.
                                if (it.width > 6000 || it.height > 6000) {
                                    sizeOver = true
                                    return@also
                                }
                            }
                        }
                        if (sizeOver) {
                            Toast.makeText(mActivity, "图片尺寸过大", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val intent = Intent(mActivity, SubtitleAdjustActivity::class.java)
                        intent.putExtra("data", images)
                        intent.putExtra("mode", mode)
                        startActivity(intent)
                    } else {
                        val intent = Intent(mActivity, PuzzleActivity::class.java)
                        intent.putExtra("data", images)
                        intent.putExtra("mode", mode)
                        startActivity(intent)
                    }
                }

                override fun onCancel() {}
            })
    }

    override fun onBackPressed() {
        // Back does not close the screen directly; the result comes back under request code 110.
        startActivityForResult(Intent(mActivity, DetainmentActivity::class.java), 110)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Canceling or backing out of the confirmation screen leaves this activity open.
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                finish()
            }
        }
    }

    /**
     * The presenter's update-check callback. A null bean, a ret other than "0" (compared ignoring
     * case) or null data is ignored without showing anything.
     */
    override fun update(updateBean: UpdateBean?) {
        updateBean?.also {
            if ("0".equals(it.ret, true)) {
                updateBean.data?.also { bean ->
                    val minCode = bean.sincevsCode
                    val versionCode = bean.versionCode
                    val localCode = PackageUtils.getVersionCode(mActivity)
                    // The dialog appears only when a newer versionCode exists. For example, with
                    // local 5, latest 8 and minimum 6, the dialog is forced. With local 7 it is
                    // optional. With local 8 or more, nothing is shown.
                    if (localCode < versionCode) {
                        val dialog = UpdateDialog(mActivity, bean)
                        // A forced dialog closes the home screen if the user cancels, so an app
                        // below the minimum version cannot be used.
                        if (localCode < minCode) {
                            dialog.setForced(true)
                            dialog.setListener(object : UpdateDialog.CancelListener {
                                override fun onCancel() {
                                    finish()
                                }
                            })
                        }
                        dialog.show()
                    }
                }
            }
        }
    }
}
