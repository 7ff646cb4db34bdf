/*
 * Hosts the main three-page screen and runs start-up work. loadData records an entry timestamp,
 * builds the tabs and the pager, then fires four separate requests whose results are saved through
 * SaveUtils or shown as an update dialog. Listeners keep tabs and pages in step in both
 * directions, so the tab order in setupTabs must match the fragment order in setupViewPager.
 * onResume starts a cache cleanup check once. Back navigation first returns to page 0, then asks
 * DetainmentActivity and finishes only on its OK result.
 */
package com.melladex.puzzle.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.dialog.UpdateDialog;
import app.http.HttpCallback;
import app.puzzle.adapter.PagerFragmentAdapter;
import app.puzzle.ui.panel.PuzzleModeFragment;

import com.google.android.material.tabs.TabLayout;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.bean.CommonConfigBean;
import com.melladex.puzzle.bean.ParamsBean;
import com.melladex.puzzle.bean.UpdateBean;
import com.melladex.puzzle.net.HttpUtils;
import com.melladex.puzzle.services.ClearCacheService;
import com.melladex.puzzle.ui.fragments.MineFragment;
import com.melladex.puzzle.ui.fragments.PuzzleFragment;
import com.melladex.puzzle.utils.FileUtils;
import com.melladex.puzzle.utils.GsonUtils;
import com.melladex.puzzle.utils.PackageUtils;
import com.melladex.puzzle.utils.SaveUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity  {

    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Set on the first cleanup attempt, so later onResume calls on this instance skip the check.
     */
    public boolean cacheChecked;

    @Override
    public void initView() {
        viewPager=findViewById(R.id.view_pager);
        tabLayout=findViewById(R.id.tab_layout);

    }

    @Override
    public void loadData() {
        // Saves the current epoch milliseconds under enter_time each time data loads.
        SaveUtils.putLong("enter_time", System.currentTimeMillis());
        // Tabs are built before the pager. Both steps use viewPager and tabLayout, which initView
        // must already have assigned.
        setupTabs();
        setupViewPager();
        checkAppUpdate();
        fetchShareAddress();
        fetchThumbupSwitch();
        fetchUserGroupConfig();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }



    //检查app更新
    public final void checkAppUpdate() {
        // The parameter map is empty, so this request carries no parameters of its own.
        HashMap<String,String>params=new HashMap<>();
        HttpUtils httpUtils = HttpUtils.getInstance();
        httpUtils.setTag(MainActivity.class.getName());
        httpUtils.get("https://api.example/picture-edit/app/info", params, new HttpCallback<UpdateBean>() {
            @Override
            public void onSuccessExecute(UpdateBean updateBean) {
                if ("0".equalsIgnoreCase(updateBean.getRet())){
                   UpdateBean.DataBean bean=updateBean.getData();
                   if (bean ==null){
                       return;
                   }
                   //低于此版本号时强制更新
                   int since=bean.getSincevsCode();
                   //服务器上的版本号
                   int remoteVsCode=bean.getVersionCode();
                   // Example: with local 5, remote 7 and since 6, the dialog is shown as forced
                   // and cancelling it closes Home. With local 6 and the same values, the dialog
                   // is shown but not forced, because the test is strictly less than. With local
                   // 7, nothing is shown.
                   if (PackageUtils.getVersionCode(activity)<remoteVsCode){  //本地版本号低于服务器版本号，去更新
                       UpdateDialog updateDialog=new UpdateDialog(activity,bean);
                       // Only the forced case gets a cancel listener, so a non-forced dialog can
                       // be dismissed without leaving Home.
                       if (PackageUtils.getVersionCode(activity)<since){
                           updateDialog.setForced(true);
                           updateDialog.setListener(new UpdateDialog.CancelListener() {
                               @Override
                               public void onCancel() {
                                   HomeActivity.this.finish();
                               }
                           });
                       }
                       updateDialog.show();
                   }
                }
            }
        });
    }

    public final void fetchShareAddress(){
        Map<String,String> params=new HashMap<>();
        // ckey chooses which config value getExact returns. Three methods here share this
        // endpoint, each with a different key.
        params.put("ckey","share_address");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params, new HttpCallback<CommonConfigBean>() {
            @Override
            public void onSuccessExecute(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean dataBean=commonConfigBean.getData();
                if ("0".equals(commonConfigBean.getRet())&&dataBean!=null){
                    String val=dataBean.getVal();
                    // The value is saved without an emptiness check and replaces the one stored
                    // before.
                    SaveUtils.putString("SHARE_ADDRESS",val);
                }
            }
        });
    }


    public final void fetchThumbupSwitch(){
        Map<String,String> params=new HashMap<>();
        params.put("ckey","thumbup_switch");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", params, new HttpCallback<CommonConfigBean>() {
            @Override
            public void onSuccessExecute(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean dataBean=commonConfigBean.getData();
                if ("0".equals(commonConfigBean.getRet())&&dataBean!=null){
                    String val=dataBean.getVal();
                    // An empty value leaves the saved switch unchanged. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException inside this callback.
                    if (!TextUtils.isEmpty(val)){
                        SaveUtils.putInt("thumbup_switch",Integer.parseInt(val));
                    }
                }
            }
        });
    }



    //获取用户组信息
    public final void fetchUserGroupConfig() {
        Map<String, String> param = new HashMap<>();
        param.put("ckey", "common_config");
        HttpUtils.getInstance().get("https://api.example/picture-edit/app/getExact", param, new HttpCallback<CommonConfigBean>() {
            @Override
            public void onSuccessExecute(CommonConfigBean commonConfigBean) {
                CommonConfigBean.DataBean data = commonConfigBean.getData();
                if ("0".equals(commonConfigBean.getRet()) && data != null) {
                    String val = data.getVal();
                    // The config value is itself JSON. Only its user_group_info part is serialized
                    // again and saved, and nothing is saved when parsing gives null or that part
                    // is absent.
                    ParamsBean paramsBean = GsonUtils.fromJson (val, ParamsBean.class);
                    if (paramsBean != null && paramsBean.getUser_group_info() != null) {
                        SaveUtils.putString("user_group_info", GsonUtils.toJson (paramsBean.getUser_group_info()));
                    }
                }
            }
        });
    }


    public final void setupViewPager(){
       // Page order must match the tabs: page 0 is PuzzleModeFragment, page 1 is PuzzleFragment
       // and page 2 is MineFragment.
       List <Fragment> fragmentList=new ArrayList<>();
       fragmentList.add(new PuzzleModeFragment());
       fragmentList.add(new PuzzleFragment());
       fragmentList.add(new MineFragment());
       PagerFragmentAdapter pagerFragmentAdapter=new PagerFragmentAdapter(getSupportFragmentManager(),fragmentList);
       viewPager.setAdapter(pagerFragmentAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping selects the tab at the same index. getTabAt returns null for a position
                // without a tab, so the numbers of pages and tabs must stay equal.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //设置tablayout的信息
    public final void setupTabs(){
        String []titles=new String[]{"主页","拼图","我的"};
        //得到一个布局填充器
        LayoutInflater inflater = getLayoutInflater();
        for (int i=0;i<titles.length;i++) {
            String title = titles[i];
            // Inflated with a null parent, so the view is attached only through the tab's custom
            // view.
            View tabView = inflater.inflate(R.layout.layout_tab_item, null);
            ImageView tabIcon = tabView.findViewById(R.id.tab_icon);
            ((TextView) tabView.findViewById(R.id.tab_text)).setText(title);
            // Index i picks the icon selector, so a title past index 2 would get no icon.
            switch (i) {
                case 0:
                    tabIcon.setImageResource(R.drawable.ic_tab_edit_selector);
                    break;
                case 1:
                    tabIcon.setImageResource(R.drawable.ic_tab_puzzle_selector);
                    break;
                case 2:
                    tabIcon.setImageResource(R.drawable.ic_tab_mine_selector);
                    break;
            }
            TabLayout.Tab tabItem = tabLayout.newTab();
            tabItem.setCustomView(tabView);
            tabLayout.addTab(tabItem);
            // Registered inside the loop, once per pass. Every registered listener moves the pager
            // to the selected tab's position.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    public final void startCacheCleanup() {
        if (cacheChecked){
            return;
        }
        // The flag is set before the checks, so even a missing or empty cache is not checked again
        // on later resumes.
        cacheChecked=true;
        String cache = FileUtils.getCachePath(this);
        File file = new File(cache);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] list = file.list();
        // File.list returns null on an I/O error. The service starts only if the cache directory
        // holds at least one entry.
        if (list == null || list.length == 0) {
            return;
        }
        // From API 26 the platform restricts starting background services, so
        // startForegroundService is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(activity, ClearCacheService.class));
        } else {
            startService(new Intent(activity, ClearCacheService.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startCacheCleanup();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
       // Back from page 1 or 2 jumps to page 0. Only on page 0 does it open the exit confirmation,
       // with request code 110.
       if (viewPager.getCurrentItem()!=0){
           viewPager.setCurrentItem(0);
       }else {
           startActivityForResult(new Intent(activity, DetainmentActivity.class),110);
       }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only DetainmentActivity's exit button sets RESULT_OK. Its cancel button or a touch
        // outside gives the default RESULT_CANCELED, so Home stays open.
        if (requestCode==110&&resultCode==RESULT_OK){
            finish();
        }
    }
}
