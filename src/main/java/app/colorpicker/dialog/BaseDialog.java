/*
 * Sets up a dialog window from hooks that subclasses supply. The constructor applies a transparent
 * background, the layout and optional full-width and bottom placement, then calls initViews and
 * initContent, and finally applies an optional window animation. Touch dispatch is overridden so
 * that a tap outside a focused EditText hides the soft keyboard.
 */
package app.colorpicker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melladex.puzzle.R;

public abstract class BaseDialog extends Dialog {

    public Context context;

    /**
     * context is stored before the hooks run, so initViews and initContent can use it. The hooks
     * run before the subclass constructor body, so a subclass field with an initializer is
     * assigned again after this returns, and any value the hooks wrote to it is lost.
     */
    public BaseDialog(Context context) {
        super(context);

        this.context = context;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(getLayoutId());
        if (isFullWidth()) {
            // Width and height are set on the current attributes and written back, and zero decor
            // padding keeps the content from being inset.
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(layoutParams);
        }
        if (isBottomGravity()) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(layoutParams);
        }
        // initViews runs before initContent, so content setup can use the views it looked up.
        initViews();
        initContent();
        if (hasWindowAnimation()) {
            getWindow().setWindowAnimations(R.style.HeadDialogStyle);
        }
    }

    public boolean hasWindowAnimation() {
        return false;
    }

    public abstract int getLayoutId();

    public boolean isFullWidth() {
        return false;
    }

    public abstract void initViews();

    public abstract void initContent();

    public abstract boolean isBottomGravity();

    /**
     * Both sides are in window coordinates, and a touch on an edge counts as outside. Example: an
     * EditText at (20,100) sized 200x50 spans 20<x<220 and 100<y<150, so a touch at (10,120)
     * returns true.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0], top = leftTop[1];
            int bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN checks the focus, so the keyboard hides when a gesture starts outside
        // the field, and the event still goes through normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, event)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }
}
