/*
 * Drives MapsListActivity under Robolectric through its user flows: first start with the sample
 * map, new maps from the camera or the gallery, the long-press actions (export, rename, clear,
 * remove), tap to open, and the options menu. Each private helper performs one interaction, such
 * as opening a menu item, choosing a row of the latest alert dialog, long-pressing a row or
 * answering the name dialog. Most of them then idle the main looper so that posted work finishes
 * before the next assertion. The tests share the controller and activity fields that start() sets,
 * and restart() rebuilds the activity so that it reads its maps back from storage.
 */
package com.zalrino.tools.wifimapslight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.TestMaps;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.prefs.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMaps.ShadowMedia.class)
public class MapsListActivityTest {
    /**
     * Both are set by start() and replaced by restart(), so every test calls start() before using
     * them.
     */
    private ActivityController<MapsListActivity> controller;
    private MapsListActivity activity;

    @Before
    public void freshProcess() {
        // Resets the map id counter before each test, so the first map gets id 1;
        // listKeepsMapsAcrossRestarts relies on this when it expects "1,2" and a next index of 3.
        WiFiMap.setIndex(1);
    }

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // list, menu and dialogs can be used at once.
        controller = Robolectric.buildActivity(MapsListActivity.class).setup();
        activity = controller.get();
    }

    private void restart() {
        // The old activity is torn down completely first, so the new one can only show what was
        // saved.
        controller.pause().stop().destroy();
        start();
    }

    private ListView list() {
        ListView list = activity.findViewById(R.id.mapsListView);
        // Makes the ListView build its row views from the adapter; without this getChildCount can
        // stay 0 and the row lookups find nothing.
        shadowOf(list).populateItems();
        return list;
    }

    private List<String> shownNames() {
        ListView list = list();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.MapName)).getText().toString());
        }
        return names;
    }

    private void idle() {
        // Runs only the main-looper tasks that are already due; delayed tasks wait until the clock
        // is advanced, as in exportByEmail.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu as the window builds it: the activity fills it, a tap runs the item. */
    private Menu optionsMenu() {
        Menu menu = new PopupMenu(activity, list()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void menu(int id) {
        // Flags 0: the item is run as if it had been tapped, then the looper is idled so the
        // dialog or activity it opens appears.
        optionsMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void choose(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the row with no view and passes the position as the id too, which is all the
        // dialog listeners in these tests need.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    private void longPress(int position) {
        ListView list = list();
        // Calls the long-click listener directly, with the row at the given position as the view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
    }

    /** Types the name into the latest name dialog and presses its button. */
    private void nameDialog(String name, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a null name the prefilled text stays in place; the dialog's custom view is taken to
        // be the EditText itself.
        if (name != null) ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(button).performClick();
        idle();
    }

    private WiFiMap stored(int position) {
        // Builds a new WiFiMap from the item's id, so the assertions check the saved data rather
        // than the adapter's object.
        return new WiFiMap(activity, "", activity.mapAdapter.getItem(position).id);
    }

    @Test
    public void startShowsListMenuAndAd() {
        start();
        Menu menu = optionsMenu();
        assertEquals("Open map", menu.findItem(R.id.action_openmap).getTitle().toString());
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        assertEquals("Help", menu.findItem(R.id.action_help).getTitle().toString());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    public void firstStartCreatesSampleMapOnce() {
        start();
        assertEquals(List.of("SAMPLE MAP"), shownNames());
        WiFiMap sample = stored(0);
        assertEquals(18 + 81 + 14, sample.measurements.size());
        assertEquals(List.of("ACCESS_POINT_1", "ACCESS_POINT_2"), sample.networkNames);
        // The first row shows a thumbnail of the sample map.
        assertNotNull(((ImageView) list().getChildAt(0).findViewById(R.id.MapImage)).getDrawable());

        // After a restart there is still only one sample map, so it is created once and not on
        // every start.
        restart();
        assertEquals(List.of("SAMPLE MAP"), shownNames());
    }

    @Test
    public void cameraShotBecomesNamedMap() throws Exception {
        start();
        menu(R.id.action_openmap);
        // Row 0 of the source dialog is the camera and row 1 is the gallery.
        choose(0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result comes back with no data, so the activity must use the EXTRA_OUTPUT
        // path it gave; here a 300x200 picture is written there before the result arrives.
        File shot = TestMaps.writePicture(new File(output.getPath()), 300, 200);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        nameDialog("Office", DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("SAMPLE MAP", "Office"), shownNames());
        WiFiMap office = stored(1);
        assertEquals(300, BitmapFactory.decodeFile(office.map).getWidth());
        // The map's picture decodes at the shot's width and the shot file is gone, so the picture
        // now lives only with the map.
        assertFalse(shot.exists());

        // Cancel deletes the shot and makes no map.
        menu(R.id.action_openmap);
        choose(0);
        camera = shadowOf(activity).getNextStartedActivityForResult();
        shot = TestMaps.writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 30, 20);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // A null name with the negative button cancels without typing anything.
        nameDialog(null, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(shot.exists());
        // Still the sample map plus Office, so a cancelled name dialog adds nothing.
        assertEquals(2, activity.mapAdapter.getCount());
    }

    @Test
    public void galleryPickBecomesNamedMapAndIsKept() throws Exception {
        start();
        menu(R.id.action_openmap);
        choose(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = TestMaps.writePicture(new File(activity.getCacheDir(), "plan.jpg"), 120, 80);
        // Unlike the camera, the gallery returns the picture as a file Uri in the result data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals("New map", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
        nameDialog("Home", DialogInterface.BUTTON_POSITIVE);

        assertEquals(List.of("SAMPLE MAP", "Home"), shownNames());
        assertEquals(120, BitmapFactory.decodeFile(stored(1).map).getWidth());
        // The chosen gallery file is kept, while a camera shot is deleted.
        assertTrue(picked.exists());
    }

    @Test
    public void listKeepsMapsAcrossRestarts() {
        start();
        // Adds the map straight through the adapter, without the dialogs.
        activity.mapAdapter.add(TestMaps.newMap(activity, "Hall", 40, 40));
        restart();
        assertEquals(List.of("SAMPLE MAP", "Hall"), shownNames());
        SharedPreferences prefs = activity.getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
        // The list is saved as comma-joined ids, and mapindex holds the next id: 3 after ids 1 and
        // 2.
        assertEquals("1,2", prefs.getString("map_list", ""));
        assertEquals(3, prefs.getInt("mapindex", 0));
    }

    @Test
    public void renameMap() {
        start();
        longPress(0);
        // Rows of the long-press dialog, as these tests use them: 0 export, 1 rename, 2 clear, 3
        // remove.
        choose(1);
        nameDialog("Floor 2", DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Floor 2"), shownNames());
        assertEquals("Floor 2", stored(0).name);
    }

    @Test
    public void clearWiFiInfo() {
        start();
        longPress(0);
        choose(2);
        WiFiMap sample = stored(0);
        assertTrue(sample.measurements.isEmpty());
        assertTrue(sample.networkNames.isEmpty());
        // Clearing empties the measurements and network names but keeps the map's name.
        assertEquals("SAMPLE MAP", sample.name);
    }

    @Test
    public void removeMap() {
        start();
        // The folder path is read before removal, because the adapter item no longer exists
        // afterwards.
        File folder = new File(activity.mapAdapter.getItem(0).folder);
        longPress(0);
        choose(3);
        assertEquals(0, activity.mapAdapter.getCount());
        assertFalse(folder.exists());
        restart();
        // After removal a restart shows an empty list, so the sample map is not created again.
        assertEquals(List.of(), shownNames());
    }

    @Test
    public void exportByEmail() throws Exception {
        start();
        longPress(0);
        choose(0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser intent carries the actual email intent in EXTRA_INTENT.
        Intent email = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("WiFi map SAMPLE MAP", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("Displayed networks:\n    ACCESS_POINT_1\n    ACCESS_POINT_2"));

        ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        String picture = files.get(0).getPath();
        WiFiMap sample = stored(0);
        PointF spot = sample.measurements.get(0).coords;
        // The first attachment is the drawn picture: at the first measurement's spot its pixel
        // differs from the plain map, so the export draws the spots.
        assertNotEquals(TestMaps.pixel(sample.map, (int) spot.x, (int) spot.y), TestMaps.pixel(picture, (int) spot.x, (int) spot.y));
        try (BufferedReader data = new BufferedReader(new FileReader(files.get(1).getPath()))) {
            // The second attachment is the data file; its first line gives the sample's first
            // measurement at x 65.8, y 108.3.
            assertTrue(data.readLine().matches("time = .*; x = 65\\.8.*; y = 108\\.3.*; SSID = ACCESS_POINT_1; BSSID = 01:01:01:01:01:01; frequency = 2462; signal strength = -42; "));
        }

        // Returning from the chooser deletes the exported picture two seconds later.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // Deletion is posted with a delay, so the picture is still there right after the result.
        assertTrue(new File(picture).exists());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idle();
        // After the clock moves two seconds, idling runs the delayed task and the file is gone.
        assertFalse(new File(picture).exists());
    }

    @Test
    public void openMapOnTap() {
        start();
        ListView list = list();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapEditActivity.class.getName(), intent.getComponent().getClassName());
        // Default 0 means a missing extra fails the check, since the sample map's id is 1.
        assertEquals(activity.mapAdapter.getItem(0).id, intent.getIntExtra("mapId", 0));
    }

    @Test
    public void settingsAndHelpMenus() {
        start();
        menu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.action_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("text/html", help.getType());
        // Help opens an http link as text/html with ACTION_VIEW.
        assertTrue(help.getData().toString().startsWith("http"));
    }

    @Test
    public void cancelledCameraMakesNoDialog() {
        start();
        menu(R.id.action_openmap);
        choose(0);
        AlertDialog pickDialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // The latest dialog is still the source picker, so no name dialog opened.
        assertEquals(pickDialog, ShadowAlertDialog.getLatestAlertDialog());
        // A cancelled camera result leaves no pending picture Uri.
        assertNull(activity.mapImageUri);
    }
}
