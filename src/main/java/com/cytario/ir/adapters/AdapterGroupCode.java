/*
 * Backs a ListView of inspection types. The superclass is given the manager's category list, which
 * sets the row count, while getView asks the manager for the category at each position and fills a
 * fresh row with its name, the selected or unselected round checkbox icon and a striped
 * background.
 */
package com.cytario.ir.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.ir.datastructures.Category;
import com.cytario.ir.datastructures.CategoryManager;
import com.cytario.oaklandtellus.R;

/**
 * Lists the inspection types, one row per category, with a round checkbox that shows whether the
 * type is selected. The flag is read at draw time, so a change shows after notifyDataSetChanged.
 */
public class AdapterGroupCode extends ArrayAdapter<Category> {

    /**
     * Source of the row data. getView reads each category from here by position rather than
     * through getItem.
     */
    private CategoryManager categoryManager;
    /**
     * Layout inflated for each row. It is expected to hold textViewBig, imageViewSelected and
     * linearLayoutBackground.
     */
    private int resource;

    public AdapterGroupCode(Context context, int resource, CategoryManager categoryManager) {
        super(context, resource, categoryManager.getCategoryList());

        this.categoryManager = categoryManager;
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            // A new row is inflated on every call instead of filling the passed-in convertView, so
            // nothing from an earlier row carries over.
            convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);

            Category category = categoryManager.getCategoryAt(position);

            ((TextView) convertView.findViewById(R.id.textViewBig)).setText(category.getDisplayName());

            ImageView imageViewSelected = (ImageView) convertView.findViewById(R.id.imageViewSelected);
            if (category.isSelected()) {
                imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_selected);
            } else {
                imageViewSelected.setImageResource(R.drawable.tellus_checkbox_round_unselected);
            }

            // Odd positions are grey and even ones white, so row 0 is white, the opposite of the
            // inspection history list.
            if (position % 2 == 1) {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#dfdfdf"));
            } else {
                ((LinearLayout) convertView.findViewById(R.id.linearLayoutBackground)).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
        }

        // If any step above throws, this still returns convertView: the partly filled row, or the
        // view passed in if inflation itself failed.
        return convertView;
    }
}
