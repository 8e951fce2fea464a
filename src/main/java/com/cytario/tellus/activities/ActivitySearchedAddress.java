/*
 * Shows a list of suggested parcels passed in under the "parcellist" extra and returns the one the
 * user picks. A non-cancelable alert first explains that the requested location was not found. A
 * tap on a row with an address sets RESULT_OK with that parcel under "parcel" and closes the
 * screen. A tap on a row without an address only shows a message.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.adapters.AdapterAddress;
import com.cytario.tellus.datastructures.Parcel;
import com.methods.UtilityMethods;

import java.util.ArrayList;

public class ActivitySearchedAddress extends Activity {
	
	private ListView listViewAddress;
	private AdapterAddress adapterAddress;
	private ArrayList<Parcel> arrayListParcel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.tellus_activity_searched_address);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Without extras the list stays null and the adapter receives null.
		if (getIntent().getExtras() != null)
			arrayListParcel = (ArrayList<Parcel>) getIntent().getExtras().getSerializable("parcellist");			
		initialization();
		displayAddresses();
		
		
		// The dialog can only be closed with its Ok button, because setCancelable(false) blocks
		// the back key and outside taps.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivitySearchedAddress.this);
		alertDialogBuilder.setMessage("Unable to find location you requested. Here are some suggested locations.");
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setButton("Ok",  new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});	
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	private void initialization() {
		listViewAddress = (ListView) findViewById(R.id.listViewSearchedAddress);
		listViewAddress.setOnItemClickListener(itemClickListener);	
	}
	
	private void displayAddresses() {
		adapterAddress = new AdapterAddress(this, R.layout.tellus_row_address, arrayListParcel);
		listViewAddress.setAdapter(adapterAddress);
		adapterAddress.notifyDataSetChanged();
	}	

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try{
				// Parcels without an address cannot be returned; the user is asked to refine the
				// search.
				if (arrayListParcel.get(position).getAddress() == null) {
					UtilityMethods.showSimpleMessageDialog("Unable to verify, please refine your search.", "No Records Found", ActivitySearchedAddress.this);	
					return;
				}
				// The chosen parcel goes back on this activity's own intent; ActivitySearchReports
				// reads it under the same "parcel" key.
				setResult(RESULT_OK, getIntent().putExtra("parcel", arrayListParcel.get(position)));
				finish();				
			}catch(Exception e){

			}
			
			
		}
	};
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home arrow closes the screen; other items fall through to the default handling.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
