/*
 * Shows templates in a two-column staggered grid, loading them in pages of ten through
 * TemplateListPresenter, with pull-to-refresh and load-more. loadData creates the presenter,
 * registers this activity as its callback and asks for page 1. The first successful result builds
 * the grid; later results either replace the list after a refresh or append to it after a
 * load-more, as chosen by isLoadingMore. A page shorter than pageSize turns off load-more, and a
 * failed load rolls pageIndex back. Resources are released when removed by the dislike callback,
 * replaced by a refresh, or when the activity is destroyed.
 */
package com.melladex.puzzle.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.callback.LoadCallback;
import app.image.ScreenUtil;
import app.presenter.TemplateListPresenter;
import app.puzzle.adapter.TemplateAdapter;

import com.bumptech.glide.Glide;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.Resource;
import com.melladex.puzzle.bean.TemplateBean;
import com.melladex.puzzle.dialogs.ProgressDialog;
import com.melladex.puzzle.utils.StaggeredDecoration;

import java.util.ArrayList;
import java.util.List;

public class TemplateActivity extends BaseActivity implements LoadCallback {

    public ImageView backButton;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public TemplateListPresenter templatePresenter;
    public TemplateAdapter templateAdapter;

    public List<Resource> resources = new ArrayList<>();
    /**
     * Also the threshold for deciding that the last page has arrived.
     */
    public int pageSize = 10;
    /**
     * Pages are counted from 1; load-more raises this before the request and onError lowers it
     * again.
     */
    public int pageIndex = 1;
    /**
     * Chooses between replacing and appending results in updateResources, and decides how onError
     * restores pageIndex.
     */
    public boolean isLoadingMore;
    public ProgressDialog progressDialog;
    /**
     * Cleared after the first dialog is shown, so the progress dialog appears for the first load
     * only.
     */
    public boolean shouldShowProgress = true;

    public static class LayoutHelper {
        /**
         * Half of the screen width left after 53dp is removed; for example, a 1080px screen with
         * 53dp converted to 159px gives (1080 - 159) / 2 = 460 after integer division.
         */
        public static int getItemWidth() {
            WindowManager windowManager = (WindowManager) BaseApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
            return (windowManager.getDefaultDisplay().getWidth() - ScreenUtil.dpToPx(BaseApplication.appContext, 53)) / 2;
        }
    }

    //数据改变时需要的方法
    public static TemplateAdapter getAdapter(TemplateActivity templateActivity) {
        return templateActivity.templateAdapter;
    }

    public static Activity getActivity(TemplateActivity templateActivity) {
        return templateActivity.activity;
    }

    public static List<Resource> getResourceList(TemplateActivity templateActivity) {
        return templateActivity.resources;
    }

