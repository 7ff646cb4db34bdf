/*
 * Drives the web capture flow across three screens, each built by Robolectric from the intent the
 * previous one started. The home tile opens the address screen, which rejects an empty address and
 * passes a filled one on in the "address" extra. The web screen loads that address, saves a
 * capture through TestHost.runLoading, stores a record and opens the image viewer with the saved
 * path. The capture, the record and the viewer intent are all checked against the one path
 * returned by the save.
 */
package com.melladex.puzzle.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.EditText;

import app.data.RecordRepository;

import com.melladex.puzzle.R;
import com.melladex.puzzle.TestHost;
import com.melladex.puzzle.bean.RecordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The web page capture: an address typed or picked, the page in a WebView, its capture saved and shown.
 * Robolectric's WebView draws no page, so the capture holds what the view draws.
 */
@RunWith(RobolectricTestRunner.class)
public class WebCaptureTest {

    @Before
    public void setUp() {
        // Runs before the test so the media store and consent are in place before any activity is
        // built.
        TestHost.registerMediaStore();
        TestHost.consentGiven();
    }

    @Test
    public void addressIsOpenedCapturedSavedAndShown() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Tile 7 is expected to start SiteContentActivity; its intent is taken from the home
        // screen's shadow and used to build that screen.
        TestHost.clickTile(home, 7);
        SiteContentActivity site = Robolectric.buildActivity(SiteContentActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        site.findViewById(R.id.go_button).performClick();
        // An empty address only shows this toast; the next line checks that no screen was started.
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(site).getNextStartedActivity());

        site.findViewById(R.id.so_button).performClick();
        // The so button only fills the address field; nothing opens until go is pressed.
        assertEquals("https://www.so.com/", ((EditText) site.findViewById(R.id.address_input)).getText().toString());
        site.findViewById(R.id.go_button).performClick();
        Intent open = shadowOf(site).getNextStartedActivity();
        assertEquals("https://www.so.com/", open.getStringExtra("address"));

        WebPuzzleActivity web = Robolectric.buildActivity(WebPuzzleActivity.class, open).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals("https://www.so.com/", shadowOf(webView).getLastLoadedUrl());
        web.findViewById(R.id.save_btn).performClick();
        // runLoading returns the result intent of the save, whose type code 3 is checked as it
        // stands.
        Intent result = TestHost.runLoading(web);
        assertEquals(3, result.getIntExtra("type", -1));
        String path = result.getStringExtra("path");

        Bitmap capture = TestHost.read(path);
        // Robolectric's WebView has no frame (its methods do nothing), so the capture is the 1x1 minimum, white
        assertEquals(Math.max(webView.getWidth(), 1), capture.getWidth());
        assertEquals(Color.WHITE, capture.getPixel(0, 0));
        // The new record is expected at index 0 of the loaded list; its type code 2 differs from
        // the result's 3 and the viewer's 1, and each is checked separately.
        RecordBean record = RecordRepository.INSTANCE.loadRecords().get(0);
        assertEquals(path, record.getPath());
        assertEquals(2, record.getType());
        Intent show = shadowOf(web).getNextStartedActivity();
        assertEquals(CommonImageActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(path, show.getStringExtra("path"));
        assertEquals(1, show.getIntExtra("type", 0));
    }
}
