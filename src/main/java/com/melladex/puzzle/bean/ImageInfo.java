/*
 * Describes one image slot of a template and rebuilds its bitmaps from paths. updateMaskBitmap
 * decodes the local mask file, and updateStickerBitmap decodes the chosen picture or draws a
 * placeholder when none is chosen. refreshSticker first picks the picture path by mode, then
 * decodes it through updateStickerBitmap. It acts only while needRefresh is set and mode is not
 * -1.
 */
package com.melladex.puzzle.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseApplication;

/**
 * 模板中的一个图片位：left/top 为中心点，width/height 为尺寸（模板坐标），rotate 为旋转角度，
 * maskNetPath 为遮罩地址。其余为运行时状态（LocationInfo 中的 transient 字段），不参与 JSON。
 */
public class ImageInfo extends LocationInfo {
    private String maskNetPath;

    //用户选择的图片
    private transient String stickerPath;

    public String getMaskNetPath() {
        return maskNetPath;
    }

    public void setMaskNetPath(String maskNetPath) {
        this.maskNetPath = maskNetPath;
    }

    /**
     * 从本地遮罩文件重新解码
     */
    public void updateMaskBitmap() {
        maskBitmap = TextUtils.isEmpty(maskLocalPath) ? null : BitmapFactory.decodeFile(maskLocalPath);
    }

    public String getStickerPath() {
        return stickerPath;
    }

    public void setStickerPath(String stickerPath) {
        this.stickerPath = stickerPath;
    }

    /**
     * 从用户选择的图片重新解码；未选择时为占位图（编辑时画在空位上，合成时隐藏）
     */
    public void updateStickerBitmap() {
        stickerBitmap = TextUtils.isEmpty(stickerPath) ? placeholder() : BitmapFactory.decodeFile(stickerPath);
    }

    /**
     * 按模式选定图片后（needRefresh）重新取图：模式 0 为选择的图片（选择时裁剪过则为裁剪结果），模式 1 为二次裁剪的文件
     */
    public void refreshSticker() {
        if (!needRefresh || mode == -1) {
            return;
        }
        LocalMedia media = getLocalMedia();
        stickerPath = mode == 1 ? clipPath : media.isCut() ? media.getCutPath() : media.getRealPath();
        updateStickerBitmap();
        // Cleared only after decoding, so a second call does nothing until the flag is set again.
        needRefresh = false;
    }

    /**
     * 空位占位图：与图片位同比例的浅色底，中间为添加图标
     */
    private Bitmap placeholder() {
        Bitmap icon = BitmapFactory.decodeResource(BaseApplication.appContext.getResources(), R.drawable.ic_template_slot_add);
        // Without a positive size there is no shape to match, so the bare icon is returned.
        if (width <= 0 || height <= 0) {
            return icon;
        }
        // Scales the slot so its longer side becomes 360 pixels: a 200 x 100 slot gives k = 1.8
        // and a 360 x 180 tile.
        float k = 360f / Math.max(width, height);
        // Math.max keeps each side at least 1 pixel for very thin slots.
        Bitmap tile = Bitmap.createBitmap(Math.max(1, Math.round(width * k)), Math.max(1, Math.round(height * k)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(0x66FFFFFF);
        canvas.drawBitmap(icon, (tile.getWidth() - icon.getWidth()) / 2f, (tile.getHeight() - icon.getHeight()) / 2f, null);
        // The icon is already drawn into the tile and is not needed any more.
        icon.recycle();
        return tile;
    }
}
