/*
 * The color path sizes a new bitmap from the one given to setBitmap, fills it and passes it to
 * Listener.onBitmap. The image path asks for camera and storage permissions, then opens the
 * gallery with request code 1. The host must forward its result into onActivityResult, which hands
 * the first picked path to onImagePicked. Both paths end with hide, which tells the listener
 * through onDismiss, while show tells it through show. context must be an Activity, because it is
 * cast to one when picking.
 */
package app.editor.panel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.colorpicker.dialog.ColorPickerDialog;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

import java.util.List;

/**
 * This panel either picks a gallery image or fills a solid color. Its root view is added to parent
 * on show and removed on hide.
 */
public class ImagePickTool implements EditPanel,View.OnClickListener{

    public ViewGroup parent;
    public View root;
    public LayoutInflater inflater;
    public ImageView closeButton,doneButton;
    public TextView pickImageText,colorText;

    public boolean visible;
    public Context context;
    public Listener listener;

    /**
     * Only its width and height are used, as the size of a color fill; set it before a color is
     * confirmed.
     */
    public Bitmap bitmap;

    public ImagePickTool(Context context,ViewGroup parent){
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.pick_tool, parent, false);
        closeButton = root.findViewById(R.id.img_fragment_back_cancel);
        doneButton = root.findViewById(R.id.img_fragment_back_save);
        pickImageText = root.findViewById(R.id.tp_xztp4);
        colorText = root.findViewById(R.id.tp_xzys4);

        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        pickImageText.setOnClickListener(this);
        colorText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both of these cases only hide. The listener gets a result only from fillColor or from
        // onActivityResult.
        switch (view.getId()){
            case R.id.img_fragment_back_cancel://取消
                hide();
                break;
            case R.id.img_fragment_back_save://完成
                hide();
                break;
            case R.id.tp_xztp4:
                // The cast throws if the context given to the constructor is not an Activity.
                requestPickPhoto((Activity) context);
                break;
            case R.id.tp_xzys4:
                ColorPickerDialog dialog = new ColorPickerDialog(context);
                dialog.setListener(new ColorPickerDialog.OnColorConfirmListener() {
                    @Override
                    public void onConfirm(int color) {
                        // The fill is delivered before hide runs, so the listener sees onBitmap
                        // before onDismiss.
                        fillColor(color);
                        hide();
                    }
                });
                dialog.show();
                break;
        }
    }

    public final void requestPickPhoto(Activity activity) {
        // accept gets whether the permissions were granted: true opens the image-only gallery, and
        // false shows a dialog pointing to the system settings. refuse does nothing.
        PermissionUtils.showPermissionDialog(activity, "相机权限:调用您的相机进行拍照\n存储权限:读取/存储您生成的图片", new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean aBoolean) {
                if (aBoolean) {
                    // Request code 1 here is the one onActivityResult checks for.
                    PictureSelector.create((Activity) context)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(1);
                } else {
                    PermissionDialogUtil.showPermissionDialog((Activity) context, "缺少权限，请前往手机设置开启");
                }
            }
            @Override
            public void refuse() {

            }
        }, Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    //填充颜色
    public final void fillColor(int color){
        // Same size as bitmap, e.g. a 1080x1920 source gives a 1080x1920 ARGB_8888 bitmap that
        // drawColor covers in one color.
        Bitmap tmpResult = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tmpResult);
        canvas.drawColor(color);
        canvas.save();
        listener.onBitmap(tmpResult);
    }

    /**
     * A plain method, not an Activity callback; it only runs when the host activity passes its own
     * result here.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            // A null list or null first item ends quietly, without hiding the panel.
            if (selectList == null||selectList.get(0)==null){
                return;
            }
            String path = selectList.get(0).getPath();
            // Only the first selection is used, and true marks it as coming from the album.
            listener.onImagePicked(path, true);
            hide();
        }
    }

    public interface Listener{
        void onImagePicked(String path,boolean isAlbum);
        void onBitmap(Bitmap bitmap);
        void show();
        void onDismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void hide(){
        if(visible){
            parent.removeView(root);
            visible = false;
        }

        // onDismiss fires on every hide, even when the panel was not showing.
        if(listener != null){
            listener.onDismiss();
        }
    }

    public void show() {
        if(!visible){
            parent.addView(root);
            visible = true;
        }

        if(listener != null){
            listener.show();
        }
    }
}
