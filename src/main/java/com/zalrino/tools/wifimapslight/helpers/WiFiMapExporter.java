/*
 * Produces export files for one map: a JPEG of the floor plan with network signals drawn on it,
 * and a text file of measurements. It also builds a short list of network names. The constructor
 * decodes the map image, makes a mutable copy and creates a drawer that loads its preferences
 * file. The picture, name list and data file all filter networks through that drawer's
 * isDisplayed. Both file exports write to temporary files and return the absolute path, or null
 * when the temporary file cannot be created.
 */
package com.zalrino.tools.wifimapslight.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.model.WiFiMeasurement;
import com.zalrino.tools.wifimapslight.model.WiFiSignalDescription;
import com.zalrino.tools.wifimapslight.ui.MapEditActivity;
import com.zalrino.tools.wifimapslight.ui.MapsListActivity;
import com.zalrino.tools.wifimapslight.ui.WiFiNetworkDrawer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Helper class generating image of WiFi map signals and network info file
 */

public class WiFiMapExporter {
	Context context;
	Bitmap wiFiBitmap;
	WiFiNetworkDrawer drawer;
	WiFiMap mapToSend;
	
	public WiFiMapExporter(Context inContext, WiFiMap inMapToSend){
		context = inContext;
		mapToSend = inMapToSend;
		
    	Bitmap tempWiFiBitmap = BitmapFactory.decodeFile(mapToSend.map);
		// The drawer is handed this bitmap to paint on, and Android allows drawing only on mutable
		// bitmaps.
		wiFiBitmap = MapEditActivity.convertToMutable(context, tempWiFiBitmap);
    	
    	drawer = new WiFiNetworkDrawer(context, null, mapToSend, wiFiBitmap, 1);  
    	// This is loaded once here and then consulted by every export method through isDisplayed.
    	drawer.tryReadPrefsFile();
	}
	
	
	public String getPicture(){
		File mapFile;
		
		try {
			mapFile = MapsListActivity.createTemporaryFile("export_map", ".jpg");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
		// The placeholder created above is removed, and the output stream below recreates a file
		// at the same path.
		mapFile.delete();
		 
		drawer.drawNetworks();
		
		FileOutputStream out = null;	
		try {
			out = new FileOutputStream(mapFile);
			// The rendered bitmap is written as JPEG at quality 90.
			wiFiBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
		       try{
		            if (out != null) {
		                out.close();
		            }
		       } catch(IOException e) {
		    	   e.printStackTrace();
		       }
		}
		return mapFile.getAbsolutePath();
	}
	
	public String getNetworkNames(){
		String networks = "";
		String networkPart = "";
		String textDisplayedNetworks = context.getResources().getString(R.string.textDisplayedNetworks);
		for (String str : mapToSend.networkNames) {
			if (drawer.isDisplayed(str)){
				networkPart += "\n    "+str;
			}
		}
		
		// With no displayed networks the result is empty. Otherwise it is a newline, the localized
		// label and a colon, then each name on its own line indented by four spaces.
		if (!networkPart.equals("")){
			networks = "\n"+textDisplayedNetworks + ":" + networkPart;
		}
		
		return networks;
	}	
	
	public String getDataFile(){
		File dataFile;
		
		try {
			dataFile = MapsListActivity.createTemporaryFile("export_data", ".txt");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		
		dataFile.delete();
		 
		
		FileWriter fWriter = null;	
		try {
			fWriter = new FileWriter(dataFile);
			// One line is written per measurement per displayed network, with networks taken in
			// the enumeration order of the measurement's descriptions.
			for (WiFiMeasurement measurement : mapToSend.measurements){
				// Iterate over all the networks available at the measurement 
				for (Enumeration<String> measurementNetworks = 
						measurement.signalDescriptions.keys(); measurementNetworks.hasMoreElements();) {
					String measuredNetworkSSID = measurementNetworks.nextElement();
					if (drawer.isDisplayed(measuredNetworkSSID)){
						WiFiSignalDescription signalDescription = measurement.signalDescriptions.get(measuredNetworkSSID);
						writeSignalInfo(fWriter, measurement, signalDescription);
						newLine(fWriter);
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try{
				if (fWriter != null) {
					fWriter.close();
				}
		    } catch(IOException e) {
		    	e.printStackTrace();
		    }
		}
		return dataFile.getAbsolutePath();
	}
	
	private void writeSignalInfo(FileWriter fWriter, WiFiMeasurement measurement,
			WiFiSignalDescription signalDescription) throws IOException {
		String separator = "; ";
		// A resulting line reads like "time = ...; x = 12.5; y = 30.0; SSID = ...; BSSID = ...;
		// frequency = ...; signal strength = ...; " and keeps the trailing separator.
		fWriter.write("time" + " = " + measurement.timeStr + separator);
		fWriter.write("x" + " = " + measurement.coords.x + separator + "y" + " = " + measurement.coords.y + separator);
		fWriter.write("SSID" + " = " + signalDescription.getData("SSID") + separator);
		fWriter.write("BSSID" + " = " + signalDescription.getData("BSSID") + separator);
		fWriter.write("frequency" + " = " + signalDescription.getData("frequency") + separator);
		fWriter.write("signal strength" + " = " + signalDescription.getData("signal") + separator);
	}

	private void newLine(FileWriter fWriter) throws IOException {
		// Lines end with CR LF.
		fWriter.write('\r');
		fWriter.write('\n');
	}
}
