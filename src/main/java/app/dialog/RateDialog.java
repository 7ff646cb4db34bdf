/*
 * Rating prompt that shows one of three randomly chosen messages and offers three buttons: open
 * the app market, open FeedbackActivity, or postpone. Each button records the current time under
 * last_comment_time and stores a silent_strategy code of 1, 2 or 3, in that order, then dismisses
 * the dialog. The dialog is made non-cancelable, so closing it relies on these buttons.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog;

import com.melladex.puzzle.R;
import com.melladex.puzzle.ui.activities.FeedbackActivity;
import com.melladex.puzzle.utils.MarketUtils;
import com.melladex.puzzle.utils.SaveUtils;

import java.util.Random;

/**
 * 评论弹窗
 */
public class RateDialog extends BaseDialog implements View.OnClickListener {

    public TextView marketButton;
    public TextView feedbackButton;
    public TextView laterButton;
    public TextView messageText;

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_comment;
    }

    @Override
    public boolean isBottomGravity() {
        return false;
    }

    @Override
    public boolean hasWindowAnimations() {
        return false;
    }

    @Override
    public void initView() {
        marketButton = findViewById(R.id.marketButton);
        feedbackButton = findViewById(R.id.feedbackButton);
        laterButton = findViewById(R.id.laterButton);
        messageText = findViewById(R.id.messageText);

        marketButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        String[] messages = {
                "据说长得好看的人都喜欢给好评~",
                "客官，给个好评呗~",
                "官人，今遭好评，来日暴富哇！"
        };
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2, one index per message, so the bound must match the array
        // length.
        int index = random.nextInt(3);
        messageText.setText(messages[index]);
    }

    @Override
    public void initData() {
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // 去评论
            case R.id.marketButton:
                MarketUtils.openMarket(context);
                // Code 1 marks that the user went to the market; feedback stores 2 and postponing
                // stores 3.
                SaveUtils.putInt("silent_strategy", 1);
                // Every branch stamps the time of this answer in milliseconds since the epoch.
                SaveUtils.putLong("last_comment_time", System.currentTimeMillis());
                dismiss();
                break;

            // 意见反馈
            case R.id.feedbackButton:
                // Starts FeedbackActivity from the dialog's context before dismissing.
                context.startActivity(new Intent(context, FeedbackActivity.class));
                SaveUtils.putLong("last_comment_time", System.currentTimeMillis());
                SaveUtils.putInt("silent_strategy", 2);
                dismiss();
                break;

            // 下次一定
            case R.id.laterButton:
                SaveUtils.putLong("last_comment_time", System.currentTimeMillis());
                SaveUtils.putInt("silent_strategy", 3);
                dismiss();
                break;
        }
    }
}
