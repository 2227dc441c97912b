/*
 * Builds a demo map, but only when the stored map index is 1. It loads a bundled floor plan,
 * registers it as a new map and saves the index and map list to preferences. It then generates
 * measurements for three rectangular rooms, each reading two fixed virtual access points. All
 * positions are given in a 412x448 reference frame and scaled to the decoded bitmap through
 * getScaledCoords, so mapImgWidth and mapImgHeight must be set before any scaling. Every point
 * reuses the shared time field and the demoScanResults list.
 */
package com.zalrino.tools.wifimapslight.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.format.Time;

import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.model.MapArrayAdapter;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.MapsListActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DemoMapCreator {
	Context context;
	SharedPreferences settings;
	List<DemoScanResult> demoScanResults;
	Time time = new Time();
	int mapImgWidth;
	int mapImgHeight;
	
	public DemoMapCreator (Context inContext){
		this.context = inContext;
		demoScanResults = new ArrayList<DemoScanResult>();
		settings = context.getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * A missing "mapindex" key reads as 1, so preferences with no saved index also produce the
	 * demo map.
	 */
	public void tryCreateSampleMap(){
		int mapNum = settings.getInt("mapindex", 1);
		
		if (mapNum == 1){
			createSampleMap();
		}
	}
	
	/**
	 * Generates signal measurements and creates a sample map
	 */
	private void createSampleMap(){
		MapArrayAdapter mapAdapter = new MapArrayAdapter(context, R.layout.map_item, new ArrayList<>());
		
    	Bitmap mapBitmap = null;
    	// The sample floor plan ships in the assets, drawn in the 412x448 reference frame.
    	try (InputStream in = context.getAssets().open("sample_map.png")) {
    		mapBitmap = BitmapFactory.decodeStream(in);
    	} catch (IOException e) {
    		e.printStackTrace();
    		return;
    	}
    	// These fields must be stored before the first getScaledCoords call, because every scaling
    	// and distance step reads them.
    	mapImgWidth = mapBitmap.getWidth();
    	mapImgHeight = mapBitmap.getHeight();
    	
    	String mapNewName = "SAMPLE MAP";
    	WiFiMap wiFiMap = new WiFiMap(context, mapNewName, MapsListActivity.saveToInternalStorage(context, mapBitmap));

    	mapAdapter.add(wiFiMap);
    		
    	SharedPreferences.Editor editor = settings.edit();        	
   		// The new index and map list are committed before any measurement is generated.
   		editor.putInt("mapindex", WiFiMap.getIndex());
    	editor.putString("map_list", mapAdapter.getMapPathsCSV());
    	
    	editor.commit();
    	
    	PointF roomPosition = new PointF();
    	
    	//generate data points for objects
    	
    	// 1
    	roomPosition.x = 50;
    	roomPosition.y = 100;
    	// Scaling overwrites the point in place. Reference (50,100) stays (50,100) on a 412x448
    	// image and becomes (100,200) on an 824x896 one.
    	getScaledCoords(roomPosition, roomPosition.x, roomPosition.y);
    	
    	PointF roomSize1 = new PointF();
    	roomSize1.x = 190;
    	roomSize1.y = 50;
    	getScaledCoords(roomSize1, roomSize1.x, roomSize1.y);
    	fillRoom(wiFiMap, roomPosition, roomSize1, 3, 6);
    	
    	// 2
    	roomPosition.x = 120;
    	roomPosition.y = 170;
    	getScaledCoords(roomPosition, roomPosition.x, roomPosition.y);
    	
    	PointF roomSize2 = new PointF();
    	roomSize2.x = 200;
    	roomSize2.y = 240;
    	getScaledCoords(roomSize2, roomSize2.x, roomSize2.y);
    	
    	fillRoom(wiFiMap, roomPosition, roomSize2, 9, 9);
    	
    	// 3
    	roomPosition.x = 340;
    	roomPosition.y = 175;
    	getScaledCoords(roomPosition, roomPosition.x, roomPosition.y);
    	
    	PointF roomSize3 = new PointF();
    	roomSize3.x = 35;
    	roomSize3.y = 200;
    	getScaledCoords(roomSize3, roomSize3.x, roomSize3.y);
    	
    	fillRoom(wiFiMap, roomPosition, roomSize3, 7, 2);
    	
    	wiFiMap.recreateInfoFile();
	}

	/**
	 * rows is the number of points along y and columns the number along x. Room 1 (190x50,
	 * 3, 6) gives 6x3 = 18 points, each at the centre of a 31.7x16.7 cell in reference units.
	 */
	private void fillRoom(WiFiMap wiFiMap, PointF roomPosition,	PointF roomSize, int rows, int columns) {
		float deltaX = (roomSize.x) / (columns); 
		float deltaY = (roomSize.y) / (rows);
		
		// The outer loop walks columns, so each column's points are added top to bottom before
		// moving right.
		for (int x = 0; x < columns; ++x){			
			for (int y = 0; y < rows; ++y){
				putMeasurement(wiFiMap, roomPosition.x + deltaX * 0.5f + (x) * deltaX, 
						roomPosition.y + deltaY * 0.5f + (y) * deltaY);
			}
		}
	}
	
	private void putMeasurement(WiFiMap wiFiMap, float x, float y){
		

		// One timestamp is taken per point and shared by both access-point readings.
		time.setToNow();
		
		// The list is shared across calls and cleared here, so each point carries only its own two
		// readings.
		demoScanResults.clear();

		PointF ap1Point = new PointF();
		// Access point 1 sits at reference (150,90) and access point 2 at (325,325), both scaled
		// like the rooms.
		getScaledCoords(ap1Point, 150, 90);
		
		addDemoScanToList("01:01:01:01:01:01", "ACCESS_POINT_1", 2462,
				getSignalStrength(ap1Point.x, ap1Point.y, x, y));
		
		PointF ap2Point = new PointF();
		getScaledCoords(ap2Point, 325, 325);
		
		addDemoScanToList("02:02:02:02:02:02", "ACCESS_POINT_2", 2437,
				getSignalStrength(ap2Point.x, ap2Point.y, x, y));
		
		wiFiMap.addDemoScanResults(time, x, y, demoScanResults);
	}
	
	private void getScaledCoords(PointF coords, float xSize, float ySize){
		// The float cast keeps the ratio fractional. A 500-pixel-wide image gives about 1.21
		// rather than the integer result 1.
		coords.x = (float)mapImgWidth/412 * (xSize);
		coords.y = (float)mapImgHeight/448 * (ySize);
	}
	
	private int getSignalStrength (float ap_x, float ap_y, float x, float y){
		int max_signal_strength = -20;
		int signal_strength = max_signal_strength;
		float delta_x = ap_x - x;
		float delta_y = ap_y - y;
		
		// Dividing by the width scale turns pixels back into reference units, so the signal
		// falloff does not depend on image resolution.
		float distance = (float) Math.sqrt(delta_x*delta_x + delta_y*delta_y) / ((float)mapImgWidth/412);
		double decibelInfluence = 2.9;
		
		// At a reference distance of 100, int(100/2.9) = 34, so the strength becomes -54, and the
		// band below lifts it to -47.
		signal_strength -= (int) (distance/decibelInfluence); //every 2.9 scaled units, lower by 1db
		
		// The bands are: below -110 becomes -1000; -101 to -110 clamps to -100; -81 to -100 gains
		// 1; -61 to -80 gains 3; -41 to -60 gains 7. From -40 up to -20 the value is unchanged.
		if (signal_strength < -110)
			signal_strength = -1000;
		else if (signal_strength < -100)
			signal_strength = -100;
		else if (signal_strength < -80)
			signal_strength += 1;
		else if (signal_strength < -60)
			signal_strength += 3;
		else if (signal_strength < -40)
			signal_strength += 7;
		
		return signal_strength;
	}
	
	private void addDemoScanToList(String _BSSID, String _SSID, int _frequency, int _level){
		DemoScanResult currentScanResult = new DemoScanResult();
		currentScanResult.BSSID = _BSSID;
		currentScanResult.SSID = _SSID;
		currentScanResult.frequency = _frequency;
		currentScanResult.level = _level;
		demoScanResults.add(currentScanResult);
	}
}
