/*
 * Shows the Service list passed from ActivityMore in the "servicesArrayList" extra, using the
 * "title" extra as the screen title. Tapping a row hands that service's phone number to
 * openDialer. Each row shows a heading and a phone number. For two specific headings, each row
 * also shows a link row that opens a website through openWebsite. The adapter and the click
 * listener share servicesArrayList, so row positions map directly to list indices.
 */
package com.cytario.tellus.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.MyActivity;

import java.util.ArrayList;

public class ActivityServices extends MyActivity {
	private ListView listView;
	
	ArrayList<MoreManager.Service> servicesArrayList = new ArrayList<MoreManager.Service>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tellus_activity_listview);
		// Replaces the empty default list with the one from the intent, and must run before
		// initialization, which passes this list to the adapter. If the extra is absent,
		// getSerializableExtra returns null and the field becomes null.
		servicesArrayList = (ArrayList<MoreManager.Service>) getIntent().getSerializableExtra("servicesArrayList");
		initialization();
	}

	public void initialization() {
		// Reads the "title" extra that ActivityMore always sets alongside the service list.
		setTitle(getIntent().getExtras().getString("title"));
		listView = (ListView) findViewById(R.id.listView);
		AdapterServices adapter = new AdapterServices(getApplicationContext(), R.layout.tellus_row_services, servicesArrayList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is used directly as an index into the list the adapter was built from.
			MoreManager.Service service = servicesArrayList.get(position);
			openDialer(service.getPhoneNumber());
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 
		return super.onOptionsItemSelected(item);
	}
	
	public class AdapterServices extends ArrayAdapter<MoreManager.Service> {
		private ArrayList<MoreManager.Service> arrayListServices;
		private int rowResource;
		private Context context;
		
		public AdapterServices(Context context, int rowResource, ArrayList<MoreManager.Service> arrayList) {
			super(context, rowResource, arrayList);
			this.arrayListServices = arrayList;
			this.rowResource = rowResource;
			this.context = context;
		}

		/**
		 * A fresh row is inflated for each call, so the visibility of each link row is set
		 * explicitly every time rather than inherited from a reused view.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(rowResource, null);
				MoreManager.Service service = arrayListServices.get(position);
				// Headings are compared exactly. "Code Enforcement" reveals the citizen-access
				// link, and every other heading hides it with GONE, so it takes no space.
				if(service.getHeading().equals("Code Enforcement")) {
					view.findViewById(R.id.linearLayoutGoToCitizenAccess).setVisibility(View.VISIBLE);
				}
				else {
					view.findViewById(R.id.linearLayoutGoToCitizenAccess).setVisibility(View.GONE);
				}
				if(service.getHeading().equals("OAK 311 \u2013 Oakland Call Center")) {
					view.findViewById(R.id.linearLayoutOtherVoilationApps).setVisibility(View.VISIBLE);
				}
				else {
					view.findViewById(R.id.linearLayoutOtherVoilationApps).setVisibility(View.GONE);
				}
				((TextView) view.findViewById(R.id.textViewHeading)).setText(service.getHeading());
				((TextView) view.findViewById(R.id.textViewPhone)).setText(service.getPhoneNumber());
				
				((LinearLayout) view.findViewById(R.id.linearLayoutGoToCitizenAccess)).setOnClickListener(clickListener);
				((LinearLayout) view.findViewById(R.id.linearLayoutOtherVoilationApps)).setOnClickListener(clickListener);
				
			} catch (Exception e) {}
			return view;
		}
		
		/**
		 * A single listener serves both link rows and tells them apart by view id; since the two
		 * ids differ, at most one branch runs per click.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				if(view.getId() == R.id.linearLayoutGoToCitizenAccess) {
					openWebsite("https://aca.accela.com/oakland");
				}
				if(view.getId() == R.id.linearLayoutOtherVoilationApps) {
					openWebsite("http://en.seeclickfix.com/oakland");
				}
			}
		};
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true shows the options menu, but nothing is inflated into it, so it has no
		// items.
		return true;
	}
}
