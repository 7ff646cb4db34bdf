package app.edit.tools;

import android.app.Activity;
import android.view.View;

import com.melladex.puzzle.R;

import java.util.ArrayList;
import java.util.List;

public class EditIds {

    /**
     * Every id here must exist in the activity's layout. showOnly looks each one up and
     * calls setVisibility on the result, which throws if findViewById returns null.
     */
    public static final int[] ALL ={
            R.id.sticker_btn,
            R.id.filter_btn,//滤镜
            R.id.adjust_btn,//调节
            R.id.text_btn,
            R.id.cropbtn,//裁剪
            R.id.dd_btn,
            R.id.mo_btn,//魔法笔
            R.id.pg_ic,
            R.id.xj_btn,
            R.id.blur_btn,
            R.id.pz_btn,
            R.id.frame_btn,//边框
            R.id.beauty_btn,
            R.id.open_btn
    };

    /**
     * This returns the shared array itself, so a caller that writes into it changes the set that
     * later showOnly calls toggle.
     */
    public static int[] getAllIds(){
        return ALL;
    }
    public static int[] basicIds(){
        return new int[]{
                R.id.filter_btn,//滤镜
                R.id.text_btn,
                R.id.cropbtn,//裁剪
                R.id.dd_btn,
                R.id.open_btn
        };
    }
    public static int[] advancedIds(){
        return new int[]{
                R.id.filter_btn,//滤镜
                R.id.adjust_btn,//调节
                R.id.text_btn,
                R.id.cropbtn,//裁剪
                R.id.dd_btn,
                R.id.pg_ic,
                R.id.xj_btn,
                R.id.blur_btn,
                R.id.pz_btn,
                R.id.beauty_btn,
                R.id.frame_btn,//边框
                R.id.open_btn,
        };
    }
    /**
     * The ids last passed to setIds, kept so a follow-up editor screen shows the same tools.
     */
    private static int[] savedIds = ALL;

    //打开编辑页时传递的工具
    public static int[] getIds() {
        return getAllIds();
    }

    public static int[] getDefaultIds() {
        return getAllIds();
    }

    public static int[] getSavedIds() {
        return savedIds;
    }

    /**
     * Remembers the ids and shows only those tools. A null array, as from a missing "ids" extra,
     * shows the default tools.
     */
    public static void setIds(Activity activity, int[] ids) {
        if (ids == null) {
            ids = getDefaultIds();
        }
        savedIds = ids;
        showOnly(activity, ids);
    }

    //显示数组集合中的items，隐藏不存在数组拿的item
    public static void showOnly(Activity activity, int[] ids){
        // Ids not in ALL are ignored, and duplicates are harmless. Only views listed in ALL are
        // ever shown or hidden.
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            list.add(id);
        }
        for(int k : ALL){
            if(list.contains(k)){
                activity.findViewById(k).setVisibility(View.VISIBLE);
            }else{
                activity.findViewById(k).setVisibility(View.GONE);
            }
        }
    }

}
