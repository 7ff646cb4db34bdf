/*
 * Start screen with six tiles, each leading into an editing flow. The free, grid and adjust tiles
 * first request camera and storage permissions, then open a multi-image gallery and pass the
 * picked images with a mode number to PuzzleActivity or, for mode 2, SubtitleAdjustActivity. The
 * crop tile takes the same permission step, picks one image cropped to a square, and sends it to
 * NinePhotoActivity. The site and template tiles open their activities directly. Picker results
 * come back through callbacks rather than onActivityResult.
 */
package app.puzzle.ui.panel;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.base.BaseFragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.melladex.puzzle.R;
import com.melladex.puzzle.ui.activities.NinePhotoActivity;
import com.melladex.puzzle.ui.activities.PuzzleActivity;
import com.melladex.puzzle.ui.activities.SiteContentActivity;
import com.melladex.puzzle.ui.activities.SubtitleAdjustActivity;
import com.melladex.puzzle.ui.activities.TemplateActivity;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PuzzleModeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Tile containers, each bound in initView and routed through the single onClick below.
     */
    public RelativeLayout freeLayout;
    public RelativeLayout adjustLayout;
    public RelativeLayout siteLayout;
    public RelativeLayout gridLayout;
    public RelativeLayout cropLayout;
    public RelativeLayout templateLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_puzzle_mode;
    }

    @Override
    public void initView(View view) {
        freeLayout = view.findViewById(R.id.rl_free_puzzle);
        adjustLayout = view.findViewById(R.id.rl_adjust_puzzle);
        siteLayout = view.findViewById(R.id.rl_site_choose);
        gridLayout = view.findViewById(R.id.rl_grid);
        cropLayout = view.findViewById(R.id.rl_crop);
        templateLayout = view.findViewById(R.id.rl_template);
        freeLayout.setOnClickListener(this);
        adjustLayout.setOnClickListener(this);
        siteLayout.setOnClickListener(this);
        gridLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        templateLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Single-choice gallery with cropping turned on at a 1:1 ratio; it is reached only from
     * requestCropPermissions after a grant.
     */
    public final void pickCropImage(){
        UCrop.Options options = new UCrop.Options();
        // Caps the bitmap size used by the crop screen at 3000 pixels.
        options.setMaxBitmapSize(3000);
        // PictureSelector takes the crop settings from these options once they are given, so the square goes in here too.
        options.withAspectRatio(1, 1);
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(PictureConfig.SINGLE)
                .imageEngine(GlideEngine.createGlideEngine())
                .isEnableCrop(true)
                .basicUCropConfig(options)
                .withAspectRatio(1, 1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Null and empty results get different toasts. Only result.get(0) is
                        // forwarded, and single selection mode means at most one item.
                        if (result == null) {
                            Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                        } else if (result.size() == 0) {
                            Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(activity, NinePhotoActivity.class);
                            intent.putExtra("data", result.get(0));
                            startActivity(intent);
                        }
                    }

                    // Cancelling the picker leaves the screen as it is and shows no message.
                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    /**
     * Opens a multi-image gallery and, on a non-empty result, starts the screen for the given
     * mode; the mode comes from onClick through requestPuzzlePermissions.
     */
    public final void pickPuzzleImages(int mode){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(10)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // Null and empty results are told apart by different toasts, and either
                        // one stops the flow.
                        if (result == null) {
                            Toast.makeText(activity, "数据有误", Toast.LENGTH_SHORT).show();
                        } else if (result.size() == 0) {
                            Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                        } else {
                            // Copied into an ArrayList because a plain List is not a type an
                            // Intent extra can carry, while ArrayList is Serializable.
                            ArrayList<LocalMedia> arrayList = new ArrayList<>();
                            arrayList.addAll(result);
                            Intent intent = null;
                            // mode 2 opens the subtitle adjust screen, which rejects images over 6000px
                            if (mode == 2) {
                                boolean hasLargeImage = false;
                                for (LocalMedia localMedia : arrayList) {
                                    int localImageWidth = localMedia.getWidth();
                                    int localImageHeight = localMedia.getHeight();
                                    // Either side over 6000 rejects the whole selection. A 4000 x
                                    // 6500 image stops the flow with a toast and nothing opens,
                                    // while 6000 x 6000 passes because the test is strictly
                                    // greater than.
                                    if (localImageWidth > 6000 || localImageHeight > 6000) {
                                        hasLargeImage = true;
                                        break;
                                    }
                                }

                                if (hasLargeImage) {
                                    Toast.makeText(activity, "图片尺寸过大", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                intent = new Intent(activity, SubtitleAdjustActivity.class);
                                intent.putExtra("data", arrayList);
                                // Both destinations receive the same data and mode keys, and only
                                // the target activity differs.
                                intent.putExtra("mode", mode);
                                startActivity(intent);
                            } else {
                                intent = new Intent(activity, PuzzleActivity.class);
                                intent.putExtra("data", arrayList);
                                intent.putExtra("mode", mode);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                    }
                });
    }

    public final void requestCropPermissions(){
        // RxPermissions emits a single Boolean that is true only when all three permissions are
        // granted.
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // If any one of them is denied, the settings dialog shows instead of the
                        // picker.
                        if (granted) {
                            pickCropImage();
                        } else {
                            PermissionDialogUtil.showPermissionDialog(activity,"缺少权限，请前往手机设置开启");
                        }
                    }
                });
    }

    /**
     * Same permission request as for cropping, but a grant continues to pickPuzzleImages with the
     * mode captured here.
     */
    public final void requestPuzzlePermissions(int mode){
        // requireActivity throws when the fragment is not attached, so a click that arrives after
        // detach is dropped here.
        if (!isAdded()) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(requireActivity());
        rxPermissions
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            pickPuzzleImages(mode);
                        } else {
                            PermissionDialogUtil.showPermissionDialog(activity,"缺少权限，请前往手机设置开启");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Mode numbers don't follow tile order: free is 0, grid is 1 and adjust is 2. Any id not
        // listed falls through and does nothing.
        switch (v.getId()){
            case R.id.rl_free_puzzle:
                requestPuzzlePermissions(0);
                break;
            case R.id.rl_adjust_puzzle:
                requestPuzzlePermissions(2);
                break;
            case R.id.rl_site_choose:
                // No permission request here, because this tile opens its screen straight away
                // without picking images.
                Intent intent = new Intent(activity, SiteContentActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_grid:
                requestPuzzlePermissions(1);
                break;
            case R.id.rl_crop:
                requestCropPermissions();
                break;
            case R.id.rl_template:
                Intent intent1 = new Intent(activity, TemplateActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
