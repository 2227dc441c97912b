/*
 * Walks ColorListPreference from the settings screen in one test. It checks that the summary names
 * the stored outline colour and that each dialog row shows its name and swatch. A tap on a row, on
 * a recycled row or on a row's radio button saves that colour in "wificart_prefs", closes the
 * dialog and updates the summary. A new WiFiNetworkDrawer then draws spot outlines in the last
 * chosen colour, which ties the preference to the drawing.
 */
package com.zalrino.tools.wifimapslight.ui.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrino.tools.wifimapslight.R;
import com.zalrino.tools.wifimapslight.TestMaps;
import com.zalrino.tools.wifimapslight.model.WiFiMap;
import com.zalrino.tools.wifimapslight.ui.MapEditActivity;
import com.zalrino.tools.wifimapslight.ui.WiFiNetworkDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void outlineColourIsChosenShownAndDrawn() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ColorListPreference preference = (ColorListPreference) settings.findPreference("outlineColor");
        // With nothing stored, the summary names White.
        assertEquals("Current colour: White", preference.getSummary().toString());

        ListView screen = settings.getListView();
        // The outline preference is the first item of the settings list, so clicking position 0
        // opens its dialog.
        screen.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        ListView rows = dialog.getListView();
        // Builds row 2 with no view to reuse, so it is bound from scratch.
        View blue = rows.getAdapter().getView(2, null, rows);
        assertEquals("Blue", ((TextView) blue.findViewById(R.id.color_list_row_text)).getText().toString());
        ImageView swatch = blue.findViewById(R.id.color_list_row_color);
        assertEquals(R.drawable.outline_color_blue, shadowOf(swatch.getDrawable()).getCreatedFromResId());
        blue.performClick();
        // Idling lets the save, the summary update and the dismissal finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = settings.getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
        // The saved value is a colour string, not the row's label.
        assertEquals("#2f2fff", prefs.getString("outlineColor", null));
        assertEquals("Current colour: Blue", preference.getSummary().toString());
        assertFalse(dialog.isShowing());

        // A row that the list recycles from another position shows and saves its own entry.
        screen.performItemClick(null, 0, 0);
        rows = ((AlertDialog) preference.getDialog()).getListView();
        // Row 0 is built on the view already bound to row 2; it must rebind its text and click
        // handler, or it would show or save Blue.
        View white = rows.getAdapter().getView(0, rows.getAdapter().getView(2, null, rows), rows);
        assertEquals("White", ((TextView) white.findViewById(R.id.color_list_row_text)).getText().toString());
        white.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Current colour: White", preference.getSummary().toString());

        // The radio button of a row chooses too; the row gives it its position as id.
        screen.performItemClick(null, 0, 0);
        rows = ((AlertDialog) preference.getDialog()).getListView();
        ((RadioButton) rows.getAdapter().getView(1, null, rows).findViewById(1)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Current colour: Black", preference.getSummary().toString());

        // A map with one spot at (150,150) is drawn after Black was chosen.
        WiFiMap.setIndex(1);
        WiFiMap map = TestMaps.newMap(settings, "m", 300, 300);
        map.addScanResults(new Time(), 150, 150, List.of(TestMaps.scan("A", "a", -50)));
        Bitmap picture = MapEditActivity.convertToMutable(settings, BitmapFactory.decodeFile(map.map));
        new WiFiNetworkDrawer(settings, null, map, picture, 1).drawNetworks();
        // 32 px to the right of the spot is its outline, now black, so the drawer reads the stored
        // outline colour.
        assertEquals(Color.BLACK, picture.getPixel(150 + 32, 150));
    }
}
