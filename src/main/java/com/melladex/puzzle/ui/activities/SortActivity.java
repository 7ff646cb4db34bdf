/*
 * Lets the user reorder the cached puzzle images by dragging. loadData takes the list from the
 * application cache and snapshots it into originalList. It then gives that same list to both the
 * adapter and NewItemTouchHelper, so drags work on it directly. Confirm keeps the new order and
 * returns RESULT_OK. The back button and system back restore the snapshot.
 */
package com.melladex.puzzle.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.adapter.PuzzleBeanAdapter;

import com.melladex.puzzle.R;
import com.melladex.puzzle.base.BaseActivity;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.utils.NewItemTouchHelper;

import java.util.ArrayList;
import java.util.List;

public class SortActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public TextView confirmButton;
    public RecyclerView recyclerView;
    //排序辅助相关
    public List<PuzzleBean> puzzleList;
    public NewItemTouchHelper itemTouchHelper;

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_view);
        confirmButton = findViewById(R.id.confirm_button);
        recyclerView = findViewById(R.id.recycle_view);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sort;
    }

    @Override
    public void loadData() {
        //初始化数据
        puzzleList = (List<PuzzleBean>) BaseApplication.takeCache("puzzle_list");
        if (null == puzzleList) {
            finish();
            return;
        }
        //备份列表
        originalList = new ArrayList<>();
        // The copy holds the same PuzzleBean objects in their old order, so only the order, not
        // item contents, can be restored from it.
        originalList.addAll(puzzleList);
        //拿到模式，用不同的布局
        int mode = getIntent().getIntExtra("mode", 0);
        PuzzleBeanAdapter puzzleBeanAdapter = new PuzzleBeanAdapter(activity, puzzleList, mode);
        // Modes 0 and 2 show the images in a vertical list; other modes show them in a horizontal
        // row.
        if (mode == 0 || mode == 2) {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        }
        recyclerView.setAdapter(puzzleBeanAdapter);
        itemTouchHelper = new NewItemTouchHelper<PuzzleBean>(puzzleBeanAdapter, puzzleList);
        ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelper);
        helper.attachToRecyclerView(recyclerView);
    }

    /**
     * Filled by loadData; stays null if the cached list was missing.
     */
    public List<PuzzleBean> originalList;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // restoreOrder clears and refills the same list object rather than assigning a new one, so
        // every holder of that reference sees the original order again.
        restoreOrder();
    }

    public void restoreOrder() {
        puzzleList.clear();
        puzzleList.addAll(originalList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                restoreOrder();
                finish();
                break;
            case R.id.confirm_button:
                //返回结果
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
