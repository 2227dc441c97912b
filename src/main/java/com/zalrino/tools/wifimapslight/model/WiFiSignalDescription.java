package com.zalrino.tools.wifimapslight.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One network's signal in a measurement: "SSID", "BSSID", "frequency" and "signal" (the level in
 * dBm), read by name with getData.
 */
public class WiFiSignalDescription {
    /**
     * This object is also the stored form. toJSON returns it itself, so changes made to that
     * result change this signal.
     */
    private final JSONObject data = new JSONObject();

    public WiFiSignalDescription(String SSID, String BSSID, int frequency, int level) {
        try {
            data.put("SSID", SSID);
            data.put("BSSID", BSSID);
            data.put("frequency", frequency);
            data.put("signal", level);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    WiFiSignalDescription(JSONObject json) throws JSONException {
        this(json.getString("SSID"), json.getString("BSSID"), json.getInt("frequency"), json.getInt("signal"));
    }

    public String getData(String key) {
        // Every value comes back as text, for example frequency 2412 as "2412" and level -61 as
        // "-61". A missing key gives null.
        return data.optString(key, null);
    }

    int getLevel() {
        // Gives 0 if "signal" is missing.
        return data.optInt("signal");
    }

    JSONObject toJSON() {
        return data;
    }
}
