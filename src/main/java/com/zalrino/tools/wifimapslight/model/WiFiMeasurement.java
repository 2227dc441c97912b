package com.zalrino.tools.wifimapslight.model;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.List;

/**
 * One scan at one point of the map, in full-size map pixels, with the signals keyed by network
 * name.
 */
public class WiFiMeasurement {
    public PointF coords;
    public String timeStr;
    /**
     * Holds one entry per network name, not per access point. Hashtable iteration order is
     * unspecified, so toJSON writes the signals in no fixed order.
     */
    public Hashtable<String, WiFiSignalDescription> signalDescriptions = new Hashtable<String, WiFiSignalDescription>();

    public WiFiMeasurement(PointF inCoords, String inTimeStr) {
        coords = inCoords;
        timeStr = inTimeStr;
    }

    WiFiMeasurement(JSONObject json) throws JSONException {
        // Reads the form toJSON writes. Any missing key throws a JSONException, and the
        // coordinates pass through double back to float.
        this(new PointF((float) json.getDouble("x"), (float) json.getDouble("y")), json.getString("time"));
        JSONArray signals = json.getJSONArray("signals");
        for (int i = 0; i < signals.length(); i++) {
            addSignal(new WiFiSignalDescription(signals.getJSONObject(i)));
        }
    }

    /**
     * Where several access points share a network name, the strongest one stands for the network.
     */
    void addSignal(WiFiSignalDescription signal) {
        String networkName = signal.getData("SSID");
        WiFiSignalDescription known = signalDescriptions.get(networkName);
        // On equal levels the first signal seen is kept. For example, a2 at -40 replaces a1 at
        // -70.
        if (known == null || known.getLevel() < signal.getLevel()) {
            signalDescriptions.put(networkName, signal);
        }
    }

    /**
     * Returns the strongest level among the named networks present here, or -1000 where none is.
     */
    public float getMaxSignal(List<String> networkNames) {
        // Stays -1000 when no named network is present, including for an empty list.
        float maxSignal = -1000f;
        for (String networkName : networkNames) {
            WiFiSignalDescription signal = signalDescriptions.get(networkName);
            if (signal != null && signal.getLevel() > maxSignal) {
                maxSignal = signal.getLevel();
            }
        }
        return maxSignal;
    }

    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("x", coords.x);
        json.put("y", coords.y);
        json.put("time", timeStr);
        JSONArray signals = new JSONArray();
        for (WiFiSignalDescription signal : signalDescriptions.values()) {
            signals.put(signal.toJSON());
        }
        json.put("signals", signals);
        return json;
    }
}
