package com.zalrino.tools.wifimapslight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.tools.wifimapslight.ui.MapsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, with Robolectric as the device: prints the names the maps
 * list shows and saves the screen to target/screen.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() runs create, start, resume and visible, so the list has laid out its rows before
        // they are read.
        MapsListActivity activity = Robolectric.buildActivity(MapsListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mapsListView);
        // getChildCount counts only the rows laid out on screen, not every map in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Map: " + ((TextView) list.getChildAt(i).findViewById(R.id.MapName)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so this depends on setup having
        // laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Under mvn that is the project folder,
        // next to target.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png");
    }
}
