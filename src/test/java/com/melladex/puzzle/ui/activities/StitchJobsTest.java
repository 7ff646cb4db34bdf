/*
 * Drives whole stitching jobs through the app's screens under Robolectric, from photos written to
 * the fake gallery to a saved JPEG read back and checked pixel by pixel. In each job a home tile
 * and a gallery pick open the next screen, the piece list is edited through popups and child
 * screens, and SaveActivity with LoadingActivity writes the file. Each photo is painted in two
 * colours and recorded in the colors map under its "WxH" key, which is how colorOf and
 * assertStacked know what a piece must show; that is why the photos of one test differ in size.
 * Child screens started for a result are built by hand and their result is fed back with
 * receiveResult, so the pieces they change are the same PuzzleBean objects the puzzle screen later
 * saves.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import app.data.RecordRepository;
import app.dialog.ColorPickerDialog;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.PuzzleBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Long image, side by side and subtitle stitching from the home screen to the saved
 * JPEG, and what trimming and the piece tools change in it.
 */
@RunWith(RobolectricTestRunner.class)
public class StitchJobsTest {

    /** Each photo's colours (above, lowest 40 %), by its size (every photo of a test has its own size). */
    private final Map<String, int[]> colors = new HashMap<>();

    @Before
    public void setUp() {
        // Each test goes through the gallery and the save flow, so permissions, the media store
        // and consent are prepared before it writes its own photos.
        TestHost.grantPermissions();
        TestHost.registerMediaStore();
        TestHost.consentGiven();
    }

    @Test
    public void longImageOfThreePhotosIsAsWideAsChosen() throws Exception {
        // Each photo is one solid colour. Any sampled point of a piece then shows that colour,
        // whatever part of it is kept.
        photo("a.jpg", 300, 200, Color.RED, Color.RED);
        photo("b.jpg", 200, 400, Color.GREEN, Color.GREEN);
        photo("c.jpg", 600, 300, Color.BLUE, Color.BLUE);
        // Tile 3 with three picks leads to the long image screen. open waits until all three
        // pieces are listed and the first thumbnail is loaded.
        PuzzleActivity puzzle = open(pick(3, 3), 3);

        SaveActivity save = toSave(puzzle);
        // The slider's value is the output width. The label must show the same number before
        // saving, and the file must come out exactly that wide.
        int width = StitchRulesTest.slide(save.findViewById(R.id.size_seek_bar), 0.8f);
        assertEquals(Integer.toString(width), ((TextView) save.findViewById(R.id.size_value_text)).getText().toString());
        Bitmap out = TestHost.read(saveAndShow(save, 0));

        assertEquals(width, out.getWidth());
        // With no border, each piece spans the full width, and the pieces' scaled heights must add
        // up to the file's height.
        assertStacked(out, puzzle.puzzleList, 0);
    }

