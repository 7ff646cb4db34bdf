/*
 * Builds and drives an inflated editor view for creating or editing a text sticker, keeping the
 * user's choices in one TextStickerOptionBean that is also handed to the preview view. The
 * constructor inflates and binds the views, wires the listeners, then fills the colour and font
 * lists. Fonts come from bundled assets, from a font directory in external files storage, and from
 * a remote list merged in by name. Before editing, reset prepares a new option or bindOption loads
 * an existing one, and tab clicks, toggles, seek bars, swatches and the text watcher then write
 * straight into it. Confirm hands the option to the EditCallback through add or update, drops the
 * reference and hides the view.
 */
package app.editor.panel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.dialog.ColorPickerDialog;
import app.editor.core.FilterView;
import app.filter.ui.SwatchAdapter;
import app.puzzle.adapter.TypefaceAdapter;
import app.http.HttpCallback;
import app.sticker.bean.TextStickerOptionBean;
import app.font.FontItem;

import com.umeng.analytics.MobclickAgent;
import com.melladex.puzzle.R;
import com.melladex.puzzle.bean.TTFBean;
import com.melladex.puzzle.net.HttpUtils;
import com.melladex.puzzle.views.TextPreviewView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文本贴纸
 */

public class TextStickerPanel implements EditPanel, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Receives the finished option on confirm and is notified by show and hide, which skip the
     * call when it is null.
     */
    public EditCallback listener;
    public Context context;
    public LayoutInflater inflater;
    public ViewGroup container;
    public View rootView;
    /**
     * True while rootView is a child of container; show and hide check it so the view is added or
     * removed at most once.
     */
    public boolean attached;

    public TextPreviewView previewView;
    public EditText textInput;
    public ImageView clearIcon;
    public ImageView confirmIcon;

    public LinearLayout tabLayout;
    public TextView styleTab;
    public TextView colorTab;
    public TextView fontTab;

    public RelativeLayout stylePanel;

    public TextView headerLabel;
    public RecyclerView colorList;
    public TextView colorPicker;
    public TextView statusView;
    public SeekBar sizeSeekBar;
    public TextView boldToggle;
    public TextView alignToggle;
    public TextView italicToggle;
    public RecyclerView fontList;
    public LinearLayout colorPanel;
    public TextView tipView;
    public SeekBar spacingSeekBar;

    //0 新建贴纸，1 编辑已有贴纸
    public int editMode;
    //所有的style set
    public TextStickerOptionBean textOption;
    public SwatchAdapter colorAdapter;
    //所有的字体资源
    public List<FontItem> fontItems = new ArrayList<>();
    public TypefaceAdapter fontAdapter;

    /**
     * The order matters: bindViews must fill the view fields before setListeners attaches to them,
     * and init builds fontAdapter before loadFonts hands it the font list.
     */
    public TextStickerPanel(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews();
        setListeners();
        init();
    }

    @Override
    public void hide() {
        if (attached) {
            container.removeView(rootView);
            attached = false;
        }
        if (listener != null) {
            // Runs even when the view was not attached.
            listener.clearFilters();
        }
    }

    /**
     * 选中指定标签，其余标签恢复未选中样式
     * @param v 要选中的标签
     *
     */
    public final void selectTab(TextView v) {
        // Every child of tabLayout is cast to TextView, so that layout must hold only TextViews;
        // the chosen tab grows from 16 to 18 sp and turns bold.
        for (int i = 0; i < tabLayout.getChildCount(); ++i) {
            TextView t = (TextView) tabLayout.getChildAt(i);
            if (t == v) {
                t.setSelected(true);
                t.setTextSize(18.0f);
                t.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                t.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                t.setTextSize(16.0f);
                t.setSelected(false);
            }
        }
    }

    /**
     * 重置编辑界面：切回样式标签，恢复默认颜色、开关和进度，
     * 选中默认字体，并新建文本选项交给预览视图
     */
    public void reset() {
        styleTab.performClick();
        fontList.scrollToPosition(0);
        styleTab.performClick();
        editMode = 0;
        int c = Color.parseColor("#4caf50");
        textInput.setTextColor(c);
        textInput.setHintTextColor(c);
        // The fresh option must be in place before the seek bars are reset below, because
        // setProgress fires onProgressChanged when the value changes, and that writes into
        // textOption.
        textOption = new TextStickerOptionBean();
        textOption.setTextColor(c);
        italicToggle.setSelected(false);
        boldToggle.setSelected(false);
        // The new option is centred, so the label goes back to 居中.
        alignToggle.setText("居中");
        sizeSeekBar.setProgress(0);
        spacingSeekBar.setProgress(0);
        // Only the first entry, the built-in 默认 item that loadFonts always adds first, stays
        // selected.
        for (int i = 0; i < fontItems.size(); ++i) {
            FontItem item = fontItems.get(i);
            if (i == 0) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        fontAdapter.notifyDataSetChanged();
        // Clearing the input fires afterTextChanged, which stores an empty string in the new
        // option.
        textInput.setText("");
        previewView.setTextStickerOptionBean(textOption);
    }

    //初始化颜色列表
    public final void initColorList() {
        // Ten fixed swatches; a tap sets the input text colour, hint colour and option colour to
        // the same value.
        int[] colors = new int[]{
                Color.BLACK,
                Color.DKGRAY,
                Color.GRAY,
                Color.LTGRAY,
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.YELLOW,
                Color.CYAN,
                Color.MAGENTA
        };
        colorAdapter = new SwatchAdapter(colors, context);
        colorAdapter.setListener(new SwatchAdapter.OnSwatchSelectedListener() {
            @Override
            public void onSwatchSelected(int color) {
                // The callback reads textOption at tap time, so reset or bindOption must have
                // supplied one.
                textInput.setTextColor(color);
                textInput.setHintTextColor(color);
                textOption.setTextColor(color);
            }
        });
        colorList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        colorList.setAdapter(colorAdapter);
    }

    /**
     * 依次初始化颜色列表、字体列表并加载字体
     */
    public void init() {
        initColorList();
        initFontList();
        loadFonts(true);
    }

    //初始化字体列表
    public final void initFontList() {
        fontAdapter = new TypefaceAdapter(context, fontItems);
        fontAdapter.setOnSelectListener(new TypefaceAdapter.OnTypefaceSelectListener() {
            @Override
            public void onTypefaceSelected(FontItem font) {

                // The whole FontItem is stored in the option, not just its path.
                textOption.setTypeface(font);
            }
        });
        fontList.setLayoutManager(new LinearLayoutManager(context));
        fontList.setAdapter(fontAdapter);
    }

    /**
     * 加载布局并绑定各个控件
     */
    public final void bindViews() {
        // attachToRoot is false, so the view gets container's layout params but joins it only
        // through show.
        rootView = inflater.inflate(R.layout.dialog_text_sticker, container, false);

        previewView = rootView.findViewById(R.id.preview_view);

        textInput = rootView.findViewById(R.id.tv_text_input);
        clearIcon = rootView.findViewById(R.id.iv_clear);
        confirmIcon = rootView.findViewById(R.id.iv_confirm);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        styleTab = rootView.findViewById(R.id.tv_style);
        colorTab = rootView.findViewById(R.id.tv_color);
        fontTab = rootView.findViewById(R.id.tv_font);
        stylePanel = rootView.findViewById(R.id.style_panel);
        headerLabel = rootView.findViewById(R.id.sticker_text_title);
        colorList = rootView.findViewById(R.id.color_list);
        colorPicker = rootView.findViewById(R.id.text_color_picker);
        statusView = rootView.findViewById(R.id.tv_status_color);
        sizeSeekBar = rootView.findViewById(R.id.text_size_seek_bar);
        boldToggle = rootView.findViewById(R.id.text_bold_toggle);
        alignToggle = rootView.findViewById(R.id.text_align_toggle);
        italicToggle = rootView.findViewById(R.id.text_italic_toggle);
        fontList = rootView.findViewById(R.id.font_list);
        colorPanel = rootView.findViewById(R.id.color_panel);
        tipView = rootView.findViewById(R.id.tv_pro);
        spacingSeekBar = rootView.findViewById(R.id.seekBar_spacing);
        styleTab.setSelected(true);
    }

    //加载字体
    public final void loadFonts(boolean fetchNet) {
        // Rebuilds the list from scratch: type 2 is the default entry, 1 a bundled asset, 0 a
        // downloaded file, and 3 a remote-only font added by mergeNetFonts.
        fontItems.clear();
        FontItem empty = new FontItem();
        empty.type = 2;
        empty.name = "默认";

        fontItems.add(empty);
        try {

            String[] files = context.getAssets().list("fonts");
            if (files == null) {
                files = new String[]{};
            }
            for (int i = 0, len = files.length; i < len; ++i) {
                String file = files[i];
                FontItem item = new FontItem();
                // For an asset Foo.ttf, nameInfo is [Foo, ttf], giving name Foo, font path
                // fonts/Foo.ttf and preview fonts/Foo.jpg; the Foo.jpg preview files in the same
                // folder are skipped just below.
                String[] nameInfo = file.split("\\.");
                if ("jpg".equalsIgnoreCase(nameInfo[1])) {
                    continue;
                }
                item.name = nameInfo[0];
                item.fontPath = "fonts/" + file;
                item.previewPath = "fonts/" + nameInfo[0] + ".jpg";
                item.type = 1;
                fontItems.add(item);


            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        //读取已下载到外部存储的字体
        List<String> fontNames = new ArrayList<>();

        // Downloaded fonts are read from a font subdirectory of the external files directory; if
        // it is absent, no downloaded fonts are listed.
        String baseDir = context.getExternalFilesDir("").getAbsolutePath() + "/font";
        File downloadDir = new File(baseDir);
        if (downloadDir.exists() == false) {

        } else {
            File[] downloadFiles = downloadDir.listFiles();
            if (downloadFiles != null) {
                for (File downloadFile : downloadFiles) {
                    String path = downloadFile.getName();
                    FontItem item = new FontItem();
                    String[] infos = path.split("\\.");
                    // Names without an extension or starting with a dot are skipped; for a.b.ttf
                    // only the part before the first dot, a, becomes the name.
                    if (infos == null || infos.length <= 1 || TextUtils.isEmpty(infos[0])) {
                        continue;
                    }
                    fontNames.add(infos[0]);
                    item.name = infos[0];
                    item.fontPath = downloadFile.getAbsolutePath();
                    item.type = 0;
                    // The preview path is the file's directory plus the bare name, for example
                    // .../font/Bar for Bar.ttf.
                    item.previewPath = downloadFile.getParent() + "/" + infos[0];
                    fontItems.add(item);
                }
            }
        }
        Log.d("TextStickerHelper", "mTextTypefaces.size():" + fontItems.size());
        fontAdapter.setTypefaces(fontItems);
        // With fetchNet true a fresh remote list is requested; otherwise the list kept from an
        // earlier request is merged again, which does nothing before any request has succeeded.
        if (fetchNet) {
            fetchNetFonts();
        } else {
            mergeNetFonts();
        }
    }

    /**
     * Last remote font list received; null until the first successful request, and reused by later
     * reloads.
     */
    public List<TTFBean.DataBean> netFonts;

    /**
     * 获取还没有下载的字体文件
     */
    public final void fetchNetFonts() {
        Map<String, String> params = new HashMap<>();
        // The current time in milliseconds as ms makes each request's parameters differ.
        params.put("ms", "" + System.currentTimeMillis());
        HttpUtils.getInstance().request("https://fonts.example/picture-edit/font/list", params, new HttpCallback<TTFBean>() {
            @Override
            public void onSuccessExecute(TTFBean ttfBean) {
                // Keeping the list before merging lets a later loadFonts(false) reapply it without
                // another request.
                netFonts = ttfBean.getData();
                Log.d("TextStickerHelper", "mNetTTFData:" + netFonts);
                mergeNetFonts();
            }
        });
    }

    public void onOperate(int customTag, int state, Intent data) {
        //重新加载本地字体并合并网络字体
        if (data.getIntExtra("operate", 0) == 110) {
            loadFonts(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_style:
                selectTab(styleTab);
                stylePanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                break;
            case R.id.tv_color:
                selectTab(colorTab);
                colorPanel.setVisibility(View.VISIBLE);
                stylePanel.setVisibility(View.GONE);
                fontList.setVisibility(View.GONE);
                break;
            case R.id.tv_font:
                selectTab(fontTab);
                stylePanel.setVisibility(View.GONE);
                fontList.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                break;
            case R.id.text_bold_toggle:
                boldToggle.setSelected(!boldToggle.isSelected());
                textOption.setBold(boldToggle.isSelected());
                break;
            case R.id.text_italic_toggle:
                italicToggle.setSelected(!italicToggle.isSelected());
                textOption.setItalic(italicToggle.isSelected());
                break;
            case R.id.text_align_toggle:
                // The label itself holds the alignment state: 居中 moves to 居左 with align 1, 居左 to
                // 居右 with 2, and anything else returns to 居中 with 0.
                String txt = alignToggle.getText().toString();
                if ("居中".equals(txt)) {
                    alignToggle.setText("居左");
                    textOption.setAlign(1);
                } else if ("居左".equals(txt)) {
                    alignToggle.setText("居右");
                    textOption.setAlign(2);
                } else {
                    alignToggle.setText("居中");
                    textOption.setAlign(0);
                }
                break;
            case R.id.iv_clear:
                textInput.setText("");
                break;
            case R.id.text_color_picker:
                ColorPickerDialog picker = new ColorPickerDialog(context);
                picker.setListener(new ColorPickerDialog.OnColorConfirmListener() {
                    @Override
                    public void onConfirm(int color) {
                        textInput.setTextColor(color);
                        textInput.setHintTextColor(color);
                        textOption.setTextColor(color);
                    }
                });
                picker.show();
                break;
            case R.id.iv_confirm:
                // The analytics event is logged on every confirm, including when empty text closes
                // the view without adding.
                MobclickAgent.onEvent(context, "event_text");
                String inputText = textInput.getText().toString();
                // Empty text closes without add or update, and textOption is kept.
                if (TextUtils.isEmpty(inputText)) {
                    hide();
                    return;
                }
                // In edit mode the option passed to bindOption has been changed in place, so the
                // callback is only told to update; a new sticker gets the text copied in and goes
                // to add.
                if (editMode == 0) {
                    textOption.setText(inputText);
                    listener.add(textOption);
                } else {
                    listener.update();
                }
                // Dropping the reference makes the text watcher ignore later input changes until
                // reset or bindOption supplies another option.
                textOption = null;
                hide();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.text_size_seek_bar:
                // Size is stored as the raw progress value; bindOption restores it with
                // setProgress(getSize()).
                textOption.setSize(progress);
                break;
            case R.id.seekBar_spacing:
                // Spacing is progress divided by ten, so progress 15 gives 1.5f; bindOption
                // multiplies by ten and truncates, so 1.25 becomes 12.
                textOption.setSpacing(((float) progress) / 10);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Adds each remote font whose name matches no entry in fontItems by exact string compare, as
     * type 3 with state 1, url from the path and preview from the image; a local font with the
     * same name hides the remote one, and a repeated remote name is added once.
     */
    public final void mergeNetFonts() {
        if (netFonts == null) {
            return;
        }
        for (TTFBean.DataBean dataBean : netFonts) {
            boolean exists = false;
            for (FontItem fontItem : fontItems) {
                if (fontItem.name.equals(dataBean.getName())) {
                    exists = true;
                }
            }
            if (exists) {
                continue;
            }
            FontItem item = new FontItem();
            item.name = dataBean.getName();
            item.url = dataBean.getPath();
            item.type = 3;
            item.previewPath = dataBean.getImage();
            item.state = 1;
            fontItems.add(item);
        }
        fontAdapter.setTypefaces(fontItems);
    }

    public void bindOption(TextStickerOptionBean option) {
        styleTab.performClick();
        fontList.scrollToPosition(0);
        // The option is assigned before the input and seek bars change, because their listeners
        // write into textOption; the passed object itself is edited, which is why confirm only
        // calls update.
        textOption = option;
        editMode = 1;
        textInput.setTextColor(option.getTextColor());
        textInput.setHintTextColor(option.getTextColor());
        italicToggle.setSelected(option.isItalic());
        boldToggle.setSelected(option.isBold());
        textInput.setText(option.getText());
        sizeSeekBar.setProgress(option.getSize());
        // Align 1 and 2 map to 居左 and 居右; any other value shows 居中, each with its own text colour.
        int a = option.getAlign();
        if (a == 1) {
            alignToggle.setText("居左");
            alignToggle.setTextColor(context.getResources().getColor(R.color.white));
        } else if (a == 2) {
            alignToggle.setText("居右");
            alignToggle.setTextColor(context.getResources().getColor(R.color.white_84p));
        } else {
            alignToggle.setText("居中");
            alignToggle.setTextColor(context.getResources().getColor(R.color.white_70p));
        }
        fontAdapter.updateSelection(option.getTypeface());
        spacingSeekBar.setProgress((int) (option.getSpacing() * 10));
        previewView.setTextStickerOptionBean(textOption);
    }

    /**
     * One click handler serves all buttons, with onClick dispatching by view id.
     */
    public final void setListeners() {
        styleTab.setOnClickListener(this);
        colorTab.setOnClickListener(this);
        fontTab.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        confirmIcon.setOnClickListener(this);
        boldToggle.setOnClickListener(this);
        italicToggle.setOnClickListener(this);
        alignToggle.setOnClickListener(this);
        colorPicker.setOnClickListener(this);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Every text change goes into the current option; the check covers the time after
                // confirm, when no option is bound.
                if (textOption != null) {
                    textOption.setText(str);
                }
            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(this);
        spacingSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setListener(EditCallback listener) {
        this.listener = listener;
    }

    public void show() {
        // Adds the view only once, and notifies listener when one is set.
        if (!attached) {
            container.addView(rootView);
            attached = true;
        }
        if (listener != null) {
            listener.show();
        }
    }

    /**
     * Callback for the host; the show and clearFilters calls made by this class come through
     * FilterView, since only add and update are declared here.
     */
    public interface EditCallback extends FilterView {
        void add(TextStickerOptionBean option);

        void update();
    }
}
