/*
 * Drives the image editor's tools end to end on a generated picture and checks the result by
 * saving and decoding it, or by reading the editor's current bitmap, history and state. Most tests
 * use a 400x200 picture whose assertions fix red top-left, green top-right, blue bottom-left and
 * yellow bottom-right quadrants, so each tool's geometry shows up as quadrant colours at sampled
 * pixels. Tools whose work finishes later are awaited with settle and a condition before saving. A
 * few tests replace the background executor with a list, so the order of taps and running tasks is
 * set by the test. The filter-ranking test uses FilterDao directly, without the editor.
 */
package com.melladex.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;

import com.melladex.imageeditor.ui.activities.EditActivity;
import com.melladex.imageeditor.views.IncreaseView;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.PuzzleBean;

import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melladex.imageeditor.modules.filter.FilterItemGenerator;
import com.melladex.imageeditor.modules.filter.FilterTable;
import com.melladex.imageeditor.ui.activities.CompressParamsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;

import app.editor.core.RotateAction;
import app.editor.filter.FilterDao;

/** The image editor's tools: each CPU tool on a piece, saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest extends EditorHost {

    @Test
    public void cropToSquareKeepsTheMiddle() throws Exception {
        // A 1:1 crop of 400x200 keeps the centred 200x200, x 100 to 300: output (50,50) is source
        // (150,50) in the red half and output (150,50) is source (250,50) in the green half.
        PuzzleBean bean = piece(quadrants("crop.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.crop_layout);
        clickItem(editor, R.id.ratio_list, 1);          // 1:1
        click(editor, 2131296626);                       // 裁剪
        // Saving before the crop is recorded as one history step would save the uncropped picture.
        settle(editor, () -> editor.editHistory.getFilterCount() == 1);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertEquals(200, out.getWidth());
        assertEquals(200, out.getHeight());
        assertPixel(out, 50, 50, RED);
        assertPixel(out, 150, 50, GREEN);
        assertPixel(out, 50, 150, BLUE);
        assertPixel(out, 150, 150, YELLOW);
    }

    @Test
    public void rotateNinetyTurnsThePiece() throws Exception {
        PuzzleBean bean = piece(quadrants("rotate.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.rotate_layout);
        // A quarter turn anticlockwise moves the top-right green to the top-left and the top-left
        // red to the bottom-left, giving a 200x400 result.
        click(editor, R.id.rotate_90);                   // -90°: a quarter turn anticlockwise
        click(editor, R.id.rotateConfirmButton);
        // The turn is done once the current bitmap becomes taller than it is wide.
        settle(editor, () -> editor.currentBitmap.getHeight() > editor.currentBitmap.getWidth());
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertEquals(200, out.getWidth());
        assertEquals(400, out.getHeight());
        assertPixel(out, 50, 100, GREEN);
        assertPixel(out, 150, 100, YELLOW);
        assertPixel(out, 50, 300, RED);
        assertPixel(out, 150, 300, BLUE);
    }

    @Test
    public void mirrorSwapsLeftAndRight() throws Exception {
        PuzzleBean bean = piece(quadrants("mirror.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.text_layout);
        click(editor, R.id.flip_horizontal);
        click(editor, R.id.flip_confirm);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // Green at (100,50) and red at (300,50) show the left and right halves have changed places
        // while rows stay put.
        assertPixel(out, 100, 50, GREEN);
        assertPixel(out, 300, 50, RED);
        assertPixel(out, 100, 150, YELLOW);
        assertPixel(out, 300, 150, BLUE);
    }

    @Test
    public void colourAdjustDarkens() throws Exception {
        PuzzleBean bean = piece(quadrants("colour.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.blur_layout);
        drag(editor.findViewById(R.id.bright_seekBar), 64);      // 亮度 about half
        click(editor, R.id.button_panel_confirm);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // Red 255 drops to 128 (0x80) in the left half, and yellow at bottom-right keeps zero blue
        // while its red and green both halve.
        assertPixel(out, 100, 50, 0xFF800000);
        assertPixel(out, 300, 150, 0xFF808000);
    }

    @Test
    public void blackAndWhiteFilterGreys() throws Exception {
        PuzzleBean bean = piece(quadrants("filter.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.effect_layout);
        clickItem(editor, R.id.filterList, 2);            // 黑白 (PhotoProcessing)
        // Waits for the filter result before confirming, because confirming earlier would commit
        // the unfiltered picture.
        settle(editor, () -> editor.currentBitmap != null && grey(editor.currentBitmap.getPixel(10, 10)));
        click(editor, R.id.filterConfirmButton);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // All four quadrant centres must come out grey, whatever colour they started as.
        for (int[] p : new int[][]{{100, 50}, {300, 50}, {100, 150}, {300, 150}}) {
            assertEquals(true, grey(out.getPixel(p[0], p[1])));
        }
    }

    @Test
    public void beautyWhitens() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("beauty.jpg", 300, 200, 0xFF808080));
        EditActivity editor = edit(bean);
        click(editor, R.id.doodle_layout);
        drag(editor.findViewById(R.id.sb_whitelevel), 10);
        // Whitening starts from 128 grey, so a red channel above 150 means the effect has been
        // applied.
        settle(editor, () -> android.graphics.Color.red(editor.currentBitmap.getPixel(10, 10)) > 150);
        click(editor, 2131296624);                       // 完成
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertPixel(out, 150, 100, 0xFFAEAEAE);         // 128 → 174 at full whitening
    }

    @Test
    public void contrastPreviewsOnTheGpuViewOnly() throws Exception {
        // GPUImage constructs (the device reports GL ES 2.0) but Robolectric has no EGL to run a shader, so
        // confirming a GPU adjustment cannot be computed here; the preview and cancel are.
        EditActivity editor = edit(piece(quadrants("gpu.png", 400, 200)));
        click(editor, R.id.adjust_layout);
        assertEquals(View.VISIBLE, editor.gpuImageView.getVisibility());
        // The adjust panel starts on contrast: the GPU filter is a contrast filter and the label
        // agrees.
        assertTrue(editor.gpuAdjustTool.effect instanceof GPUImageContrastFilter);
        assertEquals("对比度:", ((TextView) editor.findViewById(R.id.adjustLabel)).getText().toString());
        drag(editor.findViewById(R.id.adjust_intensity_bar), 80);
        click(editor, R.id.adjustCancelButton);
        assertEquals(View.GONE, editor.gpuImageView.getVisibility());
        // Cancel must leave no step in the history even after the slider moved.
        assertEquals(0, editor.editHistory.getFilterCount());
    }

    @Test
    public void mostUsedFiltersRankFirstFiveAtMost() {
        FilterItemGenerator.FilterEnum[] filters = FilterItemGenerator.getFilters(RuntimeEnvironment.getApplication());
        FilterDao dao = new FilterDao();
        // filter index, times confirmed (more than other tests confirm any filter)
        int[] uses = {7, 11, 8, 14, 9, 12, 10, 10, 11, 13, 12, 15};
        // Pairs of filter index and count: 7 ×11, 8 ×14, 9 ×12, 10 ×10, 11 ×13, 12 ×15.
        for (int i = 0; i < uses.length; i += 2) {
            for (int n = 0; n < uses[i + 1]; n++) {
                dao.saveFilterUsage(filters[uses[i]]);
            }
        }
        List<FilterTable> top = dao.getTopFilters();
        assertEquals(5, top.size());
        // Sorted by count that is 12 (15), 8 (14), 11 (13), 9 (12), 7 (11); index 10 with 10 uses
        // is sixth and falls off the top five.
        int[] expected = {12, 8, 11, 9, 7};
        for (int i = 0; i < 5; i++) {
            assertEquals(filters[expected[i]].getFilterName(), top.get(i).getFilterName());
        }
        assertEquals(15, top.get(0).getFilterCount());
    }

    @Test
    public void cancelledToolsLeaveNoStepAndRestoreThePicture() throws Exception {
        PuzzleBean bean = piece(quadrants("undo.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.effect_layout);
        clickItem(editor, R.id.filterList, 2);
        // Confirms the filter really changed the preview, so the red at (10,10) asserted later
        // proves the cancel restored it.
        settle(editor, () -> grey(editor.currentBitmap.getPixel(10, 10)));
        click(editor, R.id.filterCancelButton);
        click(editor, R.id.text_layout);
        click(editor, R.id.flip_horizontal);
        click(editor, R.id.flip_cancel);
        assertEquals(0, editor.editHistory.getFilterCount());
        // Zero state with an empty history is what lets the cancel button finish without a prompt.
        assertEquals(0, editor.editState);
        assertPixel(editor.currentBitmap, 10, 10, RED);
        click(editor, R.id.cancel_button);               // nothing to lose: leaves without asking
        assertEquals(true, editor.isFinishing());
    }

    @Test
    public void sizePercentStartsAt2000AndRefusesUnder100() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("big.jpg", 2500, 1250, 0xFF336699));
        EditActivity editor = edit(bean);
        click(editor, R.id.next_button);
        CompressParamsActivity params = Robolectric.buildActivity(CompressParamsActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        TextView size = params.findViewById(R.id.text_size);
        SeekBar bar = params.findViewById(R.id.seek_bar_quality);
        // At progress 80 a 2500x1250 photo shows 2000X1000, i.e. the percentage of each side.
        assertEquals(80, bar.getProgress());
        assertEquals("2000X1000", size.getText().toString());
        // 7% gives 175x87.5, shown as 87, and the bar jumps back to 80 with a toast; at 10% the
        // 125 height passes, matching the name's limit of 100.
        drag(bar, 7);                                     // 175x87: too small
        assertEquals(80, bar.getProgress());
        assertEquals("2000X1000", size.getText().toString());
        assertEquals("图片尺寸过小", ShadowToast.getTextOfLatestToast());
        drag(bar, 10);
        assertEquals("250X125", size.getText().toString());
    }

    /**
     * Grey when red is within 11 of green and green within 11 of blue; red and blue are not
     * compared directly, so they may differ by up to 22.
     */
    static boolean grey(int c) {
        int r = android.graphics.Color.red(c), g = android.graphics.Color.green(c), b = android.graphics.Color.blue(c);
        return Math.abs(r - g) < 12 && Math.abs(g - b) < 12;
    }

    // --- rotate, mirror and colour: confirmed angles, chained flips, contrast and the colour preview ---

    @Test
    public void fineRotationCountsOncePerConfirm() throws Exception {
        EditActivity editor = edit(piece(quadrants("fine.png", 400, 200)));
        // Two separate rotate sessions, each opened and confirmed on its own.
        for (int i = 0; i < 2; i++) {
            click(editor, R.id.rotate_layout);
            View ruler = editor.findViewById(R.id.scalePointer);
            long t = SystemClock.uptimeMillis();
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
            // A 50-pixel move to the left on the ruler.
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 10, 0));  // five ticks
            settle(editor);
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 10, 0));
            settle(editor);
            click(editor, R.id.rotateConfirmButton);
            settle(editor, () -> editor.editState == 0);
        }
        // Each confirm records its own five-degree step rather than a running total of ten.
        assertEquals(5, ((RotateAction) editor.editHistory.filters.get(0)).angle);
        assertEquals(5, ((RotateAction) editor.editHistory.filters.get(1)).angle);
    }

    @Test
    public void mirrorAfterResetStartsFromTheOriginal() throws Exception {
        EditActivity editor = edit(piece(quadrants("reflip.png", 400, 200)));
        click(editor, R.id.text_layout);
        click(editor, R.id.flip_horizontal);
        click(editor, R.id.flip_reset);
        click(editor, R.id.flip_vertical);
        // Waits until the top-left is no longer red within 40 per channel, so the vertical flip
        // has run.
        settle(editor, () -> !TestHost.near(RED, editor.currentBitmap.getPixel(10, 10), 40));
        // Blue, the original bottom-left, rather than yellow shows the vertical flip started from
        // the unflipped picture after reset.
        assertPixel(editor.currentBitmap, 10, 10, BLUE);
    }

    @Test
    public void twoQuickMirrorTapsCancelOut() throws Exception {
        EditActivity editor = edit(piece(quadrants("twice.png", 400, 200)));
        click(editor, R.id.text_layout);
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);   // a slow phone: both taps land before either flip ends
        // Both taps are made before any queued task runs; running the list afterwards replays the
        // two flips in order.
        editor.findViewById(R.id.flip_horizontal).performClick();
        editor.findViewById(R.id.flip_horizontal).performClick();
        pending.forEach(Runnable::run);
        settle(editor);
        // Red back at the top-left shows the second flip applied to the first flip's output, so
        // the two cancel out.
        assertPixel(editor.currentBitmap, 10, 10, RED);
    }

    @Test
    public void rotationKeepsTheConfirmedAngleWhenTheBarMovesAfter() throws Exception {
        EditActivity editor = edit(piece(quadrants("late.png", 400, 200)));
        click(editor, R.id.rotate_layout);
        click(editor, R.id.rotate_90);
        List<Runnable> pending = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pending::add);   // the rotation has not run yet
        editor.findViewById(R.id.rotateConfirmButton).performClick();
        // The bar moves after confirm but before the queued rotation runs.
        drag(editor.findViewById(R.id.rotateAngle), 180);        // back to 0°
        pending.forEach(Runnable::run);
        settle(editor, () -> editor.editState == 0);
        // The history keeps the angle set at confirm time, and the bitmap is portrait as a quarter
        // turn gives.
        assertEquals(-90, ((RotateAction) editor.editHistory.filters.get(0)).angle);
        assertTrue(editor.currentBitmap.getHeight() > editor.currentBitmap.getWidth());
    }

    @Test
    public void fullContrastTurnsBlueRed() throws Exception {
        PuzzleBean bean = piece(quadrants("contrast.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.blur_layout);
        drag(editor.findViewById(R.id.contrast_seekBar), 254);   // about 90° about each colour axis
        click(editor, R.id.button_panel_confirm);
        Bitmap shown = editor.currentBitmap;
        // The point a quarter across and three quarters down is the bottom-left quadrant's centre
        // at any display size, where blue started.
        assertPixel(shown, shown.getWidth() / 4, shown.getHeight() * 3 / 4, RED);
        // The saved file must agree with the preview, so (100,150), the bottom-left centre in full
        // size, is red too.
        assertPixel(read(save(editor, bean, 0, 100, 100)), 100, 150, RED);
    }

    @Test
    public void colourPreviewTakesTheShapeOfATurnedPicture() throws Exception {
        EditActivity editor = edit(piece(quadrants("shape.png", 400, 200)));
        click(editor, R.id.blur_layout);
        // Opening and cancelling the colour panel first means it has been shown once with the
        // landscape picture before the turn.
        click(editor, R.id.button_panel_cancel);
        click(editor, R.id.rotate_layout);
        click(editor, R.id.rotate_90);
        click(editor, R.id.rotateConfirmButton);
        settle(editor, () -> editor.currentBitmap.getHeight() > editor.currentBitmap.getWidth());
        click(editor, R.id.blur_layout);
        Rect shown = ((IncreaseView) editor.findViewById(R.id.adjustView)).drawRect;
        // The rectangle is in the message so a failure shows its size.
        assertTrue(shown.toString(), shown.height() > shown.width());
    }
}