    @Test
    public void sideBySideOfThreePhotosIsAsHighAsChosen() throws Exception {
        photo("a.jpg", 300, 200, Color.RED, Color.RED);
        photo("b.jpg", 200, 400, Color.GREEN, Color.GREEN);
        photo("c.jpg", 600, 300, Color.BLUE, Color.BLUE);
        // Tile 6 leads to the same puzzle screen, but with the horizontal adapter.
        PuzzleActivity puzzle = open(pick(6, 3), 3);
        assertTrue(puzzle.adapter instanceof app.puzzle.adapter.HorizontalPuzzleAdapter);

        SaveActivity save = toSave(puzzle);
        // Here the slider sets the output height, and record type 3 is expected for this job.
        int height = StitchRulesTest.slide(save.findViewById(R.id.size_seek_bar), 0.8f);
        String path = saveAndShow(save, 3);

        // the pieces are written turned, as rows; EXIF orientation 8 turns the file back
        Bitmap raw = TestHost.read(path);
        // Because the file is stored turned, its width is the chosen height and the pieces run
        // down its rows.
        assertEquals(height, raw.getWidth());
        int y = 0;
        for (PuzzleBean bean : puzzle.puzzleList) {
            // This is each piece's width at the chosen height. For example, a 300x200 photo at
            // height 400 gives 300 / (200 / 400) = 600 rows of the raw file, and its colour is
            // sampled at the middle of those rows.
            int w = (int) (bean.getBitmapWidth() / (1f * bean.getBitmapHeight() / height));
            TestHost.assertNear(colorOf(bean), raw.getPixel(height / 2, y + w / 2), 11);
            y += w;
        }
        // The pieces' widths must fill the raw file's height exactly, leaving no rows over.
        assertEquals(y, raw.getHeight());
        // The saved path is parsed as a URI to read the EXIF tag; ORIENTATION_ROTATE_270 is the
        // value 8.
        try (InputStream in = resolverOpen(path)) {
            assertEquals(ExifInterface.ORIENTATION_ROTATE_270, new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        }
    }

    @Test
    public void subtitleStitchKeepsTheFirstPhotoAndTheBandOfTheOthers() throws Exception {
        // film frames: picture above, subtitle strip in the lowest 40 %
        photo("a.jpg", 400, 300, Color.RED, Color.WHITE);
        // Heights of 300, 301 and 302 keep the three colors keys apart even though the widths are
        // the same.
        photo("b.jpg", 400, 301, Color.GREEN, Color.YELLOW);
        photo("c.jpg", 400, 302, Color.BLUE, Color.CYAN);
        // Tile 4 with three picks leads to the subtitle adjust screen, which is built here from
        // the intent the home screen started.
        Intent adjust = pick(4, 3);
        SubtitleAdjustActivity subtitle = Robolectric.buildActivity(SubtitleAdjustActivity.class, adjust).setup().get();
        // imageRect stays null until the view has placed the photo. The drag below needs it to
        // know where the bar is.
        assertTrue(TestHost.settleUntil(() -> subtitle.subtitleView.imageRect != null));
        // the user lifts the upper bar from 80 % to about 70 % of the photo
        android.graphics.RectF image = subtitle.subtitleView.imageRect;
        float barY = subtitle.subtitleView.upperBar.centerY();
        // Raising the upper bar by a tenth of the image height moves it from about 80 % to about
        // 70 %.
        StitchRulesTest.drag(subtitle.subtitleView, image.centerX(), barY, image.centerX(), barY - image.height() * 0.1f);
        subtitle.findViewById(R.id.confirm_button).performClick();

        // Confirm starts the puzzle screen in mode 2. That screen is then built from this same
        // intent.
        Intent next = shadowOf(subtitle).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("mode", -1));
        PuzzleActivity puzzle = open(next, 3);
        List<PuzzleBean> pieces = puzzle.puzzleList;
        // Pieces after the first keep only the part below the bar, so the second starts at about
        // 0.7. The middle of its kept part, about 0.85, lies in the lowest 40 %, which holds the
        // strip colour.
        assertEquals(0.7f, pieces.get(1).getTopPosition(), 0.02f);
        // on screen too, the rows of the second and third photo show their subtitle strip over their whole height
        assertTrue(TestHost.settleUntil(() -> pieces.get(2).getBitmap() != null));
        TestHost.settle();
        RecyclerView list = puzzle.findViewById(R.id.recycler_view);
        for (int i = 1; i < 3; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            Bitmap shown = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(shown));
            // Samples at 15 %, 50 % and 85 % of each row must all show the lower colour. This
            // proves the row shows only the strip, not the picture above it.
            for (float y : new float[]{0.15f, 0.5f, 0.85f}) {
                TestHost.assertNear(colors.get(pieces.get(i).getBitmapWidth() + "x" + pieces.get(i).getBitmapHeight())[1], shown.getPixel(row.getWidth() / 2, (int) (row.getHeight() * y)), 11);
            }
        }
        // Subtitle jobs are recorded with type 1.
        Bitmap out = TestHost.read(saveAndShow(toSave(puzzle), 1));

