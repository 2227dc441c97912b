package com.zalrino.tools.wifimapslight.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrino.tools.wifimapslight.R;

import java.util.List;

/**
 * Shows each map as a row of the given layout: its thumbnail small.png and its name.
 */
public class MapArrayAdapter extends ArrayAdapter<WiFiMap> {
    private int resource;

    public MapArrayAdapter(Context context, int inResource, List<WiFiMap> maps) {
        super(context, inResource, maps);
        resource = inResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when ListView offers one and inflates only when it has none. The
        // row is not attached here, because ListView attaches it itself.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        // BitmapFactory.decodeFile gives null when small.png is missing or can't be decoded, so
        // the row then shows no image.
        WiFiMap map = getItem(position);
        ((ImageView) row.findViewById(R.id.MapImage)).setImageBitmap(BitmapFactory.decodeFile(map.folder + "/small.png"));
        ((TextView) row.findViewById(R.id.MapName)).setText(map.name);
        return row;
    }

    /**
     * Joins the ids of the maps with commas, the form MapsListActivity.onStart reads back from
     * "map_list".
     */
    public String getMapPathsCSV() {
        StringBuilder csv = new StringBuilder();
        // A comma goes only between ids, so one map gives "7" and no maps give "".
        for (int i = 0; i < getCount(); i++) {
            if (i > 0) csv.append(",");
            csv.append(getItem(i).id);
        }
        return csv.toString();
    }
}
