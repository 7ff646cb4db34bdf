/*
 * Collects free-text feedback and an 11-character phone contact, then posts both to a feedback
 * endpoint. initView wires the back and submit buttons to onClick and adds a watcher that mirrors
 * the text length into a counter. submitFeedback checks the two inputs in order and stops at the
 * first failure with a toast. Only a response whose ret equals "0" produces a success toast.
 */
package com.melladex.puzzle.ui.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.HttpCallback;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.bean.CommonBean;
import com.melladex.puzzle.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity  implements View.OnClickListener {

    public ImageView backButton;
    public EditText feedbackInput;
    public TextView wordCountView;
    public EditText contactInput;
    public TextView submitButton;


    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initView() {
        backButton=findViewById(R.id.back_button);
        feedbackInput=findViewById(R.id.feedback_input);
        wordCountView=findViewById(R.id.word_count);
        contactInput=findViewById(R.id.contact_input);
        submitButton=findViewById(R.id.submit_button);

       backButton.setOnClickListener(this);
       submitButton.setOnClickListener(this);

       feedbackInput.addTextChangedListener(new TextWatcher() {
           @Override
           public void beforeTextChanged(CharSequence s, int start, int count, int after) {

           }

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count) {
              // Shows the current character count over 300, so typing "hello" shows 5/300. This
              // watcher only updates the label and does not trim the text.
              String charString=s.toString();
              if (TextUtils.isEmpty(charString)){
                  wordCountView.setText("0/300");
              }else {
                  wordCountView.setText(charString.length()+"/300");
              }
           }

           @Override
           public void afterTextChanged(Editable s) {

           }
       });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.submit_button:
                submitFeedback();
                break;
        }
    }

    public final void submitFeedback() {
        String feedbackMessage =feedbackInput.getText().toString();
        // Checks run in this order: empty content, then empty phone, then phone length. Each
        // failure returns at once, so only one message appears per tap.
        if (TextUtils.isEmpty(feedbackMessage)){
            Toast.makeText(activity,"请填写反馈内容",Toast.LENGTH_SHORT).show();
            return;
        }
        String phone=contactInput.getText().toString();
        if (TextUtils.isEmpty(phone)){
            Toast.makeText(activity,"请填写电话",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked, so any 11 characters pass while 10 or 12 are rejected.
        if (phone.length()!=11){
            Toast.makeText(activity,"电话格式有误",Toast.LENGTH_SHORT).show();
            return;
        }
        // The endpoint receives the form keys content and contactUs.
        Map<String,String> params=new HashMap<>();
        params.put("content",feedbackMessage);
        params.put("contactUs",phone);
        HttpUtils.getInstance().post("https://api.example/picture-edit/feedback/save", params, new HttpCallback<CommonBean>() {
            @Override
            public void onSuccessExecute(CommonBean commonBean) {
                // The ret comparison ignores case. Any other ret shows nothing from this callback,
                // and the inputs are left as typed in every case.
                if ("0".equalsIgnoreCase(commonBean.getRet())){
                    Toast.makeText(activity,"提交成功",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
