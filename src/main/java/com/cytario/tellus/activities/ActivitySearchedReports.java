/*
 * Shows the results of a record search as two lists, reports and permits, which share the lists
 * held in ActivitySearchReports.arrayListReports and arrayListPermits. The search request arrives
 * in the Intent as a JSON array of batch entries: one for reports only, or reports then permits.
 * Load More moves the shared offset forward by 25, rewrites each entry's relativeUrl and sends the
 * batch again. onTaskCompleted adds the new page to the shared lists. It then sends follow-up
 * batches for inspections, workflow tasks and comments, in chunks of record IDs, and attaches each
 * parsed result to its records before refreshing the static adapters.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.adapters.AdapterSearchedReport;
import com.cytario.tellus.communication.ComparatorCustomId;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.Comment;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.Inspection;
import com.cytario.tellus.datastructures.WorkFlowTask;
import com.methods.UtilityMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchedReports extends Activity implements Task
{

	/**
	 * The reports list and the permits list each sit in their own layout; only one layout is
	 * visible at a time, switched by the toggle buttons.
	 */
	private ListView listViewPermits;
	private ListView listViewReports;

	private ProgressDialog progressDialog;
	private View footerView;
	private View footerViewPermits;

	private RelativeLayout relativeLayoutReports;
	private RelativeLayout relativeLayoutPermits;

	private ToggleButton toggleButtonReports;
	private ToggleButton toggleButtonPermits;
	private TextView textViewErrorReports;
	private TextView textViewErrorPermits;

	/**
	 * Holds a JSON array as text. Entry 0 is the reports request and, unless in reports-only mode,
	 * entry 1 is the permits request; updateOffset rewrites both in place.
	 */
	private String jsonBody = "";
	/**
	 * Page start shared by both requests: 0 at first, then 25, 50 and so on, one step per Load
	 * More click.
	 */
	private int offset = 0;
	/**
	 * Start from the Intent extras, then take errorReport.hasMore from each parsed page;
	 * handleLoadMoreButton shows or hides the footers from these flags.
	 */
	private boolean hasMoreReports = false;
	private boolean hasMorePermits = false;
	private boolean showReportsOnly = false;
	/**
	 * Static, so updateReportsandPermits can refresh the lists without an instance; displayReports
	 * and displayPermits replace these only when their list has items.
	 */
	public static AdapterSearchedReport adapterReport;
	public static AdapterSearchedReport adapterPermits;
	/**
	 * Distinct record IDs from the latest page. They are drained in chunks to build the follow-up
	 * batches.
	 */
	ArrayList<String> arrayRecordIdsForReportsAndPermits = new ArrayList<>();
	/**
	 * Both counters are reset for each page. The call counter counts chunks sent, one per set of
	 * three batches, and the response counter counts inspection responses only.
	 */
	int batchCallSearchInspectionCounter = 0;
	int batchResponseSearchInspectionCounter = 0;

	/**
	 * Each adapter is checked for null because it is created only when its list had items at
	 * display time.
	 */
	public static void updateReportsandPermits()
	{
		if (adapterReport != null)
		{
			adapterReport.notifyDataSetChanged();
		}
		if (adapterPermits != null)
		{
			adapterPermits.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tellus_activity_searched_repports);

		getActionBar().setTitle("Search Result");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		initialize();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Assumes the Intent carries extras; "jsonbody" supplies the batch request that Load More
		// later reissues.
		jsonBody = getIntent().getExtras().getString("jsonbody");
		showReportsOnly = getIntent().getExtras().getBoolean("showreportsonly");
		// Ensures the shared lists exist so the addAll calls in onTaskCompleted have a target.
		if (ActivitySearchReports.arrayListReports == null)
		{
			ActivitySearchReports.arrayListReports = new ArrayList<>();
		}
		if (ActivitySearchReports.arrayListPermits == null)
		{
			ActivitySearchReports.arrayListPermits = new ArrayList<>();
		}

		// Reports-only mode hides the toggle and forces hasMoreReports false, so no footer
		// appears. The permits list never gets an adapter in this mode.
		if (showReportsOnly)
		{
			findViewById(R.id.relativeLayoutToggle).setVisibility(View.GONE);
			hasMoreReports = false;
			handleLoadMoreButton();
			displayReports();
		}
		else
		{

			// In the combined mode the extras decide whether each list starts with a Load More
			// footer.
			hasMoreReports = getIntent().getExtras().getBoolean("hasmorereports");
			hasMorePermits = getIntent().getExtras().getBoolean("hasmorepermits");

			findViewById(R.id.relativeLayoutToggle).setVisibility(View.VISIBLE);
			displayReports();
			displayPermits();
		}
		// The Reports tab is selected first in both modes.
		showReports();
	}

	private void initialize()
	{
		// Wires the click listeners, the footers and the toggle; onCreate must run this before any
		// display method, since those use these fields.
		listViewReports = (ListView) findViewById(R.id.listViewReports);
		listViewPermits = (ListView) findViewById(R.id.listViewPermits);
		listViewReports.setOnItemClickListener(itemClickListenerReports);
		listViewPermits.setOnItemClickListener(itemClickListenerPermits);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each list has its own footer view, since a view can have only one parent. Either Load More
		// click advances the shared offset for reports and permits together.
		footerView = inflater.inflate(R.layout.tellus_footer_loadmore, null, false);
		footerView.findViewById(R.id.buttonLoadMore).setOnClickListener(clickListener);
		footerViewPermits = inflater.inflate(R.layout.tellus_footer_loadmore, null, false);
		footerViewPermits.findViewById(R.id.buttonLoadMore).setOnClickListener(clickListener);

		relativeLayoutReports = (RelativeLayout) findViewById(R.id.relativeLayoutReports);
		relativeLayoutPermits = (RelativeLayout) findViewById(R.id.relativeLayoutPermits);
		toggleButtonReports = (ToggleButton) findViewById(R.id.toggleButtonReports);
		toggleButtonPermits = (ToggleButton) findViewById(R.id.toggleButtonPermits);

		toggleButtonReports.setOnClickListener(clickListener);
		toggleButtonPermits.setOnClickListener(clickListener);
		textViewErrorReports = (TextView) findViewById(R.id.textViewErrorReports);
		textViewErrorPermits = (TextView) findViewById(R.id.textViewErrorPermits);

	}

	/**
	 * Sorts the shared list in place with ComparatorCustomId, then binds a new adapter over that
	 * same list. Later addAll calls therefore show up after a notify, without rebinding. An empty
	 * or null list shows the message instead.
	 */
	private void displayReports()
	{
		if (ActivitySearchReports.arrayListReports != null && ActivitySearchReports.arrayListReports.size() > 0)
		{
			Collections.sort(ActivitySearchReports.arrayListReports, new ComparatorCustomId());
			adapterReport = new AdapterSearchedReport(this, R.layout.tellus_row_searched_report,
					ActivitySearchReports.arrayListReports, clickListenerViewHistory);
			listViewReports.setAdapter(adapterReport);
			adapterReport.notifyDataSetChanged();
			listViewReports.setVisibility(View.VISIBLE);
			textViewErrorReports.setVisibility(View.GONE);
		}
		else
		{
			listViewReports.setVisibility(View.GONE);
			textViewErrorReports.setVisibility(View.VISIBLE);
			textViewErrorReports.setText("No cases found for the given criteria.");
		}

		handleLoadMoreButton();
	}

	/**
	 * Same as displayReports, but the permits list is bound without sorting.
	 */
	private void displayPermits()
	{
		if (ActivitySearchReports.arrayListPermits != null && ActivitySearchReports.arrayListPermits.size() > 0)
		{
			adapterPermits = new AdapterSearchedReport(this, R.layout.tellus_row_searched_report,
					ActivitySearchReports.arrayListPermits, clickListenerViewHistory);
			listViewPermits.setAdapter(adapterPermits);
			adapterPermits.notifyDataSetChanged();
			listViewPermits.setVisibility(View.VISIBLE);
			textViewErrorPermits.setVisibility(View.GONE);
		}
		else
		{
			listViewPermits.setVisibility(View.GONE);
			textViewErrorPermits.setVisibility(View.VISIBLE);
			textViewErrorPermits.setText("No permit found for the given criteria.");
		}

		handleLoadMoreButton();
	}

	/**
	 * Fills the left toggle, outlines the right one and shows only the reports layout.
	 */
	private void showReports()
	{
		toggleButtonReports.setSelected(true);
		toggleButtonReports.setBackgroundResource(R.drawable.tellus_shape_toggle_left_fill);
		toggleButtonReports.setTextColor(getResources().getColor(R.color.color_white));

		toggleButtonPermits.setBackgroundResource(R.drawable.tellus_shape_toggle_right);
		toggleButtonPermits.setTextColor(getResources().getColor(R.color.color_black));
		toggleButtonPermits.setSelected(false);

		relativeLayoutReports.setVisibility(View.VISIBLE);
		relativeLayoutPermits.setVisibility(View.GONE);
	}

	/**
	 * Mirror of showReports: fills the right toggle and shows only the permits layout.
	 */
	private void showPermits()
	{
		toggleButtonReports.setSelected(true);
		toggleButtonReports.setBackgroundResource(R.drawable.tellus_shape_toggle_left);
		toggleButtonReports.setTextColor(getResources().getColor(R.color.color_black));

		toggleButtonPermits.setBackgroundResource(R.drawable.tellus_shape_toggle_right_fill);
		toggleButtonPermits.setTextColor(getResources().getColor(R.color.color_white));
		toggleButtonPermits.setSelected(false);

		relativeLayoutReports.setVisibility(View.GONE);
		relativeLayoutPermits.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared by both footer buttons, which have the same id buttonLoadMore, and by the two
	 * toggles; the view id picks the action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			if (view.getId() == R.id.buttonLoadMore)
			{
				// For example, the first click moves offset from 0 to 25. updateOffset must run
				// before searchReports so the request carries the new offset.
				offset = offset + 25;
				updateOffset();
				// Dismissed in onTaskCompleted, on an error, on a page with no records or on the first
				// follow-up response.
				progressDialog = ProgressDialog.show(ActivitySearchedReports.this, "Getting more reports", "Please wait...");
				searchReports();
			}
			else if (view.getId() == R.id.toggleButtonReports)
			{
				showReports();
			}
			else if (view.getId() == R.id.toggleButtonPermits)
			{
				showPermits();
			}
		}
	};

	/**
	 * Passed into each adapter; the clicked view's tag must hold the Category whose history is
	 * opened.
	 */
	View.OnClickListener clickListenerViewHistory = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(ActivitySearchedReports.this, ActivityInspectionHistory.class);
			intent.putExtra("report", (Category) view.getTag());
			startActivity(intent);
		}
	};

	/**
	 * The position indexes straight into the shared list, which is the list the adapter displays.
	 */
	private AdapterView.OnItemClickListener itemClickListenerReports = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
		{

			Intent intent = new Intent(ActivitySearchedReports.this, ActivitySearchedReportDetail.class);
			intent.putExtra("report", ActivitySearchReports.arrayListReports.get(position));
			startActivity(intent);
		}
	};

	private AdapterView.OnItemClickListener itemClickListenerPermits = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
		{

			Intent intent = new Intent(ActivitySearchedReports.this, ActivitySearchedReportDetail.class);
			intent.putExtra("report", ActivitySearchReports.arrayListPermits.get(position));
			startActivity(intent);
		}
	};

	/**
	 * Sends the current jsonBody as one TASK_BATCH request; the page comes back through
	 * onTaskCompleted.
	 */
	private void searchReports()
	{
		try
		{
			TellUSAccelaManager.batch(this, this, TellUSAccelaManager.TASK_BATCH, jsonBody, offset);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Parses jsonBody, sets relativeUrl on each entry and serializes it again. For example, offset
	 * 25 gives URL_SEARCH_RECORDS_V4 + "&offset=25&limit=25". Both entries get the same records
	 * URL. If parsing fails, jsonBody stays as it was.
	 */
	private void updateOffset()
	{
		try
		{
			if (showReportsOnly)
			{
				JSONArray jsonArrayReportsBody = new JSONArray(jsonBody);
				JSONObject jb = jsonArrayReportsBody.getJSONObject(0);
				jb.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_RECORDS_V4 + "&offset=" + offset + "&limit=25");
				jsonBody = jsonArrayReportsBody.toString();
			}
			else
			{
				JSONArray jsonArrayBody = new JSONArray(jsonBody);
				JSONObject jsonObjectReportsBody = jsonArrayBody.getJSONObject(0);
				JSONObject jsonObjectPermitsBody = jsonArrayBody.getJSONObject(1);

				jsonObjectReportsBody.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_RECORDS_V4 + "&offset=" + offset + "&limit=25");
				jsonObjectPermitsBody.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_RECORDS_V4 + "&offset=" + offset + "&limit=25");
				jsonBody = jsonArrayBody.toString();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * The footer count check keeps each list at one footer at most: it is added only when none is
	 * present and removed only when one is.
	 */
	public void handleLoadMoreButton()
	{

		if (!hasMoreReports)
		{
			if (listViewReports.getFooterViewsCount() > 0)
			{
				listViewReports.removeFooterView(footerView);
			}
		}
		else
		{
			if (listViewReports.getFooterViewsCount() == 0)
			{
				listViewReports.addFooterView(footerView);
			}

		}

		if (!hasMorePermits)
		{
			if (listViewPermits.getFooterViewsCount() > 0)
			{
				listViewPermits.removeFooterView(footerViewPermits);
			}
		}
		else
		{
			if (listViewPermits.getFooterViewsCount() == 0)
			{
				listViewPermits.addFooterView(footerViewPermits);
			}

		}
	}

	/**
	 * Any menu item, including Up, closes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		finish();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ConstantsSanDiego.ACTIVITY_SEARCHED_REPORTS)
		{
		}
	}

	/**
	 * Checks run in order: no connection first, then parse or authorization errors, each of which
	 * shows a dialog and stops. Only after both does the task id choose a branch.
	 */
	@Override
	public void onTaskCompleted(String response, ErrorReport errorReport, int task)
	{
		if (!errorReport.internetWorking)
		{
			UtilityMethods.showSimpleMessageDialog("Please check your internet connection.", "Unable to connect to internet.", this);
			progressDialog.dismiss();
			return;
		}
		if (errorReport.parsingError || errorReport.unAuthorized)
		{
			UtilityMethods.showSimpleMessageDialog("An error occured. Please try again later.", "Error", this);
			progressDialog.dismiss();
			return;
		}
		// After a successful login the same jsonBody is sent again with the current offset.
		if (task == TellUSAccelaManager.TASK_LOGIN)
		{
			ParseMethods.parseLogin(errorReport, response, this);
			if (errorReport.login)
			{
				searchReports();
			}
			else
			{
				progressDialog.dismiss();
			}
		}
		else if (task == TellUSAccelaManager.TASK_BATCH)
		{
			try
			{
				// The response wraps a "result" array whose entries match the request order:
				// reports, then permits.
				JSONObject jsonObjectResultArrayParent = new JSONObject(response);
				JSONArray jsonArrayResult = jsonObjectResultArrayParent.getJSONArray("result");
				ArrayList<Category> arrayListReports = null;
				ArrayList<Category> arrayListPermits = null;
				batchCallSearchInspectionCounter = 0;
				batchResponseSearchInspectionCounter = 0;
				arrayRecordIdsForReportsAndPermits = new ArrayList<>();

				if (jsonArrayResult != null && jsonArrayResult.length() > 0)
				{
					if (jsonArrayResult.length() == 1)
					{
						arrayListReports = ParseMethods.parseBatchSearchRecordsV4(errorReport, jsonArrayResult.get(0).toString(), this);
						hasMoreReports = errorReport.hasMore;
					}
					else if (jsonArrayResult.length() == 2)
					{
						arrayListReports = ParseMethods.parseBatchSearchRecordsV4(errorReport, jsonArrayResult.get(0).toString(), this);
						// errorReport is shared by both parses, so hasMore must be read right
						// after each parse; reading it later would give the permits value for
						// both.
						hasMoreReports = errorReport.hasMore;
						arrayListPermits = ParseMethods.parseBatchSearchPermitsV4(errorReport, jsonArrayResult.get(1).toString(), this);
						hasMorePermits = errorReport.hasMore;
					}
				}

				// Collects IDs from both lists without duplicates: an ID found in reports and in
				// permits is queued once.
				if (arrayListReports != null && arrayListReports.size() > 0)
				{
					for (int i = 0; i < arrayListReports.size(); i++)
					{
						if (!arrayRecordIdsForReportsAndPermits.contains(arrayListReports.get(i).getRecordId()))
						{
							arrayRecordIdsForReportsAndPermits.add(arrayListReports.get(i).getRecordId());
						}
					}
				}
				if (arrayListPermits != null && arrayListPermits.size() > 0)
				{
					for (int i = 0; i < arrayListPermits.size(); i++)
					{
						if (!arrayRecordIdsForReportsAndPermits.contains(arrayListPermits.get(i).getRecordId()))
						{
							arrayRecordIdsForReportsAndPermits.add(arrayListPermits.get(i).getRecordId());
						}
					}
				}

				// Appending to the shared lists that the adapters wrap makes the new rows appear
				// on the next notify.
				if (arrayListReports != null)
				{
					ActivitySearchReports.arrayListReports.addAll(arrayListReports);
				}
				if (arrayListPermits != null)
				{
					ActivitySearchReports.arrayListPermits.addAll(arrayListPermits);
				}
				handleLoadMoreButton();
				updateReportsandPermits();
				JSONArray jsonArrayRequest;
				// Request inspections, workflow tasks and comments in chunks of at most 25 records
				int noOfObjectsToGet = 25;
				// For example, 60 IDs give chunks of 25, 25 and 10, with noOfObjectsToGet
				// shrinking to 10 on the last pass. That is nine batches in all, and
				// batchCallSearchInspectionCounter ends at 3.
				while (arrayRecordIdsForReportsAndPermits.size() > 0)
				{
					if (arrayRecordIdsForReportsAndPermits.size() < noOfObjectsToGet)
					{
						noOfObjectsToGet = arrayRecordIdsForReportsAndPermits.size();
					}
					// subList is a view of the queue, so all three request arrays are built from
					// it before the removal loop below changes the queue.
					List<String> arrayListRecords = arrayRecordIdsForReportsAndPermits.subList(0, noOfObjectsToGet);

					jsonArrayRequest = new JSONArray();
					JSONArray jsonArrayWorkflowTasksRequest = new JSONArray();
					JSONArray jsonArrayRecordCommentsRequest = new JSONArray();
					for (int i = 0; i < arrayListRecords.size(); i++)
					{
						JSONObject jsonObjectRequest = new JSONObject();
						JSONObject jsonObjectbody = new JSONObject();
						JSONObject jsonObjectRecordId = new JSONObject();
						jsonObjectRecordId.put("id", arrayListRecords.get(i));
						jsonObjectbody.put("recordId", jsonObjectRecordId);

						// Inspection search window runs from one year before now up to now, both
						// as yyyy-MM-dd.
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.YEAR, -1);
						jsonObjectbody.put("scheduleDateFrom", getDisplayDateyyyyMMdd(calendar.getTime()));
						jsonObjectbody.put("scheduleDateTo", getDisplayDateyyyyMMdd(Calendar.getInstance().getTime()));

						jsonObjectRequest.put("body", jsonObjectbody);
						jsonObjectRequest.put("method", "POST");
						jsonObjectRequest.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_INSPECTION);
						jsonArrayRequest.put(jsonObjectRequest);
					}
					for (int i = 0; i < arrayListRecords.size(); i++)
					{
						JSONObject jsonObjectRequest = new JSONObject();
						JSONObject jsonObjectbody = new JSONObject();
						jsonObjectRequest.put("method", "GET");
						jsonObjectRequest.put("relativeUrl", TellUSAccelaManager.URL_WORKFLOWTASK.replace("{0}", arrayListRecords.get(i)));
						jsonArrayWorkflowTasksRequest.put(jsonObjectRequest);
					}
					for (int i = 0; i < arrayListRecords.size(); i++)
					{
						JSONObject jsonObjectRequest = new JSONObject();
						JSONObject jsonObjectbody = new JSONObject();
						jsonObjectRequest.put("method", "GET");
						jsonObjectRequest.put("relativeUrl", TellUSAccelaManager.URL_RECORD_COMMENTS.replace("{0}", arrayListRecords.get(i)));
						jsonArrayRecordCommentsRequest.put(jsonObjectRequest);
					}

					// Three batches per chunk, each with its own task id, so onTaskCompleted
					// routes each response to its own branch.
					TellUSAccelaManager.batch(this, this, TellUSAccelaManager.TASK_BATCH_SEARCH_INSPECTIONS, jsonArrayRequest.toString(), offset);
					TellUSAccelaManager.batch(this, this, TellUSAccelaManager.TASK_BATCH_WORKFLOWTASKS, jsonArrayWorkflowTasksRequest.toString(), offset);
					TellUSAccelaManager.batch(this, this, TellUSAccelaManager.TASK_BATCH_RECORDS_COMMENTS, jsonArrayRecordCommentsRequest.toString(), offset);
					batchCallSearchInspectionCounter++;

					// Removes the chunk just sent from the front, one ID at a time, which shrinks
					// the queue until the loop ends.
					for (int i = 0; i < noOfObjectsToGet; i++)
					{
						arrayRecordIdsForReportsAndPermits.remove(0);
					}
				}
				// A page with no records sends no follow-up batch, so nothing else would dismiss it.
				if (batchCallSearchInspectionCounter == 0)
				{
					progressDialog.dismiss();
				}
			}
			catch (Exception e)
			{
				UtilityMethods.showSimpleMessageDialog("An error occured. Please try again later.", "Error", this);
				progressDialog.dismiss();
			}
		}
		else if (task == TellUSAccelaManager.TASK_BATCH_SEARCH_INSPECTIONS)
		{
			// Every follow-up response dismisses the dialog.
			progressDialog.dismiss();
			batchResponseSearchInspectionCounter++;
			{

				try
				{
					JSONObject jsonObjectResultArrayParent;
					jsonObjectResultArrayParent = new JSONObject(response);
					JSONArray jsonArrayResult = jsonObjectResultArrayParent.getJSONArray("result");

					// Each result entry is one record's inspection search; ParseMethods attaches
					// the parsed inspections to the matching report or permit.
					for (int i = 0; i < jsonArrayResult.length(); i++)
					{
						JSONObject jsonObjectResult = jsonArrayResult.getJSONObject(i);
						ArrayList<Inspection> arrayListInspections = ParseMethods.parseSearchInspections(errorReport, jsonObjectResult.toString(), this);
						ParseMethods.addInspectionsInPermitAndReports(jsonObjectResult, arrayListInspections);
					}
				}
				catch (Exception e)
				{
				}

				// Refreshes both lists so the attached inspections show.
				updateReportsandPermits();
			}
		}
		else if (task == TellUSAccelaManager.TASK_BATCH_WORKFLOWTASKS)
		{
			progressDialog.dismiss();
			{

				try
				{
					JSONObject jsonObjectResultArrayParent;
					jsonObjectResultArrayParent = new JSONObject(response);
					JSONArray jsonArrayResult = jsonObjectResultArrayParent.getJSONArray("result");

					for (int i = 0; i < jsonArrayResult.length(); i++)
					{
						JSONObject jsonObjectResult = jsonArrayResult.getJSONObject(i);

						// Workflow tasks are parsed per result entry and attached to the matching
						// records, in the same way as inspections.
						ArrayList<WorkFlowTask> arrayListRoughWorkflowTasks = ParseMethods.parseWorkFlowTasks(errorReport, jsonObjectResult.toString(), this);
						ParseMethods.addWorkFlowTasksInPermitAndReports(jsonObjectResult, arrayListRoughWorkflowTasks);
					}
				}
				catch (Exception e)
				{
				}

				updateReportsandPermits();
			}
		}
		else if (task == TellUSAccelaManager.TASK_BATCH_RECORDS_COMMENTS)
		{
			progressDialog.dismiss();
			try
			{
				JSONObject jsonObjectResultArrayParent;
				jsonObjectResultArrayParent = new JSONObject(response);
				JSONArray jsonArrayResult = jsonObjectResultArrayParent.getJSONArray("result");

				for (int i = 0; i < jsonArrayResult.length(); i++)
				{
					JSONObject jsonObjectResult = jsonArrayResult.getJSONObject(i);
					// Comments are parsed per result entry and attached to the matching records by
					// ParseMethods.
					ArrayList<Comment> arrayListComments = ParseMethods.parseRecordComments(errorReport, jsonObjectResult.toString(), this);
					ParseMethods.addCommentsInPermitAndReports(jsonObjectResult, arrayListComments);
				}
			}
			catch (Exception e)
			{
			}

		}
	}

	/**
	 * Formats with the default locale and time zone as four-digit year, month and day, joined by
	 * dashes. A null date gives an empty string.
	 */
	public String getDisplayDateyyyyMMdd(Date date)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (date == null)
		{
			return "";
		}
		return simpleDateFormat.format(date);
	}
}
