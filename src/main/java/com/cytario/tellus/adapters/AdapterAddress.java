/*
 * Shows each parcel's complete address in its own row, with odd rows grey and even rows white.
 */
package com.cytario.tellus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.datastructures.Parcel;

import java.util.ArrayList;

public class AdapterAddress extends ArrayAdapter<Parcel> {

    private Context context;
    private ArrayList<Parcel> arrayListParcel;

    public AdapterAddress(Context context, int resource, ArrayList<Parcel> objects) {
        super(context, resource, objects);

        this.arrayListParcel = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            // A new row is inflated on every call and the passed convertView is ignored, so no
            // recycled state can carry over between rows.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tellus_row_address, null);

            // Example: position 0 is white, position 1 is grey, position 2 is white.
            if (position % 2 == 1) {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#ffffff"));
            }

            TextView textViewAddress = (TextView) convertView.findViewById(R.id.textViewTitle);

            // Any exception here, such as a null address, is swallowed, and the row is returned
            // with whatever was set before the failure.
            Parcel parcel = arrayListParcel.get(position);
            textViewAddress.setText(parcel.getAddress().getCompleteAddress());

        } catch (Exception e) {

        }

        return convertView;
    }


}
