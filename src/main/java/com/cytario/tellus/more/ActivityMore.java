/*
 * Lists the entries held by the MoreManager singleton and routes each tap by the entry's title.
 * Three titles open ActivityHtml with a fixed upper-case "title" extra, three open a website
 * through openWebsite, and every other entry opens ActivityServices with its service list and
 * title. The adapter and the click listener both read the same shared list, so a row's position is
 * its list index. The settings menu item opens ActivityLogin.
 */
package com.cytario.tellus.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.activities.ActivityLogin;
import com.cytario.tellus.activities.MyActivity;

import java.util.ArrayList;

public class ActivityMore extends MyActivity {
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tellus_activity_listview);
		initialization();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tellus_menu_setting, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public void initialization() {
		setTitle("More");
		listView = (ListView) findViewById(R.id.listView);
		// The adapter is given the singleton's list itself, and the click listener reads that same
		// list by position, so rows and taps stay aligned.
		AdapterMore adapter = new AdapterMore(getApplicationContext(), R.layout.tellus_row_list_title, MoreManager.getMoreManager().getMoreArrayList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
	
			// Titles are compared ignoring case, so the stored "ABOUT US" matches "About Us". The
			// extra sent in each branch must be the exact upper-case string ActivityHtml tests
			// for, or that screen stays blank.
			MoreManager.More more = MoreManager.getMoreManager().getMoreArrayList().get(position);
			if(more.getTitle().equalsIgnoreCase("About Us")) {
				intent = new Intent();
				intent.putExtra("title", "ABOUT US");
				intent.setClass(ActivityMore.this, ActivityHtml.class);
				startActivity(intent);
			}	
			else if(more.getTitle().equalsIgnoreCase("Property Owner Maintenance Tips")) {
				intent = new Intent();
				intent.putExtra("title", "MAINTENANCE TIPS");
				intent.setClass(ActivityMore.this, ActivityHtml.class);
				startActivity(intent);
			}	
			else if(more.getTitle().equalsIgnoreCase("Tenant information")) {
				intent = new Intent();
				intent.putExtra("title", "TENANT INFO");
				intent.setClass(ActivityMore.this, ActivityHtml.class);
				startActivity(intent);
			}
			else if(more.getTitle().equalsIgnoreCase("Tenant information")) {
				intent = new Intent();
				intent.putExtra("title", "TENANT INFO");
				intent.setClass(ActivityMore.this, ActivityHtml.class);
				startActivity(intent);
			}
			else if(more.getTitle().equalsIgnoreCase("GO TO CITIZEN ACCESS")) {
				openWebsite("https://aca.accela.com/oakland/");
			}
			else if(more.getTitle().equalsIgnoreCase("GO TO CUSTOMER SERVICE")) {
				
				openWebsite("https://www.research.net/r/TXZ7YN8?sm=TIvbWETPZBdythRe5AkXmw%3d%3d");
			}
			else if(more.getTitle().equalsIgnoreCase("GO TO www.oaklandca.gov")) {
				openWebsite("http://www.oaklandca.gov");
			}
		
			else {
				// Fallback for any title not matched above. In MoreManager's data, every entry
				// that reaches this branch has a non-null service list. The list travels as a
				// Serializable extra, which works because ArrayList and Service are both
				// Serializable.
				intent = new Intent();
				intent.putExtra("servicesArrayList", more.getServicesArrayList());
				intent.putExtra("title", more.getTitle());
				intent.setClass(ActivityMore.this, ActivityServices.class);
				startActivity(intent);
				
			}
			
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		else if (item.getItemId() == com.example.template.R.id.action_settings) {
			startActivity(new Intent(this, ActivityLogin.class));
		}
		return super.onOptionsItemSelected(item);
	}
	


	/**
	 * Binds each More entry to a row that shows its title, with row colours alternating by
	 * position.
	 */
	public class AdapterMore extends ArrayAdapter<MoreManager.More> {
		private ArrayList<MoreManager.More> arrayListMore;
		private int rowResource;

		@SuppressWarnings("unused")
		private Context context;

		public AdapterMore(Context context, int rowResource, ArrayList<MoreManager.More> arrayList) {
			super(context, rowResource, arrayList);
			this.arrayListMore = arrayList;
			this.rowResource = rowResource;
			this.context = context;
		}

		/**
		 * Inflates a new row on every call rather than reusing the recycled view. Odd positions
		 * get a grey background and even positions white, so position 0 is white, 1 is grey and 2
		 * is white again.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(rowResource, null);
				
				if(position % 2 == 1){
					view.findViewById(R.id.linearLayoutBackground).setBackgroundColor(Color.parseColor("#dfdfdf"));
				}
				else{
					view.findViewById(R.id.linearLayoutBackground).setBackgroundColor(Color.parseColor("#ffffff"));
				}
				
				((TextView) view.findViewById(R.id.textViewBig)).setText(arrayListMore.get(position).getTitle());
			} catch (Exception e) {}
			return view;
		}
	}

}
