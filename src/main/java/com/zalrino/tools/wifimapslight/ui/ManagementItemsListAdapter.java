/*
 * Builds one-line text rows where the row at a fixed position cannot be selected and is shaded
 * light gray, while other rows keep the base adapter's enabled state.
 */
package com.zalrino.tools.wifimapslight.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Adapter to support disabled ListView header
 */
public class ManagementItemsListAdapter extends ArrayAdapter<String> {
    /**
     * Index of the row forced to be disabled; an index that matches no row leaves every row
     * enabled.
     */
    private int disabledPosition;

    public ManagementItemsListAdapter(Context context, int inDisabledPosition) {
        super(context, android.R.layout.simple_list_item_1);
        
        disabledPosition = inDisabledPosition;
    }

    @Override
    public boolean isEnabled(int position) {
        return (position == disabledPosition ? false : super.isEnabled(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // always pass "null" to avoid reusing convertView.
        View result = super.getView(position, null, parent);
        
        if (!isEnabled(position)) {
            // Views are never reused, so this gray cannot carry over to other rows.
            result.setBackgroundColor(Color.LTGRAY);
        }
        
        return result;
    }
}
