/*
 * Builds a form for composing a puzzle template and posting it to the server as JSON. Tapping one
 * of three image slots asks for camera and storage permissions, opens a single-item gallery
 * picker, previews the pick and uploads the file with a timestamp signature. The returned address
 * then fills the preview-path, base-image-path or mask-path field, chosen by slot index. The
 * second tab collects mask placements, each appended to imageInfoList, and the whole list is
 * written back as JSON into the location field. Submitting checks the required fields, packs
 * version, status and mode into a nested JSON string, and posts everything.
 */
package com.melladex.puzzle.ui.activities;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpCallback;
import app.fontdownload.CopyUriTask;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.bean.ImageInfo;
import com.melladex.puzzle.bean.JsonBean;
import com.melladex.puzzle.bean.ReservedBean;
import com.melladex.puzzle.bean.UploadImageBean;
import com.melladex.puzzle.net.HttpUtils;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.LogUtils;
import com.melladex.puzzle.utils.MD5Utils;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateUploadActivity extends BaseActivity implements View.OnClickListener {
    public TabLayout tabLayout;
    /**
     * Image slots 0, 1 and 2; the same index travels through the permission, picker and upload
     * callbacks to choose which path field receives the uploaded address.
     */
    public ImageView firstImageView, secondImageView, thirdImageView;
    public EditText versionCodeEdit;
    public EditText statusEdit;
    public RadioGroup templateModeGroup;
    public RadioButton modeFirstRadio;
    public RadioButton modeSecondRadio;

    public ImageView backImageView;
    public TextView titleTextView;
    public EditText titleEdit;
    public EditText sortEdit;
    public EditText widthEdit;
    public EditText heightEdit;
    public EditText previewPathEdit;
    public EditText imagePathEdit;
    public EditText locationEdit;
    public TextView submitButton;
    public ScrollView basicInfoScroll, insertInfoScroll;
    /**
     * Grows by one entry per add-mask tap and is never cleared in this class. Each add rewrites
     * the location field with the full list, which replaces any text typed into that field by
     * hand.
     */
    public List<ImageInfo> imageInfoList = new ArrayList<>();
    // 插图信息
    public ImageView insertImageView;
    public EditText maskWidthEdit;
    public EditText maskHeightEdit;
    public EditText rotateEdit;
    public EditText maskLeftEdit;
    public EditText maskTopEdit;
    public EditText maskPathEdit;
    public TextView addMaskButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_upload;
    }

    @Override
    public void initView() {
        tabLayout = findViewById(R.id.tab_upload);
        firstImageView = findViewById(R.id.upload_image_01);
        secondImageView = findViewById(R.id.upload_image_02);
        thirdImageView = findViewById(R.id.upload_image_03);
        versionCodeEdit = findViewById(R.id.edit_version_code);
        statusEdit = findViewById(R.id.edit_status);
        templateModeGroup = findViewById(R.id.group_upload);
        modeFirstRadio = findViewById(R.id.radio_upload_01);
        modeSecondRadio = findViewById(R.id.radio_upload_02);

        // onClick tells these slots apart by view id, so each id must stay mapped to its own slot
        // index there.
        firstImageView.setOnClickListener(this);
        secondImageView.setOnClickListener(this);
        thirdImageView.setOnClickListener(this);


        // First tab shows the basic-info scroll; the second shows the mask (insert) scroll.
        // Because the listener is registered after both tabs are added, the initial visibility
        // comes from the layout, not from onTabSelected.
        TabLayout.Tab tabFirst = tabLayout.newTab();
        tabFirst.setText("主要信息");
        tabLayout.addTab(tabFirst);

        TabLayout.Tab tabSecond = tabLayout.newTab();
        tabSecond.setText("插图信息");
        tabLayout.addTab(tabSecond);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The scroll views are looked up later in initView. That works because this
                // callback runs only on later tab changes, after initView has returned.
                if (tab.getPosition() == 0) {
                    basicInfoScroll.setVisibility(View.VISIBLE);
                    insertInfoScroll.setVisibility(View.GONE);
                } else {
                    basicInfoScroll.setVisibility(View.GONE);
                    insertInfoScroll.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        backImageView = findViewById(R.id.btn_back);
        titleTextView = findViewById(R.id.text_title);
        titleEdit = findViewById(R.id.edit_title);
        sortEdit = findViewById(R.id.edit_sort);
        widthEdit = findViewById(R.id.edit_width);
        heightEdit = findViewById(R.id.edit_height);
        previewPathEdit = findViewById(R.id.edit_preview_path);
        imagePathEdit = findViewById(R.id.edit_image_path);
        locationEdit = findViewById(R.id.edit_location_info);
        submitButton = findViewById(R.id.btn_upload);
        basicInfoScroll = findViewById(R.id.basic_info_scroll);
        insertInfoScroll = findViewById(R.id.insert_info_scroll);

        backImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // 插图信息
        insertImageView = findViewById(R.id.insert_image);
        maskWidthEdit = findViewById(R.id.edit_mask_width);
        maskHeightEdit = findViewById(R.id.edit_mask_height);
        rotateEdit = findViewById(R.id.edit_rotate);
        maskLeftEdit = findViewById(R.id.edit_mask_left);
        maskTopEdit = findViewById(R.id.edit_mask_top);
        maskPathEdit = findViewById(R.id.edit_mask_path);
        addMaskButton = findViewById(R.id.btn_add_mask);

        addMaskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String left = maskLeftEdit.getText().toString();
                String top = maskTopEdit.getText().toString();
                String width = maskWidthEdit.getText().toString();
                String height = maskHeightEdit.getText().toString();
                String rotate = rotateEdit.getText().toString();
                String path = maskPathEdit.getText().toString();

                ImageInfo imageInfo = new ImageInfo();
                // Blank fields keep ImageInfo's defaults. Non-numeric text makes Integer.parseInt
                // throw NumberFormatException before the entry is added.
                if (!TextUtils.isEmpty(left)) {
                    imageInfo.setLeft(Integer.parseInt(left));
                }
                if (!TextUtils.isEmpty(top)) {
                    imageInfo.setTop(Integer.parseInt(top));
                }
                if (!TextUtils.isEmpty(width)) {
                    imageInfo.setWidth(Integer.parseInt(width));
                }
                if (!TextUtils.isEmpty(height)) {
                    imageInfo.setHeight(Integer.parseInt(height));
                }
                if (!TextUtils.isEmpty(rotate)) {
                    imageInfo.setRotate(Integer.parseInt(rotate));
                }

                // The path is stored even when empty, so a mask can be added before its image
                // upload has filled the field.
                imageInfo.setMaskNetPath(path);
                imageInfoList.add(imageInfo);
                Toast.makeText(activity, "添加成功", Toast.LENGTH_SHORT).show();
                // Serializes the whole list, not just the new entry. After two adds, for example,
                // the location field holds a two-element JSON array.
                Gson gson = new Gson();
                String json = gson.toJson(imageInfoList);
                locationEdit.setText(json);
                // 清空输入框
                maskPathEdit.setText("");
                maskLeftEdit.setText("");
                maskTopEdit.setText("");
                maskWidthEdit.setText("");
                maskHeightEdit.setText("");
                rotateEdit.setText("");
            }
        });

    }


    @Override
    public void loadData() {

    }


    @Override
    public void onClick(View view) {
        // Maps each slot view to its index 0 to 2; the back and submit buttons are handled here
        // too.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_upload:
                submitTemplate();
                break;
            case R.id.upload_image_01:
                checkPermissionsAndPick(0);
                break;
            case R.id.upload_image_02:
                checkPermissionsAndPick(1);
                break;
            case R.id.upload_image_03:
                checkPermissionsAndPick(2);
                break;
        }
    }

    /**
     * 选择图片回调
     */
    public static class ImagePickCallback implements OnResultCallbackListener<LocalMedia> {

        /**
         * Keeps the activity and the slot index so the static callback can reach the activity's
         * views and uploadImage.
         */
        private final TemplateUploadActivity activity;
        private final int index;

        public ImagePickCallback(TemplateUploadActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onResult(List<LocalMedia> result) {
            // A null result and an empty result show different messages; both stop before any
            // preview or upload.
            if (result == null) {
                Toast.makeText(activity.activity, "数据有误", Toast.LENGTH_SHORT).show();
                return;
            }
            if (result.size() == 0) {
                Toast.makeText(activity.activity, "请选择图片", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the first item is used, which matches the picker's maxSelectNum(1).
            LocalMedia localMedia = result.get(0);
            if (index == 0) {
                Glide.with(activity.activity).load(localMedia.getPath()).into(activity.firstImageView);
            } else if (index == 1) {
                Glide.with(activity.activity).load(localMedia.getPath()).into(activity.secondImageView);
            } else {
                Glide.with(activity.activity).load(localMedia.getPath()).into(activity.thirdImageView);
            }

            String picturePath = localMedia.getPath();
            // On Android 10 (Q) and later, the picked path goes through CopyUriTask, and the
            // upload starts from PickedPathCallback with the path that task reports. On older
            // versions, the picker's path is uploaded directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                CopyUriTask task = new CopyUriTask(activity.activity);
                task.execute(picturePath);
                task.setCallback(new PickedPathCallback(this));
            } else {
                activity.uploadImage(picturePath, index);
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Bridges CopyUriTask's result back to the activity, reusing the slot index stored in the
     * originating ImagePickCallback.
     */
    public static class PickedPathCallback implements CopyUriTask.CopyCallback {
        private final ImagePickCallback picker;

        public PickedPathCallback(ImagePickCallback pickCallback) {
            this.picker = pickCallback;
        }

        @Override
        public void call(String path) {
            picker.activity.uploadImage(path, picker.index);
        }
    }

    /**
     * 申请权限回调
     */
    private static class ImagePermissionListener implements PermissionUtils.PermissionListener {
        private final TemplateUploadActivity activity;
        private final int index;

        public ImagePermissionListener(TemplateUploadActivity activity, int index) {
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void accept(Boolean isAgree) {
            // A granted request opens the gallery for the same slot. A denial shows a dialog
            // directing the user to the system settings; refuse() does nothing.
            if (isAgree) {
                activity.openGallery(index);
            } else {
                PermissionDialogUtil.showPermissionDialog(activity.activity, "缺少权限，请前往手机设置开启");
            }
        }

        @Override
        public void refuse() {

        }
    }

    /**
     * 打开相册
     */
    public final void openGallery(int index) {
        // Allows one item of any media type, offers a camera entry and permits GIFs; the result
        // goes to ImagePickCallback with this slot's index.
        PictureSelector.create(activity).openGallery(PictureMimeType.ofAll()).maxSelectNum(1).isCamera(true).isGif(true).imageEngine(
                GlideEngine.createGlideEngine()).
                forResult(new ImagePickCallback(TemplateUploadActivity.this, index));
    }

    public void checkPermissionsAndPick(int index) {
        // Requests camera, read-storage and write-storage permissions in one call. The message
        // explains the camera and storage use, and the listener receives the combined outcome.
        PermissionUtils.showPermissionDialog(this, "相机权限:调用您的相机进行拍照\n" + "存储权限:读取/存储您生成的图片", new ImagePermissionListener(this, index),
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * 提交表单
     */
    public final void submitTemplate() {
        // Required fields are checked in order: title, width, height, preview path, image path,
        // then location info. The first empty one shows a toast and stops the submit. The sort
        // value is optional and is sent even when empty.
        String title = titleEdit.getText().toString();
        String sort = sortEdit.getText().toString();
        String width = widthEdit.getText().toString();
        String height = heightEdit.getText().toString();
        String previewPath = previewPathEdit.getText().toString();
        String imagePath = imagePathEdit.getText().toString();
        String locationInfo = locationEdit.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(activity, "请填写标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(width)) {
            Toast.makeText(activity, "请填写宽度", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(height)) {
            Toast.makeText(activity, "请填写高度", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(previewPath)) {
            Toast.makeText(activity, "请填写预览图地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(activity, "请填写底图地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(locationInfo)) {
            Toast.makeText(activity, "请填写位置信息", Toast.LENGTH_SHORT).show();
            return;
        }

        // Version code and status are optional; non-numeric text makes parseInt throw. The
        // template mode is 0 only when the first radio is checked and 1 otherwise, including when
        // neither is checked.
        ReservedBean reservedBean = new ReservedBean();
        String versionCode = versionCodeEdit.getText().toString();
        String status = statusEdit.getText().toString();
        if (!TextUtils.isEmpty(versionCode)) {
            reservedBean.setVersionCode(Integer.parseInt(versionCode));
        }
        if (!TextUtils.isEmpty(status)) {
            reservedBean.setStatus(Integer.parseInt(status));
        }

        if (modeFirstRadio.isChecked()) {
            reservedBean.setTemplateMode(0);
        } else {
            reservedBean.setTemplateMode(1);
        }
        // ReservedBean is serialized to a string and placed under "other", so the server receives
        // JSON nested as an escaped string inside the outer object.
        String other = GsonUtils.toJson(reservedBean);

        JSONObject jsonObject = new JSONObject();
        try {
            // Every value is put as a string; for example, a width of 750 is sent as "750", not as
            // a number.
            jsonObject.put("title", title);
            jsonObject.put("sort", sort);
            jsonObject.put("width", width);
            jsonObject.put("height", height);
            jsonObject.put("previewPath", previewPath);
            jsonObject.put("imagePath", imagePath);
            jsonObject.put("locationInfo", locationInfo);
            jsonObject.put("other", other);
            String json = jsonObject.toString();
            LogUtils.d("template:" + json);

            String url = "https://puzzle.example/almanac/puzzle/add";
            // Only a response code of 0 shows a toast; other codes get no feedback from this
            // callback.
            HttpUtils.getInstance().postJson(url, json, new HttpCallback<JsonBean>() {
                @Override
                public void onSuccessExecute(JsonBean jsonBean) {
                    int code = jsonBean.getCode();
                    if (code == 0) {
                        Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片上传附带签名
     */
    public void uploadImage(String photoPath, int index) {
        // The signature is MD5 over the millisecond timestamp's last five digits, then the
        // directory name, then the leading digits. For example, 1700000012345 splits into "12345"
        // and "17000000", giving "12345template_puzzle17000000", whose lowercase digest is sent as
        // sign.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String lastFive = timestamp.substring(timestamp.length() - 5);
        String leading = timestamp.substring(0, timestamp.length() - 5);
        String src = lastFive + "template_puzzle" + leading;
        String sign = MD5Utils.digest(src).toLowerCase();

        // The server receives the timestamp, the sign and the directory, so the directory value
        // must match the string used in the signature.
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        params.put("dir", "template_puzzle");
        Log.d("TemplateUploadActivity", timestamp);
        Log.d("TemplateUploadActivity", sign);
        Log.d("TemplateUploadActivity", "template_puzzle");

        File file = new File(photoPath);
        // On code 0 the response data is written into a field chosen by slot index: 0 goes to the
        // preview path, 1 to the image path, and any other index to the mask path. A nonzero code
        // shows an error toast.
        HttpUtils.getInstance().uploadFile("https://puzzle.example/dynamic/file/oss", params, "file", file, new HttpCallback<UploadImageBean>() {
            @Override
            public void onSuccessExecute(UploadImageBean uploadImageBean) {
                int code = uploadImageBean.getCode();
                if (code == 0) {
                    if (index == 0) {
                        previewPathEdit.setText(uploadImageBean.getData());
                    } else if (index == 1) {
                        imagePathEdit.setText(uploadImageBean.getData());
                    } else {
                        maskPathEdit.setText(uploadImageBean.getData());
                    }
                } else {
                    Toast.makeText(activity, "图片上传错误", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
