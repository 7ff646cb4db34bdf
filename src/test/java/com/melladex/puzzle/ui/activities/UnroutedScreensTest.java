package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * Screens from other versions that nothing opens: each starts by an explicit intent and does its main action.
 */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {

    @Test
    public void mainActivityStacksThePhotoThreeTimes() throws Exception {
        File photo = TestHost.photo("main.jpg", 120, 80, Color.RED);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putStringArrayListExtra("path", paths);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.image_beans_list);
        assertEquals(1, list.getAdapter().getItemCount());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(""), "test.jpg").getAbsolutePath(), options);
        assertEquals(120, options.outWidth);
        assertEquals(240, options.outHeight);
    }

    @Test
    public void settingsActivityShowsThePreferences() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        assertTrue(fragment instanceof PreferenceFragmentCompat);
        assertNotNull(((PreferenceFragmentCompat) fragment).getPreferenceScreen());
    }

    @Test
    public void previewActivityStarts() {
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertTrue(activity.getWindow().getDecorView().isShown());
    }
}
