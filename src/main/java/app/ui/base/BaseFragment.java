/*
 * Base fragment that inflates its layout once and returns the cached view on later onCreateView
 * calls. initView runs once per inflation. initData runs once, either right after inflation or,
 * for lazy fragments, on the first visible hint after the view exists. After initData has run,
 * setUserVisibleHint reports later visibility changes through onUserVisible and onUserInvisible.
 */
package app.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    public Activity activity;
    public View contentView;
    public Bundle savedState;

    /**
     * True until initData has run. It is never set back, so data loads only once.
     */
    public boolean initPending = true;
    /**
     * Set in onCreateView and never cleared, so it stays true after the view is destroyed.
     */
    public boolean viewCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        savedState = savedInstanceState;
        viewCreated = true;

        View view;

        // 防止重复加载视图
        if (contentView != null) {
            // The cached view may still be attached to its old container. Detaching it lets it be
            // returned again without a "child already has a parent" error.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
            view = contentView;
        } else {
            view = inflater.inflate(getLayoutResId(), container, false);

            initView(view);
            // 非懒加载情况，或懒加载但创建前已可见，视图创建后直接加载数据
            if (!isLazyLoad() || getUserVisibleHint()) {
                initPending = false;
                initData();
            }

            contentView = view;
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // 懒加载情况下，视图可见，同时initPending为true，加载数据
        if (isVisibleToUser && isLazyLoad() && initPending && viewCreated) {
            initData();
            initPending = false;
        }

        // 视图已创建且数据已加载时，变为可见走这里
        if (isVisibleToUser && viewCreated && !initPending) {
            onUserVisible();
        }

        // 数据已加载后变为不可见走这里
        if (!isVisibleToUser && !initPending) {
            onUserInvisible();
        }
    }

    /**
     * 视图可见触发函数
     */
    public void onUserVisible() {

    }

    /**
     * 视图不可见触发函数
     */
    public void onUserInvisible() {

    }

    public boolean isLazyLoad() {
        return false;
    }

    public abstract int getLayoutResId();

    public abstract void initView(View rootView);

    public abstract void initData();
}
