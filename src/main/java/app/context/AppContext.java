/*
 * Holds one process-wide Context in a static field, set through a lazily created singleton
 * instance.
 */
package app.context;

import android.content.Context;

public class AppContext {

    public static Context context;
    public static AppContext appContext;

    public static AppContext getInstance(){
        if (appContext == null)
            appContext = new AppContext();
        return appContext;
    }

    public void setContext(Context context){
        this.context = context;
    }
}
