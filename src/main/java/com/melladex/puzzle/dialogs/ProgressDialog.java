/*
 * Shows a small centered dialog whose image spins without end, as a busy indicator. initViews must
 * run before loadData, since the animator targets the spinner image that initViews looks up.
 * showWhenResumed and dismissWhenResumed each act at once if their lifecycle is already resumed.
 * Otherwise they park a one-shot observer that acts on the next ON_RESUME and removes itself, or
 * only removes itself on ON_DESTROY.
 */
package com.melladex.puzzle.dialogs;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melladex.puzzle.R;

import app.dialog.BaseDialogFragment;
import app.dialog.WindowParams;
import app.image.ScreenUtil;

public class ProgressDialog extends BaseDialogFragment
{
    public ImageView spinnerImage;

    @Override
    @NonNull
    public WindowParams getWindowParams()
    {
        // A square window 86dp on each side, converted to pixels for the current display density
        // and placed at the center.
        WindowParams windowParams = new WindowParams(ScreenUtil.dpToPx(requireContext(), 86), ScreenUtil.dpToPx(requireContext(), 86), false, false, Gravity.CENTER, 0.3f);
        return windowParams;
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.dialog_progress;
    }

    @Override
    public void initViews(@NonNull View contentView)
    {
        spinnerImage = contentView.findViewById(R.id.spinner);
    }

    @Override
    public void loadData()
    {
        // Linear timing, a 1000 ms duration and infinite repeats give one full turn per second at
        // a steady speed, and the restart at 0 degrees shows no jump because 360 and 0 look the
        // same.
        ObjectAnimator animator = ObjectAnimator.ofFloat(spinnerImage, "rotation", 0.0f, 360.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000L);
        animator.start();
    }

    public void dismissWhenResumed()
    {
        // Uses the dialog's own lifecycle, not the activity's, to decide whether dismissing now is
        // allowed.
        Lifecycle lifecycle = getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED)
        {
            dismiss();
        }
        else
        {
            lifecycle.addObserver(new LifecycleObserver()
            {
                // Set after the first removal, so later calls to unregisterOnce return without
                // touching the lifecycle again.
                public boolean dismissed;

                public void unregisterOnce()
                {
                    if (dismissed)
                    {
                        return;
                    }
                    lifecycle.removeObserver(this);
                    dismissed = true;
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onDestroy()
                {
                    unregisterOnce();
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume()
                {
                    // Dismisses before removing the observer; on destroy the observer is only
                    // removed, so a dialog destroyed before it resumes is never dismissed here.
                    dismiss();
                    unregisterOnce();
                }
            });
        }
    }

    public void showWhenResumed(FragmentActivity activity)
    {
        Log.d("ProgressDialog", "currentState:" + activity.getLifecycle().getCurrentState());
        final Lifecycle lifecycle = activity.getLifecycle();
        final FragmentManager manager = activity.getSupportFragmentManager();
        // show commits a fragment transaction, which the FragmentManager rejects once the activity
        // has saved its state, so showing waits until the activity is resumed.
        if (lifecycle.getCurrentState() == Lifecycle.State.RESUMED)
        {
            show(manager, "dialog_progress");
        }
        else
        {
            lifecycle.addObserver(new LifecycleObserver()
            {
                public boolean dismissed;

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void onDestroy()
                {
                    unregisterOnce();
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume()
                {
                    show(manager, "dialog_progress");
                    unregisterOnce();
                }

                public void unregisterOnce()
                {
                    if (dismissed)
                    {
                        return;
                    }
                    lifecycle.removeObserver(this);
                    dismissed = true;
                }
            });
        }
    }
}
