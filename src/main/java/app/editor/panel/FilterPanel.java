/*
 * Builds the filter panel: a horizontal list of all filters, a second list of most-used
 * lookup-table filters, and an intensity slider, and drives the host view through
 * FilterPanelListener. Tapping a filter only previews it. Type 0 filters are rendered off the main
 * thread by ApplyFilterTask from a copy of sourceBitmap. Other types are pushed to the host as a
 * live GPU effect, with the slider where supported. Confirm records the chosen filter in the
 * host's edit chain and saves its usage, Cancel restores sourceBitmap, and both end in hide.
 * selectedIndex, filters and filteredBitmap are shared by the click handlers, the slider and the
 * task.
 */
package app.editor.panel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.umeng.analytics.MobclickAgent;
import com.xinlan.imageeditlibrary.BaseActivity;
import com.melladex.imageeditor.modules.filter.FilterItemGenerator;
import com.melladex.imageeditor.modules.filter.FilterItemGenerator.FilterEnum;
import com.melladex.imageeditor.modules.filter.FilterTable;
import com.melladex.imageeditor.ui.activities.FilterListActivity;
import com.melladex.puzzle.R;

import app.editor.core.EffectFilter;
import app.editor.core.FilterView;
import app.editor.filter.FilterDao;
import app.filter.BaseFilter;
import app.filter.GpuFilter;
import app.filter.ImageFilter;
import app.filter.ui.FilterAdapter;
import app.filter.ui.FilterTableAdapter;
import app.imageutil.AdjustSupport;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import java.util.List;

public class FilterPanel implements EditPanel, View.OnClickListener {
  //界面视图
  public View rootView;
  public ViewGroup parent;
  public ImageView cancelButton;
  public ImageView confirmButton;
  public ImageView compareButton;
  public RecyclerView filterList;
  public SeekBar intensityBar;
  public TextView titleText;
  public RecyclerView tableList;
  public RelativeLayout filterButton;
  public LayoutInflater inflater;
  //上下文
  public Context context;
  //源图和已处理图
  public Bitmap sourceBitmap;
  public Bitmap filteredBitmap;
  //过滤表加载类
  public FilterDao tableLoader;
  //数据源
  public FilterEnum[] filters;
  //滤镜列表数据适配器
  public FilterAdapter filterAdapter;
  //查找表形式滤镜列表数据适配器
  public FilterTableAdapter tableAdapter;
  //控制属性
  public int selectedIndex = -1;//当前选定的滤镜下标
  /**
   * Guards addView and removeView so repeated show or hide calls never add the root view twice or
   * remove it when it is absent.
   */
  public boolean attached = false; //是否已添加到父布局中

  public FilterPanelListener callback;  //回到调用者，（一般是显示在其中的面板），改变其效果或显示

  /**
   * Built anew in applyFilter for each non-type-0 filter; the slider listener writes to it, so it
   * must exist before the slider moves.
   */
  public AdjustSupport adjustSupport;

  public FilterPanel(Context context, ViewGroup parent) {
    this.context = context;
    this.parent = parent;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without attaching; show adds it to parent and hide removes it.
    rootView = inflater.inflate(R.layout.include_filter_operations, this.parent, false);  //inflate渲染静态xml布局
    cancelButton = rootView.findViewById(R.id.filterCancelButton);
    confirmButton = rootView.findViewById(R.id.filterConfirmButton);
    filterList = rootView.findViewById(R.id.filterList);
    tableList = rootView.findViewById(R.id.tableList);
    intensityBar = rootView.findViewById(R.id.intensity_bar);
    filterButton = rootView.findViewById(R.id.moreFilterButton);
    compareButton = rootView.findViewById(R.id.compareButton);
    titleText = rootView.findViewById(R.id.text_title);

    cancelButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);
    filterButton.setOnClickListener(this);  //打开全部滤镜

    // Fills filters here in the constructor, before setupTableList hands the same array to the
    // table adapter during show.
    setupFilterList();  //加载推荐滤镜的筛选器

    intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // Each slider value goes to three places in turn: the GpuFilter held by the selected enum,
      // so a later confirm can read it back through getIntensity; the AdjustSupport wrapper; and
      // the host view for redrawing.
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        //调节精度
        ((GpuFilter) FilterPanel.this.filters[FilterPanel.this.selectedIndex].getFilter()).setIntensity(progress);

