/*
 * Checks WiFiNetworkDrawer on a new 500x200 map in each test: the colour of each spot by signal
 * level, which networks are drawn, and how view settings go to the map's view_prefs.txt and come
 * back. drawer() draws on an in-memory mutable bitmap, so the picture file on disk stays unchanged
 * and serves as the reference for pixels that no spot covers. measure() puts every spot on row y =
 * 100 with one scan result.
 */
package com.zalrino.tools.wifimapslight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.Time;

import com.zalrino.tools.wifimapslight.TestMaps;
import com.zalrino.tools.wifimapslight.model.WiFiMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiNetworkDrawerTest {
    private Context context;
    private WiFiMap map;

    @Before
    public void mapOf500x200() {
        // Resets the id counter so each test's map is created the same way.
        WiFiMap.setIndex(1);
        context = RuntimeEnvironment.getApplication();
        map = TestMaps.newMap(context, "m", 500, 200);
    }

    /** A drawer over the map's picture, as the exporter makes it. */
    private WiFiNetworkDrawer drawer() {
        Bitmap bitmap = MapEditActivity.convertToMutable(context, BitmapFactory.decodeFile(map.map));
        return new WiFiNetworkDrawer(context, null, map, bitmap, 1);
    }

    private void measure(float x, String network, int level) {
        map.addScanResults(new Time(), x, 100, List.of(TestMaps.scan(network, "b", level)));
    }

    @Test
    public void spotColourFollowsSignalBands() {
        measure(50, "strong", -20);
        // Spots lie 100 px apart, more than two default radii of 30, so each sampled pixel belongs
        // to one spot only.
        measure(150, "middle", -65);
        measure(250, "weakest", -100);
        measure(350, "above zero", 5);
        measure(450, "hidden", -50);
        WiFiNetworkDrawer drawer = drawer();
        // Full opacity makes each spot pixel equal its band colour, with no blending with the map.
        drawer.spotOpacity = 255;
        drawer.setDisplayOption(WiFiNetworkDrawer.DisplayOptions.SELECTED);
        // "hidden" is measured but not selected, so its spot must not be drawn.
        for (String network : List.of("strong", "middle", "weakest", "above zero")) drawer.addNetworkToDisplay(network);
        drawer.drawNetworks();

        Bitmap drawn = drawer.sourceBitmap;
        assertEquals(Color.rgb(48, 255, 0), drawn.getPixel(50, 100));
        assertEquals(Color.rgb(210, 210, 0), drawn.getPixel(150, 100));
        assertEquals(Color.rgb(255, 0, 0), drawn.getPixel(250, 100));
        assertEquals(Color.rgb(0, 255, 0), drawn.getPixel(350, 100));
        // The unselected network leaves the map's own pixel at its spot.
        assertEquals(TestMaps.pixel(map.map, 450, 100), drawn.getPixel(450, 100));
        // 32 px to the right of the strong spot is its outline, which is white by default.
        assertEquals(Color.WHITE, drawn.getPixel(50 + 32, 100));

        drawer.setDisplayOption(WiFiNetworkDrawer.DisplayOptions.NONE);
        drawer.drawNetworks();
        // Drawing again with NONE brings back the map's pixel, so each drawNetworks call starts
        // over from the map picture.
        assertEquals(TestMaps.pixel(map.map, 50, 100), drawn.getPixel(50, 100));
    }

    @Test
    public void viewPrefsRoundTripAndVersionMismatch() throws Exception {
        WiFiNetworkDrawer drawer = drawer();
        drawer.spotOpacity = 90;
        drawer.spotRadius = 12;
        drawer.setDisplayOption(WiFiNetworkDrawer.DisplayOptions.SELECTED);
        drawer.addNetworkToDisplay("B");
        drawer.recreatePrefsFile();

        WiFiNetworkDrawer reread = drawer();
        // A new drawer picks up the saved opacity, radius and selection only through
        // tryReadPrefsFile.
        reread.tryReadPrefsFile();
        assertEquals(90, reread.spotOpacity);
        assertEquals(12, reread.spotRadius);
        assertTrue(reread.isDisplayed("B"));
        assertFalse(reread.isDisplayed("A"));

        File prefs = new File(map.folder, "view_prefs.txt");
        // A file whose version differs from the current one is rejected as a whole.
        Files.write(prefs.toPath(), "0.9.0.000 10;10\nNONE".getBytes());
        WiFiNetworkDrawer outdated = drawer();
        outdated.tryReadPrefsFile();
        assertEquals(160, outdated.spotOpacity);
        assertTrue(outdated.isDisplayed("A"));
        // The rejected file is replaced with the defaults, opacity 160, radius 30 and ALL, with
        // the current version written directly before "opacity;radius".
        assertEquals(List.of(WiFiNetworkDrawer.CURRENT_VERSION + "160;30", "ALL"), Files.readAllLines(prefs.toPath()));
    }
}
