/*
 * Permission callback that, on a grant, opens the image gallery for up to maxSelectNum images with
 * result code 1001 and records the selection context on the given PuzzleFragment. On denial it
 * shows a dialog pointing to the system settings, and refuse does nothing.
 */
package app.puzzle.ui.panel;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.melladex.puzzle.ui.fragments.PuzzleFragment;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

public class GalleryPermissionListener implements PermissionUtils.PermissionListener {
    public final PuzzleFragment fragment;
    public final int maxSelectNum;
    public final int slotIndex;

    public GalleryPermissionListener(PuzzleFragment fragment, int maxSelectNum, int slotIndex) {
        this.fragment = fragment;
        this.maxSelectNum = maxSelectNum;
        this.slotIndex = slotIndex;
    }

    @Override
    public void accept(Boolean granted) {
        if (granted) {
            PictureSelector.create(fragment)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(maxSelectNum)
                    .imageEngine(GlideEngine.createGlideEngine())
                    .forResult(1001);

            // These fields are written right after the gallery opens and before its result can
            // come back, so the fragment holds the count and slot that started this pick.
            fragment.isRandom = false;
            fragment.puzzleCount = maxSelectNum;
            fragment.puzzlePosition = slotIndex;
        } else {
            PermissionDialogUtil.showPermissionDialog(fragment.activity, "缺少权限，请前往手机设置开启");
        }
    }

    @Override
    public void refuse() {

    }
}