        //更新显示图片
        FilterPanel.this.adjustSupport.setIntensity(progress);
        FilterPanel.this.callback.setIntensity(progress);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
  }


  //传递绑定上来的背景图
  public void setSourceBitmap(Bitmap bitmap) {
    this.sourceBitmap = bitmap;
  }

  //设定回调
  public void setCallback(FilterPanelListener callback) {
    this.callback = callback;
  }

  public void show() {
    if(!attached) {
      parent.addView(rootView);
      attached = true;
    }
    // The callback may still be unset, so it is only notified when present.
    if(callback != null) {
      callback.show();
    }
    // This also creates tableLoader, which the confirm button uses, so show has to run before a
    // confirm.
    setupTableList();  //获取最新的过滤表
  }

  @Override
  public void hide() {
    if(attached) {
      parent.removeView(rootView);
      attached = false;
    }
    //通知视图撤销filter引用
    if(callback != null) {
      callback.clearFilters();
    }
    intensityBar.setVisibility(View.INVISIBLE);
    // Only the reference is dropped, without recycling, so the bitmap stays usable by the host
    // that received it through update.
    filteredBitmap = null; //取消引用，使得被垃圾回收器回收
  }

  //button onClick响应
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.filterCancelButton:
        //回复原图像
        callback.update(sourceBitmap);  //调用FilterView的update实现效果显示
        // Cancel first pushes the untouched sourceBitmap back to the host, undoing any type 0
        // preview, and only then hides.
        hide();
        break;
      case R.id.filterConfirmButton:
        // Records an analytics event first, even when nothing is selected.
        MobclickAgent.onEvent(context,"event_filter");
        // -1 is the initial value and means no filter was tapped, so confirm only closes the
        // panel.
        if(selectedIndex == -1) {
          hide();
          break;
        }
        FilterEnum f = filters[selectedIndex];
        tableLoader.saveFilterUsage(f);
        // Type 1 filters are rebuilt as a fresh instance in applyCustomFilter so the recorded
        // filter carries the current intensity; other types are recorded by wrapping the enum
        // directly.
        if(f.getType() == 1) {
          applyCustomFilter(f);
        } else {
          callback.addFilter(new EffectFilter(filters[selectedIndex])); //记录到编辑链中
        }
        hide();
        break;
      case R.id.moreFilterButton:
        // Opens the full filter list; its choice comes back through onActivityResult.
        Intent intent = new Intent(context,FilterListActivity.class);
        ((Activity)context).startActivityForResult(intent,RequestCode);
        break;
    }
  }

  //query all filters and bind list to recycle view
  public final void setupFilterList() {
    // Other code indexes this array with selectedIndex, so it must keep the order that getFilters
    // returns.
    filters = FilterItemGenerator.getFilters(context);
    filterList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
    filterAdapter = new FilterAdapter(context, filters);
    filterAdapter.setListener(new FilterAdapter.OnFilterClickListener() {
      @Override
      public void onFilterClick(FilterEnum f) {
        // selectedIndex is read from the enum itself, so getFilterIndex has to equal the enum's
        // position in filters for filters[selectedIndex] to be this same filter.
        selectedIndex = f.getFilterIndex(); //记录下标选定的滤镜
        //执行滤镜效果，但是不进行链记录，直到用户确定
        applyFilter(f);
      }
    });

    filterList.setAdapter(filterAdapter);
  }

  //query top used filters and bind list to recycle view
  public final void setupTableList() {
    // A new FilterDao is made on every call, so tableLoader is the loader from the latest show.
    tableLoader = new FilterDao();
    List<FilterTable> tables = tableLoader.getTopFilters();
    // The adapter and its layout manager are set up only on the first show; later shows just swap
    // in the fresh top list.
    if(tableAdapter == null) {
      tableAdapter = new FilterTableAdapter(context, tables);
      tableAdapter.setFilters(filters);
      tableList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
      tableList.setAdapter(tableAdapter);
      tableAdapter.setListener(new FilterTableAdapter.OnTableClickListener() {
        @Override
        public void onTableClick(String tableName) {

          //提前的选取正确的滤镜索引
          for(int i = 0;i < FilterPanel.this.filters.length;i++) {
            // Table names are matched to filter names ignoring case and the first match wins; if
            // none matches, selectedIndex keeps its previous value.
            if(FilterPanel.this.filters[i].getFilterName().equalsIgnoreCase(tableName)) {
              selectedIndex = i;
              break;
            }
          }
          FilterEnum f = filters[selectedIndex];

          //执行滤镜效果
          applyFilter(f);
        }
      });
    } else {
      tableAdapter.setTables(tables);
    }
  }


  /**
   * Request code used when launching FilterListActivity.
   */
  static final int RequestCode = 4;

  public void onActivityResult(int requestCode,int resultCode,@Nullable Intent data){
    // The chosen position arrives as the pos extra, defaulting to 0 when absent; it becomes
    // selectedIndex and the list highlight, then is previewed the same way as a tap.
    int pos = data.getIntExtra("pos",0);
    this.selectedIndex = pos;
    filterAdapter.setSelectedIndex(pos);
    applyFilter(filters[pos]);
  }


  //自定义滤镜过程
  public final void applyCustomFilter(FilterEnum next) {
    GpuFilter filter = (GpuFilter) next.getFilter();
    BaseFilter nextFilter = null;
    // The config's class is instantiated again by reflection, which needs a public no-argument
    // constructor, so the recorded GpuFilter (same name, built with 998) holds its own GPU filter
    // object apart from the preview one.
    try {
      Class clazz = filter.getConfig().getClass();
      GPUImageFilter newConfig = (GPUImageFilter) clazz.newInstance();
      nextFilter = new GpuFilter(filter.getFilterName(),998,newConfig);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Carries over the intensity the slider wrote into the preview filter: a slider left at 70
    // gives a recorded filter at 70.
    nextFilter.setIntensity(filter.getIntensity());//设定为当前设置的强度值
    //异步调用ApplyFilterTask显示效果->update
    new ApplyFilterTask().execute(nextFilter);
    // The new filter is rendered in the background and added to the edit chain at once, without
    // waiting for the task to finish.
    callback.addFilter(new EffectFilter(nextFilter));

  }

  //执行滤镜效果->update，其中控制滤镜其效果是否显示，但是不进行链记录，直到用户确定
  public final void applyFilter(FilterEnum next) {
    // Type 0 filters are rendered into a bitmap; any other type is shown by the host as a live
    // effect, with the slider only where AdjustSupport reports support.
    if(next.getType() == 0) {
      intensityBar.setVisibility(View.INVISIBLE);
      callback.setSeekBarVisible(false);
      new ApplyFilterTask().execute(next.getFilter());  //AsyncTask.execute实现异步调用
    } else {
      callback.setSeekBarVisible(true);
      GpuFilter filter = (GpuFilter) next.getFilter();
      GPUImageFilter config = filter.getConfig();
      // adjustSupport is replaced before setProgress below, because setProgress can fire the
      // slider listener, which writes to it.
      adjustSupport = new AdjustSupport(config);
      callback.setEffect(config);
      if(adjustSupport.isSupported()) {
        intensityBar.setVisibility(View.VISIBLE);  //显示调节条
        // Each new adjustable selection restarts the slider at 50.
        intensityBar.setProgress(50);
      } else {
        intensityBar.setVisibility(View.INVISIBLE);
      }
    }
  }

  //异步过滤类
  public final class ApplyFilterTask extends AsyncTask<ImageFilter, Void, Bitmap> {
    /**
     * Working copy made in doInBackground.
     */
    public Bitmap bitmap;
    public Dialog progressDialog;  //弹出框

    @Override
    public void onPreExecute() {
      super.onPreExecute();
      // Non-cancelable loading dialog shown on the main thread before the work starts; the cancel
      // and finish callbacks dismiss it.
      progressDialog = BaseActivity.getLoadingDialog(context, R.string.handle_image, false);  //设置不可取消
      progressDialog.show();  //显示加载滤镜进度
    }

    @Override
    public Bitmap doInBackground(ImageFilter... filters) {
      // Returns null when there is no usable source, which onPostExecute treats as nothing to
      // show.
      if(sourceBitmap != null && !sourceBitmap.isRecycled()) {  //源图未被回收
        // The filter works on a copy so sourceBitmap stays unchanged for Cancel and for later
        // previews.
        bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);  //需要修改故copy
        bitmap = Bitmap.createBitmap(bitmap);
        // Only the first filter passed to execute is used.
        return filters[0].filterBitmap(bitmap);
      } else {
        return null;
      }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onCancelled(Bitmap bitmap) {
      super.onCancelled(bitmap);
      progressDialog.dismiss();
    }

    @Override
    public void onCancelled() {
      super.onCancelled();
      progressDialog.dismiss();
    }

    //bitmap为doInBackground的处理结果
    @Override
    public void onPostExecute(Bitmap bitmap) {
      super.onPostExecute(bitmap);
      progressDialog.dismiss();
      if(bitmap == null) {
        return;
      }
      // The new bitmap reaches the host before the previous result is recycled, so the host has
      // already switched away from it; the new one then becomes filteredBitmap.
      callback.update(bitmap);  //调用FilterView的update实现显示
      if(filteredBitmap != null && !filteredBitmap.isRecycled()) {
        filteredBitmap.recycle();  //回收最后一张保存图
      }
      filteredBitmap = bitmap;
    }
  }

  //实现了滤镜回调接受接口
  public interface FilterPanelListener extends FilterView {
    void setEffect(GPUImageFilter filter); //设置其中hostView显示画布的效果
    /**
     * Receives each slider value to redraw the live effect.
     */
    void setIntensity(int intensity);
    void setSeekBarVisible(boolean visible);  //控制SeekBar显示(多行效果列表用户乱点)

    @Override
    void update(Bitmap bitmap);
  }

}
