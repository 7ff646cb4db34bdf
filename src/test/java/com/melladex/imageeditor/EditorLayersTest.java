/*
 * Each test builds a photo through TestHost, opens it in the editor with the EditorHost helpers,
 * taps panels and list rows, and swipes on drawing views in view coordinates. Most tests then save
 * through the PNG path at quality 100 and size 100 and read pixels back in picture coordinates.
 * Since the 400x200 piece fills 320x160 starting at view y 34, a view point (vx, vy) lands on
 * picture point (vx*1.25, (vy-34)*1.25). Other tests inspect editor fields such as editHistory,
 * the mixView sticker bank, cutoutTool and fontItems. Results from pickers, nested editors and the
 * font page are fed back with receiveResult, and the font tests run local HTTP servers that are
 * stopped in finally.
 */
package com.melladex.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.melladex.imageeditor.modules.mosaic.DrawMosaicViewNew;
import com.melladex.imageeditor.ui.activities.EditActivity;
import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.PuzzleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.ui.activities.TypefaceWebActivity;
import com.sun.net.httpserver.HttpServer;

import app.font.FontItem;
import host.server.StubServer;

import app.sticker.ImageSticker;
import app.sticker.TextSticker;

import android.os.AsyncTask;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The image editor's layers: mosaic, paint, stickers, text, background and cutout on a 400x200 piece shown at 320x160
 * (view y 34..194), saved as PNG and read back where the tool acted.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLayersTest extends EditorHost {

    /** Vertical stripes 4 px wide, red and blue. */
    static File stripes(String name) throws Exception {
        // Alternating 4 px stripes give a blur something to mix: an untouched pixel is pure red or
        // pure blue, while a blurred one carries both channels.
        return TestHost.photo(name, 400, 200, canvas -> {
            Paint paint = new Paint();
            for (int x = 0; x < 400; x += 4) {
                // x/4 % 2 switches colour on every stripe, so x 0..3 is red, 4..7 is blue, and so
                // on.
                paint.setColor(x / 4 % 2 == 0 ? RED : BLUE);
                canvas.drawRect(x, 0, x + 4, 200, paint);
            }
        });
    }

    /** The mosaic panel open with the blur brush ready; returns its view. */
    static DrawMosaicViewNew mosaicBlur(EditActivity editor) throws Exception {
        // Opening this panel creates the mosaic view's first resource. Waiting on it first lets
        // the blur switch be detected as a change of that reference.
        click(editor, R.id.frame_layout);
        DrawMosaicViewNew view = editor.findViewById(R.id.mosaic_view);
        settle(editor, () -> view.mosaicResource != null);
        Bitmap pixels = view.mosaicResource;
        click(editor, R.id.mosaic_blur);
        // The blur choice counts as applied only once mosaicResource is a different object from
        // the one captured before the click.
        settle(editor, () -> view.mosaicResource != pixels);
        return view;
    }

    /**
     * Both channels above 50 means red and blue were averaged together. Pure red has blue 0 and
     * pure blue has red 0, so neither counts as mixed.
     */
    static boolean mixed(int c) {
        return Color.red(c) > 50 && Color.blue(c) > 50;
    }

    @Test
    public void mosaicBlursOnlyWhereSwipedWithUndoAndRedo() throws Exception {
        PuzzleBean bean = piece(stripes("mosaic.png"));
        EditActivity editor = edit(bean);
        DrawMosaicViewNew view = mosaicBlur(editor);
        // View y 60 maps to picture y (60-34)*1.25 = 32.5, and x 20..140 maps to 25..175, so this
        // stroke covers the checked point (100, 32).
        swipe(view, 20, 60, 80, 60, 140, 60);
        // View y 120 maps to picture y 107.5. After the undo below, this stroke must be gone,
        // which the (100, 107) check shows.
        swipe(view, 20, 120, 140, 120);
        assertTrue(editor.findViewById(R.id.panel_undo).isSelected());
        assertFalse(editor.findViewById(R.id.panel_redo).isSelected());
        // The undo and redo buttons report availability through isSelected, not through enabled
        // state.
        click(editor, R.id.panel_undo);                   // the second stroke goes
        assertTrue(editor.findViewById(R.id.panel_redo).isSelected());
        click(editor, R.id.panel_redo);
        click(editor, R.id.panel_undo);
        // View y 170 maps to picture y 170, the row checked after saving.
        swipe(view, 20, 170, 140, 170);                   // a new stroke ends redo
        assertFalse(editor.findViewById(R.id.panel_redo).isSelected());
        click(editor, R.id.button_panel_apply);
        // Applying the panel is asynchronous; one recorded filter marks the mosaic as committed to
        // history before saving.
        settle(editor, () -> editor.editHistory.getFilterCount() == 1);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertTrue(mixed(out.getPixel(100, 32)));
        assertFalse(mixed(out.getPixel(100, 107)));
        assertTrue(mixed(out.getPixel(100, 170)));
        // Picture x 300 is view x 240, past the strokes' right end at view x 140, so the stripes
        // there stay unmixed.
        assertFalse(mixed(out.getPixel(300, 32)));
    }

    @Test
    public void paintPenThenEraser() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("paint.jpg", 400, 200, BLUE));
        EditActivity editor = edit(bean);
        click(editor, R.id.adjust_layout_2);
        android.view.View view = editor.findViewById(R.id.paintView);
        // The pen stroke runs along picture y 32 from x 25 to 375. The asserts below show it draws
        // red by default.
        swipe(view, 20, 60, 160, 60, 300, 60);
        click(editor, R.id.drawEraser);
        // The eraser runs down view x 160, which is picture x 200, from picture y 7.5 to 57.5. It
        // crosses the pen line there, so (200, 32) returns to blue.
        swipe(view, 160, 40, 160, 80);
        settle(editor);
        click(editor, R.id.confirmButton);
        settle(editor, () -> editor.editHistory.getFilterCount() == 1);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertPixel(out, 50, 32, RED);
        assertPixel(out, 200, 32, BLUE);
        // Picture y 150 is far below both strokes, so this checks the pen did not spill over the
        // picture.
        assertPixel(out, 50, 150, BLUE);
    }

    @Test
    public void stickerTurnedOnItsEditorIsBurntIn() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("sticker.jpg", 400, 200, Color.WHITE));
        EditActivity editor = edit(bean);
        click(editor, R.id.sticker_layout);
        // The sticker list fills asynchronously; five entries mark it loaded before row 0 is
        // tapped.
        settle(editor, () -> editor.stickerTool.adapter.getItemCount() == 5);
        clickItem(editor, R.id.stickerList, 0, R.id.imageView);         // stickers/sticker_block.png, 100x100
        click(editor, R.id.stickerCloseButton);
        ImageSticker sticker = (ImageSticker) editor.mixView.getBank().get(0);
        // The colour is sampled from the sticker's own bitmap, so the test does not depend on what
        // the asset looks like.
        int colour = sticker.bitmap.getPixel(50, 50);
        // With a single point, swipe sends a down and an up in the same place, which is a tap.
        // View (160, 114) is picture (200, 100), the piece's centre, where the new sticker sits.
        swipe(editor.mixView, 160, 114);                  // tap it
        settle(editor);
        drag(editor.findViewById(R.id.sticker_rotate), 45);
        click(editor, R.id.confirm);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // A 45 degree turn makes the square a diamond whose points lie on the horizontal and
        // vertical lines through its centre. So (277, 100) on the horizontal stays covered, while
        // (256, 44), near an old corner, is left bare.
        assertPixel(out, 200, 100, colour);
        assertPixel(out, 277, 100, colour);               // a corner of the turned square
        assertPixel(out, 256, 44, Color.WHITE);           // where the unturned corner was
    }

    @Test
    public void flippedStickerIsBurntInMirrored() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("flip.jpg", 400, 200, Color.WHITE));
        EditActivity editor = edit(bean);
        click(editor, R.id.sticker_layout);
        settle(editor, () -> editor.stickerTool.adapter.getItemCount() == 5);
        clickItem(editor, R.id.stickerList, 1, R.id.imageView);         // stickers/sticker_card.png: teal | orange
        click(editor, R.id.stickerCloseButton);
        swipe(editor.mixView, 160, 114);
        settle(editor);
        click(editor, R.id.sticker_flip);
        click(editor, R.id.confirm);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // After the mirror, the orange half of the card sits left of the centre at x 150 and the
        // teal half sits right at x 250.
        assertPixel(out, 150, 100, 0xFFFF7043);
        assertPixel(out, 250, 100, 0xFF26A69A);
    }

    @Test
    public void stickerEditedInANestedEditorComesBack() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("nested.jpg", 400, 200, Color.WHITE));
        EditActivity editor = edit(bean);
        click(editor, R.id.sticker_layout);
        settle(editor, () -> editor.stickerTool.adapter.getItemCount() == 5);
        clickItem(editor, R.id.stickerList, 1, R.id.imageView);         // stickers/sticker_card.png, 160x100
        click(editor, R.id.stickerCloseButton);
        swipe(editor.mixView, 160, 114);
        settle(editor);
        click(editor, R.id.sticker_hint);                 // 编辑贴图
        // The sticker button opens a second EditActivity for a result. Its intent carries type 1,
        // which the nested editor is built from.
        Intent nestedIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(1, nestedIntent.getIntExtra("type", 0));
        EditActivity nested = Robolectric.buildActivity(EditActivity.class, nestedIntent).setup().get();
        settle(nested);
        click(nested, R.id.rotate_layout);
        click(nested, R.id.rotate_270);                   // +90°
        click(nested, R.id.rotateConfirmButton);
        // Rotating the 160x100 card by 90 degrees gives a 100x160 bitmap, so a height of 160 means
        // the rotation has been applied.
        settle(nested, () -> nested.currentBitmap.getHeight() == 160);
        click(nested, R.id.next_button);
        assertEquals(Activity.RESULT_OK, shadowOf(nested).getResultCode());
        // The nested editor's result intent is handed back to the outer editor, as the framework
        // would on return.
        shadowOf(editor).receiveResult(nestedIntent, Activity.RESULT_OK, shadowOf(nested).getResultIntent());
        settle(editor);
        ImageSticker sticker = (ImageSticker) editor.mixView.getBank().get(0);
        // The sticker in the bank now holds the rotated 100x160 bitmap.
        assertEquals(160, sticker.bitmap.getHeight());
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertPixel(out, 200, 16, 0xFF26A69A);            // the card stands upright, its teal half on top
    }

    @Test
    public void redTextInAnAssetFont() throws Exception {
        PuzzleBean bean = piece(TestHost.photo("text.jpg", 400, 200, Color.WHITE));
        EditActivity editor = edit(bean);
        click(editor, R.id.draw_layout);
        ((EditText) editor.findViewById(R.id.tv_text_input)).setText("Hi");
        click(editor, R.id.tv_color);
        clickItem(editor, R.id.color_list, 4, R.id.swatchTextView);          // Color.RED
        click(editor, R.id.tv_font);
        clickItem(editor, R.id.font_list, 1);                                // fonts/MonoBold.ttf
        assertEquals("MonoBold", editor.textStickerTool.textOption.getTypeface().name);
        click(editor, R.id.iv_confirm);
        assertEquals(1, editor.mixView.getBank().size());
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // Whole-picture counting with a loose tolerance of 60 finds the red glyphs wherever the
        // text lands and however its edges are smoothed.
        int red = 0;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                red += TestHost.near(RED, out.getPixel(x, y), 60) ? 1 : 0;
            }
        }
        // A two-letter word in a solid colour gives well over 200 red pixels; a missing or white
        // text gives none.
        assertTrue("red text pixels: " + red, red > 200);
    }

    @Test
    public void backgroundColourReplacesThePictureAndItsHistory() throws Exception {
        PuzzleBean bean = piece(quadrants("colourfill.png", 400, 200));
        EditActivity editor = edit(bean);
        click(editor, R.id.text_layout);
        // A flip first puts a filter into history, so the test can show that the background colour
        // clears it.
        click(editor, R.id.flip_horizontal);
        click(editor, R.id.flip_confirm);
        click(editor, R.id.background_layout);
        click(editor, R.id.tp_xzys4);
        // The colour picker opens as a dialog, and its save button accepts the preset colour
        // without changing it.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_dialog_color_picker_save).performClick();   // the preset red
        settle(editor);
        assertEquals(0, editor.editHistory.getFilterCount());
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        // The filled picture comes out 200 wide rather than 400, and both sampled points fall
        // inside that width.
        assertEquals(200, out.getWidth());
        assertPixel(out, 20, 20, RED);
        assertPixel(out, 180, 80, RED);
    }

    @Test
    public void backgroundPhotoFromThePickerStartsAfresh() throws Exception {
        PuzzleBean bean = piece(quadrants("first.png", 400, 200));
        File second = TestHost.photo("second.png", 300, 300, canvas -> canvas.drawColor(GREEN));
        EditActivity editor = edit(bean);
        click(editor, R.id.text_layout);
        click(editor, R.id.flip_horizontal);
        click(editor, R.id.flip_confirm);
        click(editor, R.id.background_layout);
        click(editor, R.id.tp_xztp4);
        // The background photo button starts a picker for a result. Its reply is built with
        // PictureSelector.putIntentResult around one LocalMedia that points at the green 300x300
        // file.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        LocalMedia media = new LocalMedia();
        media.setPath(second.getAbsolutePath());
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // The piece was 400x200, so a square currentBitmap means the picked photo has replaced it.
        settle(editor, () -> editor.currentBitmap.getWidth() == editor.currentBitmap.getHeight());
        assertEquals(0, editor.editHistory.getFilterCount());
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertEquals(300, out.getWidth());
        assertPixel(out, 150, 150, GREEN);
    }

    @Test
    public void cutoutRectangleKeepsInsideOrOutside() throws Exception {
        // The same rectangle is cut twice: once keeping the inside and once keeping the outside.
        // Each pass uses a fresh piece and editor.
        for (boolean inside : new boolean[]{true, false}) {
            PuzzleBean bean = piece(quadrants("cutout.png", 400, 200));
            EditActivity editor = edit(bean);
            click(editor, R.id.cutout_layout);
            click(editor, inside ? R.id.tab_on : R.id.tab_off);
            click(editor, R.id.tool_3);                   // 矩形
            // The swipe's ends span view (100, 80) to (220, 150), which is picture x 125..275 and
            // y 57.5..145. So (200, 100) lies inside the rectangle and (30, 20) outside it.
            swipe(editor.findViewById(R.id.paint_view), 100, 80, 160, 120, 220, 150);
            click(editor, R.id.erase);                    // close the shape
            click(editor, R.id.done);
            Bitmap out = read(save(editor, bean, 0, 100, 100));
            // When the inside is kept, the centre stays opaque; when the outside is kept, it is
            // not.
            assertEquals(inside, Color.alpha(out.getPixel(200, 100)) == 255);
            assertEquals(inside, Color.alpha(out.getPixel(30, 20)) == 0);
            // Both (150, 75) and (30, 20) lie in the red top-left quadrant, so whichever side
            // survives shows red there.
            assertPixel(out, inside ? 150 : 30, inside ? 75 : 20, RED);
        }
    }

    @Test
    public void automaticCutoutClearsTheBackgroundThenOpensABlankCanvas() throws Exception {
        File photo = TestHost.photo("person.png", 400, 200, canvas -> {
            Paint paint = new Paint();
            paint.setColor(RED);
            canvas.drawRect(150, 50, 250, 150, paint);
        });
        // Type 2 with an image_path opens the editor straight in automatic cutout mode, with no
        // piece in the cache.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("type", 2).putExtra("image_path", photo.getAbsolutePath());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        settle(editor, () -> editor.cutoutTool != null);   // cutout mode opens the panel by itself
        click(editor, R.id.tab_preview);
        click(editor, R.id.preview_done);                 // 开始抠图
        settle(editor, () -> editor.cutoutTool.resultBitmap != null);
        click(editor, R.id.done);
        Bitmap cut = editor.currentBitmap;
        // A corner pixel far from the red square has been cleared to full transparency, while the
        // square's centre survives.
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertPixel(cut, cut.getWidth() / 2, cut.getHeight() / 2, RED);
        click(editor, R.id.next_button);                  // 下一步
        Intent next = shadowOf(editor).getNextStartedActivity();
        // The next button leads to another EditActivity with type 3, built from the started
        // intent.
        assertEquals(3, next.getIntExtra("type", 0));
        EditActivity canvas = Robolectric.buildActivity(EditActivity.class, next).setup().get();
        settle(canvas, () -> canvas.currentBitmap != null);
        assertEquals(1, canvas.mixView.getBank().size());
        // The new canvas holds the cutout as its only sticker and is as wide as its container.
        assertEquals(canvas.canvasContainer.getWidth(), canvas.currentBitmap.getWidth());
    }

    /**
     * A linear search of the editor's font list by name returns the index or -1. Callers wait on
     * it because server fonts arrive asynchronously.
     */
    static int font(EditActivity editor, String name) {
        for (int i = 0; i < editor.textStickerTool.fontItems.size(); i++) {
            if (name.equals(editor.textStickerTool.fontItems.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void serverFontDownloadsOnFirstTapAndIsChosenOnTheNext() throws Exception {
        StubServer server = TestHost.startServer();
        try {
            EditActivity editor = edit(piece(TestHost.photo("font.jpg", 400, 200, Color.WHITE)));
            click(editor, R.id.draw_layout);
            // MonoOblique comes from the stub server, so the list is polled until it appears.
            settle(editor, () -> font(editor, "MonoOblique") >= 0);
            int position = font(editor, "MonoOblique");
            FontItem item = editor.textStickerTool.fontItems.get(position);
            assertEquals(3, item.type);
            assertEquals(1, item.state);                  // not downloaded
            click(editor, R.id.tv_font);
            RecyclerView list = editor.findViewById(R.id.font_list);
            list.scrollToPosition(position);
            settle(editor);
            // The first tap on an undownloaded font starts its download (state 1 to 2) instead of
            // selecting it.
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertEquals(2, item.state);                  // downloading
            settle(editor, () -> item.state == 0);
            // A finished download lands in the external files directory under font/, and the item
            // switches to type 0 with a preview image.
            File file = new File(editor.getExternalFilesDir(""), "font/MonoOblique.ttf");
            assertEquals(file.getAbsolutePath(), item.fontPath);
            assertTrue(file.length() > 100_000);
            assertTrue(new File(item.previewPath).exists());
            assertEquals(0, item.type);
            clickItem(editor, R.id.font_list, position);
            // The second tap on the same row selects the item itself as the text typeface, with
            // its typeface loaded.
            assertEquals(item, editor.textStickerTool.textOption.getTypeface());
            assertTrue(item.typeface != null);
        } finally {
            TestHost.stopServer(server);
        }
    }

    @Test
    public void fontZipFromTheWebPageIsUnpackedAndListed() throws Exception {
        // The zip is built in memory: a text file plus the asset font under a nested ttf folder.
        // This checks that the font is found below the archive's top level.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip);
             InputStream ttf = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("fonts/MonoBold.ttf")) {
            out.putNextEntry(new ZipEntry("pack/readme.txt"));
            out.write("free font".getBytes());
            out.putNextEntry(new ZipEntry("pack/ttf/ZipFont.ttf"));
            ttf.transferTo(out);
        }
        // Port 0 lets the system choose a free port, which is read back when the URL is built.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/ZipFont.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        site.start();
        try {
            EditActivity editor = edit(piece(TestHost.photo("zip.jpg", 400, 200, Color.WHITE)));
            click(editor, R.id.draw_layout);
            click(editor, R.id.tv_font);
            // Position fontItems.size() is the row after the last font. Its "more" child opens the
            // font web page with request code 110.
            clickItem(editor, R.id.font_list, editor.textStickerTool.fontItems.size(), R.id.tv_item_text_typeface_more);
            ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(110, started.requestCode);
            TypefaceWebActivity web = Robolectric.buildActivity(TypefaceWebActivity.class, started.intent).setup().get();
            String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/ZipFont.zip";
            // The web view's download listener is called directly, as a browser would call it for
            // a zip link, with the archive's real length.
            shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "", "", "application/zip", zip.size());
            settle(web, web::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
            assertTrue(new File(web.getExternalFilesDir(""), "font/ZipFont.ttf").exists());
            // The font is extracted flat into font/, and the temporary unzip folder does not
            // survive.
            assertFalse(new File(web.getExternalFilesDir(""), "unzip").exists());
            shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());
            settle(editor);
            // After the page's result reaches the editor, ZipFont is listed as a local font of
            // type 0.
            assertEquals(0, editor.textStickerTool.fontItems.get(font(editor, "ZipFont")).type);
        } finally {
            site.stop(0);
        }
    }

    // --- mosaic strokes and photo texture, cutout reset ---

    @Test
    public void mosaicStrokeStartedAboveThePictureLeavesTheLastOneAlone() throws Exception {
        PuzzleBean bean = piece(stripes("outside.png"));
        EditActivity editor = edit(bean);
        DrawMosaicViewNew view = mosaicBlur(editor);
        swipe(view, 20, 60, 140, 60);
        // The second stroke starts at view y 10, above the picture's top at y 34, then moves into
        // it at picture x 375. The first stroke must stay and this one must leave no blur.
        swipe(view, 300, 10, 300, 120, 300, 180);         // down above the picture (y < 34), then into it
        click(editor, R.id.button_panel_apply);
        settle(editor, () -> editor.editHistory.getFilterCount() == 1);
        Bitmap out = read(save(editor, bean, 0, 100, 100));
        assertTrue(mixed(out.getPixel(100, 32)));
        // Picture (375, 145) is view (300, 150), on the second stroke's path, and it stays pure
        // stripe.
        assertFalse(mixed(out.getPixel(375, 145)));
    }

    @Test
    public void mosaicPhotoOfThePictureSizeIsKept() throws Exception {
        EditActivity editor = edit(piece(quadrants("same.png", 400, 200)));
        click(editor, R.id.frame_layout);
        DrawMosaicViewNew view = editor.findViewById(R.id.mosaic_view);
        settle(editor, () -> view.mosaicResource != null);
        // The texture is made exactly the size of the current picture, which is the case this test
        // covers.
        File texture = TestHost.photo("texture.png", editor.currentBitmap.getWidth(), editor.currentBitmap.getHeight(), GREEN);
        LocalMedia media = new LocalMedia();
        media.setPath(texture.getAbsolutePath());
        // Request code 3 is the mosaic photo picker. The result is delivered straight to
        // onActivityResult with one picked file.
        editor.onActivityResult(3, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        settle(editor);
        // The mosaic must still hold a live bitmap after taking a same-sized photo.
        assertFalse(view.mosaicResource.isRecycled());
    }

    @Test
    public void cutoutResetThenDoneKeepsThePicture() throws Exception {
        EditActivity editor = edit(piece(quadrants("reset.png", 400, 200)));
        click(editor, R.id.cutout_layout);
        click(editor, R.id.tab_preview);
        click(editor, R.id.preview_done);                 // 开始抠图
        settle(editor, () -> editor.cutoutTool.resultBitmap != null);
        // Reset after an automatic cutout, then done, must leave the picture as it was: no new
        // filter and an opaque corner.
        click(editor, R.id.reset);
        click(editor, R.id.done);
        assertEquals(0, editor.editHistory.getFilterCount());
        assertEquals(255, Color.alpha(editor.currentBitmap.getPixel(5, 5)));
    }

    // --- text panel toggles, sticker drags, failed font downloads ---

    @Test
    public void boldAndItalicAreDrawnAndANewTextStartsCentred() throws Exception {
        EditActivity editor = edit(piece(TestHost.photo("toggles.jpg", 400, 200, Color.WHITE)));
        click(editor, R.id.draw_layout);
        ((EditText) editor.findViewById(R.id.tv_text_input)).setText("Hi");
        click(editor, R.id.text_bold_toggle);
        click(editor, R.id.text_italic_toggle);
        click(editor, R.id.text_align_toggle);            // 居左
        click(editor, R.id.iv_confirm);
        TextSticker sticker = (TextSticker) editor.mixView.getBank().get(0);
        assertTrue(sticker.textPaint.isFakeBoldText());
        // A negative text skew is how Android's Paint draws a slanted italic.
        assertTrue(sticker.textPaint.getTextSkewX() < 0);
        click(editor, R.id.draw_layout);                  // the next text is centred, and so is its label
        // One align click changed this text. On reopening the panel, both the option and its label
        // return to centred.
        assertEquals(0, editor.textStickerTool.textOption.getAlign());
        assertEquals("居中", editor.textStickerTool.alignToggle.getText().toString());
    }

    @Test
    public void textStickerCentresItsTrimmedLineMovesSlowlyAndTurnsThroughItsCentre() throws Exception {
        EditActivity editor = edit(piece(TestHost.photo("slow.jpg", 400, 200, Color.WHITE)));
        click(editor, R.id.draw_layout);
        ((EditText) editor.findViewById(R.id.tv_text_input)).setText("Hi        ");
        click(editor, R.id.iv_confirm);
        TextSticker sticker = (TextSticker) editor.mixView.getBank().get(0);
        Bitmap layer = editor.mixView.getMixStickerBitmap();
        int left = layer.getWidth(), right = -1;
        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                if (Color.alpha(layer.getPixel(x, y)) > 128) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        assertEquals(sticker.textX, (left + right) / 2f, 8);   // centred without the spaces
        float x = sticker.textX, y = sticker.textY;
        // Twenty-one points of half a pixel each give a down and 20 moves, 10 px in all. This
        // checks that small moves add up rather than being dropped.
        float[] steps = new float[42];                    // 20 moves of half a pixel
        for (int i = 0; i < 21; i++) {
            steps[2 * i] = x + i * 0.5f;
            steps[2 * i + 1] = y;
        }
        swipe(editor.mixView, steps);
        // The full 10 px must arrive before any settle, so the move is applied as the touch events
        // come in.
        assertEquals(x + 10, sticker.textX, 0.01);
        settle(editor);
        // Dragging the rotate handle onto the frame's centre gives zero distance from the centre,
        // where an angle is undefined. The rotation must stay a number.
        swipe(editor.mixView, sticker.bottomRightBox.centerX(), sticker.bottomRightBox.centerY(),
                sticker.frame.centerX(), sticker.frame.centerY());
        assertFalse(Float.isNaN(sticker.rotation));
    }

    @Test
    public void imageStickerHandlePastItsLargestScaleAndThroughItsCentre() throws Exception {
        EditActivity editor = edit(piece(TestHost.photo("large.jpg", 400, 200, Color.WHITE)));
        click(editor, R.id.sticker_layout);
        settle(editor, () -> editor.stickerTool.adapter.getItemCount() == 5);
        clickItem(editor, R.id.stickerList, 0, R.id.imageView);         // stickers/sticker_block.png, 100x100
        click(editor, R.id.stickerCloseButton);
        ImageSticker sticker = (ImageSticker) editor.mixView.getBank().get(0);
        // The sticker is 100 px, so its corner handle starts 50 px from the centre on each axis.
        // The targets below are multiples of that offset.
        float cx = sticker.bounds.centerX(), cy = sticker.bounds.centerY();
        // out along the diagonal to 3.9 times the corner's distance, then a tenth further (past 4)
        swipe(editor.mixView, sticker.bottomRightBox.centerX(), sticker.bottomRightBox.centerY(),
                cx + 3.9f * 50, cy + 3.9f * 50, cx + 4.29f * 50, cy + 4.29f * 50);
        assertEquals(4, sticker.scale, 0.001);
        // Scale stops at 4 even though the drag went to 4.29, so the 100 px sticker is 400 wide.
        assertEquals(400, sticker.bounds.width(), 0.5);
        swipe(editor.mixView, sticker.bottomRightBox.centerX(), sticker.bottomRightBox.centerY(),
                sticker.bounds.centerX(), sticker.bounds.centerY());
        // The rotate handle dragged into the centre must not make the rotation NaN.
        assertFalse(Float.isNaN(sticker.rotation));
    }

    @Test
    public void failedFontDownloadsLeaveTheWebPageOpen() throws Exception {
        // This archive holds no ttf file; the second path below serves it to check that an empty
        // pack fails.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pack/readme.txt"));
            out.write("no font here".getBytes());
        }
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/Missing.zip", exchange -> {
            // The first path answers 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        site.createContext("/NoFont.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.size());
            exchange.getResponseBody().write(zip.toByteArray());
            exchange.close();
        });
        site.start();
        try {
            // AsyncTask's shared pool is where the page's download runs. A rise in its completed
            // count shows the attempt has finished, failed or not.
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            for (String name : new String[]{"Missing.zip", "NoFont.zip"}) {
                TypefaceWebActivity web = Robolectric.buildActivity(TypefaceWebActivity.class).setup().get();
                // Each loop opens a new page. The count is captured before the download starts, so
                // only this download's completion ends the wait.
                long done = tasks.getCompletedTaskCount();
                String url = "http://127.0.0.1:" + site.getAddress().getPort() + "/" + name;
                shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "", "", "application/zip", 0);
                settle(web, () -> tasks.getCompletedTaskCount() > done);
                // After a failed download, the page stays open for another try instead of
                // finishing.
                assertFalse(name, web.isFinishing());
            }
        } finally {
            site.stop(0);
        }
    }
}
