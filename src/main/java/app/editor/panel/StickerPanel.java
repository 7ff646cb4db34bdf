/*
 * Sticker panel: shows a four-column grid of sticker and emoji images listed from the app assets,
 * and lets the user pick a gallery photo as a custom sticker. Asset names are read off the main
 * thread and handed to the adapter on the main thread. The adapter reports taps to
 * stickerCallback. A picked photo comes back through onActivityResult, is loaded at half the size
 * of sourceBitmap and goes to the same stickerCallback. setCallback must come before show, and
 * setSourceBitmap and setStickerCallback before a gallery result arrives.
 */
package app.editor.panel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

import app.editor.core.FilterView;
import app.editor.model.ThumbnailInfo;
import app.filter.ui.AssetImageAdapter;
import app.image.BitmapUtils;
import app.imageutil.SpacingItemDecoration;
import app.image.ScreenUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerPanel implements EditPanel, View.OnClickListener {

    //界面
    public View rootView;
    public ViewGroup parent;

    //组件

    public ImageView closeButton;

    public TextView pickButton;
    public RecyclerView stickerList;

    public ConstraintLayout panel;

    //数据 控制
    public AssetImageAdapter adapter;
    /**
     * Receives both adapter taps and the bitmap built from a gallery pick.
     */
    public AssetImageAdapter.OnBitmapSelectedListener stickerCallback;
    public LayoutInflater inflater;
    public Context context;
    public boolean attached = false;
    public Bitmap sourceBitmap;
    /**
     * Host view; show calls it directly, so it must be set first.
     */
    public FilterView callback;

    public StickerPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching; show adds it to parent.
        rootView = inflater.inflate(R.layout.include_filter_sticker, parent, false);

        panel = rootView.findViewById(R.id.sticker_panel);
        stickerList = rootView.findViewById(R.id.stickerList);
        pickButton = rootView.findViewById(R.id.pick_button);

        closeButton = rootView.findViewById(R.id.stickerCloseButton);
        pickButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        loadStickers();
    }

    public void setStickerCallback(AssetImageAdapter.OnBitmapSelectedListener listener) {
        this.stickerCallback = listener;
        // setListener relies on the adapter made by loadStickers in the constructor; a null
        // listener is stored but not passed on, so the adapter keeps its previous one.
        if(stickerCallback != null) {
            adapter.setListener(this.stickerCallback);
        }
    }

    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setCallback(FilterView callback) {
        this.callback = callback;
    }

    public void show() {
        //设置视图高度为200dp
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(context, 200)
        );
        // The layout params are rebuilt on every show: full width, 200dp tall and aligned to the
        // bottom of filterMenuContainer, so 600px tall at a density of 3.
        params.bottomToBottom = R.id.filterMenuContainer;
        rootView.setLayoutParams(params);

        if(!attached) {
            parent.addView(rootView);
            attached = true;
        }
        // Called without a null check, so setCallback must have run.
        callback.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_button:
                //请求权限并进行选择
                requestPermissionAndPick((Activity) context);
                break;
            case R.id.stickerCloseButton:
                hide();
                break;
        }
    }

    /**
     * 请求权限并进行选择
     */
    public final void requestPermissionAndPick(Activity activity) {
        String message = "相机权限:调用您的相机进行拍照\n";
        message+="存储权限:读取/存储您生成的图片";
        // One dialog asks for camera, read storage and write storage together; accept gets whether
        // they were granted.
        PermissionUtils.showPermissionDialog(activity, message, new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean result) {
                if (result) {
                    // Opens the gallery limited to images; request code 2 is the one
                    // onActivityResult handles.
                    PictureSelector.create((Activity) context)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(2);
                } else {
                    // On denial the user is pointed to the system settings.
                    PermissionDialogUtil.showPermissionDialog((Activity) context, "缺少权限，请前往手机设置开启");

                }
            }

            @Override
            public void refuse() {

            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * 加载贴纸
     */
    public final void loadStickers() {
        // The adapter starts with its own empty list. The apply step fills this list off the main
        // thread, and accept hands it to the adapter through setItems.
        final List<ThumbnailInfo> items = new ArrayList<>();
        adapter = new AssetImageAdapter(new ArrayList<ThumbnailInfo>(),context);
        //设置item布局方式为GridView，四列平铺, 修饰item的属性
        stickerList.setLayoutManager(new GridLayoutManager(context, 4));
        stickerList.addItemDecoration(new SpacingItemDecoration());
        stickerList.setAdapter(adapter);
        // just(0) only starts the chain; apply ignores its value.
        Observable.just(0)
                .map(new Function<Integer, List<ThumbnailInfo>>() {
                    @Override
                    public List<ThumbnailInfo> apply(Integer s) throws Exception {
                        AssetManager am = context.getAssets();
                        try {
                            // Stickers come first, then emoji, each name prefixed with its folder,
                            // so a.png in emoji becomes emoji/a.png.
                            String[] files = am.list("stickers");
                            for(String file:files) {
                                ThumbnailInfo info = new ThumbnailInfo();
                                info.name = "stickers/"+file;
                                items.add(info);
                            }
                            files = am.list("emoji");
                            for(String file:files) {
                                ThumbnailInfo info = new ThumbnailInfo();
                                info.name = "emoji/"+file;
                                items.add(info);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On IOException the step returns null, which ends the stream with
                            // an error; the error handler below skips setItems.
                            return null;
                        }
                        return items;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ThumbnailInfo>>() {
                    @Override
                    public void accept(List<ThumbnailInfo> items) throws Exception {
                        if(items != null) {
                            adapter.setItems(items);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only printed, and the grid stays empty.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void hide() {
        // Only removes the view when it was added, so extra hide calls are harmless.
        if(attached) {
            parent.removeView(rootView);
            attached = false;
        }
        if (callback != null) {
            callback.clearFilters();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Must match the code passed to forResult in requestPermissionAndPick.
        final int REQUEST_CODE = 2;
        /**
         * 图片选择结果回调
         */
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    String path = null;
                    // Only the first selected item is used.
                    if (selectList != null && selectList.get(0) != null){
                        LocalMedia media = selectList.get(0);
                        // 如果裁剪并压缩了，则取压缩路径为准，因为是先裁剪后压缩的
                        if (media.isCut() && !media.isCompressed()) {
                            // 裁剪过
                            path = media.getCutPath();
                        } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                            // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                            path = media.getCompressPath();
                        } else {
                            // 原图地址
                            path = media.getPath();
                        }
                    }
                    //加载到bitmap中再包裹回到sticker中

                    int width = sourceBitmap.getWidth()/2;
                    int height = sourceBitmap.getHeight()/2;

                    // The target size is half of sourceBitmap in each dimension, so a 1080x1920
                    // source gives 540x960; setSourceBitmap must have been called.
                    Bitmap bitmap = BitmapUtils.loadScaled(context,path,width,height);

                    // The loaded bitmap goes to the same listener as asset taps.
                    stickerCallback.call(bitmap);
                }
                break;
            }
        }
    }
}
