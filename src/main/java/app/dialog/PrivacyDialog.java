/*
 * Consent dialog that builds a welcome message containing the app's label and two tappable titles.
 * One title opens ProtocolActivity for the user agreement and the other opens it for the privacy
 * policy. Touching outside does not close the dialog. Confirm dismisses it and then calls confirm,
 * the back key dismisses it and calls onCancel, and the cancel button only calls onCancel, leaving
 * closing to the listener.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.base.BaseDialog;

import com.melladex.puzzle.R;
import com.melladex.puzzle.ui.activities.ProtocolActivity;

/**
 * 隐私协议弹窗
 */
public class PrivacyDialog extends BaseDialog {

    public TextView contentText;
    public TextView confirmButton;
    /**
     * Receives the cancel and confirm choices; every call is skipped while it is null.
     */
    public PrivacyListener listener;
    public TextView cancelButton;

    public PrivacyDialog(Context context) {
        super(context);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_privacy;
    }

    @Override
    public boolean isBottomGravity() {
        return false;
    }


    @Override
    public void initView() {
        contentText = findViewById(R.id.contentText);
        confirmButton = findViewById(R.id.confirmButton);
        cancelButton = findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before confirm is called, so the listener runs with the
                // dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.confirm();
                }
            }
        });

    }

    @Override
    public void initData() {
        String appName = getAppName();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("欢迎您使用");
        spannableStringBuilder.append(appName);
        spannableStringBuilder.append("!我们将通过《用户协议》和《隐私协议》帮助您了解我们收集、使用、存储和共享个人信息的情况，了解您的相关权利。为了方便您的使用，我们需要申请相机、存储和设备信息权限。");
        spannableStringBuilder.append("\n\n");

        spannableStringBuilder.append("如您同意，请点击下方按钮以接受我们的服务。");

        String agreementTitle = "《用户协议》";
        String policyTitle = "《隐私协议》";

        // 跳过"欢迎您使用"(5)和"!我们将通过"(6)
        int startAgreementIndex = appName.length() + 5 + 6;
        int endAgreementIndex = startAgreementIndex + agreementTitle.length();
        int startPolicyIndex = endAgreementIndex + 1;
        int endPolicyIndex = startPolicyIndex + policyTitle.length();
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                // Extra type 0 asks ProtocolActivity for the user agreement; the privacy span
                // below passes 1.
                intent.putExtra("type", 0);
                context.startActivity(intent);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("type", 1);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.colorAccent));
                ds.setUnderlineText(false);
            }
        };

        spannableStringBuilder.setSpan(userAgreement, startAgreementIndex, endAgreementIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(privacyPolicy, startPolicyIndex, endPolicyIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannableStringBuilder);
        // LinkMovementMethod is what delivers taps to the clickable spans. The transparent
        // highlight hides the selection tint shown while a span is pressed.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onBackPressed() {
        // Dismissing here closes the dialog on back even though it is marked non-cancelable; the
        // listener then hears onCancel.
        super.onBackPressed();
        this.dismiss();
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * 获取APP名称
     */
    public final String getAppName() {
        // Fallback label used when the package lookup fails. Any exception, including a label that
        // is not a String, is printed and this value is returned.
        String appName = "gif编辑";
        try {
            PackageManager packageManager = context.getPackageManager();
            appName = (String) packageManager.getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    public interface PrivacyListener {

        /**
         * 点击取消
         */
        void onCancel();

        /**
         * 点击确定
         */
        void confirm();
    }
}
