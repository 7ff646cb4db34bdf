/*
 * Panel listing typefaces for the editor and passing the one the user taps to editor.setTypeface.
 * loadFonts rebuilds the fonts list in a fixed order: the built-in default first, then asset
 * fonts, then font files under the app's external files folder, and last the network fonts not
 * already present by name. The network list is fetched through HttpUtils and cached in netFonts,
 * so later reloads can append it again without a new request. Each rebuild is pushed to the
 * adapter with setTypefaces.
 */
package app.puzzle.ui.panel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.http.HttpCallback;
import app.puzzle.adapter.TypefaceAdapter;

import app.font.FontItem;

import com.melladex.puzzle.R;
import com.melladex.puzzle.bean.TTFBean;
import com.melladex.puzzle.net.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontPanelFragment extends BasePanelFragment {

    public RecyclerView fontList;
    public TypefaceAdapter fontAdapter;

    /**
     * Rebuilt in place by loadFonts, and index 0 is always the default entry, which refreshData
     * relies on.
     */
    public List<FontItem> fonts = new ArrayList<>();
    /**
     * Last font list from the server; it stays null until a request succeeds, and addNetFonts
     * returns early while it is null.
     */
    public List<TTFBean.DataBean> netFonts;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_panel_font;
    }

    @Override
    public void initView(View view) {
        fontList = view.findViewById(R.id.puzzle_font_list);
    }

    @Override
    public void initData() {
        // setupFontList must run first, because loadFonts calls fontAdapter.setTypefaces and the
        // adapter is created there.
        setupFontList();
        loadFonts(true);
        // Runs before the asynchronous network reply, so it resets selection only on the entries
        // listed so far.
        refreshData();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        if (fonts != null && fonts.size() != 0) {
            // select only the first (default) font
            for (int i = 0; i < fonts.size(); i++) {
                FontItem fontItem = fonts.get(i);
                if (i == 0) {
                    fontItem.selected = true;
                } else {
                    fontItem.selected = false;
                }
            }
            fontAdapter.notifyDataSetChanged();
        }
    }

    public final void setupFontList() {
        fontAdapter = new TypefaceAdapter(activity, fonts);
        fontAdapter.setOnSelectListener(new TypefaceAdapter.OnTypefaceSelectListener() {
            @Override
            public void onTypefaceSelected(FontItem typeface) {
                editor.setTypeface(typeface);
            }
        });
        fontList.setLayoutManager(new LinearLayoutManager(activity));
        fontList.setAdapter(fontAdapter);
    }

    // type: 0 = downloaded file, 1 = asset, 2 = default, 3 = network
    public final void loadFonts(boolean isNet) {
        fonts.clear();

        FontItem systemFont = new FontItem();
        systemFont.type = 2;
        systemFont.name = "默认";
        fonts.add(systemFont);

        try {
            // The assets fonts folder is read as font files beside .jpg previews that share the
            // font's base name.
            String[] assetsFonts = activity.getAssets().list("fonts");
            if (assetsFonts == null) {
                assetsFonts = new String[]{};
            }
            for (String font : assetsFonts) {
                FontItem fontItem = new FontItem();
                String[] splits = font.split("\\.");
                // Preview images are skipped here and linked by name instead: Title.ttf becomes
                // name Title, fontPath fonts/Title.ttf and previewPath fonts/Title.jpg.
                if (!"jpg".equalsIgnoreCase(splits[1])) {
                    fontItem.name = splits[0];
                    fontItem.fontPath = "fonts/" + font;
                    fontItem.previewPath = "fonts/" + splits[0] + ".jpg";
                    fontItem.type = 1;
                    fonts.add(fontItem);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<String> fileNameList = new ArrayList<>();
        // Fonts stored at runtime are read from the font subfolder of the app's external files
        // directory, and a missing folder adds nothing.
        String filePath = activity.getExternalFilesDir("").getAbsolutePath() + "/font";
        File file = new File(filePath);

        if (file.exists()) {
            File[] subFiles = file.listFiles();

            if (subFiles != null) {
                for (File subFile : subFiles) {

                    String fileName = subFile.getName();

                    FontItem fontItem = new FontItem();
                    String[] splits = fileName.split("\\.");
                    // Names without a dot are skipped, and so are names starting with a dot, whose
                    // first split part is empty. For Title.ttf the entry gets name Title and
                    // previewPath folder/Title with no extension.
                    if (splits != null && splits.length > 1) {
                        if (TextUtils.isEmpty(splits[0])) {
                            continue;
                        }
                        fileNameList.add(splits[0]);
                        fontItem.name = splits[0];
                        fontItem.fontPath = subFile.getAbsolutePath();
                        fontItem.type = 0;
                        fontItem.previewPath = subFile.getParent() + "/" + splits[0];
                        fonts.add(fontItem);
                    }
                }
            }
        }
        Log.d("TextStickerHelper", "mTextTypefaces.size():" + fonts.size());

        fontAdapter.setTypefaces(fonts);

        if (isNet) {
            requestNetFonts();
        } else {
            addNetFonts();
        }
    }

    public final void requestNetFonts() {
        Map<String, String> map = new HashMap<>();
        long ms = System.currentTimeMillis();
        map.put("ms", "" + ms);
        HttpUtils.getInstance().request("https://api.example/picture-edit/font/list", map, new HttpCallback<TTFBean>() {
            @Override
            public void onSuccessExecute(TTFBean data) {
                netFonts = data.getData();
                Log.d("TextStickerHelper", "mNetTTFData:" + netFonts);
                addNetFonts();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // On OK for this request code the list is rebuilt from local sources and the cached
            // network list with no new request. A network font whose name now matches a local
            // entry is left out by addNetFonts.
            if (requestCode == 110) {
                loadFonts(false);
            }
        }
    }

    // appends network fonts whose names are not already in the list
    public final void addNetFonts() {
        if(netFonts == null) {
            return;
        }
        for (TTFBean.DataBean netFontBean : netFonts) {
            // Matching is exact and case-sensitive, and every existing entry counts as a
            // duplicate, the default and local files included.
            boolean alreadyListed = false;
            for (FontItem fontItem : fonts) {
                if (fontItem.name.equals(netFontBean.getName())) {
                    alreadyListed = true;
                }
            }
            if (alreadyListed) {
                continue;
            }
            FontItem netFontItem = new FontItem();
            netFontItem.name = netFontBean.getName();
            netFontItem.url = netFontBean.getPath();
            netFontItem.type = 3;
            netFontItem.previewPath = netFontBean.getImage();
            // Network entries carry url instead of fontPath and start with state 1.
            netFontItem.state = 1;
            fonts.add(netFontItem);
        }
        fontAdapter.setTypefaces(fonts);
    }
}
