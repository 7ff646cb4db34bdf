/*
 * Offers two ways to start a puzzle: tapping a layout in one of eight horizontal pattern lists, or
 * the select button, which opens a gallery for up to nine images. Both ways first ask for camera
 * and storage permission. Layout taps go through permissionRequester and
 * GalleryPermissionListener, while the select button handles the answer inline, sets isRandom and
 * opens the picker with request code 1001. onActivityResult turns the picked media into file paths
 * and starts PuzzlePatternActivity with the paths, isRandom, puzzleCount and puzzlePosition.
 */
package com.melladex.puzzle.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.puzzle.adapter.SquarePuzzleAdapter;
import app.puzzle.ui.panel.GalleryPermissionListener;
import app.ui.base.BaseFragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.puzzle.R;
import com.melladex.puzzle.ui.activities.PuzzlePatternActivity;
import com.melladex.puzzle.utils.GlideEngine;
import com.melladex.puzzle.utils.PermissionDialogUtil;
import com.melladex.puzzle.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PuzzleFragment extends BaseFragment {

    public ImageView selectButton;
    public ImageView closeButton;
    public RecyclerView patternList1;
    public RecyclerView patternList2;
    public RecyclerView patternList3;
    public RecyclerView patternList4;
    public RecyclerView patternList5;
    public RecyclerView patternList6;
    public RecyclerView patternList7;
    public RecyclerView patternList8;
    /**
     * setupRecyclerViews fills this list in fixed order, and each list's index decides the value
     * passed to its adapter.
     */
    public List<RecyclerView> recyclerViews = new ArrayList<>();
    public SquarePuzzleAdapter.OnLayoutClickListener permissionRequester;
    /**
     * puzzleCount, puzzlePosition and isRandom are read when the picker result arrives and are
     * passed on unchanged to PuzzlePatternActivity.
     */
    public int puzzleCount;
    public int puzzlePosition;
    public boolean isRandom;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_layout_puzzle;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView(View view) {
        selectButton = view.findViewById(R.id.btn_select);
        patternList1 = view.findViewById(R.id.rv_pattern_list1);
        patternList2 = view.findViewById(R.id.rv_pattern_list2);
        patternList3 = view.findViewById(R.id.rv_pattern_list3);
        patternList4 = view.findViewById(R.id.rv_pattern_list4);
        patternList5 = view.findViewById(R.id.rv_pattern_list5);
        patternList6 = view.findViewById(R.id.rv_pattern_list6);
        patternList7 = view.findViewById(R.id.rv_pattern_list7);
        patternList8 = view.findViewById(R.id.rv_pattern_list8);
        closeButton = view.findViewById(R.id.btn_close);

        setupRecyclerViews();
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhotos();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public final void setupRecyclerViews() {
        // The lambda's puzzleCount and puzzlePosition parameters shadow the fields of the same
        // names. They are handed, with this fragment, to GalleryPermissionListener.
        permissionRequester = (puzzleCount, puzzlePosition) -> PermissionUtils.showPermissionDialog(activity, "相机权限:调用您的相机进行拍照\n存储权限:读取/存储您生成的图片", new GalleryPermissionListener(PuzzleFragment.this, puzzleCount, puzzlePosition), Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recyclerViews.add(patternList1);
        recyclerViews.add(patternList2);
        recyclerViews.add(patternList3);
        recyclerViews.add(patternList4);
        recyclerViews.add(patternList5);
        recyclerViews.add(patternList6);
        recyclerViews.add(patternList7);
        recyclerViews.add(patternList8);

        // The list at index i gets an adapter built with i + 2, so the first list gets 2 and the
        // eighth gets 9. Every adapter shares the same layout click listener.
        for (int i = 0; i < recyclerViews.size(); i++) {
            RecyclerView rv = recyclerViews.get(i);
            SquarePuzzleAdapter adapter = new SquarePuzzleAdapter(activity, i + 2);
            rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            rv.setAdapter(adapter);
            adapter.setListener(permissionRequester);
        }
    }

    public final void pickPhotos() {
        PermissionUtils.showPermissionDialog(activity, "相机权限:调用您的相机进行拍照\n存储权限:读取/存储您生成的图片", new PermissionUtils.PermissionListener() {
            @Override
            public void accept(Boolean isAllow) {
                // isRandom is set before the gallery opens so the later result reports this path.
                // Up to nine images may be picked, and request code 1001 must match the check in
                // onActivityResult.
                if (isAllow) {
                    isRandom = true;
                    PictureSelector.create(PuzzleFragment.this)
                            .openGallery(PictureMimeType.ofImage())
                            .maxSelectNum(9)
                            .imageEngine(GlideEngine.createGlideEngine())
                            .forResult(1001);
                } else {
                    // A denied permission shows a dialog pointing to the phone settings. refuse()
                    // does nothing.
                    PermissionDialogUtil.showPermissionDialog(activity, "缺少权限，请前往手机设置开启");
                }
            }

            @Override
            public void refuse() {
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code is ignored. With fewer than two images the user
        // gets a toast and nothing is started.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList == null) {
                return;
            }
            if (selectList.size() < 2) {
                Toast.makeText(activity, "请选择两张或以上图片", Toast.LENGTH_SHORT).show();
                return;
            }
            String path;
            List<String> paths = new ArrayList<>();
            for (LocalMedia localMedia : selectList) {
                // Each item's path is chosen this way: cropped but not compressed uses the crop
                // path, any compressed item uses the compress path, and everything else uses the
                // original path. For example, a cropped and compressed image yields its compress
                // path.
                if (localMedia.isCut() && !localMedia.isCompressed()) {
                    path = localMedia.getCutPath();
                } else if (localMedia.isCompressed() || localMedia.isCut() && localMedia.isCompressed()) {
                    path = localMedia.getCompressPath();
                } else {
                    path = localMedia.getPath();
                }
                paths.add(path);
            }
            Intent intent = new Intent(activity, PuzzlePatternActivity.class);
            intent.putExtra("is_random", isRandom);
            intent.putExtra("puzzleCount", puzzleCount);
            intent.putExtra("puzzlePosition", puzzlePosition);
            // The cast holds because paths was created as an ArrayList, which putExtra stores as a
            // Serializable list.
            intent.putExtra("paths", (ArrayList<String>) paths);
            startActivity(intent);
        }
    }
}