        // the first photo whole, the others only their subtitle strip
        assertStacked(out, pieces, 0);
    }

    @Test
    public void trimmingTheSeamShortensTheSavedImage() throws Exception {
        // Untrimmed, the two 300-wide photos would stack to 400 + 200 = 600 rows. The last
        // assertion compares against that.
        photo("a.jpg", 300, 400, Color.RED, Color.RED);
        photo("b.jpg", 300, 200, Color.BLUE, Color.BLUE);
        PuzzleActivity puzzle = open(pick(3, 2), 2);
        PuzzleBean top = puzzle.puzzleList.get(0);
        assertTrue(TestHost.settleUntil(() -> puzzle.puzzleList.get(1).getBitmap() != null));

        // Option one on the first piece starts ClipActivity for a result, on the seam it shares
        // with the piece below.
        chooseOption(puzzle, 0, R.id.optionOne);
        ShadowActivity.IntentForResult started = shadowOf(puzzle).getNextStartedActivityForResult();
        assertEquals(ClipActivity.class.getName(), started.intent.getComponent().getClassName());
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, started.intent).setup().get();
        View area = clip.findViewById(R.id.clip_container);
        // The original show rect exists once the clip screen has laid the piece out. Its height
        // turns the drag distance into a share of the piece.
        assertTrue(TestHost.settleUntil(() -> top.getOriginalShowRect() != null));
        float shown = top.getOriginalShowRect().height();
        // A drag in the upper quarter, which belongs to the top piece, moves down by half the
        // piece's shown height. That cuts away its lower half, giving a bottom position of 1 - 0.5
        // = 0.5.
        StitchRulesTest.drag(area, area.getWidth() / 2f, area.getHeight() / 4f, area.getWidth() / 2f, area.getHeight() / 4f + shown / 2);
        clip.findViewById(R.id.tv_confirm).performClick();
        // The clip screen is not linked to the puzzle screen, so its result code and intent are
        // handed back by hand.
        shadowOf(puzzle).receiveResult(started.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        assertEquals(0.5f, top.getBottomPosition(), 0.03f);

        Bitmap out = TestHost.read(saveAndShow(toSave(puzzle), 0));
        assertEquals(300, out.getWidth());
        assertStacked(out, puzzle.puzzleList, 0);
        // Trimmed, the top piece contributes about 200 rows, so the file is about 400 high instead
        // of 600.
        assertTrue(out.getHeight() < 600);
    }

    @Test
    public void addedReplacedAndDeletedPiecesAreWhatIsSaved() throws Exception {
        photo("a.jpg", 300, 200, Color.RED, Color.RED);
        photo("b.jpg", 300, 210, Color.GREEN, Color.GREEN);
        PuzzleActivity puzzle = open(pick(3, 2), 2);

        // add: the newest photo in the gallery comes first
        photo("c.jpg", 300, 220, Color.BLUE, Color.BLUE);
        puzzle.findViewById(R.id.puzzle_button_gallery).performClick();
        TestHost.pickInGallery(shadowOf(puzzle).getNextStartedActivity(), 1);
        assertTrue(TestHost.settleUntil(() -> puzzle.puzzleList.size() == 3));
        // replace the first piece, then delete the second
        photo("d.jpg", 300, 230, Color.YELLOW, Color.YELLOW);
        // Option five replaces the first piece with the next pick, d, now the newest photo. Option
        // six then deletes the second piece, so [a, b, c] becomes [d, b, c] and then [d, c].
        chooseOption(puzzle, 0, R.id.optionFive);
        TestHost.pickInGallery(shadowOf(puzzle).getNextStartedActivity(), 1);
        chooseOption(puzzle, 1, R.id.optionSix);

        assertEquals(2, puzzle.puzzleList.size());
        assertEquals(Color.YELLOW, colorOf(puzzle.puzzleList.get(0)));
        assertEquals(Color.BLUE, colorOf(puzzle.puzzleList.get(1)));
        Bitmap out = TestHost.read(saveAndShow(toSave(puzzle), 0));
        assertStacked(out, puzzle.puzzleList, 0);
    }

    @Test
    public void reorderedAndBorderedPiecesAreWhatIsSaved() throws Exception {
        photo("a.jpg", 300, 200, Color.GREEN, Color.GREEN);
        photo("b.jpg", 300, 210, Color.BLUE, Color.BLUE);
        photo("c.jpg", 300, 220, Color.YELLOW, Color.YELLOW);
        PuzzleActivity puzzle = open(pick(3, 3), 3);
        // A copy of the order is taken because the sort changes puzzleList itself.
        List<PuzzleBean> before = new ArrayList<>(puzzle.puzzleList);

        puzzle.findViewById(R.id.puzzle_button_sort).performClick();
        ShadowActivity.IntentForResult started = shadowOf(puzzle).getNextStartedActivityForResult();
        SortActivity sort = Robolectric.buildActivity(SortActivity.class, started.intent).setup().get();
        // The sort screen's rows must be laid out before its first row can be touched.
        shadowOf(Looper.getMainLooper()).idle();
        StitchRulesTest.longPressAndDragFirstRowDown(sort.findViewById(R.id.recycle_view));
        sort.findViewById(R.id.confirm_button).performClick();
        // No result data is passed back. The checks that follow show the puzzle list is already in
        // its new order.
        shadowOf(puzzle).receiveResult(started.intent, shadowOf(sort).getResultCode(), null);
        assertEquals(before.get(1), puzzle.puzzleList.get(0));
        assertEquals(before.get(0), puzzle.puzzleList.get(1));

        // border: a width on the bar, the red swatch, then a custom colour from the picker's presets
        puzzle.findViewById(R.id.puzzle_button_border).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog border = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        // On this dialog, opacitySeekBar sets the border width, as the later getBorderWidth
        // assertion shows.
        int borderWidth = StitchRulesTest.slide(border.opacitySeekBar, 0.4f);
        // Tapping swatch 3 applies its colour at once. The last piece is checked as a sample.
        border.colorList.getChildAt(3).performClick();
        assertEquals(0xFFEB1D21, puzzle.puzzleList.get(2).getBorderColor());
        border.customColorButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The custom button opens a second dialog class. Its preset at index 2 is picked and then
        // saved.
        app.colorpicker.dialog.ColorPickerDialog custom = (app.colorpicker.dialog.ColorPickerDialog) ShadowDialog.getLatestDialog();
        custom.recyclerView.getChildAt(2).findViewById(R.id.view_item_dialog_color_picker).performClick();
        custom.saveButton.performClick();
        assertEquals(borderWidth, puzzle.puzzleList.get(2).getBorderWidth());

        Bitmap out = TestHost.read(saveAndShow(toSave(puzzle), 0));
        // With a border, assertStacked shrinks each piece to the inner width and adds full borders
        // at the outer edges and split borders at the seams.
        assertStacked(out, puzzle.puzzleList, borderWidth);
        int pink = app.colorpicker.dialog.ColorPickerDialog.PRESET_COLORS[2];
        // Samples in the middle of the left border and of the top border must both show the preset
        // colour. The custom colour has therefore replaced the red swatch.
        TestHost.assertNear(pink, out.getPixel(borderWidth / 2, out.getHeight() / 2), 11);
        TestHost.assertNear(pink, out.getPixel(out.getWidth() / 2, borderWidth / 2), 11);
    }

    // ---- the user's steps ----

    /** A photo on the device: its colour above, another in its lowest 40 %. */
    void photo(String name, int width, int height, int color, int lower) throws Exception {
        // TestHost.photo hands this code the photo's canvas. The upper colour fills it, then the
        // lower colour covers everything from 60 % of the height down; for a 300-high photo that
        // is rows 180 to 300.
        TestHost.photo(name, width, height, canvas -> {
            canvas.drawColor(color);
            Paint paint = new Paint();
            paint.setColor(lower);
            canvas.drawRect(0, height * 0.6f, width, height, paint);
        });
        // Colours are keyed by size only, so two photos of one test with the same size would
        // overwrite each other's entry.
        colors.put(width + "x" + height, new int[]{color, lower});
    }

    /** Home tile, then the first photos of the gallery; returns the screen the app opens next. */
    static Intent pick(int tile, int count) throws Exception {
        // Each call builds a new home screen. The tile chooses the job, and count sets how many of
        // the newest gallery photos are picked.
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TestHost.clickTile(home, tile);
        TestHost.pickInGallery(shadowOf(home).getNextStartedActivity(), count);
        // The first activity the home screen started was the gallery, taken above. The next one is
        // the screen the pick leads to.
        return shadowOf(home).getNextStartedActivity();
    }

    /** PuzzleActivity with its pieces listed and the thumbnail of the first one shown. */
    static PuzzleActivity open(Intent intent, int count) throws Exception {
        PuzzleActivity puzzle = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        // A list of the wrong size, or a first thumbnail still missing, fails here, before the
        // pieces are used.
        assertTrue(TestHost.settleUntil(() -> puzzle.puzzleList != null && puzzle.puzzleList.size() == count
                && puzzle.puzzleList.get(0).getBitmap() != null));
        return puzzle;
    }

    /** Tap a piece, then an option of the popup that opens over it. */
    static void chooseOption(PuzzleActivity puzzle, int position, int option) throws Exception {
        RecyclerView list = puzzle.findViewById(R.id.recycler_view);
        // Idling before the tap lets the rows bind so the holder at that position exists. Idling
        // after the tap lets the popup appear.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is taken from the application's shadow as the latest one shown, and its option
        // is clicked by id.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(option).performClick();
        TestHost.settle();
    }

    static SaveActivity toSave(PuzzleActivity puzzle) throws Exception {
        puzzle.findViewById(R.id.button_save).performClick();
        // SaveActivity is built from the intent that the save button started. The idle lets it lay
        // out before its slider is touched.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shadowOf(puzzle).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return save;
    }

    /** Save, LoadingActivity writes the JPEG, the record is kept and the result screen opens on it. */
    static String saveAndShow(SaveActivity save, int recordType) throws Exception {
        save.findViewById(R.id.save_button).performClick();
        // The result TestHost.runLoading returns for the save must be non-null and must carry the
        // path of the written file.
        Intent result = TestHost.runLoading(save);
        assertNotNull("saving failed", result);
        String path = result.getStringExtra("path");
        Intent show = shadowOf(save).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(path, show.getStringExtra("path"));
        // The first record that loadRecords returns must carry the job's type: 0 for long image, 1
        // for subtitle, 3 for side by side.
        assertEquals(recordType, RecordRepository.INSTANCE.loadRecords().get(0).getType());
        return path;
    }

    // ---- reading the file ----

    /**
     * The pieces one under another in list order, each as wide as the image less the borders; the
     * middle of each shows the photo's colour at the middle of its kept part. Borders as the task
     * lays them: full on the outside, half on each side of a seam (the odd pixel below inner pieces).
     */
    void assertStacked(Bitmap out, List<PuzzleBean> pieces, int border) {
        // inner is the width each piece is scaled to. For example, a 300 px image with a 5 px
        // border leaves 290.
        int inner = out.getWidth() - 2 * border;
        int y = 0;
        for (int i = 0; i < pieces.size(); i++) {
            PuzzleBean bean = pieces.get(i);
            float top = bean.getTopPosition();
            float bottom = bean.getBottomPosition();
            // The piece's height at the inner width, times its kept share. A 300x200 photo at
            // inner 240 gives 200 / (300 / 240) = 160 rows, or 80 if its bottom is trimmed to 0.5.
            int h = (int) (bean.getBitmapHeight() / (1f * bean.getBitmapWidth() / inner) * (bottom - top));
            // Space above the piece is the full border before the first piece and border / 2
            // before each later one.
            y += i == 0 ? border : border / 2;
            int[] photo = colors.get(bean.getBitmapWidth() + "x" + bean.getBitmapHeight());
            // The expected colour follows the middle of the kept part. Below 0.6 it is the upper
            // colour, otherwise the strip colour; a piece kept from 0.7 to 1 has its middle at
            // 0.85.
            TestHost.assertNear((top + bottom) / 2 < 0.6f ? photo[0] : photo[1], out.getPixel(out.getWidth() / 2, y + h / 2), 11);
            // Space below the piece is the full border after the last, border / 2 after the first,
            // and border - border / 2 after inner pieces. With border 5 the seams are 2 + 2 = 4
            // after the first piece and 3 + 2 = 5 after later ones, and a lone piece gets the full
            // border on both sides.
            y += h + (i == pieces.size() - 1 ? border : i == 0 ? border / 2 : border - border / 2);
        }
        // The pieces and borders must add up exactly to the file's height.
        assertEquals(y, out.getHeight());
    }

    int colorOf(PuzzleBean bean) {
        // This returns the upper colour only; pieces are told apart by their photo's size.
        return colors.get(bean.getBitmapWidth() + "x" + bean.getBitmapHeight())[0];
    }

    static InputStream resolverOpen(String uri) throws Exception {
        // The string is parsed as a URI and opened through the content resolver. The caller closes
        // the stream.
        return RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri));
    }

    @Test
    public void aSideBySidePieceTrimmedOnTheLeftShowsItsKeptPartAfterThePieceBeforeItGoes() throws Exception {
        // a photo already in the gallery: green left half, blue right half; the newer one comes first
        TestHost.photo("b.jpg", 400, 200, canvas -> {
            canvas.drawColor(Color.BLUE);
            Paint paint = new Paint();
            paint.setColor(Color.GREEN);
            canvas.drawRect(0, 0, 200, 200, paint);
        });
        RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).close();
        photo("a.jpg", 300, 600, Color.RED, Color.RED);
        // Tile 6 with two picks puts the newer red photo first and the green-and-blue photo
        // second.
        PuzzleActivity puzzle = open(pick(6, 2), 2);
        PuzzleBean halves = puzzle.puzzleList.get(1);
        assertEquals(400, halves.getBitmapWidth());
        assertTrue(TestHost.settleUntil(() -> halves.getBitmap() != null));

        // the seam between the two: the finger takes 60 % off the left of the second piece
        chooseOption(puzzle, 0, R.id.optionThree);
        ShadowActivity.IntentForResult started = shadowOf(puzzle).getNextStartedActivityForResult();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, started.intent).setup().get();
        View area = clip.findViewById(R.id.clip_container);
        assertTrue(TestHost.settleUntil(() -> halves.getOriginalShowRect() != null));
        float x = area.getWidth() * 3 / 4f;
        // The drag starts three quarters across, in the second piece's half, and moves left by 60
        // % of its shown width. That trims the same share off its left.
        StitchRulesTest.drag(area, x, area.getHeight() / 2f, x - halves.getOriginalShowRect().width() * 0.6f, area.getHeight() / 2f);
        clip.findViewById(R.id.tv_confirm).performClick();
        shadowOf(puzzle).receiveResult(started.intent, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        // The left offset is in shown pixels, so it is divided by the shown width to give a share.
        assertEquals(0.6f, halves.getLeftOffset() / halves.getOriginalShowRect().width(), 0.05f);

        // the red piece is deleted: the trimmed one takes its row and shows its blue part
        chooseOption(puzzle, 0, R.id.optionSix);
        RecyclerView list = puzzle.findViewById(R.id.recycler_view);
        // After the deletion, row 0 holds the trimmed piece. A quarter across it falls in the kept
        // part, 60 % to 100 % of the photo, which is blue.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        Bitmap shown = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(shown));
        TestHost.assertNear(Color.BLUE, shown.getPixel(row.getWidth() / 4, row.getHeight() / 2), 11);
    }
}
