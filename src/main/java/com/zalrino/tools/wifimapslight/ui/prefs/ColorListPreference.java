/*
 * Shows a list preference as a dialog whose rows each pair an entry label with a colour swatch and
 * a radio button, and stores the picked value under "outlineColor" in the "wificart_prefs" file.
 * onPrepareDialogBuilder checks the entry arrays and installs the inner adapter. The adapter's
 * getView inflates each row and builds a ChoiceHolder that fills the row and wires its radio
 * button. A tap on a row, or a check of its button, writes that row's value, commits it and
 * dismisses the dialog. The entries and entryValues fields, reread each time the dialog is
 * prepared, and the shared radio-button list tie these parts together.
 */
package com.zalrino.tools.wifimapslight.ui.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrino.tools.wifimapslight.R;

import java.util.ArrayList;

public class ColorListPreference extends ListPreference {

    ColorListPreferenceAdapter colorListPreferenceAdapter = null;
    Context mContext;
    CharSequence[] entries;
    CharSequence[] entryValues;
    private LayoutInflater mInflater;
    /**
     * Holds the radio buttons of the open dialog; when one is checked, every other button in this
     * list is unchecked.
     */
    ArrayList <RadioButton> rButtonList;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public ColorListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext     = context;
        mInflater    = LayoutInflater.from(context);
        rButtonList  = new ArrayList <RadioButton>();
        // SettingsActivity reads this same file name to build its summary, so both must name the
        // same file.
        prefs        = context.getSharedPreferences("wificart_prefs", Context.MODE_PRIVATE);
        editor       = prefs.edit();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        entries = getEntries();
        entryValues = getEntryValues();
        // Labels and values are read by the same index in ChoiceHolder and the adapter, so arrays
        // of unequal length would index past the shorter one.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException( "ListPreference requires an entries array and an entryValues array which are both the same length");
        }
        // Each dialog builds its rows anew, so the buttons of a closed dialog are dropped.
        rButtonList.clear();
        colorListPreferenceAdapter = new ColorListPreferenceAdapter(mContext);
        // The row and radio-button listeners below store the choice and dismiss the dialog
        // themselves, so this listener does nothing.
        builder.setAdapter(colorListPreferenceAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Fills one inflated row for its position and keeps that position, which getView compares to
     * decide whether a recycled row can be reused.
     */
    class ChoiceHolder {
        private RadioButton rButton = null;
        private final int position;
        public ChoiceHolder (View row, final int position) {
            this.position = position;
            TextView textView = (TextView)row.findViewById(R.id.color_list_row_text);
            ImageView colorView = (ImageView)row.findViewById(R.id.color_list_row_color);
            rButton = (RadioButton)row.findViewById(R.id.color_list_row_chosen);
            textView.setText(entries[position].toString());
            CharSequence value = entryValues[position];
            // Only these three values get a swatch; any other value leaves the image view as the
            // layout defines it.
            if (value.toString().equals("#ffffff"))      colorView.setImageResource(R.drawable.outline_color_white);
            else if (value.toString().equals("#000000")) colorView.setImageResource(R.drawable.outline_color_black);
            else if (value.toString().equals("#2f2fff")) colorView.setImageResource(R.drawable.outline_color_blue);
            // The button's id doubles as its index into entryValues, and the listener reads it
            // back with getId.
            rButton.setId(position);
            // The default "#ffffff" matches the one in SettingsActivity, so with nothing stored
            // the white entry shows as checked.
            String currentValue = prefs.getString("outlineColor", "#ffffff");
            if (value.toString().equals(currentValue)) rButton.setChecked(true);
            // Every inflated button of the open dialog is added to this list.
            rButtonList.add(rButton);
            rButton.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                for (RadioButton rb:rButtonList) {
                                    // The buttons sit in separate rows rather than in one
                                    // RadioGroup, so only one stays checked because the others are
                                    // unchecked here.
                                    if (rb != buttonView) rb.setChecked(false);
                                }
                                int index = buttonView.getId();
                                editor.putString("outlineColor", entryValues[index].toString());
                                editor.commit();
                                Dialog mDialog = getDialog();
                                mDialog.dismiss();
                            }
                        }
                    });
        }
    }

    private class ColorListPreferenceAdapter extends BaseAdapter {
        public ColorListPreferenceAdapter(Context context) {
        }

        public int getCount() {
            return entries.length;
        }

        public Object getItem(int position) {
            return entryValues[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is returned unchanged only when it was built for this position;
         * otherwise a new row is built, so text, swatch and click target match the position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = null;
            // Every row built here carries a ChoiceHolder tag, so the cast holds for any
            // convertView that this adapter produced.
            if (convertView == null || ((ChoiceHolder) convertView.getTag()).position != position) {
                row = mInflater.inflate(R.layout.color_list_pref_row, parent, false);
                ChoiceHolder holder = new ChoiceHolder(row, position);
                row.setTag(holder);
                row.setClickable(true);
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // A tap anywhere on the row stores its value the same way the radio button
                        // does, using the position captured when the row was built.
                        editor.putString("outlineColor", entryValues[position].toString());
                        editor.commit();
                        Dialog mDialog = getDialog();
                        mDialog.dismiss();
                    }
                });
            }
            else {
                row = convertView;
            }
            return row;
        }
    }
}
