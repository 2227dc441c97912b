/*
 * Main screen listing the saved WiFi maps. onStart rebuilds the list from shared preferences,
 * which hold a comma-separated list of map ids and the next-id counter; onStop and each add or
 * remove write them back through savePrefs. A new map comes from the camera, shot into a temp file
 * on external storage, or from the gallery. onActivityResult passes the image to getMapName, which
 * asks for a name and stores a JPEG and a 96x96 PNG thumbnail in a numbered folder in internal
 * storage. A tap opens the editor with the map id; a long press offers export by e-mail, rename,
 * clearing the WiFi data, or removal.
 */
package com.zalrino.tools.wifimapslight.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.helpers.DemoMapCreator;
import com.zalrino.tools.wifimapslight.helpers.WiFiMapExporter;
import com.zalrino.tools.wifimapslight.model.MapArrayAdapter;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.prefs.SettingsActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;

public class MapsListActivity extends Activity {

	/**
	 * Holds the displayed maps; its getMapPathsCSV output is what savePrefs stores as the list.
	 */
	MapArrayAdapter	mapAdapter;
	/**
	 * Camera output file or picked image; it is saved in the instance state so it is still known
	 * in onActivityResult if the activity was recreated meanwhile.
	 */
	Uri 			mapImageUri;
	/**
	 * Request codes that let onActivityResult tell camera, gallery and e-mail results apart.
	 */
	public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_MEDIA = 2;
    public static final int SEND_EMAIL = 3;
    /**
     * Path of the exported picture, deleted once the e-mail chooser returns; null when no deletion
     * is pending.
     */
    private String fileNameToDelete;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_list);
		fileNameToDelete = null;
		// On the first start this saves the sample map, which onStart then reads from "map_list".
		new DemoMapCreator(getApplicationContext()).tryCreateSampleMap();
		
		// The adapter starts empty; onStart fills it each time the activity becomes visible.
		ArrayList<WiFiMap> tmpArrayList = new ArrayList<WiFiMap>();
		mapAdapter = new MapArrayAdapter(this, R.layout.map_item, tmpArrayList);
		ListView list = (ListView)findViewById(R.id.mapsListView);
		list.setAdapter(mapAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
		            long id)
		    {
		        WiFiMap map = mapAdapter.getItem(pos);
		        
		        Intent intent = new Intent(MapsListActivity.this, MapEditActivity.class);
		        Bundle WiFiMapInfo = new Bundle();
		        
				// Only the id travels in the intent, under the key "mapId".
				WiFiMapInfo.putInt("mapId", map.id);
		        intent.putExtras(WiFiMapInfo);
		        
		        startActivity(intent);
		    }
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

		    // Returning true consumes the long press, so the plain item click does not fire as
		    // well.
		    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
		    	
		    	showItemOptionsDialog(pos);
		        return true;

		    }});

		// Look up the AdView as a resource and load a request.
		AdView mAdView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

	}
	
	/**
	 * The cases of which follow the order of the entries in R.array.WiFiMapEditOptions.
	 */
	protected void showItemOptionsDialog(final int pos) {

		String titleEditMap = getResources().getString(R.string.titleEditMap);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( titleEditMap )
		       .setItems(R.array.WiFiMapEditOptions, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		           
		        	   final WiFiMap editedMap = mapAdapter.getItem(pos);
		        	   
		        	   switch (which) {

				           case 0: // export
				        	   exportViaEmail( editedMap );
				        	   break;

				           case 1: // rename
				        	   
				        	   // building input dialog
				        	    final EditText input = new EditText(MapsListActivity.this);
				        	    // The field is prefilled with the current name; OK stores the text
				        	    // and rewrites the map's info file, and with no cancel listener,
				        	    // Cancel changes nothing.
				        	    input.setText(editedMap.name);
				        	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int whichButton) {
							    	    editedMap.name = input.getText().toString();
							    	    editedMap.recreateInfoFile();
							    	    mapAdapter.notifyDataSetChanged();
							        }
								};
								showNameEditDialog(input, listener, null);
							 
				        	   break;	           

				           case 2: // clear WiFi info
				    			editedMap.clearWiFiInfo(); 
				        	   break;
				           
				           case 3: // remove
				    			// The map leaves the adapter before savePrefs runs, so the stored
				    			// id list no longer contains it.
				    			mapAdapter.remove(editedMap);
				    			editedMap.eraseOnDisk();
				    			savePrefs();
				    		    mapAdapter.notifyDataSetChanged();
				        	   break;
		        	   
		        	   }
						
						
		               
		               dialog.dismiss();
		           }

		   }).setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	protected void exportViaEmail(WiFiMap map) {
		WiFiMapExporter exporter = new WiFiMapExporter(this.getApplicationContext(), map);
		String pathToPicture = exporter.getPicture();
		String pathToData = exporter.getDataFile();
		
		String textWiFiMap = getResources().getString(R.string.textWiFiMap);
		String textCreatedAt = getResources().getString(R.string.textCreatedAt);
		String textEmailSending = getResources().getString(R.string.textEmailSending);
		
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE); 
        emailIntent.setType("message/rfc822");
        // One empty recipient leaves the address for the user to enter in the mail app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, textWiFiMap + " " + map.name);
        
        // Date format from the device's locale settings.
        Format s = DateFormat.getDateFormat(this.getApplicationContext());
        
        String emailText = textWiFiMap + " " + map.name + ", " + textCreatedAt + " " + s.format(new Date());

        emailText += "\n" + exporter.getNetworkNames();
        
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        
        ArrayList<Uri> URIs = new ArrayList<Uri>();
        URIs.add(Uri.parse("file://" + pathToPicture));
        URIs.add(Uri.parse("file://" + pathToData));
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, URIs);
        // Only the picture is scheduled for deletion; the data file is left in place.
        fileNameToDelete = pathToPicture;
        startActivityForResult(Intent.createChooser(emailIntent, textEmailSending  + "..."), SEND_EMAIL);
	}
	
	/**
	 * Rebuilds the list on every start from the stored id list and restores the id counter.
	 */
	@Override
	protected void onStart() {
		
		// Reading the preferences

		SharedPreferences settings = getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
	    // The counter defaults to 1 when nothing is stored; an empty map_list splits into a single
	    // empty string.
	    int mapindex = settings.getInt("mapindex", 1);
	    String mapPathsCSV = settings.getString("map_list", "");
	    WiFiMap.setIndex(mapindex);
	    String mapPaths[] = mapPathsCSV.split(",");
	    
	    // Clearing first stops repeated onStart calls from adding duplicates.
	    mapAdapter.clear();
	    
	    for(String mapPath: mapPaths) {
	    	
	    	// Skips empty entries, such as the one produced by an empty stored list.
	    	if (mapPath.equals("")) continue;
	    	
	    	// Each entry must be an integer id; Integer.parseInt throws NumberFormatException for
	    	// anything else.
	    	mapAdapter.add (new WiFiMap(
	    			getApplicationContext(), 
	    			"",
	    			Integer.parseInt(mapPath)));
	    }
	    
	    mapAdapter.notifyDataSetChanged();
	    super.onStart();
	}
	
	@Override
	protected void onStop() {
		savePrefs();
		super.onStop();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("mapUri", mapImageUri);
        super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		mapImageUri = (Uri)savedInstanceState.getParcelable("mapUri");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * commit writes synchronously, so the list and the counter are on disk before the method
	 * returns.
	 */
	private void savePrefs() {
		SharedPreferences settings = getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mapindex", WiFiMap.getIndex());
		editor.putString("map_list", mapAdapter.getMapPathsCSV());
		editor.commit();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        
        final MenuItem openMapItem = menu.findItem(R.id.action_openmap);
        openMapItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	return openWiFiMap(item);
            }
        });

        final MenuItem settingsItem = menu.findItem(R.id.action_settings);
        settingsItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	return openSettings(item);
            }
        });

        final MenuItem helpItem = menu.findItem(R.id.action_help);
        helpItem.setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent showcontents = new Intent();
                showcontents.setAction(Intent.ACTION_VIEW);
                // Opens the help page as text/html in whichever app handles ACTION_VIEW.
                showcontents.setDataAndType(Uri.parse("http://help.example/wifi-maps-light-how-to/"), "text/html");
                startActivity(showcontents);
                return true;
            }
        });

        
        return true;
    }

    protected boolean openSettings(MenuItem item) {
		Intent prefsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivity(prefsIntent);
		return true;
	}

	/**
	 * Choice 0 shoots a new photo with the camera, choice 1 picks an existing image from the
	 * gallery.
	 */
	public boolean openWiFiMap(MenuItem item) {
 	   
    	String titleSelectMapSource = getResources().getString(R.string.titleSelectMapSource);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( titleSelectMapSource )
		       .setItems(R.array.PickTypes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		               Intent getMap;
		               
		               switch (which) {
		           
				           case 0:
				        	   
				        	    File photo;
				        	    try 
				        	    {
				        	         // place where to store camera taken picture
				        	         photo = createTemporaryFile("picture", ".jpg");
				        	         // createTempFile makes an empty file with a unique name;
				        	         // deleting it keeps just that path for the camera to write
				        	         // to.
				        	         photo.delete();
				        	    }
				        	    catch(Exception e) 
				        	    {
				        	    	// Any failure to get the temp file shows a toast and closes
				        	    	// the dialog without starting the camera.
				        	    	Toast.makeText(getApplicationContext(), "Please check SD card! Image shot is impossible!", Toast.LENGTH_LONG).show();
				        	         dialog.dismiss();
				        	         return;
				        	    }
				        	    getMap = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				        	    // The camera result intent is not read; REQUEST_CAMERA handling
				        	    // uses this field instead.
				        	    mapImageUri = Uri.fromFile(photo);
				        	    getMap.putExtra(MediaStore.EXTRA_OUTPUT, mapImageUri);

				        	    startActivityForResult(getMap, REQUEST_CAMERA);   
				        	   break;
				           case 1:
				               getMap = new Intent(Intent.ACTION_PICK,
			                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			                
			                    startActivityForResult(getMap, REQUEST_MEDIA);
				               break;
		               
		               }
		               
		               dialog.dismiss();
		           }
		   }).setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();

		return true;
	}
    
    /**
     * The mkdir result is not checked; if the folder is missing or not writable, createTempFile
     * throws and the caller shows its toast.
     */
    public static File createTemporaryFile(String part, String ext) throws Exception
    {
        File tempDir= Environment.getExternalStorageDirectory();
        tempDir=new File(tempDir.getAbsolutePath()+"/temp/");
        if(!tempDir.exists())
        {
                tempDir.mkdir();
        }
        return File.createTempFile(part, ext, tempDir);
    }

    /**
     * SEND_EMAIL is handled whatever the result code is; the picture is deleted 2000 ms later
     * through a main-thread Handler, not at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
     
        if (requestCode == SEND_EMAIL) {
        	if (fileNameToDelete != null) {
        		final String deleteByName = fileNameToDelete.trim();
        		Handler handler = new Handler();
        		handler.postDelayed(new Runnable() {
        			@Override
        			public void run() {
        				File temp = new File(deleteByName);
        				temp.delete();
        			}
        		}, 2000);
        		fileNameToDelete = null;
        	}
        	return;
        }
        
        // A cancelled camera or gallery request drops the remembered URI and creates nothing.
        if (resultCode != RESULT_OK) {
        	mapImageUri = null;
        	return;
        }
        
        switch(requestCode) { 
        case REQUEST_CAMERA:
            getMapName(mapImageUri, true);
            break; 
        case REQUEST_MEDIA:
            // The gallery returns the chosen image's URI in the intent data, replacing the field.
            mapImageUri = imageReturnedIntent.getData();
            getMapName(mapImageUri, false);
            break;
        }
    }
    
	/**
	 * eraseExternalFile is true only for camera shots, whose temp file is deleted on cancel or
	 * after import; gallery images are never deleted.
	 */
	private void getMapName(Uri selectedImageUri, final boolean eraseExternalFile) {

		// building input dialog
		
	    final EditText input = new EditText(MapsListActivity.this);
	    input.setText(R.string.newmap_name);
	    
	    DialogInterface.OnCancelListener cancelListener = null;
		if (eraseExternalFile) {
		    cancelListener = new DialogInterface.OnCancelListener() {
			    public void onCancel(DialogInterface dialog) {
			  	    File temp = new File(mapImageUri.getPath());
			  	    temp.delete();
			        }
			    };
	    }
		
	    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {
	    	    String value = input.getText().toString();
			    Bitmap mapBitmap;
				try {
					// If reading or decoding the image fails, the stack trace is printed, no map
					// is added, and the dialog still closes.
					mapBitmap = MediaStore.Images.Media.getBitmap(MapsListActivity.this.getContentResolver(), mapImageUri);
				    WiFiMap newMap = new WiFiMap(
						MapsListActivity.this.getApplicationContext(), 
						value,
								saveToInternalStorage(
										MapsListActivity.this.getApplicationContext(),
										mapBitmap));
		    
		    		mapAdapter.add(newMap);
		    		// Prefs are saved right after the add so the new id and the advanced counter
		    		// persist at once.
		    		savePrefs();
		    		mapAdapter.notifyDataSetChanged();

		    		if (eraseExternalFile) {
		    			File temp = new File(mapImageUri.getPath());
		    			temp.delete();
		    		}
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

		    };
		};
		
		showNameEditDialog(input, listener, cancelListener);
	}

	/**
	 * With a cancel listener, it runs for both the Cancel button and a back press or outside tap;
	 * without one, Cancel only closes the dialog.
	 */
	private void showNameEditDialog(EditText input, DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener cancelListener) {
		String titleInputMapName = getResources().getString(R.string.titlePleaseInputWiFiMapName);
		String buttonOK = getResources().getString(R.string.buttonOK);
		String buttonCancel = getResources().getString(R.string.buttonCancel);
	    
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(titleInputMapName);
	 	alert.setView(input);
	 	alert.setPositiveButton(buttonOK, onClickListener);
	 	
		if (cancelListener != null) {
		 	alert.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
					cancelListener.onCancel(dialog);
			        	}
			    	});

			alert.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					cancelListener.onCancel(dialog);
				}});
		}
		else {
		 	alert.setNegativeButton(buttonCancel, new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
			        	}
			    	});
		}
	 	
		alert.show();
	}

    /**
     * Takes the next id from the counter and builds a folder name zero-padded to six digits, so id
     * 42 gives map_000042. It writes large.jpg at quality 90 and small.png. Write errors are only
     * printed, and the id is returned either way.
     */
    public static int saveToInternalStorage(Context context, Bitmap bitmapImage) {
    	int result = WiFiMap.getIndexAndNext();
    	String path = context.getFilesDir() +  "/map_" + String.format("%06d", result);
    	File directory = new File(path);
        directory.mkdirs();
        
        try{
        File pathToLocalMap=new File(directory,"large.jpg");

        try (FileOutputStream fos = new FileOutputStream(pathToLocalMap)) {
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }

            int h = 96;
            int w = 96;

            // Scaling to a fixed 96x96 ignores the aspect ratio, so non-square maps get a
            // stretched thumbnail.
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmapImage, w, h, true);
            pathToLocalMap=new File(directory,"small.png");

            try (FileOutputStream fos = new FileOutputStream(pathToLocalMap)) {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
