/*
 * Lets the user build a web address and open it. Quick-pick texts and three search-engine buttons
 * fill the address field, and one hot link appends instead of replacing. Clear empties the field.
 * Go passes non-empty text to WebPuzzleActivity under the extra "address". All buttons share one
 * click handler keyed by view id, and the screen loads no data.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;

public class SiteContentActivity extends BaseActivity implements View.OnClickListener {
    public ImageView closeButton, clearButton;
    public EditText addressInput;
    /**
     * Each of these views is registered in initView with this activity as its click listener.
     */
    public TextView hotLink1, hotLink3, hotLink4, appendLink, baiduButton, soButton, sogouButton, goButton;

    //链接
    public String baiduUrl = "https://www.baidu.com/";
    public String soUrl = "https://www.so.com/";
    public String sogouUrl = "https://www.sogou.com/";

    @Override
    public void initView() {
        // The ids bound here must match the cases in onClick, since clicks are dispatched by view
        // id.
        closeButton = findViewById(R.id.close_view);
        addressInput = findViewById(R.id.address_input);
        clearButton = findViewById(R.id.clear_view);
        hotLink1 = findViewById(R.id.hot_link_text_1);
        // The view hot_link_text_2 is bound to appendLink and appends its text.
        appendLink = findViewById(R.id.hot_link_text_2);
        hotLink3 = findViewById(R.id.hot_link_text_3);
        hotLink4 = findViewById(R.id.hot_link_text_4);
        goButton = findViewById(R.id.go_button);
        baiduButton = findViewById(R.id.baidu_button);
        soButton = findViewById(R.id.so_button);
        sogouButton = findViewById(R.id.sogou_view);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        hotLink1.setOnClickListener(this);
        appendLink.setOnClickListener(this);
        hotLink3.setOnClickListener(this);
        hotLink4.setOnClickListener(this);
        goButton.setOnClickListener(this);
        baiduButton.setOnClickListener(this);
        soButton.setOnClickListener(this);
        sogouButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_view:
                finish();
                break;
            case R.id.clear_view:
                addressInput.setText("");
                break;
            case R.id.hot_link_text_1:
                // Each fill button replaces the text and then moves the cursor to its end, so the
                // user can keep typing after the inserted address.
                addressInput.setText(hotLink1.getText());
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.hot_link_text_2:
                // Appends rather than replaces, so this link's text is added to whatever address
                // is already typed.
                addressInput.append(appendLink.getText());
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.hot_link_text_3:
                addressInput.setText(hotLink3.getText());
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.hot_link_text_4:
                addressInput.setText(hotLink4.getText());
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.baidu_button:
                addressInput.setText(baiduUrl);
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.so_button:
                addressInput.setText(soUrl);
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.sogou_view:
                addressInput.setText(sogouUrl);
                addressInput.setSelection(addressInput.getText().length());
                break;
            case R.id.go_button:
                String address = addressInput.getText().toString();
                // Empty input shows a toast instead of opening the page. The text is not trimmed,
                // so input made only of spaces still counts as an address.
                if (!TextUtils.isEmpty(address)) {
                    Intent intent = new Intent(activity, WebPuzzleActivity.class);
                    intent.putExtra("address", address);
                    startActivity(intent);
                } else {
                    Toast.makeText(activity, "请输入网址", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_site_content;
    }

    /**
     * Nothing to load: all content of this screen comes from the layout and the fields above.
     */
    @Override
    public void loadData() {
    }
}
