/*
 * Drives a page of entry rows for sharing, feedback, records, about, a user group, patterns,
 * template upload, an app market link, cache and template clean-up, and an ad. Most rows dispatch
 * through the single onClick switch on the view id, while template upload, pattern and back use
 * their own lambdas. AuditChecker.isFeatureEnabled() gates ad loading and the ad row, and each use
 * checks it again. Clearing template files runs on an IO thread and reports back on the main
 * thread. The group key and share address come from SaveUtils as stored JSON strings.
 */
package com.melladex.puzzle.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.audit.AuditChecker;
import app.ui.base.BaseFragment;

import com.google.gson.Gson;
import com.melladex.puzzle.R;
import com.melladex.puzzle.ad.gm.GMInterstitialAdWrapper;
import com.melladex.puzzle.ad.gm.GMNativeAdWrapper;
import com.melladex.puzzle.bean.ShareBean;
import com.melladex.puzzle.bean.UserGroupBean;
import com.melladex.puzzle.services.ClearCacheService;
import com.melladex.puzzle.ui.activities.AboutActivity;
import com.melladex.puzzle.ui.activities.FeedbackActivity;
import com.melladex.puzzle.ui.activities.GenerateRecordActivity;
import com.melladex.puzzle.ui.activities.PatternActivity;
import com.melladex.puzzle.ui.activities.TemplateUploadActivity;
import com.melladex.puzzle.ui.activities.UserGroupActivity;
import com.melladex.puzzle.utils.FileUtils;
import com.melladex.puzzle.utils.GlideCatchUtil;
import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.MarketUtils;
import com.melladex.puzzle.utils.PackageUtils;
import com.melladex.puzzle.utils.SaveUtils;
import com.melladex.puzzle.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * description：应用的我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    public ImageView backButton;
    public RelativeLayout shareEntry;
    public RelativeLayout feedbackEntry;
    public RelativeLayout clearCacheEntry;
    public RelativeLayout clearTemplateEntry;
    public RelativeLayout recordEntry;
    public RelativeLayout aboutEntry;
    public RelativeLayout adEntry;
    public RelativeLayout groupEntry;
    public RelativeLayout patternEntry;
    public RelativeLayout marketEntry;
    public RelativeLayout templateUploadEntry;
    public FrameLayout adContainer;

    @Override
    public void initData() {
        // The native ad fills adContainer only when the audit check allows it, and the same check
        // hides the ad row.
        loadNativeAd();
        if (!AuditChecker.isFeatureEnabled()) {
            adEntry.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView(View view) {
        backButton = view.findViewById(R.id.iv_back);
        shareEntry = view.findViewById(R.id.rl_share);
        feedbackEntry = view.findViewById(R.id.rl_opinion);
        clearCacheEntry = view.findViewById(R.id.rl_clean_cache);

        marketEntry = view.findViewById(R.id.rl_market);

        clearTemplateEntry = view.findViewById(R.id.rl_clean_template);
        recordEntry = view.findViewById(R.id.rl_record);
        aboutEntry = view.findViewById(R.id.rl_about);
        adContainer = view.findViewById(R.id.ad_container);
        adEntry = view.findViewById(R.id.rl_ad);
        groupEntry = view.findViewById(R.id.rl_group);
        patternEntry = view.findViewById(R.id.rl_pattern);
        templateUploadEntry = view.findViewById(R.id.rl_template_upload);

        // These two rows and the back button have their own listeners, so onClick has no case for
        // their ids.
        templateUploadEntry.setOnClickListener(v -> {
            startActivity(new Intent(activity, TemplateUploadActivity.class));
        });
        patternEntry.setOnClickListener(v -> {
            startActivity(new Intent(activity, PatternActivity.class));
        });
        // Back finishes the host activity, not just this fragment.
        backButton.setOnClickListener(view1 -> getActivity().finish());
        groupEntry.setOnClickListener(this);
        adEntry.setOnClickListener(this);
        recordEntry.setOnClickListener(this);
        shareEntry.setOnClickListener(this);
        feedbackEntry.setOnClickListener(this);
        aboutEntry.setOnClickListener(this);
        clearCacheEntry.setOnClickListener(this);
        marketEntry.setOnClickListener(this);
        clearTemplateEntry.setOnClickListener(this);
    }

    public final void clearTemplateCache() {
        // The delete runs on an IO thread and the toast on the main thread. The emitter only ever
        // sends true, so the toast follows once clearDirectory returns.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                FileUtils.clearDirectory(FileUtils.getTemplatePath(activity));
                emitter.onNext(true);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        if (!isSuccess) {
                            return;
                        }
                        Toast.makeText(activity, "已清空", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Returns true only when a stored group key exists, the JSON parses, and some app accepts the
     * resulting link. On false, the caller opens UserGroupActivity instead.
     */
    public final boolean joinQqGroup() {
        String json = SaveUtils.getString("user_group_info", "");
        // With no stored group info there is no key to build the link from, so the fallback screen
        // is used.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        UserGroupBean groupBean = GsonUtils.fromJson(json, UserGroupBean.class);
        if (groupBean == null) {
            return false;
        }
        Intent intent = new Intent();
        // The stored group key is appended as the last query value of a fixed link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + groupBean.getGroupKey()));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public final void loadNativeAd() {
        // Ads load only while the audit check reports the feature as enabled. Otherwise the
        // container stays empty.
        if (AuditChecker.isFeatureEnabled()) {
            GMNativeAdWrapper gmNativeAdWrapper = new GMNativeAdWrapper(requireActivity(), adContainer);
            gmNativeAdWrapper.loadAd("YOUR_AD_UNIT_ID");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_group:
                boolean isGroupOpen = joinQqGroup();
                if (!isGroupOpen) {
                    startActivity(new Intent(activity, UserGroupActivity.class));
                }
                break;
            case R.id.rl_record:
                startActivity(new Intent(activity, GenerateRecordActivity.class));
                break;
            case R.id.rl_share:
                // 分享
                String shareAddress = SaveUtils.getString("SHARE_ADDRESS", "");
                if (TextUtils.isEmpty(shareAddress)) {
                    shareText("我发现一个好用的图片拼接软件：" + PackageUtils.getAppName(activity) + ",快来试试吧！");
                } else {
                    ShareBean shareBean = new Gson().fromJson(shareAddress, ShareBean.class);
                    shareText("我发现一个好用的图片拼接软件：" + PackageUtils.getAppName(activity) + ",快来试试吧！" + shareBean.getAddress());
                }
                break;
            case R.id.rl_opinion:
                startActivity(new Intent(activity, FeedbackActivity.class));
                break;
            case R.id.rl_clean_cache:
                // The Glide disk cache is cleared here and other data is cleared by
                // ClearCacheService. The toast appears right away, without waiting for the
                // service.
                GlideCatchUtil.getInstance().cleanCatchDisk();
                getActivity().startService(new Intent(activity, ClearCacheService.class));
                Toast.makeText(activity, "缓存已清除", Toast.LENGTH_SHORT).show();
                break;

            case R.id.rl_clean_template:
                // Clearing templates needs confirmation because it slows later template
                // generation. Only the positive button calls clearTemplateCache.
                AlertDialog clearTemplateDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("")
                        .setMessage("删除模板缓存将导致生成模板速度变慢，确定清空吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearTemplateCache();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                clearTemplateDialog.show();
                break;
            case R.id.rl_about:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.rl_ad:
                showInterstitialAd();
                break;
            case R.id.rl_market:
                // openMarket reports whether a market page opened. On false, the user is told to
                // search the market by hand.
                boolean openMarketSuccess = MarketUtils.openMarket(activity);
                if (!openMarketSuccess) {
                    ToastUtils.show(requireContext(), "请前往应用市场进行搜索");
                }
                break;
        }
    }

    /**
     * Sends the text as text/plain through ACTION_SEND, wrapped in a chooser titled for sharing.
     */
    public void shareText(String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.setType("text/plain");
        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    public final void showInterstitialAd() {
        // Uses the same audit gate as the native ad, so when the feature is disabled the row does
        // nothing. If loading fails, a thank-you toast is shown instead of an ad.
        if (AuditChecker.isFeatureEnabled()) {
            GMInterstitialAdWrapper gmInterstitialAdWrapper = new GMInterstitialAdWrapper(requireActivity());
            gmInterstitialAdWrapper.setAdLoadFailListener(new GMInterstitialAdWrapper.AdLoadFailListener() {
                @Override
                public void onAdLoadFailed() {
                    ToastUtils.show(requireContext(), "广告加载失败了呢，感谢您的支持！");
                }
            });
            gmInterstitialAdWrapper.loadAd();
        }

    }
}
