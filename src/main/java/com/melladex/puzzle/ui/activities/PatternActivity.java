/*
 * Collects placement values for an image (position, size, rotation and mask path) from text
 * fields. It copies them to the clipboard as the JSON of an ImageInfo. Nothing is loaded or saved;
 * the copy button's listener does all the work.
 */
package com.melladex.puzzle.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.bean.ImageInfo;

public class PatternActivity extends BaseActivity {

    public ImageView backButton;

    public EditText widthEdit;
    public EditText heightEdit;
    public EditText rotateEdit;
    public EditText leftEdit;
    public EditText topEdit;
    public EditText maskPathEdit;
    public TextView copyButton;

    @Override public int getLayoutId() {
        return R.layout.activity_pattern_2;
    }

    /**
     * Nothing to load: the screen starts with empty fields.
     */
    @Override public void loadData() {

    }

    @Override public void initView() {
        backButton = findViewById(R.id.pattern_back);
        widthEdit = findViewById(R.id.pattern_width);
        heightEdit = findViewById(R.id.pattern_height);
        rotateEdit = findViewById(R.id.pattern_rotate);
        leftEdit = findViewById(R.id.pattern_left);
        topEdit = findViewById(R.id.pattern_top);
        maskPathEdit = findViewById(R.id.pattern_mask_path);
        copyButton = findViewById(R.id.button_copy);

        // back
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Empty fields are skipped and leave ImageInfo's own defaults. A non-empty field must hold
        // a plain integer, since Integer.parseInt throws on anything else, such as 12.5 or text
        // with spaces.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String left = leftEdit.getText().toString();
                String top = topEdit.getText().toString();
                String width = widthEdit.getText().toString();
                String height = heightEdit.getText().toString();
                String rotate = rotateEdit.getText().toString();

                String maskPath = maskPathEdit.getText().toString();

                ImageInfo imageInfo = new ImageInfo();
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
                // The mask path is set even when empty, so Gson writes it as an empty string
                // rather than omitting it as it would a null.
                imageInfo.setMaskNetPath(maskPath);

                Gson gson = new Gson();
                String data = gson.toJson(imageInfo);

                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The JSON goes on the clipboard as plain text under the label "Label", replacing
                // whatever was there.
                ClipData mClipData = ClipData.newPlainText("Label", data);
                cm.setPrimaryClip(mClipData);

                Toast.makeText(activity, "已经复制到剪切板", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
