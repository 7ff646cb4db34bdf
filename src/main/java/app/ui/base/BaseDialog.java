/*
 * Base for dialogs. The constructor sets the subclass layout and applies optional full-width,
 * bottom-gravity and animation window settings. It then calls initView and initData. Touch
 * dispatch hides the soft keyboard when a press lands outside the focused EditText.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melladex.puzzle.R;

public abstract class BaseDialog extends Dialog {
    /**
     * Used to look up the input method service in dispatchTouchEvent.
     */
    public Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;

        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // The subclass hooks here run inside the superclass constructor, before subclass field
        // initializers. They must not depend on subclass fields being set.
        setContentView(getLayoutResId());

        if (isFullWidth()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Clearing the decor padding lets the MATCH_PARENT width reach the window edges.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(lp);
        }
        if (isBottomGravity()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(lp);
        }

        initView();
        initData();

        if (hasWindowAnimations()) {
            // 弹窗动画样式资源
            getWindow().setWindowAnimations(R.style.DialogAnimation);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press is checked. The keyboard is hidden before the event continues through
        // normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window's view tree first. They reach onTouchEvent only if
        // nothing there consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when v is an EditText and the touch lies outside its window rectangle. Edge pixels
     * count as outside: with left 10 and width 100, x = 10 is outside. A null view or a view of
     * another type returns false.
     */
    public boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public abstract int getLayoutResId();

    public abstract void initView();

    public abstract void initData();

    public boolean isFullWidth() {
        return false;
    }

    public boolean hasWindowAnimations() {
        return false;
    }

    public abstract boolean isBottomGravity();
}
