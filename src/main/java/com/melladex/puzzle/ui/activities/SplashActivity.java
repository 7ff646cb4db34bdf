/*
 * Runs the launch screen, then either opens FirstActivity or just closes. Each step is a callback
 * that starts the next. The privacy dialog stores consent under read_protocol.
 * SplashConfigPresenter answers through the SplashConfigCallback methods. The splash ad wrapper's
 * next callback ends in goToMain. Both error dialogs can only be left through their buttons.
 */
package com.melladex.puzzle.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.statusbar.StatusBarHelper;
import app.audit.AuditChecker;
import app.callback.SplashConfigCallback;
import app.dialog.PrivacyDialog;
import app.presenter.SplashConfigPresenter;

import com.melladex.puzzle.R;
import com.melladex.puzzle.ad.SplashAdManager;
import com.melladex.puzzle.ad.gm.GMSplashAdWrapper;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.utils.NetStateUtils;
import com.melladex.puzzle.utils.PackageUtils;
import com.melladex.puzzle.utils.PermissionUtils;
import com.melladex.puzzle.utils.SaveUtils;

/**
 * Startup flow: privacy consent, then a network check, then presenter.loadSplash. onConfigFailed
 * offers a retry dialog. onConfigLoaded decides between the splash ad path and going straight to the main
 * screen.
 */
public class SplashActivity extends AppCompatActivity implements SplashConfigCallback
{
    public FrameLayout adContainer;
    /**
     * Read from the key_start_main extra and true by default. When false, the flow just finishes
     * instead of opening FirstActivity.
     */
    public boolean startMain;
    //闪屏布局配置presenter
    public SplashConfigPresenter presenter;
    //启动页
    public RelativeLayout splashLayout;
    //状态文本
    public TextView statusText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setDarkStatusBar(this,true);
        setContentView(getLayoutId());
        initView();
        initFlow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is still null when initFlow finished early on a brought-to-front launch, hence
        // the check before release.
        if(null!=presenter){
            presenter.release();
        }
    }

    /**
     * Back presses do nothing, so the screen closes only through a dialog's cancel button or the
     * end of the flow.
     */
    @Override
    public void onBackPressed() {
        //屏蔽
    }

    public void initView()
    {
        splashLayout=findViewById(R.id.splash);
        adContainer=findViewById(R.id.ad_container);
        statusText=findViewById(R.id.status_text);
    }

    /**
     * 初始化流程
     */
    public void initFlow()
    {
        // A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once, without running the
        // consent, network or ad steps.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
            finish();
            return;
        }
        startMain=getIntent().getBooleanExtra("key_start_main",true);
        //配置通讯对象
        presenter=new SplashConfigPresenter();
        // The activity itself is the callback target, so the presenter reports through
        // onConfigLoaded and onConfigFailed here.
        presenter.setProvider(this);
        //检查协议
        checkProtocol();
    }

    /**
     * 前往主页面
     */
    public void goToMain()
    {
        if(startMain){
            startActivity(new Intent(this, FirstActivity.class));
        }
        finish();
    }

    /**
     * 检测协议；
     * 再进行其他相关操作
     */
    public final void checkProtocol()
    {
        // The stored read_protocol flag skips the dialog on later launches. Declining the dialog
        // finishes the screen and leaves the flag unset.
        if(SaveUtils.getBoolean("read_protocol",false)){
            //已经阅读了隐私权协议
            checkNetwork(this);
        }else{
            //未读隐私权协议
            PrivacyDialog dialog=new PrivacyDialog(this);
            dialog.setListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onCancel()
                {
                    finish();
                }

                @Override
                public void confirm()
                {
                    // The flag is written first, so consent is kept even if the network step then
                    // fails. This method calls initSdks only in this branch.
                    SaveUtils.putBoolean("read_protocol",true);
                    //检查网络
                    checkNetwork(SplashActivity.this);
                    BaseApplication.instance.initSdks();
                }

            });
            dialog.show();
        }
    }

    /**
     * 检查渠道
     */
    public final void checkChannel()
    {
        long installTime=PackageUtils.getInstallTime(this);
        String channel=PackageUtils.getChannel(this);
        //是否强制需要权限
        boolean needPermission=System.currentTimeMillis()-installTime>2*3600*1000;
        // For the two listed channels, the phone permission step is skipped during the first two
        // hours and the ad shows directly. Every other channel always goes through
        // requestPhonePermission.
        if(channel.equals("zx_vivo")||channel.equals("zx_huawei")){
            if( needPermission ){
                //强制要求
                requestPhonePermission();
            }else{
                //不要求权限
                showSplashAd();
            }
        }else{
            requestPhonePermission();
        }
    }

    /**
     * 检查网络
     */
    public final void checkNetwork(Activity activity)
    {
        // A net state of 0 counts as offline. The error dialog's retry button calls this method
        // again, so the check repeats until a connection is found or the user cancels.
        if(NetStateUtils.getNetState(activity)==0){
            //没网络
            showNetworkErrorDialog();
        }else{
            startPresenter();
        }
    }

    /**
     * 开始配置presenter
     */
    public final void startPresenter()
    {
        presenter.loadSplash();
    }

    @Override
    public void onConfigFailed()
    {
        //弹出弹窗，询问用户是否重试 AlertDialog
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("数据异常")
                .setMessage("数据获取异常将影响您的使用，请重新获取配置后再试！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("获取", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        startPresenter();
                    }
                })
                .setCancelable(false)
                .create();
        // Together with setCancelable(false), this leaves the two buttons as the only way out of
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onConfigLoaded()
    {
        //先判断渠道
        if(AuditChecker.isSplashEnabled() && SplashAdManager.getInstance().isSplashAdEnabled()){
            checkChannel();
        }else{
            goToMain();
        }
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    /**
     * 请求phone权限
     */
    public final void requestPhonePermission()
    {
        // splash_permission_request is set before the dialog shows, so the permission prompt
        // appears at most once. Later launches go straight to the ad.
        if(SaveUtils.getBoolean("splash_permission_request",false)){
            showSplashAd();
        }else{
            SaveUtils.putBoolean("splash_permission_request",true);
            PermissionUtils.showPermissionDialog(
                    this
                    , "电话权限:改善及优化您的服务体验并保障您的账号安全以及反作弊功能"
                    , new PermissionUtils.PermissionListener() {
                        // Granting and refusing both lead to the splash ad, so the permission
                        // answer never blocks startup.
                        @Override
                        public void accept(Boolean granted)
                        {
                            showSplashAd();
                        }

                        @Override
                        public void refuse()
                        {
                            showSplashAd();
                        }
                    }
                    , Manifest.permission.READ_PHONE_STATE);
        }
    }

    public final void showSplashAd()
    {
        // The ad fills adContainer; its next callback is this path's only route to goToMain.
        GMSplashAdWrapper splashAd=new GMSplashAdWrapper(this, adContainer);
        splashAd.setCallback(new GMSplashAdWrapper.SplashAdCallback() {
            @Override
            public void next()
            {
                //去主页面
                goToMain();
            }
        });
        splashAd.loadSplashAd();
    }

    /**
     * 显示网络异常
     */
    public final void showNetworkErrorDialog()
    {
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("网络异常")
                .setMessage("网络连接异常将影响您的使用，请检查网络后再次重试！")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Retry reruns the network check rather than the presenter, so a device
                        // still offline gets this dialog again.
                        checkNetwork(SplashActivity.this);
                    }
                })
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public int getLayoutId()
    {
        return R.layout.activity_splash;
    }


}
