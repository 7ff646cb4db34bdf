package com.melladex.imageeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.melladex.imageeditor.ui.activities.CompressParamsActivity;
import com.melladex.imageeditor.ui.activities.EditActivity;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.edit.tools.EditIds;

/**
 * The editor as a user reaches it: consent given (SDKs up), permissions granted, a phone that reports OpenGL ES
 * 2.0, a piece opened exactly as PuzzleActivity.editItemAt opens it, the screen drawing its frames, and the
 * save screen driven to write the file.
 */
public abstract class EditorHost {

    public static final int RED = Color.RED, GREEN = Color.GREEN, BLUE = Color.BLUE, YELLOW = Color.YELLOW;

    @Before
    public void userAndDevice() {
        TestHost.consentGiven();
        TestHost.grantPermissions();
        TestHost.reportGlEs2();
    }

    /** Quadrants red | green over blue | yellow. */
    public static File quadrants(String name, int width, int height) throws IOException {
        return TestHost.photo(name, width, height, canvas -> {
            Paint paint = new Paint();
            int[] colors = {RED, GREEN, BLUE, YELLOW};
            for (int i = 0; i < 4; i++) {
                paint.setColor(colors[i]);
                canvas.drawRect(i % 2 * width / 2f, i / 2 * height / 2f, (i % 2 + 1) * width / 2f, (i / 2 + 1) * height / 2f, paint);
            }
        });
    }

    public static PuzzleBean piece(File photo) {
        PuzzleBean bean = new PuzzleBean();
        bean.setImagePath(photo.getAbsolutePath());
        return bean;
    }

    /** PuzzleActivity.editItemAt: the piece in cache "puzzle", the tool ids as extra, request 998. */
    public static EditActivity edit(PuzzleBean bean) throws InterruptedException {
        BaseApplication.putCache("puzzle", bean);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class).putExtra("ids", EditIds.getIds());
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        settle(activity, () -> activity.freedomView.getBitmap() != null);
        return activity;
    }

    /** One frame: the window draws itself, as the display does after each change. */
    public static void frame(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main looper and draws frames, with real waits for background work, until done (at most 10 s). */
    public static void settle(Activity activity, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            frame(activity);
            if (done.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                frame(activity);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public static void settle(Activity activity) throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            frame(activity);
            Thread.sleep(50);
        }
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        assertTrue("click " + activity.getResources().getResourceEntryName(id), activity.findViewById(id).performClick());
        settle(activity);
    }

    public static void clickItem(Activity activity, int listId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        settle(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle(activity);
    }

    /** A tap on the given child of the list's row. */
    public static void clickItem(Activity activity, int listId, int position, int childId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        settle(activity);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(childId).performClick();
        settle(activity);
    }

    /** A finger dragging the seek bar to progress. */
    public static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
    }

    /** A finger down at the first point, through the others, up at the last (view coordinates). */
    public static void swipe(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Next → CompressParamsActivity with the chosen format (0 png, 1 jpg, 2 webp), quality and size percent →
     * save; returns the file the piece points at afterwards (the editor has finished with RESULT_OK).
     */
    public static File save(EditActivity editor, PuzzleBean bean, int format, int quality, int percent) throws InterruptedException {
        String before = bean.getImagePath();
        click(editor, R.id.next_button);
        Intent next = shadowOf(editor).getNextStartedActivity();
        CompressParamsActivity params = Robolectric.buildActivity(CompressParamsActivity.class, next).setup().get();
        settle(params);
        if (format != 0) {
            click(params, R.id.format_text);
            RecyclerView list = params.typePopup.getContentView().findViewById(R.id.item_filter_popup_recycler);
            list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 400, 400);
            list.findViewHolderForAdapterPosition(format).itemView.findViewById(R.id.bitmap_type_title).performClick();
        }
        ((EditText) params.findViewById(R.id.edt_quality)).setText(String.valueOf(quality));
        drag(params.findViewById(R.id.seek_bar_quality), percent);
        click(params, R.id.save_button);
        settle(params, () -> !before.equals(bean.getImagePath()));
        assertTrue(params.isFinishing() && editor.isFinishing());
        return new File(bean.getImagePath());
    }

    public static Bitmap read(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static void assertPixel(Bitmap bitmap, int x, int y, int expected) {
        int actual = bitmap.getPixel(x, y);
        assertTrue(String.format("(%d,%d) is %08X, expected %08X", x, y, actual, expected), TestHost.near(expected, actual, 40));
    }
}
