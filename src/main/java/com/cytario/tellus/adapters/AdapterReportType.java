/*
 * Lists complaint types as rows of text, each with a round checkbox that reflects the item's
 * selected flag, and alternates grey and white backgrounds.
 */
package com.cytario.tellus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.datastructures.ComplaintType;

import java.util.ArrayList;

public class AdapterReportType extends ArrayAdapter<ComplaintType> {

    private Context context;

    private ArrayList<ComplaintType> arrayListComplaint;

    public AdapterReportType(Context context, int resource, ArrayList<ComplaintType> objects) {
        super(context, resource, objects);

        this.arrayListComplaint = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // Inflated fresh for each row, so the checkbox image is always set from the current
            // item and never from a recycled view.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tellus_row_complaint, null);

            // Example: position 1 is grey and position 0 is white.
            if (position % 2 == 1) {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#ffffff"));
            }

            TextView textViewBig = (TextView) convertView.findViewById(R.id.textViewBig);
            ImageView imageViewSelected = (ImageView) convertView.findViewById(R.id.imageViewSelected);

            ComplaintType complaintType = arrayListComplaint.get(position);

            textViewBig.setText(complaintType.getText());
            // The adapter only reads isSelected. Toggling it elsewhere shows here only once the
            // list redraws.
            if (complaintType.isSelected()) {
                imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_selected);
            } else {
                imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_unselected);
            }
        } catch (Exception e) {

        }

        // Exceptions are swallowed, so a failing item still produces a row, possibly with default
        // text and image.
        return convertView;
    }
}
