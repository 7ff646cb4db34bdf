/*
 * Decides whether a template can be used by parsing the JSON in its "other" field into a
 * ReservedBean. A template with no such data, or with a version code of 1 or lower, counts as
 * compatible.
 */
package app.template.media;

import android.text.TextUtils;

import com.melladex.puzzle.bean.ReservedBean;
import com.melladex.puzzle.bean.TemplateDetailBean;
import com.melladex.puzzle.utils.GsonUtils;

public class TemplateVersionChecker {

    public static boolean isCompatible(TemplateDetailBean template){
        String other = template.getOther();
        if(TextUtils.isEmpty(other)){
            return true;
        }
        ReservedBean reservedBean = GsonUtils.fromJson(other,ReservedBean.class);
        // 模板的版本号大于1时表示不兼容
        if(reservedBean.getVersionCode() > 1){
            return false;
        }
        return true;
    }
}
