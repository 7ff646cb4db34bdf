/*
 * Shows every filter from FilterItemGenerator in a vertical list and returns the index of the
 * tapped entry to the screen that opened it.
 */
package com.melladex.imageeditor.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filter.ui.FilterIndexAdapter;

import com.melladex.puzzle.R;
import com.melladex.imageeditor.modules.filter.FilterItemGenerator;
import com.melladex.puzzle.base.BaseActivity;

/**
 * 展示所有滤镜列表页
 * 方便选择
 */

public class FilterListActivity extends BaseActivity {

    public RecyclerView filterList;
    public ImageView backButton;


    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.colorAccent));

        filterList = findViewById(R.id.filter_list);
        backButton = findViewById(R.id.filter_back);

        // Back closes the screen without setting a result, so the caller receives the default
        // canceled result.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {
        FilterItemGenerator.FilterEnum[] data = FilterItemGenerator.getFilters(activity);
        FilterIndexAdapter adapter = new FilterIndexAdapter(activity, data);
        adapter.setListener(new FilterIndexAdapter.OnIndexClickListener() {
            @Override
            public void onIndexClick(int index) {
                // The tapped index is put into the same intent that launched this screen, under
                // the key "pos", and returned with RESULT_OK just before the screen closes.
                Intent intent = getIntent();
                intent.putExtra("pos", index);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        filterList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        filterList.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_filter_list;
    }

    @Override
    public boolean useCustomStatusBarView() {
        return true;
    }
}
