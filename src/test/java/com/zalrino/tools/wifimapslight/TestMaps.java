/*
 * Builds pictures, maps and scan results for the tests through the app's own save and constructor
 * calls, so the fixtures match what the app stores. A shadow replaces MediaStore bitmap loading so
 * that picked images decode for real.
 */
package com.zalrino.tools.wifimapslight;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.provider.MediaStore;

import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.MapsListActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Pictures, maps and scan results for the tests, made through the app's own calls. */
public final class TestMaps {
    /**
     * Fill colour of every test picture, so a spot drawn on it shows up as a pixel that differs
     * from the plan.
     */
    public static final int PLAN = 0xff808080;

    /**
     * Creates missing parent folders, writes a single-colour JPEG at quality 100 and returns the
     * same file, so a call can be used inline.
     */
    public static File writePicture(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLAN);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** A map saved as the name dialog's OK saves it. */
    public static WiFiMap newMap(Context context, String name, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLAN);
        // saveToInternalStorage returns the new map's id. The non-empty name then makes the
        // constructor write info.json, while "" takes the load path.
        return new WiFiMap(context, name, MapsListActivity.saveToInternalStorage(context, bitmap));
    }

    public static ScanResult scan(String ssid, String bssid, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = level;
        // The frequency is fixed, so tests can expect "2412" in exported and reread data.
        result.frequency = 2412;
        return result;
    }

    public static int pixel(String path, int x, int y) {
        // Decodes the full-size file without sampling, so coordinates are in the plan's own
        // pixels.
        return BitmapFactory.decodeFile(path).getPixel(x, y);
    }

    /** Decodes the Uri's stream as Android does, where Robolectric's own returns a blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed once decoding returns.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
