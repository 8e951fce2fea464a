/*
 * Builds the rows of a category picker. Each call inflates a new row and puts the category title
 * in the large text, the subtitle in the small text, and a drawable found by the category's image
 * name in the icon.
 */
package com.cytario.tellus.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.datastructures.Category;

import java.util.ArrayList;

public class AdapterSelectCategory extends ArrayAdapter<Category> {
	
	private ArrayList<Category> arrayListCategory;
	private Context context;
	
	public AdapterSelectCategory(Context context, int textViewResourceId, ArrayList<Category> objects) {
	    super(context, textViewResourceId, objects);
	    this.arrayListCategory = objects;
	    this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and the recycled convertView is discarded, so no
			// earlier values carry over.
			convertView = inflater.inflate(R.layout.tellus_row_select_category, null);
			
			TextView textViewCategoryName = (TextView) convertView.findViewById(R.id.textViewBig);
			TextView textViewUnits = (TextView) convertView.findViewById(R.id.textViewSmall);
			ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
			
			Category tempCategory = this.arrayListCategory.get(position);
			
			textViewCategoryName.setText(tempCategory.getTitle());
			textViewUnits.setText(tempCategory.getSubTitle());
			String imageName = tempCategory.getImageName(); 
			// getIdentifier returns 0 when no drawable has that name, so a misspelled image name
			// passes 0 to setImageResource.
			imageViewIcon.setImageResource(this.context.getResources().getIdentifier(imageName, "drawable", this.context.getPackageName()));
		} catch (Exception ex)
		{
			
		}
		
		// If a step above throws, the view returned is whatever convertView holds at that moment:
		// the newly inflated row, or the recycled view if inflation itself failed.
		return convertView;
	}

}
