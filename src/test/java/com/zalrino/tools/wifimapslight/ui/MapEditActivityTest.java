/*
 * Drives the map edit screen under Robolectric with a 600 by 300 plan. It checks that opening
 * draws stored spots, that the measure button stores a faked scan at the target, and that revert
 * deletes only after confirmation. It also covers touch gestures panning, zooming and being
 * clamped, large plans being sampled down, and view settings persisting per map. Helpers fake WiFi
 * results and broadcasts, run the main looper so posted work completes, read pixels of the shown
 * bitmap and build multi-pointer touch events. Stored results are checked by reopening the map
 * with an empty name, so they come from disk.
 */
package com.zalrino.tools.wifimapslight.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.TestMaps;
import com.zalrino.tools.wifimapslight.model.WiFiMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapEditActivityTest {
    private Context context;
    private WiFiMap map;
    private ActivityController<MapEditActivity> controller;
    private MapEditActivity activity;

    @Before
    public void mapOfOffice() {
        // Resets the id counter so each test's map folder starts from the same id.
        WiFiMap.setIndex(1);
        context = RuntimeEnvironment.getApplication();
        map = TestMaps.newMap(context, "Office", 600, 300);
    }

    private void open() {
        Intent intent = new Intent(context, MapEditActivity.class).putExtra("mapId", map.id);
        // setup runs create, start and resume, so the view is laid out before any click or touch.
        controller = Robolectric.buildActivity(MapEditActivity.class, intent).setup();
        activity = controller.get();
    }

    private void idle() {
        // Runs the tasks queued on the main looper, including delivery of broadcasts and dialog
        // callbacks; without it, assertions would run before the activity reacts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void measure(int level) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Net2 is always 30 dB weaker than Net1, so a test can tell the two networks apart.
        shadowOf(wifi).setScanResults(List.of(TestMaps.scan("Net1", "aa:aa", level), TestMaps.scan("Net2", "bb:bb", level - 30)));
        click(R.id.measureImgButton);
        // The scan starts from the button, but results are only read when this broadcast arrives,
        // which is why the broadcast comes after the click.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private int shownPixel(float x, float y) {
        // Pixels are those of the shown bitmap, which is the sampled one for large plans; for a
        // sample size of 4, full-size point 1200,600 is 300,150 here.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.MapEditView)).getDrawable()).getBitmap();
        return shown.getPixel((int) x, (int) y);
    }

    private AlertDialog choose(int position) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the list entry at the given position in the most recent dialog.
        dialog.getListView().performItemClick(null, position, position);
        idle();
        return dialog;
    }

    private float scale() {
        float[] values = new float[9];
        ((ImageView) activity.findViewById(R.id.MapEditView)).getImageMatrix().getValues(values);
        // The horizontal scale of the image matrix stands for the current zoom.
        return values[Matrix.MSCALE_X];
    }

    private void touch(int action, long time, float... xy) {
        // The varargs hold x,y pairs, one pointer per pair, with ids 0, 1 and so on.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // All events share one down time, and each event time is offset by the given milliseconds,
        // which is what separates taps from double taps.
        activity.findViewById(R.id.MapEditView).dispatchTouchEvent(
                MotionEvent.obtain(now, now + time, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void openShowsPlanWithSpotsAndTitle() {
        // Measured at the plan's centre with a strong signal, so a spot is drawn there.
        map.addScanResults(new Time(), 300, 150, List.of(TestMaps.scan("Net1", "aa:aa", -20)));
        open();
        assertEquals("Office - view", activity.getTitle().toString());
        int spot = shownPixel(300, 150);
        // The spot colour for -20 must be clearly green, with red above blue.
        assertTrue(Color.green(spot) > Color.red(spot) + 100 && Color.red(spot) > Color.blue(spot));
        // 50 pixels below the measured point lies outside the spot and must still show the plan.
        assertEquals(TestMaps.pixel(map.map, 300, 200), shownPixel(300, 200));
    }

    @Test
    public void measureStoresScanAtTargetAndDrawsSpot() {
        open();
        click(R.id.toggleTargetButton);
        assertEquals("Office - edit", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.targetControlsLayout).getVisibility());
        measure(-50);

        WiFiMap stored = new WiFiMap(context, "", map.id);
        assertEquals(1, stored.measurements.size());
        // The target starts at the plan's centre, 300,150, so the measurement is stored there,
        // with half a pixel of tolerance.
        assertEquals(300f, stored.measurements.get(0).coords.x, 0.5f);
        assertEquals(150f, stored.measurements.get(0).coords.y, 0.5f);
        assertEquals("-50", stored.measurements.get(0).signalDescriptions.get("Net1").getData("signal"));
        assertEquals(List.of("Net1", "Net2"), stored.networkNames);
        assertNotEquals(TestMaps.pixel(map.map, 300, 150), shownPixel(300, 150));
        // The scan receiver must be unregistered once the results have been handled.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void revertDeletesLastMeasurementAfterConfirm() {
        open();
        click(R.id.toggleTargetButton);
        measure(-50);
        click(R.id.revertImgButton);
        // Cancelling the confirmation must keep the measurement.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, new WiFiMap(context, "", map.id).measurements.size());

        click(R.id.revertImgButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete the last measurement?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new WiFiMap(context, "", map.id).measurements.isEmpty());
        // After deletion the spot is gone and the plan's own pixel shows again.
        assertEquals(TestMaps.pixel(map.map, 300, 150), shownPixel(300, 150));
    }

    @Test
    public void dragAndDoubleTapMoveAndZoomWithTarget() {
        open();
        MapNavigator navigator = activity.navigator;
        float minScale = scale();
        assertEquals(300f, navigator.target.x, 0.5f);

        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // A 40-pixel drag to the left moves the target right by 40 divided by the scale in plan
        // pixels; at scale 2 that is 20.
        touch(MotionEvent.ACTION_MOVE, 10, 60, 100);
        touch(MotionEvent.ACTION_UP, 20, 60, 100);
        assertEquals(300f + 40 / minScale, navigator.target.x, 0.5f);

        // Leaves a gap after the drag so the next taps are not taken together with it.
        SystemClock.sleep(500);
        float centerX = activity.findViewById(R.id.MapEditView).getWidth() / 2f;
        float centerY = activity.findViewById(R.id.MapEditView).getHeight() / 2f;
        float targetX = navigator.target.x;
        touch(MotionEvent.ACTION_DOWN, 0, centerX, centerY);
        touch(MotionEvent.ACTION_UP, 50, centerX, centerY);
        // A second tap within 150 ms of the first makes a double tap at the screen centre.
        touch(MotionEvent.ACTION_DOWN, 150, centerX, centerY);
        touch(MotionEvent.ACTION_UP, 200, centerX, centerY);
        // Advances the clock past the zoom so that it completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(2 * minScale, scale(), 0.01f);
        // The double tap was on the centre, so the zoom doubles while the target stays in place.
        assertEquals(targetX, navigator.target.x, 0.5f);
    }

    @Test
    public void pinchAndDragAreClamped() {
        open();
        float minScale = scale();
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 5, 100, 100, 110, 100);
        // The fingers start 10 pixels apart; spreading them to 5000 apart asks for 500 times the
        // zoom, which is held at 100 times the minimum scale.
        touch(MotionEvent.ACTION_MOVE, 10, 100, 100, 100 + 10 * 500, 100);
        assertEquals(100 * minScale, scale(), minScale / 100);
        // Closing the fingers to 6 pixels asks for less than the minimum scale, which is held at
        // the minimum.
        touch(MotionEvent.ACTION_MOVE, 20, 100, 100, 106, 100);
        assertEquals(minScale, scale(), minScale / 100);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 100, 100, 100, 100);
        touch(MotionEvent.ACTION_UP, 40, 100, 100);

        touch(MotionEvent.ACTION_DOWN, 500, 10, 100);
        // A drag of almost 10000 pixels to the right would push the target far past the left edge,
        // and it stops at x = 0.
        touch(MotionEvent.ACTION_MOVE, 510, 10000, 100);
        touch(MotionEvent.ACTION_UP, 520, 10000, 100);
        assertEquals(0f, activity.navigator.target.x, 0.5f);
    }

    @Test
    public void largeMapIsSampledAndMeasuredInFullSizePixels() {
        map = TestMaps.newMap(context, "Hall", 2400, 1200);
        open();
        // A 2400 by 1200 plan is shown sampled by 4, so one shown pixel covers 4 by 4 plan pixels.
        assertEquals(4f, activity.drawer.inSampleSize, 0f);
        click(R.id.toggleTargetButton);
        measure(-50);
        WiFiMap stored = new WiFiMap(context, "", map.id);
        // Stored coordinates are in full-size pixels, the plan centre 1200,600, within the 4-pixel
        // size of one sampled pixel.
        assertEquals(1200f, stored.measurements.get(0).coords.x, 4f);
        assertEquals(600f, stored.measurements.get(0).coords.y, 4f);
        assertNotEquals(TestMaps.pixel(map.map, 1200, 600), shownPixel(300, 150));
    }

    @Test
    public void sampleSizeIsSmallestPowerOfTwoThatFits() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Each case is width, height and expected size for a 1024 by 1024 limit. Either side too
        // large doubles the size: 2050 high needs 4, because 2050 / 2 = 1025 is still above 1024,
        // and 3000 by 2000 needs 4, because 3000 / 2 = 1500 is still too wide.
        int[][] cases = {{1024, 1024, 1}, {1025, 10, 2}, {10, 2050, 4}, {3000, 2000, 4}};
        for (int[] c : cases) {
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(c[2], MapEditActivity.calculateInSampleSize(options, 1024, 1024));
        }
    }

    @Test
    public void viewSettingsSlidersAndNetworksAreKeptPerMap() {
        open();
        click(R.id.manageViewImgButton);
        ListAdapter options = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        assertEquals(3, options.getCount());
        // The networks entry starts disabled, because the map has no network names yet.
        assertFalse(options.isEnabled(2));
        choose(0);
        assertEquals("Office - spot opacity", activity.getTitle().toString());
        SeekBar slider = activity.findViewById(R.id.sliderControl);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sliderControlLayout).getVisibility());
        // The slider shows opacity minus 32, so the starting opacity of 160 appears as 128; moving
        // it by one gives 161.
        assertEquals(160 - 32, slider.getProgress());
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, slider.getProgress() + 1, true);
        assertEquals(161, activity.drawer.spotOpacity);
        click(R.id.sliderOkButton);
        assertEquals("Office - view", activity.getTitle().toString());

        click(R.id.manageViewImgButton);
        choose(1);
        // The radius slider is offset by 3, so a radius of 30 appears as 27.
        assertEquals(30 - 3, slider.getProgress());
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, slider.getProgress() + 1, true);
        assertEquals(31, activity.drawer.spotRadius);
        click(R.id.sliderOkButton);

        click(R.id.toggleTargetButton);
        // The measurement adds Net1 and Net2, which enables the networks entry.
        measure(-40);
        click(R.id.toggleTargetButton);
        click(R.id.manageViewImgButton);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().isEnabled(2));
        choose(2);
        AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Networks to display", shadowOf(networks).getTitle().toString());
        // Clicking the first entry toggles Net1 off, leaving only Net2 displayed.
        networks.getListView().performItemClick(null, 0, 0);
        networks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(activity.drawer.isDisplayed("Net1"));
        assertTrue(activity.drawer.isDisplayed("Net2"));

        // Destroys the activity and opens a new one, so the values below must come from what was
        // saved for this map.
        controller.pause().stop().destroy();
        open();
        assertEquals(161, activity.drawer.spotOpacity);
        assertEquals(31, activity.drawer.spotRadius);
        assertFalse(activity.drawer.isDisplayed("Net1"));
        assertTrue(activity.drawer.isDisplayed("Net2"));
    }

    @Test
    public void editModeSurvivesRecreation() {
        open();
        click(R.id.toggleTargetButton);
        // After recreation the edit mode must be restored: the edit title, the visible target
        // controls and the view-settings button hidden.
        controller.recreate();
        activity = controller.get();
        assertEquals("Office - edit", activity.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.targetControlsLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.manageViewImgButton).getVisibility());
    }
}
