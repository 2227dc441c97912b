/*
 * Tests WiFiMap and its measurements under Robolectric: the id counter, the choice of the
 * strongest access point per network, and the maximum-signal lookup with its -1000 sentinel. They
 * also check that names, network names and measurements survive writing to disk and reopening, and
 * that the demo map's stored levels follow its bands. Maps are reopened with an empty name so that
 * the values come from the files.
 */
package com.zalrino.tools.wifimapslight.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.text.format.Time;

import com.zalrino.tools.wifimapslight.TestMaps;
import com.zalrino.tools.wifimapslight.helpers.DemoMapCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiMapTest {
    private Context context;

    @Before
    public void freshProcess() {
        // Resets the static counter before each test. The demo map created in the last test then
        // gets id 1, the id it is reopened with.
        WiFiMap.setIndex(1);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the stored level as text, or null when the network was not heard at that
     * measurement.
     */
    private static String level(WiFiMeasurement measurement, String network) {
        WiFiSignalDescription signal = measurement.signalDescriptions.get(network);
        return signal == null ? null : signal.getData("signal");
    }

    @Test
    public void counterHandsOutEachNumberOnce() {
        WiFiMap.setIndex(7);
        assertEquals(7, WiFiMap.getIndexAndNext());
        assertEquals(8, WiFiMap.getIndexAndNext());
        assertEquals(9, WiFiMap.getIndex());
    }

    @Test
    public void maxSignalIsStrongestNamedNetworkOrSentinel() {
        WiFiMap map = TestMaps.newMap(context, "m", 10, 10);
        map.addScanResults(new Time(), 1, 2, List.of(
                TestMaps.scan("A", "a1", -70), TestMaps.scan("A", "a2", -40), TestMaps.scan("B", "b1", -55)));
        WiFiMeasurement measurement = map.measurements.get(0);
        assertEquals("a2", measurement.signalDescriptions.get("A").getData("BSSID"));
        assertEquals(-40f, measurement.getMaxSignal(List.of("A", "B")), 0f);
        assertEquals(-55f, measurement.getMaxSignal(List.of("B", "C")), 0f);
        // A named network that is absent here, or an empty list, gives the -1000 sentinel rather
        // than an error.
        assertEquals(-1000f, measurement.getMaxSignal(List.of("C")), 0f);
        assertEquals(-1000f, measurement.getMaxSignal(List.of()), 0f);
    }

    @Test
    public void namesAndMeasurementsSurviveReopening() {
        // A name with a semicolon, a newline and quotes checks that JSON escaping round-trips.
        WiFiMap map = TestMaps.newMap(context, "Floor; 1\n\"east\"", 10, 10);
        map.addScanResults(new Time(), 1.5f, 2.5f, List.of(TestMaps.scan("Café; net\n2", "c1", -61)));
        map.addScanResults(new Time(), 3, 4, List.of(TestMaps.scan("D", "d1", -62)));
        // Deletes the second measurement. Its network D remains in the name list, as the assertion
        // below expects.
        map.deleteLastScanResults();

        WiFiMap reopened = new WiFiMap(context, "", map.id);
        assertEquals("Floor; 1\n\"east\"", reopened.name);
        assertEquals(List.of("Café; net\n2", "D"), reopened.networkNames);
        assertEquals(1, reopened.measurements.size());
        WiFiMeasurement measurement = reopened.measurements.get(0);
        assertEquals(1.5f, measurement.coords.x, 0f);
        assertEquals(2.5f, measurement.coords.y, 0f);
        // The time is compared as stored text, so the format written by addMeasurement must be
        // read back unchanged.
        assertEquals(map.measurements.get(0).timeStr, measurement.timeStr);
        assertEquals("2412", measurement.signalDescriptions.get("Café; net\n2").getData("frequency"));
        assertEquals("-61", level(measurement, "Café; net\n2"));

        // A map given an empty name keeps it, and its network names, once reopened.
        WiFiMap unnamed = TestMaps.newMap(context, "", 10, 10);
        // This scan adds the first network name, which causes info.json to be written with the
        // empty name.
        unnamed.addScanResults(new Time(), 1, 1, List.of(TestMaps.scan("Hall", "h1", -50)));
        WiFiMap reopenedUnnamed = new WiFiMap(context, "", unnamed.id);
        assertEquals("", reopenedUnnamed.name);
        assertEquals(List.of("Hall"), reopenedUnnamed.networkNames);
    }

    @Test
    public void sampleMapFollowsDemoSignalBands() {
        new DemoMapCreator(context).tryCreateSampleMap();
        List<WiFiMeasurement> measurements = new WiFiMap(context, "", 1).measurements;
        // Point 0: -49 dB is nudged up by 7, and the far access point is absent.
        assertEquals("-42", level(measurements.get(0), "ACCESS_POINT_1"));
        assertNull(level(measurements.get(0), "ACCESS_POINT_2"));
        // Later points check the other bands and the cut-off. At index 25 the first access point
        // is absent, its -1000 entry having been skipped, while the second is present.
        assertEquals("-27", level(measurements.get(9), "ACCESS_POINT_1"));
        assertEquals("-67", level(measurements.get(20), "ACCESS_POINT_1"));
        assertEquals("-97", level(measurements.get(23), "ACCESS_POINT_1"));
        assertEquals("-100", level(measurements.get(24), "ACCESS_POINT_1"));
        assertNull(level(measurements.get(25), "ACCESS_POINT_1"));
        assertEquals("-87", level(measurements.get(25), "ACCESS_POINT_2"));
    }
}
