/*
 * Builds a text-sticker editor over an image taken from the application cache under the key
 * "puzzle"; loadData closes the screen when that entry is missing. One TextStickerOptionBean is
 * shared by the preview view and every BasePanelFragment page, and its update listener invalidates
 * the preview so an edit made in any panel is redrawn. Typing in the input field shows or hides
 * the preview and copies the text into the shared options. initStickerOptions needs
 * textPreviewView from initView, and initViewPager must run after initStickerOptions, since
 * checkFragments copies the already built options into each page. Tabs and pager pages are kept in
 * step by a listener on each side.
 */
package com.melladex.puzzle.ui.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.puzzle.adapter.PagerFragmentAdapter;
import app.puzzle.ui.panel.AdjustPanelFragment;
import app.puzzle.ui.panel.BasePanelFragment;
import app.puzzle.ui.panel.FilterPanelFragment;
import app.puzzle.ui.panel.FontPanelFragment;
import app.sticker.bean.TextStickerOptionBean;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.xinlan.imageeditlibrary.editimage.view.StickerView;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.views.TextPreviewView;

import java.util.ArrayList;
import java.util.List;

// 贴纸界面
public class StickerActivity extends BaseActivity implements View.OnClickListener {

    //返回
    public ImageView backButton;
    public TextView leftTextView;
    //文字输入框
    public EditText inputText;
    public TextView rightTextView;
    //选项卡
    public TabLayout tabLayout;
    //选项卡对应的页面
    public ViewPager viewPager;
    //主图
    public ImageView backgroundImage;
    //贴纸容器
    public StickerView stickerView;
    //文字容器
    public TextPreviewView textPreviewView;
    //文字贴纸选项
    public TextStickerOptionBean textStickerOptions;

    //颜色，样式，字体三个选项卡所对应的fragment
    public List<Fragment> fragments;
    //拼图bean
    public PuzzleBean puzzleBean;

    /**
     * The anonymous listeners below use these static accessors to reach fields of the enclosing
     * activity, and they read the field when the callback runs, so they see its current value.
     */
    public static TabLayout getTabLayout(StickerActivity stickerActivity) {
        return stickerActivity.tabLayout;
    }

    public static ViewPager getViewPager(StickerActivity stickerActivity) {
        return stickerActivity.viewPager;
    }

    public static TextPreviewView getTextPreviewView(StickerActivity stickerActivity) {
        return stickerActivity.textPreviewView;
    }

    public static TextStickerOptionBean getTextStickerOptions(StickerActivity stickerActivity) {
        return stickerActivity.textStickerOptions;
    }

    //初始化贴纸选项
    public final void initStickerOptions() {
        //构造文字贴纸并设置默认颜色
        textStickerOptions = new TextStickerOptionBean();
        // A packed ARGB int whose top byte 0xFF makes the default text colour fully opaque.
        textStickerOptions.setTextColor(0xFF4CAF50);
        //当贴纸更改时需要刷新view
        textStickerOptions.setListener(new TextStickerOptionBean.Listener() {
            @Override
            public void onUpdate() {
                // invalidate asks the preview to redraw on its next frame, so a change pushed
                // through the shared options by any panel becomes visible.
                getTextPreviewView(StickerActivity.this).invalidate();
            }
        });
        // The preview and the panel pages hold this same instance, which is how panel edits reach
        // the preview.
        textPreviewView.setTextStickerOptionBean(textStickerOptions);
    }


    //查看fragments
    public final void checkFragments() {
        //每个选项页都把修改写入文字贴纸选项
        for (Fragment fragment : fragments) {
            // Pages that are not BasePanelFragment are skipped; the assignment copies whatever
            // textStickerOptions holds now, so a null would be handed out if this ran before
            // initStickerOptions.
            if (fragment instanceof BasePanelFragment) {
                ((BasePanelFragment) fragment).editor = textStickerOptions;
            }
        }
    }

    //初始化选项卡
    public final void initTabs() {
        //不要底部指示器
        tabLayout.setSelectedTabIndicatorHeight(0);
        // The titles mean colour, style and font; their order must match the order of the pages
        // added in initViewPager, because tab i is mapped to page i.
        String[] strings = new String[]{"颜色", "样式", "字体"};
        String title;
        //添加选项卡tab
        for (int i = 0, size = strings.length; i < size; i++) {
            title = strings[i];
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }
        //选项卡添加选择事件监听，选中时同步viewPager中的fragment
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab's position is used directly as the pager index.
                getViewPager(StickerActivity.this).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
    }

    //初始化viewPage
    public final void initViewPager() {
        // A fresh list on each call; its order, colour, then adjust, then font page, fixes which
        // tab opens which page.
        fragments = new ArrayList<>();
        //构造颜色、样式、字体三个fragment
        FilterPanelFragment colorFragment = new FilterPanelFragment();
        AdjustPanelFragment sizeFragment = new AdjustPanelFragment();
        FontPanelFragment fontFragment = new FontPanelFragment();
        //添加到fragments集合中
        fragments.add(colorFragment);
        fragments.add(sizeFragment);
        fragments.add(fontFragment);
        // Hands the options to every page before any of them is shown.
        checkFragments();
        //使用fragment适配器
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(getSupportFragmentManager(), fragments);
        //设置适配器
        viewPager.setAdapter(adapter);
        //滑动切换的时候选项卡中的tab也同步切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for a position with no tab, so this relies on the three
                // tabs and three pages staying the same count.
                getTabLayout(StickerActivity.this).getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void initView() {
        //初始化控件
        backButton = findViewById(R.id.back_button);
        leftTextView = findViewById(R.id.left_text_view);
        inputText = findViewById(R.id.input_text);
        rightTextView = findViewById(R.id.right_text_view);
        tabLayout = findViewById(R.id.sticker_nav_bar);
        viewPager = findViewById(R.id.view_pager);
        backgroundImage = findViewById(R.id.background_img);
        stickerView = findViewById(R.id.sticker_view);
        textPreviewView = findViewById(R.id.text_preview_view);

        //设置监听器
        backButton.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        rightTextView.setOnClickListener(this);

        //添加文字
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //获取text的string值
                String text = s.toString();
                //如果文字为空则预览文字不可见
                if (TextUtils.isEmpty(text)) {
                    // Returning here only hides the preview; the options keep the last non-empty
                    // text because setText is not called for empty input.
                    getTextPreviewView(StickerActivity.this).setVisibility(View.GONE);
                    return;
                }
                //否则文字可见
                getTextPreviewView(StickerActivity.this).setVisibility(View.VISIBLE);
                //并将文字贴纸的文字修改为输入框的文字
                getTextStickerOptions(StickerActivity.this).setText(text);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    //加载大图
    public final void loadBackgroundImage() {
        // Needs puzzleBean, so it is only called after the null check in loadData.
        Glide.with(activity).load(puzzleBean.getImagePath()).into(backgroundImage);
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case here; other registered views fall through without
        // action.
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    @Override
    public void loadData() {
        //获取预览的puzzle_beam
        puzzleBean = (PuzzleBean) BaseApplication.takeCache("puzzle");
        // Without the cached bean there is no image to load, so the activity finishes before any
        // tab, pager or option setup.
        if (puzzleBean == null) {
            //如果为空的话返回
            finish();
            return;
        }
        //初始化贴纸选项
        initStickerOptions();
        //显示大图
        loadBackgroundImage();
        //初始化选项卡，页面，样式颜色等等
        initTabs();
        // Must follow initStickerOptions, because checkFragments inside it hands
        // textStickerOptions to each page.
        initViewPager();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sticker;
    }
}
