/*
 * Popup that shows a vertical RecyclerView from an inflated layout. Callers supply the adapter
 * through setAdapter and the size through setSize. The popup takes focus and closes when the user
 * touches outside it.
 */
package app.editor.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;

/**
 * T only ties setAdapter to adapters for that view holder type.
 */
public class FilterPopupWindow<T extends RecyclerView.ViewHolder> extends PopupWindow {
    public Context context;
    public LayoutInflater inflater;
    public RecyclerView recyclerView;

    public FilterPopupWindow(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // PopupWindow needs a background drawable to dismiss on outside touches on older Android
        // versions.
        setBackgroundDrawable(new BitmapDrawable());
        View view = inflater.inflate(R.layout.item_popup_filter_recycler, null, false);
        recyclerView = view.findViewById(R.id.item_filter_popup_recycler);
        setContentView(view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        setOutsideTouchable(true);
        setFocusable(true);//设置可获取焦点
    }
    public void setAdapter(RecyclerView.Adapter<T> adapter){
        recyclerView.setAdapter(adapter);
    }
    public void setSize(int width,int height){
        setWidth(width);
        setHeight(height);
    }
}
