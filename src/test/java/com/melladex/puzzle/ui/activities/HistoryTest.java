/*
 * Checks the generation-history screen against three records seeded before each test, each backed
 * by a small PNG written to the gallery. setUp keeps the saved paths in order so a test can match
 * a row back to its image, and open builds GenerateRecordActivity and lays its list out so rows
 * exist as child views. One test checks ordering, opening a row and the refusal to open a record
 * whose image was deleted; the other walks edit mode, the empty-selection toast and deleting one
 * checked record from both the repository and the adapter.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.data.RecordRepository;
import app.image.BitmapUtils;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.RecordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of generated images: newest first, tap to view, select and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Gallery paths in save order: index i belongs to the record of type types[i].
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.registerMediaStore();
        TestHost.consentGiven();
        // a collage, a nine-grid tile and a web capture, saved one second apart
        int[] types = {6, 4, 2};
        // Times are now, now+1000 and now+2000 ms, so the type 2 record is newest and the type 6
        // record oldest.
        long now = System.currentTimeMillis();
        for (int i = 0; i < types.length; i++) {
            Bitmap image = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
            String path = BitmapUtils.saveToGallery(RuntimeEnvironment.getApplication(), "h" + i + ".png", "image/png", image);
            paths.add(path);
            RecordBean record = new RecordBean();
            record.setTime(now + i * 1000L);
            record.setPath(path);
            record.setType(types[i]);
            RecordRepository.INSTANCE.saveRecord(record);
        }
    }

    /**
     * The one-element array hands the activity back alongside the list it returns.
     */
    private RecyclerView open(GenerateRecordActivity[] out) {
        out[0] = Robolectric.buildActivity(GenerateRecordActivity.class).setup().get();
        RecyclerView list = out[0].findViewById(R.id.recycler_generate_record);
        // Measuring and laying the list out at 1080x2000 makes it create row views, without which
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /**
     * Reads the type label of the row at that child position; the row must be laid out.
     */
    private static String typeOf(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_item_record_type)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndOpensARecord() {
        GenerateRecordActivity[] screen = new GenerateRecordActivity[1];
        RecyclerView list = open(screen);
        assertEquals(3, list.getChildCount());
        // Newest first: row 0 is the type 2 record, row 1 type 4, row 2 type 6.
        assertEquals("网址截图", typeOf(list, 0));
        assertEquals("九宫格", typeOf(list, 1));
        assertEquals("拼图", typeOf(list, 2));

        // Row 1 is the record saved at index 1, so the viewer must open paths.get(1).
        list.getChildAt(1).performClick();
        Intent show = shadowOf(screen[0]).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(paths.get(1), show.getStringExtra("path"));
        // The default passed is true, so this only passes if the screen sets showAd to false
        // explicitly.
        assertFalse(show.getBooleanExtra("showAd", true));

        // a record whose image is gone from the gallery is not opened
        RuntimeEnvironment.getApplication().getContentResolver().delete(Uri.parse(paths.get(2)), null, null);
        list.getChildAt(0).performClick();
        // No activity started for the missing image; a toast reports it instead.
        assertNull(shadowOf(screen[0]).getNextStartedActivity());
        assertEquals("文件已损坏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesTheSelectedRecordsOnly() {
        GenerateRecordActivity[] screen = new GenerateRecordActivity[1];
        RecyclerView list = open(screen);
        // Delete is clicked before edit mode, so the delete panel must stay hidden.
        screen[0].findViewById(R.id.img_generate_record_delete).performClick();
        assertEquals(View.GONE, screen[0].findViewById(R.id.rl_generate_record_delete).getVisibility());

        screen[0].findViewById(R.id.tv_generate_record_edit).performClick();
        assertEquals(View.VISIBLE, screen[0].findViewById(R.id.rl_generate_record_delete).getVisibility());
        screen[0].findViewById(R.id.img_generate_record_delete).performClick();
        // In edit mode with nothing checked, delete only shows a toast.
        assertEquals("请选择记录", ShadowToast.getTextOfLatestToast());

        // Laid out again after edit mode changed the rows, so row 1 has a view holding the
        // checkbox.
        list.layout(0, 0, 1080, 2000);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.cb_item_record)).setChecked(true);
        screen[0].findViewById(R.id.img_generate_record_delete).performClick();

        // The remaining records come back newest first: type 2, then type 6.
        List<RecordBean> left = RecordRepository.INSTANCE.loadRecords();
        assertEquals(2, left.size());
        assertEquals(2, left.get(0).getType());
        assertEquals(6, left.get(1).getType());
        assertEquals(2, list.getAdapter().getItemCount());
        // After the delete the edit button shows its normal label again, so the screen has left
        // edit mode.
        assertEquals("编辑", ((TextView) screen[0].findViewById(R.id.tv_generate_record_edit)).getText().toString());
    }
}