    public final void initRecyclerView(List<Resource> list) {
        // resources is the list handed to the adapter and the one later changed by the remove
        // callback and by updateResources.
        resources.addAll(list);
        templateAdapter = new TemplateAdapter(this, resources);
        //设置选中资源时候的点击监听
        templateAdapter.setTemplateListener(new TemplateAdapter.OnTemplateClickListener() {
            @Override
            public void onTemplateSelected(TemplateBean t) {
                // Opens the confirm screen for the chosen template, passing only its id.
                TemplateConfirmActivity.Companion.startActivity(getActivity(TemplateActivity.this), t.getId());
            }
        });
        //设置资源数据改变时候的监听
        templateAdapter.setDislikeListener(new TemplateAdapter.OnDislikeListener() {
            @Override
            public void remove(int position) {
                // Drops stale positions; for example, with 5 items left, position 5 returns
                // without change.
                if (getResourceList(TemplateActivity.this) == null
                        || getResourceList(TemplateActivity.this).isEmpty()
                        || getResourceList(TemplateActivity.this).size() <= position) {
                    return;
                }
                Resource model = getResourceList(TemplateActivity.this).get(position);
                // Each resource is released before it leaves the list.
                model.release();
                //从资源列表中删除
                getResourceList(TemplateActivity.this).remove(model);
                //更新
                getAdapter(TemplateActivity.this).notifyItemRemoved(position);
                // Rebinds every item after the removed one because their positions shifted; with
                // 10 items and position 3 removed, 9 remain and the range covers positions 3 to 8.
                getAdapter(TemplateActivity.this).notifyItemRangeChanged(position, getResourceList(TemplateActivity.this).size() - position);
            }
        });
        //两列纵向的瀑布流布局
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //不处理列之间的间隙
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(templateAdapter);
        // A null animator turns off item animations for inserts, removals and changes.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new StaggeredDecoration(templateAdapter, activity, 13));
        //为recyclerView添加滚动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide image requests are paused while the grid is scrolling and resumed once it
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getContext()).resumeRequests();
                } else {
                    Glide.with(getContext()).pauseRequests();
                }
            }
        });
    }

    public final void finishRefresh() {
        // Called on both success and failure, so whichever indicator is active, refresh or
        // load-more, is closed.
        if (refreshLayout.isRefreshing()) {
            //结束刷新
            refreshLayout.finishRefresh();
        }
        //判断是否加载中
        if (refreshLayout.isLoading()) {
            //结束加载
            refreshLayout.finishLoadMore();
        }
    }

    public final void releaseResources(List<Resource> resources) {
        // A null or empty list is a no-op.
        if (resources == null || resources.isEmpty()) {
            return;
        }
        for (Resource model : resources) {
            model.release();
        }
    }

    public final void updateResources(List<Resource> recommendList) {
        // On a refresh the old items are released and cleared before the new page is added.
        if (!isLoadingMore) {
            releaseResources(resources);
            resources.clear();
        }
        // Old size is the first position of the appended page, e.g. 10 existing plus 10 new
        // inserts positions 10 to 19.
        int size = resources.size();
        resources.addAll(recommendList);
        if (isLoadingMore) {
            templateAdapter.notifyItemRangeInserted(size, recommendList.size());
        } else {
            // A replaced list has no single inserted range, so the whole data set is redrawn.
            templateAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initView() {
        //导入控件
        backButton = findViewById(R.id.template_back_button);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        //按钮监听
        backButton.setOnClickListener(v -> finish());
        //下拉刷新监听
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            // A refresh restarts paging from the first page.
            isLoadingMore = false;
            pageIndex = 1;
            //重置加载更多状态
            this.refreshLayout.setNoMoreData(false);
            // Page 1 arrives with isLoadingMore false, so updateResources replaces the list.
            templatePresenter.loadTemplates(pageIndex, pageSize);
        });
        //上拉加载更多监听
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            isLoadingMore = true;
            // The pre-increment moves to the next page before requesting it, for example from 1 to
            // 2.
            templatePresenter.loadTemplates(++pageIndex, pageSize);
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is created in loadData, so it can still be null here.
        if (templatePresenter != null) {
            templatePresenter.release();
        }
        // Releases whatever resources are still in the list.
        releaseResources(resources);
    }

    @Override
    public void loadData() {
        //创建一个展示presenter
        templatePresenter = new TemplateListPresenter();
        //添加接口回调
        templatePresenter.setProvider(this);
        //加载模板
        templatePresenter.loadTemplates(pageIndex, pageSize);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_template;
    }

    @Override
    public void onLoadFinished() {
        // Null on every load after the first, because onLoadStarted creates the dialog only once.
        if (progressDialog == null) {
            return;
        }
        // The reference is cleared after dismissing, so a later finish call returns early.
        progressDialog.dismissWhenResumed();
        progressDialog = null;
    }

    @Override
    public void onLoadStarted() {
        if (!shouldShowProgress) {
            return;
        }
        progressDialog = new ProgressDialog();
        progressDialog.showWhenResumed(this);
        shouldShowProgress = false;
    }

    //返回上下文
    @Override
    public Context getContext() {
        // The scroll listener passes this to Glide.with when pausing and resuming requests.
        return activity;
    }

    @Override
    public void onResourcesLoaded(List<Resource> recommendList) {
        //如果获得到了模板信息的话，则结束刷新
        finishRefresh();
        // A missing adapter means no load has succeeded yet, so this result builds the grid.
        if (templateAdapter == null) {
            //如果还没有适配器，则初始化布局
            initRecyclerView(recommendList);
        } else {
            //否则更新数据
            updateResources(recommendList);
        }
        //如果一页中的模板都加载完的话，则设置不加载更多
        if (recommendList.size() < pageSize) {
            // For example, with pageSize 10, a page of 7 ends load-more; a full page of 10 leaves
            // it on, even if the next page is empty.
            refreshLayout.setNoMoreData(true);
        }
    }

    @Override
    public void onError() {
        //加载失败也结束刷新或加载更多
        finishRefresh();
        // Undoes the pre-increment so the next load-more asks for the same page again; for
        // example, failing on page 3 puts pageIndex back to 2.
        if (isLoadingMore) {
            pageIndex--;
        } else {
            // A failed refresh leaves paging at the first page.
            pageIndex = 1;
        }
        // The toast text means that loading failed.
        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
    }
}
