/*
 * Builds each page in a fixed order inside onCreate(). On a restore after process death, it starts
 * SplashActivity once, then applies the window flags and orientation, sets the content view, and
 * finally calls initView() and then loadData(). The splash flag is static, so it is shared by
 * every subclass for the life of the process. Subclasses change behaviour by overriding the
 * boolean hooks; their return values are read at the points where they are used. getResources()
 * resets the configuration on each call when its hook is on.
 */
package com.melladex.puzzle.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melladex.puzzle.R;
import com.umeng.analytics.MobclickAgent;
import com.melladex.puzzle.ui.activities.SplashActivity;
import com.melladex.puzzle.utils.NetStateUtils;
import com.melladex.puzzle.utils.NoneNetUtils;

/**
 * Base activity. It applies status bar and orientation options, puts a status bar spacer above the
 * page layout, hides the keyboard on taps outside an EditText, and reports resume and pause to
 * Umeng. Subclasses supply getLayoutId(), initView() and loadData().
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Both refer to this activity, assigned in onCreate() before initView(). They are null while
     * earlier onCreate() steps run.
     */
    protected Activity activity, mActivity;
    /**
     * Exists only when useCustomStatusBarView() returns true. setStatusBarColor() dereferences it,
     * so calling that method without the spacer throws.
     */
    private View statusBarView;

    /**
     * Colour int 0 is transparent. It is applied when the spacer is created and then replaced in
     * onCreate() by colorPrimaryDark.
     */
    private int statusBarColor = 0;
    private Bundle savedState;
    /**
     * Static, so it lasts for the whole process. Example: after process death, the first activity
     * restored with a bundle starts the splash and sets the flag, and a second restored activity
     * skips it.
     */
    private static boolean splashShown = false;

    /**
     * 状态栏和页面融合，适用于图片背景页面
     */
    public boolean useTranslucentStatusBar() {
        return false;
    }

    /**
     * 透明状态栏，一般用于非图片背景的页面
     */
    public boolean useTransparentStatusBar() {
        return true;
    }

    /**
     * 锁定竖屏
     */
    public boolean lockPortrait() {
        return true;
    }

    /**
     * 在布局顶部加入自带的状态栏占位View
     */
    public boolean useCustomStatusBarView() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Activity 被系统回收后重建时，savedInstanceState 不为 null，
        //此时启动一次 SplashActivity，用 splashShown 记录，避免重复启动

        if (savedInstanceState != null) {
            //需要启动SplashActivity,但如果已经启动过，就不再启动
            if (!splashShown) {
                Intent splashIntent = new Intent(this, SplashActivity.class);
                splashIntent.putExtra("key_start_main", false);
                startActivity(splashIntent);

                splashShown = true;
            }
        }


        // On API 21+ the layout goes under a transparent status bar; below that, the translucent
        // status flag is used instead.
        if (useTranslucentStatusBar()) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // Only on API 23+, so older devices get no change here. If both hooks return true, this
        // call replaces the visibility flags set above, dropping LAYOUT_STABLE.
        if (useTransparentStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //让布局延伸到状态栏，并使用深色的状态栏字体
                int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                getWindow().getDecorView().setSystemUiVisibility(uiVisibility);

                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }


        if (lockPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制设置竖屏
        }

        // Wraps the page in a vertical LinearLayout with the status-bar-height spacer on top, so
        // the page content starts below the status bar.
        if (useCustomStatusBarView()) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //方向，竖直
            LinearLayout parent = new LinearLayout(this);
            parent.setOrientation(LinearLayout.VERTICAL);
            parent.setLayoutParams(lp);

            //顶部为状态栏占位View，下面是页面布局
            parent.addView(createStatusBarView());
            // Must come after createStatusBarView(), because setStatusBarColor() writes to
            // statusBarView.
            setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            // Inflating with the parent lets the root's layout params resolve as LinearLayout
            // params. attachToRoot is false because addView() attaches it here.
            parent.addView(getLayoutInflater().inflate(getLayoutId(), parent, false));

            setContentView(parent);
        } else {
            setContentView(getLayoutId());
        }
        // Assigned before initView() and loadData(), so subclasses and the Umeng calls in
        // onResume/onPause can use it.
        activity = mActivity = this;

        savedState = savedInstanceState;

        // initView() runs before loadData(), so data loading can rely on views that are already
        // set up.
        initView();
        loadData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so the no-network dialog can appear each time the page becomes
        // visible again.
        if (shouldCheckNetwork()) {
            checkNetwork();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume() for Umeng's manual page mode set in BaseApplication.
        MobclickAgent.onPause(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(activity);

    }

    protected boolean shouldCheckNetwork() {
        return false;
    }

    protected boolean isKeyboardHandlingEnabled() {
        return true;
    }

    protected boolean shouldOverrideResources() {
        return true;
    }

    /**
     * When the hook is on, each call resets the configuration to defaults, including a font scale
     * of 1.0. The system font size therefore does not resize text.
     */
    @Override
    public Resources getResources() {
        // 设置是否使用默认字体大小
        if (shouldOverrideResources()) {
            Resources resources = super.getResources();
            Configuration configuration = new Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            return resources;
        }
        return super.getResources();
    }


    public void setStatusBarColor(int color) {
        statusBarView.setBackgroundColor(color);
    }


    public void checkNetwork() {
        int netState = NetStateUtils.getNetState(activity);
        if (netState == 0) {//无网络
            NoneNetUtils.showDialog(activity);
        }
    }


    private View createStatusBarView() {
        statusBarView = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(statusBarColor);
        return statusBarView;
    }


    public int getStatusBarHeight() {
        // Looks up the platform dimen by name. If it is missing, it returns 0 and the spacer
        // collapses to no height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 触摸时，自动隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isKeyboardHandlingEnabled()) {
            return super.dispatchTouchEvent(ev);
        }

        // Only ACTION_DOWN checks the focused view; the keyboard is hidden before normal dispatch
        // continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View
            View v = getCurrentFocus();

            // 根据焦点View的坐标和点击的位置，判断是否隐藏
            if (shouldHideKeyboard(v, ev)) {
                // 需要隐藏，则执行隐藏操作
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // v is non-null here, because shouldHideKeyboard() returns false for null.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // For non-down events, this repeats the Activity default: the window first, then
        // onTouchEvent() if the window did not consume the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return onTouchEvent(ev);
    }


    /**
     * Returns true only when the focused view is an EditText and the touch lands outside it or
     * exactly on its edge. Example: left 100, top 200, size 300x50 gives right 400 and bottom 250.
     * A touch at (250,225) returns false, but one at (100,225) returns true because the
     * comparisons are strict.
     */
    protected boolean shouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }


    /**
     * 初始化view
     */
    protected abstract void initView();

    /**
     * 布局id
     */
    protected abstract int getLayoutId();

    protected abstract void loadData();
}
