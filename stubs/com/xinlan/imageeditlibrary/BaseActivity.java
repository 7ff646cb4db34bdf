/*
 * Stand-in for the xinlan image-edit library's BaseActivity (com.xinlan.imageeditlibrary): only its
 * static loading-dialog helper, which the editor panels call. Written from those callers.
 */
package com.xinlan.imageeditlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds the loading dialog in code: a white card with 8dp rounded corners holding a 36dp
 * indeterminate spinner and the text, on a transparent window so the corners show; cancelable
 * governs both the back key and touches outside.
 */
public class BaseActivity extends Activity {

    /**
     * A small "working…" dialog: a spinner and the given text. The caller shows and dismisses it.
     */
    public static Dialog getLoadingDialog(Context context, int strRes, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));

        TextView text = new TextView(context);
        text.setText(strRes);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(15);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);

        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
