/*
 * Shows a dialog-style exit confirmation. onCreate asks for portrait, inflates the layout, sizes
 * the window to 90% of the display width, binds the two buttons and may load a native ad into
 * adContainer. Cancel and a touch outside only close the screen, so the caller gets no OK result.
 * The exit button returns RESULT_OK with an "exit" extra of 1. initView must run before setupAds
 * because the ad wrapper is given adContainer.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.audit.AuditChecker;

import com.melladex.puzzle.R;
import com.melladex.puzzle.ad.gm.GMNativeAdWrapper;

public class DetainmentActivity extends AppCompatActivity{

    public FrameLayout adContainer;
    public TextView cancelButton;
    public TextView exitButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        setPortraitOrientation();
        setContentView(getLayoutResId());
    setDialogSize();
        initView();
        setupAds();
        setFinishOnTouchOutside(true);
    }

    public void initView() {
        adContainer=findViewById(R.id.adContainer);
        cancelButton=findViewById(R.id.cancel_button);
        exitButton=findViewById(R.id.exit_button);

       cancelButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

       exitButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Reuses the launching intent as the result data, so any extras the caller supplied
               // come back together with "exit".
               Intent intent = getIntent();
               intent.putExtra("exit",1);
               setResult(RESULT_OK,intent);
               finish();
           }
       });
    }



    public void setupAds() {
        loadNativeAd();
    }

    public final void loadNativeAd() {

        // When the feature check fails, no ad wrapper is created and the container keeps its
        // layout content.
        if (!AuditChecker.isFeatureEnabled()){
            return;
        }

        GMNativeAdWrapper gmNativeAdWrapper = new GMNativeAdWrapper( this, adContainer);
        gmNativeAdWrapper.loadAd("YOUR_AD_UNIT_ID");
    }

    /**
     * 设置dialog大小，这里设置为90%
     **/
    public final void setDialogSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The cast truncates toward zero: a display 1080 px wide gives 972 px, and one 1081 px
        // wide gives 972.9, which becomes 972. The height follows the content.
        params.width = (int) (metrics.widthPixels * 0.9f);
        getWindow().setAttributes(params);
    }

   public int getLayoutResId() {
        return R.layout.layout_detainment;
    }


    public void setPortraitOrientation() {
        // The portrait request is skipped only when the SDK is exactly API 26 (VERSION_CODES.O).
        // Every other version is forced to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
