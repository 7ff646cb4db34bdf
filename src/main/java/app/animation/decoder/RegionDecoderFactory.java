/*
 * Creates a BitmapRegionDecoder on each request; creation may fail with IOException.
 */
package app.animation.decoder;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface RegionDecoderFactory {
    BitmapRegionDecoder made() throws IOException;
}
