/*
 * Keeps one floor plan's name, network names and measurements in memory and mirrors each change to
 * JSON files in the map's own folder. The constructor either loads an existing map or, when given
 * a name, writes the info file for a new one. Adding a scan turns each result into a signal
 * description, records the point and formatted time, and appends network names not seen before. It
 * then rewrites info.json only if that list grew, and always rewrites the whole measurements file.
 * Every file operation prints and swallows its own errors, so callers never see a failure.
 */
package com.zalrino.tools.wifimapslight.model;

import android.content.Context;
import android.graphics.PointF;
import android.net.wifi.ScanResult;
import android.text.format.Time;

import com.zalrino.tools.wifimapslight.helpers.DemoScanResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A floor plan with its WiFi measurements, stored in its own folder map_NNNNNN under the app's
 * files dir: large.jpg and small.png (written by MapsListActivity.saveToInternalStorage),
 * info.json (name and network names) and measurements.json (the measurements in the order taken).
 */
public class WiFiMap {
    /**
     * Process-wide counter shared by all instances; it keeps its value between maps and between
     * tests in one JVM, which is why the tests reset it with setIndex.
     */
    private static int index = 1;

    public int id;
    public String name = "";
    public String folder;
    public String map;
    public List<String> networkNames = new ArrayList<String>();
    public List<WiFiMeasurement> measurements = new ArrayList<WiFiMeasurement>();

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int newIndex) {
        index = newIndex;
    }

    /**
     * Post-increment: after setIndex(7), calls return 7 and then 8, and getIndex then gives 9.
     */
    public static int getIndexAndNext() {
        return index++;
    }

    /**
     * With an empty name the stored map with this id is read from its folder; otherwise this is
     * the new map whose image has just been saved, and its name is stored at once.
     */
    public WiFiMap(Context context, String inName, int inId) {
        id = inId;
        // The id is zero-padded to six digits, so id 42 gives the folder map_000042.
        folder = context.getFilesDir() + "/map_" + String.format("%06d", id);
        map = folder + "/large.jpg";
        // An empty name always takes the load path. A new map created with "" therefore has no
        // info.json until a scan adds its first network name, and then stores the empty name.
        if (inName.equals("")) {
            tryReadCommonInfo();
            readMeasurements();
        } else {
            name = inName;
            // Written with the still-empty network list, so the map reopens with its name even
            // before any scan.
            recreateInfoFile();
        }
    }

    public void recreateInfoFile() {
        try {
            JSONObject info = new JSONObject();
            info.put("name", name);
            info.put("networks", new JSONArray(networkNames));
            // A write failure is printed inside write and not reported, so the in-memory state can
            // run ahead of the file.
            write("info.json", info.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void tryReadCommonInfo() {
        try {
            // A missing info.json reads as length 0 and then fails to open; that IOException is
            // caught here, leaving the name and network list unchanged.
            JSONObject info = new JSONObject(read("info.json"));
            name = info.getString("name");
            JSONArray networks = info.getJSONArray("networks");
            // Cleared before filling so a second read does not duplicate names.
            networkNames.clear();
            for (int i = 0; i < networks.length(); i++) {
                networkNames.add(networks.getString(i));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    public void addScanResults(Time time, float x, float y, List<ScanResult> results) {
        List<WiFiSignalDescription> signals = new ArrayList<WiFiSignalDescription>();
        for (ScanResult result : results) {
            signals.add(new WiFiSignalDescription(result.SSID, result.BSSID, result.frequency, result.level));
        }
        addMeasurement(time, x, y, signals);
    }

    /**
     * A level of -1000 marks a network as absent at this point, so it stays out of the measurement.
     */
    public void addDemoScanResults(Time time, float x, float y, List<DemoScanResult> results) {
        List<WiFiSignalDescription> signals = new ArrayList<WiFiSignalDescription>();
        for (DemoScanResult result : results) {
            if (result.level == -1000) continue;
            signals.add(new WiFiSignalDescription(result.SSID, result.BSSID, result.frequency, result.level));
        }
        addMeasurement(time, x, y, signals);
    }

    private void addMeasurement(Time time, float x, float y, List<WiFiSignalDescription> signals) {
        // Stored as the formatted string, not the Time object; that string is what the JSON file
        // and the exporter read back.
        WiFiMeasurement measurement = new WiFiMeasurement(new PointF(x, y), time.format("%Y-%m-%d %H:%M:%S"));
        // Remembered before the loop so that growth of the list shows whether info.json needs
        // rewriting.
        int knownNames = networkNames.size();
        for (WiFiSignalDescription signal : signals) {
            measurement.addSignal(signal);
            String networkName = signal.getData("SSID");
            // Names keep their order of first appearance. Two access points with one SSID add the
            // name only once.
            if (!networkNames.contains(networkName)) networkNames.add(networkName);
        }
        measurements.add(measurement);
        // The measurements file is rewritten in full on every scan, so its cost grows with the
        // number of measurements.
        if (networkNames.size() > knownNames) recreateInfoFile();
        saveMeasurements();
    }

    public void deleteLastScanResults() {
        // No-op on an empty map; nothing is written.
        if (measurements.isEmpty()) return;
        // Only the measurement goes. Network names it introduced stay in networkNames and
        // info.json, as the reopening test expects for "D".
        measurements.remove(measurements.size() - 1);
        saveMeasurements();
    }

    public void clearWiFiInfo() {
        measurements.clear();
        networkNames.clear();
        recreateInfoFile();
        saveMeasurements();
    }

    public void eraseOnDisk() {
        File directory = new File(folder);
        File[] files = directory.listFiles();
        if (files != null) {
            // listFiles returns null when the folder is missing. Files are deleted first because
            // File.delete does not remove a non-empty directory. Only files directly in the folder
            // are removed.
            for (File file : files) file.delete();
        }
        directory.delete();
    }

    private void saveMeasurements() {
        try {
            JSONArray array = new JSONArray();
            for (WiFiMeasurement measurement : measurements) array.put(measurement.toJSON());
            write("measurements.json", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void readMeasurements() {
        measurements.clear();
        // A map never measured has no measurements file, and it stays with an empty list.
        if (!new File(folder, "measurements.json").exists()) return;
        try {
            // On a parse error partway through, the measurements already added before the bad
            // entry remain in the list.
            JSONArray array = new JSONArray(read("measurements.json"));
            for (int i = 0; i < array.length(); i++) {
                measurements.add(new WiFiMeasurement(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private void write(String fileName, String text) {
        // Replaces the whole file each time; try-with-resources closes the stream even when write
        // throws.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // UTF-8 here and in read, so names such as "Café; net\n2" survive a round trip.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String read(String fileName) throws IOException {
        File file = new File(folder, fileName);
        // The buffer is sized from the file length, which is 0 for a missing file; the open below
        // then throws FileNotFoundException.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // readFully fills the whole buffer or throws EOFException if the file has become
            // shorter.
            in.readFully(bytes);
        }
        return new String(bytes, "UTF-8");
    }
}
