package app.resource;

import com.melladex.puzzle.bean.Resource;

public final class ResourceHelper {


    // type 0 marks a normal resource
    public static boolean isNormal(Resource resource){
        // Any type other than 0, negative values included, counts as not normal.
        if (resource.getType()==0) return true;
        return false;
    }
}
