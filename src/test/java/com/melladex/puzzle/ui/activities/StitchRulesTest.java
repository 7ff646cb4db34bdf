/*
 * Checks the limits the stitching relies on, mostly by caching hand-made pieces in BaseApplication
 * and building one screen on them. The checks cover clip trim bounds and cancel, sort drag and
 * back, strip cutting of a tall photo, the save height cap, a failed save, and an early touch on
 * the subtitle screen. The helpers piece, clip, drag, slide and longPressAndDragFirstRowDown are
 * also called by StitchJobsTest, so their event timing and geometry serve both suites. Cached
 * pieces are the same objects the screens change, so assertions read them directly.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.base.BaseApplication;
import com.melladex.puzzle.bean.PuzzleBean;
import com.melladex.puzzle.views.SubtitleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the stitching jobs rest on: seam trimming bounds and cancel, reordering, the 6000 px cutting, the
 * 65536 px refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class StitchRulesTest {

    /** A piece as PuzzleAdapter leaves it: size of the photo, thumbnail loaded. */
    static PuzzleBean piece(int width, int height, int color) {
        PuzzleBean bean = new PuzzleBean();
        bean.setImagePath("/dev/null");
        bean.setBitmapWidth(width);
        bean.setBitmapHeight(height);
        // The thumbnail is a quarter of the photo in each dimension and one colour throughout; a
        // 400x600 piece gets 100x150.
        Bitmap thumb = Bitmap.createBitmap(width / 4, height / 4, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(color);
        bean.setBitmap(thumb);
        return bean;
    }

    static ActivityController<ClipActivity> clip(int mode, PuzzleBean first, PuzzleBean second) throws Exception {
        // The clip screen reads its two pieces from the cache under these keys, so they are stored
        // before it is built.
        BaseApplication.putCache("first", first);
        BaseApplication.putCache("second", second);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClipActivity.class).putExtra("mode", mode);
        ActivityController<ClipActivity> controller = Robolectric.buildActivity(ClipActivity.class, intent).setup();
        View view = controller.get().puzzleView;
        // This waits until the puzzle view has a width and its line reports loaded. Only then are
        // the show rects the tests read in place.
        TestHost.settleUntil(() -> view.getWidth() > 0 && controller.get().puzzleView.puzzleLine != null
                && ((app.puzzle.line.BasePuzzleLine) controller.get().puzzleView.puzzleLine).loaded);
        return controller;
    }

    /** A finger on the clip area moving in 7 px steps, as the touch screen reports it. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // There is one move per 7 px along the longer axis, with at least one. A 60 px drag gives
        // 8 moves of 7.5 px.
        int steps = (int) Math.max(1, Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 7);
        for (int i = 1; i <= steps; i++) {
            // Moves are 1 ms apart on the straight line between the two points. The up event lands
            // exactly on the end point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps + 1, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The finger takes the bar's thumb from its end to the given share of the track; returns the value. */
    static int slide(SeekBar bar, float share) {
        // Idling first lets the bar be laid out, since its width and padding define the track.
        shadowOf(Looper.getMainLooper()).idle();
        float start = bar.getPaddingLeft();
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // For example, with 16 px padding on each side of a 232 px bar, the track is 200 px and
        // share 0.8 lands at x = 176.
        float x = start + share * track;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The finger goes down where the thumb currently sits, track * progress / max along the
        // track.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start + track * bar.getProgress() / bar.getMax(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Callers compare against the value the bar actually settled on, not a computed one.
        return bar.getProgress();
    }

    @Test
    public void seamTrimmingStaysWithinEachPieceAndMatchesWhatIsShown() throws Exception {
        PuzzleBean top = piece(400, 600, Color.RED);
        PuzzleBean bottom = piece(400, 300, Color.BLUE);
        // Mode 0 stacks the first piece above the second.
        ClipActivity activity = clip(0, top, bottom).get();
        View area = activity.findViewById(R.id.clip_container);
        float w = area.getWidth();
        float h = area.getHeight();
        float topHeight = top.getOriginalShowRect().height();

        // the upper half trims the top piece from below: a quarter of it
        drag(area, w / 2, h / 4, w / 2, h / 4 + topHeight / 4);
        // Dragging down by a quarter of the top piece's height cuts a quarter off its bottom,
        // giving 1 - 0.25 = 0.75. The show rect shrinks to that share.
        assertEquals(0.75f, top.getBottomPosition(), 0.02f);
        assertEquals(top.getShowRect().height(), topHeight * top.getBottomPosition(), 1f);
        // past its height it stops at nothing left, then back up at the whole piece
        drag(area, w / 2, h / 4, w / 2, h / 4 + topHeight * 2);
        // Twice its height stops at the top position, leaving an empty piece. Three heights up
        // stops at 1, the whole piece.
        assertEquals(top.getTopPosition(), top.getBottomPosition(), 0.001f);
        drag(area, w / 2, h / 4, w / 2, h / 4 - topHeight * 3);
        assertEquals(1f, top.getBottomPosition(), 0.001f);
        assertEquals(topHeight, top.getShowRect().height(), 1f);

        // the lower half trims the bottom piece from above, never past its own bottom
        float bottomHeight = bottom.getOriginalShowRect().height();
        // In the lower half, three heights up moves the bottom piece's top past 0.9 but keeps it
        // at or below its bottom position.
        drag(area, w / 2, h * 3 / 4, w / 2, h * 3 / 4 - bottomHeight * 3);
        assertTrue(bottom.getTopPosition() > 0.9f && bottom.getTopPosition() <= bottom.getBottomPosition());
        assertEquals(bottomHeight * (1 - bottom.getTopPosition()), bottom.getShowRect().height(), 1f);
    }

    @Test
    public void cancelPutsBothPiecesBackConfirmKeepsTheTrim() throws Exception {
        // Mode 0 is stacked and mode 1 side by side. Each drag moves 60 px towards the seam along
        // that mode's axis.
        for (int mode : new int[]{0, 1}) {
            PuzzleBean first = piece(400, 600, Color.RED);
            PuzzleBean second = piece(400, 300, Color.BLUE);
            ActivityController<ClipActivity> controller = clip(mode, first, second);
            View area = controller.get().findViewById(R.id.clip_container);
            float w = area.getWidth();
            float h = area.getHeight();
            // one finger in each half: towards the seam and back from it
            drag(area, w / 4, h / 4, mode == 0 ? w / 4 : w / 4 + 60, mode == 0 ? h / 4 + 60 : h / 4);
            drag(area, w * 3 / 4, h * 3 / 4, mode == 0 ? w * 3 / 4 : w * 3 / 4 - 60, mode == 0 ? h * 3 / 4 - 60 : h * 3 / 4);
            float[] trimmed = {first.getBottomPosition(), first.getRightOffset(), second.getTopPosition(), second.getLeftOffset()};
            // The array is the failure message. The only value checked is the second piece's trim:
            // its top position in mode 0, its left offset in mode 1.
            assertNotEquals(Arrays.toString(trimmed), 0f, trimmed[mode == 0 ? 2 : 3], 0.001f);

            // Cancel must restore all four trim values to untrimmed: bottom 1, top 0, and no right
            // or left offset.
            controller.get().findViewById(R.id.iv_cancel).performClick();
            assertEquals(1f, first.getBottomPosition(), 0f);
            assertEquals(0f, second.getTopPosition(), 0f);
            assertEquals(0f, first.getRightOffset(), 0f);
            assertEquals(0f, second.getLeftOffset(), 0f);
            controller.destroy();
            if (mode == 0) {
                continue; // confirming a trim of stacked pieces: StitchJobsTest's trimming job
            }

            // The same beans, now untrimmed, are reused, along with w and h measured on the first
            // screen.
            controller = clip(mode, first, second);
            area = controller.get().findViewById(R.id.clip_container);
            drag(area, w * 3 / 4, h * 3 / 4, w * 3 / 4 - 60, h * 3 / 4);
            controller.get().findViewById(R.id.tv_confirm).performClick();
            // Confirm sets RESULT_OK, and the second piece's left offset stays in place.
            assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
            assertTrue(second.getLeftOffset() > 0);
            controller.destroy();
        }
    }

    /** Long-press on the first row, then drag it a row and a bit down. */
    static void longPressAndDragFirstRowDown(RecyclerView recycler) {
        View row = recycler.getChildAt(0);
        float x = row.getWidth() / 2f;
        float y = row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 800 ms on the main looper's clock is longer than the platform's default
        // long-press timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (int i = 1; i <= 15; i++) {
            // Fifteen moves, 16 ms apart on both the event times and the looper clock, end 1.2 row
            // heights below the start.
            recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 800 + i * 16, MotionEvent.ACTION_MOVE, x, y + i * row.getHeight() * 1.2f / 15, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        recycler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirming the new order is StitchJobsTest's reorder job; back puts the old order back. */
    @Test
    public void dragReordersBackRestores() throws Exception {
        PuzzleBean a = piece(400, 300, Color.RED);
        PuzzleBean b = piece(400, 300, Color.GREEN);
        PuzzleBean c = piece(400, 300, Color.BLUE);
        List<PuzzleBean> list = new ArrayList<>(Arrays.asList(a, b, c));
        // SortActivity reads this list from the cache. The assertions below show it reorders the
        // same list object.
        BaseApplication.putCache("puzzle_list", list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortActivity.class).putExtra("mode", 0);
        SortActivity activity = Robolectric.buildActivity(SortActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.recycle_view);
        shadowOf(Looper.getMainLooper()).idle();

        longPressAndDragFirstRowDown(recycler);
        // Moving the first row down one row swaps a and b in the very list that was passed in.
        assertEquals(Arrays.asList(b, a, c), list);

        activity.findViewById(R.id.back_view).performClick();
        // Back puts the old order back in that same list.
        assertEquals(Arrays.asList(a, b, c), list);
    }

    @Test
    public void photosOver6000PxAreCutInto3000PxStripsAlongTheStitchOnly() throws Exception {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.consentGiven();
        TestHost.photo("tall.jpg", 200, 7000, Color.RED);

        // One photo is picked, yet open waits for three pieces, because the photo arrives as
        // strips.
        PuzzleActivity puzzle = StitchJobsTest.open(StitchJobsTest.pick(3, 1), 3);
        int[] heights = new int[3];
        for (int i = 0; i < 3; i++) {
            PuzzleBean strip = puzzle.puzzleList.get(i);
            android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only each strip file's size. That size must keep the full
            // 200 px width and match the bean's recorded height.
            android.graphics.BitmapFactory.decodeFile(strip.getImagePath(), o);
            assertEquals(200, o.outWidth);
            assertEquals(strip.getBitmapHeight(), o.outHeight);
            heights[i] = o.outHeight;
        }
        // 7000 = 3000 + 3000 + 1000, so the strips are 3000 px each and the remainder comes last.
        assertEquals("[3000, 3000, 1000]", Arrays.toString(heights));

        // side by side cuts across the width, so a photo taller than 6000 px is refused
        PuzzleActivity wide = Robolectric.buildActivity(PuzzleActivity.class, StitchJobsTest.pick(6, 1)).setup().get();
        assertTrue(TestHost.settleUntil(wide::isFinishing));
        assertEquals("图片高度过大", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveRefusesAnImageTallerThan65536UntilItIsNarrowed() throws Exception {
        List<PuzzleBean> list = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PuzzleBean bean = new PuzzleBean();
            bean.setBitmapWidth(1000);
            bean.setBitmapHeight(30000);
            list.add(bean);
        }
        BaseApplication.putCache("puzzle_list", list);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("mode", 0);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();

        // 3 x 30000 at width 1000
        save.findViewById(R.id.save_button).performClick();
        // At width 1000, 3 x 30000 = 90000 rows exceed 65536. Saving shows the toast and starts no
        // activity.
        assertEquals("请调整输出尺寸", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(save).getNextStartedActivity());

        // Narrowing the width scales the height down. The slider value is kept to compare with the
        // task.
        int width = slide(save.findViewById(R.id.size_seek_bar), 0.7f);
        save.findViewById(R.id.save_button).performClick();
        Intent loading = shadowOf(save).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The save screen leaves its task in the cache under delegate, where it is taken as a
        // HorizontalPuzzleTask.
        app.puzzle.HorizontalPuzzleTask task = BaseApplication.takeCache("delegate");
        assertEquals(width, task.width);
        assertTrue(task.totalHeight <= 65536);
    }

    @Test
    public void aFailedSaveStopsTheSpinnerAndItsTextLeaves() throws Exception {
        // the photo was removed from the device after it was picked
        PuzzleBean gone = piece(400, 300, Color.RED);
        // This path points into the cache directory, where no file was written.
        gone.setImagePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getAbsolutePath());
        BaseApplication.putCache("puzzle_list", new ArrayList<>(Arrays.asList(gone)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("mode", 0);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        save.findViewById(R.id.save_button).performClick();

        // LoadingActivity is built from the intent the save screen started, and it runs the save
        // there.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, shadowOf(save).getNextStartedActivity()).setup().get();
        TextView go = loading.findViewById(R.id.tv_activity_loading_go);
        // Once the save fails, the go text changes to the failure text and the spinner is hidden.
        assertTrue(TestHost.settleUntil(() -> "保存失败".contentEquals(go.getText())));
        assertEquals(View.GONE, loading.findViewById(R.id.img_activity_loading_progress).getVisibility());
        go.performClick();
        assertTrue(loading.isFinishing());
    }

    @Test
    public void aTouchBeforeTheSubtitleBarsAreLaidOutIsIgnored() throws Exception {
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.consentGiven();
        TestHost.photo("a.jpg", 400, 300, Color.RED);
        TestHost.photo("b.jpg", 400, 301, Color.BLUE);
        ActivityController<SubtitleAdjustActivity> controller =
                Robolectric.buildActivity(SubtitleAdjustActivity.class, StitchJobsTest.pick(4, 2)).create().start().resume();
        // the finger lands before the first frame has placed the bars
        SubtitleView view = controller.get().subtitleView;
        // A tap at this point must not stop the screen. Once visible, imageRect is set as usual.
        TestHost.tap(view, 10, 10);
        controller.visible();
        assertTrue(TestHost.settleUntil(() -> view.imageRect != null));
    }
}
