/*
 * Backs the inspection history list. The superclass receives the manager's inspection list, which
 * sets the row count, and getView takes each row's Inspection from the manager by position and
 * copies its fields into a freshly inflated ir_row_inspection_history layout. The month, day,
 * weekday and year strings come ready from Inspection's own getters, so no date formatting happens
 * here.
 */
package com.cytario.ir.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.oaklandtellus.R;

/**
 * One row per inspection, showing name, inspector, status, comments and the schedule date split
 * into month, day, weekday and year.
 */
public class AdapterInspectionHistory extends ArrayAdapter<Inspection> {

    /**
     * Read by position in getView; getItem is not used.
     */
    private InspectionManager inspectionManager;

    /**
     * resource only reaches the superclass, because getView always inflates
     * ir_row_inspection_history itself.
     */
    public AdapterInspectionHistory(Context context, int resource, InspectionManager inspectionManager) {
        super(context, resource, inspectionManager.getInspectionList());

        this.inspectionManager = inspectionManager;
    }

    /**
     * Each call builds the row anew from the layout, with one inflate and nine view lookups,
     * rather than reusing convertView.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ir_row_inspection_history, null);

            // The position indexes the manager directly, so the manager's order is the order the
            // list shows.
            Inspection inspection = inspectionManager.getInspectionAt(position);

            // The history screen sets the type's value as the name; typeDisplay stays unset there.
            ((TextView) convertView.findViewById(R.id.textViewInspectionType)).setText(inspection.getName());
            ((TextView) convertView.findViewById(R.id.textViewInspectorName)).setText(inspection.getInspectordisplay());
            ((TextView) convertView.findViewById(R.id.textViewInspectionStatus)).setText(inspection.getStatus());
            ((TextView) convertView.findViewById(R.id.textViewInspectionComments)).setText(inspection.getComments());
            ((TextView) convertView.findViewById(R.id.textViewMonth)).setText(inspection.getScheduleDateMonth());
            ((TextView) convertView.findViewById(R.id.textViewDay)).setText(inspection.getScheduleDateDay());
            ((TextView) convertView.findViewById(R.id.textViewDayOfWeek)).setText(inspection.getScheduleDateDayString());
            ((TextView) convertView.findViewById(R.id.textViewYear)).setText(inspection.getScheduleDateYear());

            // Even positions are grey, so row 0 is grey.
            if (position % 2 == 0) {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBody)).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBody)).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
        }

        // If a step throws, what has been built so far is returned, or the view passed in when
        // inflation failed.
        return convertView;
    }
}
