/*
 * Lists the categories in ConstantsSanDiego.arrayListCategory. Tapping one stores it in
 * Common.selectedCategory and opens ActivityCreateReport for a result. When that screen returns
 * RESULT_OK, this screen closes as well, so Back skips past it. The screen also registers itself
 * in TellUSAccelaManager.hashtableOpenedActivities under ACTIVITY_REPORTS.
 */
package com.cytario.tellus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.adapters.AdapterSelectCategory;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ErrorReport;

public class ActivitySelectCategory extends FragmentActivity implements Task
{
	ListView listViewRecords;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tellus_activity_reports);
		// Registered under this key so other code can reach this open screen through the shared
		// table.
		TellUSAccelaManager.hashtableOpenedActivities.put(ConstantsSanDiego.ACTIVITY_REPORTS, this);

		AdapterSelectCategory adapterSelectCategory = new AdapterSelectCategory(getApplicationContext(), R.layout.tellus_row_select_category,
				ConstantsSanDiego.arrayListCategory);

		listViewRecords = (ListView) findViewById(R.id.listViewCategories);

		listViewRecords.setAdapter(adapterSelectCategory);
		listViewRecords.setOnItemClickListener(itemClickListener);

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
		{

			// Must be set before the create screen starts, since that screen reads the chosen
			// category from Common.
			Common.selectedCategory = ConstantsSanDiego.arrayListCategory.get(position);
			Intent intent = new Intent(ActivitySelectCategory.this, ActivityCreateReport.class);
			startActivityForResult(intent, ConstantsSanDiego.ACTIVITY_CREATE_REPORT);
		}
	};

	/**
	 * Linear search of Common.arrayListMyReports by unique ID. It returns the first match, or null
	 * when the list is null or nothing matches. Each item's ID must be non-null, since equals is
	 * called on it.
	 */
	private Category getMyReportFromSubmittedRecord(Category submittedCategory)
	{
		if (Common.arrayListMyReports != null)
		{
			for (int i = 0; i < Common.arrayListMyReports.size(); i++)
			{
				if (Common.arrayListMyReports.get(i).getUniqueID().equals(submittedCategory.getUniqueID()))
				{
					return Common.arrayListMyReports.get(i);
				}
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConstantsSanDiego.ACTIVITY_CREATE_REPORT)
		{
			// A created report also closes this screen.
			if (resultCode == RESULT_OK)
			{
				finish();
			}
		}
		else if (requestCode == ConstantsSanDiego.ACTIVITY_SELECTCOMPLAINT)
		{
			if (resultCode == RESULT_OK)
			{
			}
		}
	}

	@Override
	public void onTaskCompleted(String response, ErrorReport errorReport, int task)
	{
		if (task == ConstantsSanDiego.TASK_SUBMIT_REPORT)
		{
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// Up closes the screen; the item is still passed to super afterward.
		case android.R.id.home:

			finish();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating anything, so the options menu stays empty.
		return true;
	}
}
