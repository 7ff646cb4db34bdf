/*
 * Counts how often each filter is used, in a LitePal table keyed by filter name, and reads back
 * the most used ones.
 */
package app.editor.filter;

import app.filter.ImageFilter;

import com.melladex.imageeditor.modules.filter.FilterTable;

import java.util.List;

import org.litepal.LitePal;

public class FilterDao {
    public void saveFilterUsage(ImageFilter filter){
        List<FilterTable> tables = LitePal.where("filterName = ?",filter.getFilterName()+"").find(FilterTable.class);
        // If no row exists for this name, a new row is inserted with count 1. Otherwise the first
        // matching row's count goes up by one and is written back by its id.
        if(tables.size()==0){
            FilterTable table = new FilterTable();
            table.setFilterIndex(filter.getFilterIndex());
            table.setFilterCount(1);
            table.setFilterName(filter.getFilterName());
            table.save();
        }else{
            FilterTable table = tables.get(0);
            table.setFilterCount(table.getFilterCount()+1);
            table.update(table.getId());
        }
    }

    public List<FilterTable> getTopFilters(){
      // Returns at most five rows, highest usage count first.
      return  LitePal.order("filterCount desc").limit(5).find(FilterTable.class);
    }
}
