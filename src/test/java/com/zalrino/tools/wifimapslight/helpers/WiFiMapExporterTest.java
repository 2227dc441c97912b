/*
 * Checks that the exporter includes only the networks that the map's saved view settings display.
 * A view_prefs.txt file written by hand sets the display: a selection of one network limits both
 * the listed names and the data file to it, and NONE empties both.
 */
package com.zalrino.tools.wifimapslight.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Time;

import com.zalrino.tools.wifimapslight.TestMaps;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.WiFiNetworkDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiMapExporterTest {

    /**
     * Writes the view settings file straight into the map folder with the drawer's version prefix,
     * so the exporter sees a chosen display without the edit screen being opened.
     */
    private static void writeViewPrefs(WiFiMap map, String display) throws Exception {
        Files.write(new File(map.folder, "view_prefs.txt").toPath(),
                (WiFiNetworkDrawer.CURRENT_VERSION + "160;30\n" + display).getBytes());
    }

    @Test
    public void exportsOnlyDisplayedNetworks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resets the counter so that the new map gets a predictable folder.
        WiFiMap.setIndex(1);
        WiFiMap map = TestMaps.newMap(context, "m", 60, 40);
        Time time = new Time();
        // Time.set takes second, minute, hour, day of month, zero-based month and year, so the
        // expected string reads these numbers in reverse order, with month 0 printed as 01.
        time.set(5, 4, 3, 2, 0, 2026);
        map.addScanResults(time, 10, 20, List.of(TestMaps.scan("A", "a1", -50), TestMaps.scan("B", "b1", -60)));
        // Selected display naming one network, B; network A, measured at -50, must then be left
        // out.
        writeViewPrefs(map, "SELECTED\n1\nB");

        WiFiMapExporter exporter = new WiFiMapExporter(context, map);
        assertEquals("\nDisplayed networks:\n    B", exporter.getNetworkNames());
        String data = new String(Files.readAllBytes(new File(exporter.getDataFile()).toPath()));
        // One line per displayed signal, with x and y printed as floats and a CRLF line ending.
        assertEquals("time = 2026-01-02 03:04:05; x = 10.0; y = 20.0; SSID = B; BSSID = b1; frequency = 2412; signal strength = -60; \r\n", data);

        // With NONE nothing is displayed: the name list is empty and the data file has zero
        // length.
        writeViewPrefs(map, "NONE");
        exporter = new WiFiMapExporter(context, map);
        assertEquals("", exporter.getNetworkNames());
        assertEquals(0, new File(exporter.getDataFile()).length());
    }
}
