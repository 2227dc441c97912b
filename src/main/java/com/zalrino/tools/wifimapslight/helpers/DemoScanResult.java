/*
 * A plain holder for one synthetic access-point reading.
 */
package com.zalrino.tools.wifimapslight.helpers;

public class DemoScanResult {
	public String BSSID;
	public String SSID;
	public int frequency;
	public int level;
}
