/*
 * Builds a record search from either a case number or a street address, sends it as a batch
 * request, and then gathers inspections, workflow tasks and comments for every record found. The
 * submit click validates the fields, builds the batch JSON into jsonBody, shows a progress dialog,
 * and either logs in first or calls searchReports directly. All replies come back through
 * onTaskCompleted, which branches on the task number: login leads to the search, and the search
 * result fills the static report and permit lists. The search branch then fires three follow-up
 * batches per chunk of record ids and opens ActivitySearchedReports. The follow-up replies merge
 * their data into those records and ask ActivitySearchedReports to refresh.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Address;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.Parcel;
import com.methods.UtilityMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchReports extends Activity implements Task {
	
	TextView textViewSubmit;
	EditText editTextStreetNo;
	EditText editTextStreetName;
	EditText editTextCaseNumber;
	private Address address;
	private ProgressDialog progressDialog;
	/**
	 * Serialized batch array sent by searchReports; it is also handed to ActivitySearchedReports
	 * under the "jsonbody" extra.
	 */
	private String jsonBody = "";
	/**
	 * Paging start put into each search URL; nothing in this class changes it from 0, so requests
	 * ask for the first page of 25.
	 */
	private int offset = 0;
	/**
	 * True for a case-number search, which sends only the Enforcement request; false for an
	 * address search, which also sends the Building request.
	 */
	private boolean showReportsOnly = false;
	EditText editTextStreetSuffix;
	/**
	 * Filled from element 0 (reports) and element 1 (permits) of the batch result; static so they
	 * outlive this activity instance and other classes can reach them.
	 */
	public static ArrayList<Category> arrayListReports;
	public static ArrayList<Category> arrayListPermits;
	/**
	 * Distinct record ids across both lists, consumed from the front in chunks when the follow-up
	 * batches are built.
	 */
	ArrayList<String> arrayRecordIdsForReportsAndPermits = new ArrayList<String>();
	/**
	 * Copied from errorReport.hasMore after each parse and passed on, so the next screen knows
	 * whether more pages exist.
	 */
	boolean hasMoreReports = false;
	boolean hasMorePermits = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.tellus_activity_search_repports);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("Search");
		
		initialize();
		// Keeps the soft keyboard from opening when the screen first appears.
		getWindow().setSoftInputMode(
	               WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initialize() {
		textViewSubmit = (TextView) findViewById(R.id.textViewSubmit);
		textViewSubmit.setOnClickListener(clickListener);
		editTextStreetNo = (EditText) findViewById(R.id.editTextStreetNo);
		editTextStreetName = (EditText) findViewById(R.id.editTextStreetName);
		editTextCaseNumber = (EditText) findViewById(R.id.editTextCaseNumber);
		editTextStreetSuffix = (EditText) findViewById(R.id.editTextStreetSuffix);
		textViewSubmit.setOnClickListener(clickListener);
		address = new Address();
		
		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressWarnings("unused")
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.textViewSubmit) {
				String streetNo = editTextStreetNo.getText().toString();
				String streetName = editTextStreetName.getText().toString();
				String streetSuffix = editTextStreetSuffix.getText().toString();
				String caseNo = editTextCaseNumber.getText().toString();
				// Street suffix is not checked here, so a suffix on its own still counts as no
				// criteria.
				if (streetNo.equals("") && streetName.equals("") && caseNo.equals("")){
					UtilityMethods.showSimpleMessageDialog("Please choose any search criteria.", "Error", ActivitySearchReports.this);
					return;						
				}
				// Street fields and a case number are exclusive: filling street number or name
				// together with a case number is rejected.
				if (!streetNo.equals("") || !streetName.equals("")){
					if (!caseNo.equals("")){
						UtilityMethods.showSimpleMessageDialog("Please choose one search criteria.", "Error", ActivitySearchReports.this);
						return;							
					}
				}
				if (caseNo.equals("") && streetNo.equals("") && streetName.equals("")){
					UtilityMethods.showSimpleMessageDialog("Please provide Street Number or Street Name.", "Error", ActivitySearchReports.this);
					return;					
				}

				// Only a case number is present here, so the search goes by custom id and returns
				// reports only.
				if (streetNo.equals("") && streetName.equals("")){
					try{
						JSONObject jsonObject2;
						JSONObject jsonObject3 = new JSONObject();
						jsonObject3.put("customId",caseNo );
						jsonObject3.put("module","Enforcement");
						// The three type filters differ only in category (Blight, Housing,
						// Zoning); the address branch repeats the same list.
						JSONArray types  = new JSONArray();
						JSONObject jsonObject4 = new JSONObject();
						jsonObject4.put("group","Enforcement");
						jsonObject4.put("type","Private Property");
						jsonObject4.put("subType","Facility Complaint");
						jsonObject4.put("category","Blight");
						types.put(jsonObject4);
						jsonObject4 = new JSONObject();
						jsonObject4.put("group","Enforcement");
						jsonObject4.put("type","Private Property");
						jsonObject4.put("subType","Facility Complaint");
						jsonObject4.put("category","Housing");
						types.put(jsonObject4);
						jsonObject4 = new JSONObject();
						jsonObject4.put("group","Enforcement");
						jsonObject4.put("type","Private Property");
						jsonObject4.put("subType","Facility Complaint");
						jsonObject4.put("category","Zoning");
						types.put(jsonObject4);
						jsonObject3.put("types", types);
	
						
						JSONArray jsonArrayBody = new JSONArray();
						jsonObject2 = new JSONObject();
						jsonObject2.put("method", "POST");
						// The case search is wrapped as a one-element batch array, so the reply's
						// result array has one entry and onTaskCompleted takes the reports-only
						// path.
						jsonObject2.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_RECORDS_V4 + "&offset=" + offset + "&limit=25");
						jsonObject2.put("body", jsonObject3);
						jsonArrayBody.put(jsonObject2);
						
						jsonBody = jsonArrayBody.toString();
						showReportsOnly = true;				
	
					}catch(Exception e){
							
					}		
					
				}else{
					// Address search: the same address object feeds both the Enforcement body and
					// the Building body below.
					try{
						JSONObject jsonObject;
						jsonObject = new JSONObject();
						jsonObject.put("streetStart",streetNo);
						jsonObject.put("streetName",streetName);
						// The suffix is nested as {"value": suffix} and left out entirely when
						// blank.
						if (!streetSuffix.equals("")){
							JSONObject jsonObject2 = new JSONObject();
							jsonObject2.put("value",streetSuffix);
							jsonObject.put("streetSuffix",jsonObject2);
						}
						
						
						JSONObject jsonObject3 = new JSONObject();
						jsonObject3.put("address", jsonObject);
						jsonObject3.put("module","Enforcement");
						
						JSONArray types  = new JSONArray();
						JSONObject jsonObject4 = new JSONObject();
						jsonObject4.put("group","Enforcement");
						jsonObject4.put("type","Private Property");
						jsonObject4.put("subType","Facility Complaint");
						jsonObject4.put("category","Blight");
						types.put(jsonObject4);
						jsonObject4 = new JSONObject();
						jsonObject4.put("group","Enforcement");
						jsonObject4.put("type","Private Property");
						jsonObject4.put("subType","Facility Complaint");
						jsonObject4.put("category","Housing");
						types.put(jsonObject4);
						jsonObject4 = new JSONObject();
						jsonObject4.put("group","Enforcement");
						jsonObject4.put("type","Private Property");
						jsonObject4.put("subType","Facility Complaint");
						jsonObject4.put("category","Zoning");
						types.put(jsonObject4);
						jsonObject3.put("types", types);
						jsonBody = jsonObject3.toString();
	
						//We would batch only if they search for address
						JSONObject jsonObjectBuilding = new JSONObject();
						jsonObjectBuilding.put("address", jsonObject);
						jsonObjectBuilding.put("module","Building");						
						Date date = new Date();
						Date date2 = Common.get2YearsBackDate(date);
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
						jsonObjectBuilding.put("statusDateFrom", simpleDateFormat.format(date2));
						jsonObjectBuilding.put("statusDateTo", simpleDateFormat.format(date));					
	
						
						// Order matters: onTaskCompleted reads result element 0 as reports and
						// element 1 as permits, so the Enforcement request must stay first.
						JSONArray jsonArrayBody = new JSONArray();
						JSONObject jsonObject2 = new JSONObject();
						jsonObject2.put("method", "POST");
						jsonObject2.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_RECORDS_V4 + "&offset=" + offset + "&limit=25");
						jsonObject2.put("body", jsonObject3);
						jsonArrayBody.put(jsonObject2);
						
						jsonObject2 = new JSONObject();
						jsonObject2.put("method", "POST");
						jsonObject2.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_RECORDS_V4 + "&offset=" + offset + "&limit=25");
						jsonObject2.put("body", jsonObjectBuilding);
						jsonArrayBody.put(jsonObject2);				
						jsonBody = jsonArrayBody.toString();
						showReportsOnly = false;
					}catch(Exception e){
							
					}	
				}			

				// The dialog stays up through login and search; the error paths and follow-up
				// callbacks in onTaskCompleted dismiss it.
				progressDialog = ProgressDialog.show(ActivitySearchReports.this
						, "Searching Reports", "Please wait...");
				// When a login is needed, its reply reaches onTaskCompleted as TASK_LOGIN, which
				// calls searchReports once login succeeds.
				if (TellUSAccelaManager.isLoggedIn() == false) {
					TellUSAccelaManager.login(ActivitySearchReports.this
							, ActivitySearchReports.this, TellUSAccelaManager.TASK_LOGIN);
				}else{
					searchReports();
				}	
				
				
			}

		}
	};
	
	/**
	 * Sends the prepared jsonBody; the reply comes back to onTaskCompleted as TASK_BATCH.
	 */
	private void searchReports(){
		try{
			TellUSAccelaManager.batch(ActivitySearchReports.this, ActivitySearchReports.this, TellUSAccelaManager.TASK_BATCH, this.jsonBody, this.offset);
		}catch(Exception e){
			
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home arrow, closes the screen.
		finish();
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a parcel picked on the address list back to this activity's caller and closes
		// this screen too.
		if (requestCode == ConstantsSanDiego.ACTIVITY_SEARCHED_ADDRESS && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			Parcel parcel = (Parcel) bundle.getSerializable("parcel");
			setResult(RESULT_OK, getIntent().putExtra("parcel", parcel));
			finish();
		}
	}
	
	public String getDisplayDateyyyyMMdd(Date date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		// A null date yields an empty string instead of a formatted one.
		if (date == null)
			return "";

		return simpleDateFormat.format(date);
	}


	@Override
	public void onTaskCompleted(String response, ErrorReport errorReport,
			int taskNumber) {
		// Failure checks run in order: no connection, then a parsing or authorization error, then
		// an error_description field in the response body.
		if (errorReport.internetWorking == false) {
			UtilityMethods.showSimpleMessageDialog("Please check your internet connection."
					, "Unable to connect to internet.", this);
			progressDialog.dismiss();
		} else if (errorReport.parsingError == true || errorReport.unAuthorized) {
			UtilityMethods.showSimpleMessageDialog("An error occured. Please try again later."
					, "Error", this);
			progressDialog.dismiss();
		} else {
			// A response that does not parse as a JSON object is not treated as an error here; the
			// exception is ignored and the task branches below still run.
			try {
				JSONObject jObj = new JSONObject(response);
				if (jObj.has("error_description")) {
					UtilityMethods.showSimpleMessageDialog(jObj.getString("error_description")
							, "Error", this);
					progressDialog.dismiss();
					return;
				}
			} catch (Exception e) {
			}
			// parseLogin records the outcome in errorReport.login, and the search starts only when
			// that flag is set.
			if (taskNumber == TellUSAccelaManager.TASK_LOGIN) {
				ParseMethods.parseLogin(errorReport, response, this);
				if (errorReport.login) {
					searchReports();
				} else {
					progressDialog.dismiss();
				}
			} else if (taskNumber == TellUSAccelaManager.TASK_BATCH) {
				// Clears the state of any earlier search before the new result is parsed.
				arrayRecordIdsForReportsAndPermits = new ArrayList<String>();
				arrayListReports = null;
				arrayListPermits = null;
				hasMoreReports = false;
				hasMorePermits = false;
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					// A result array of any length other than 1 or 2 leaves both lists null, so no
					// follow-up requests are sent, but the results screen still opens.
					if (jsonArray != null && jsonArray.length() > 0) {
						// A single result means the case-number search, which returns reports
						// only.
						if(jsonArray.length() == 1){
							arrayListReports  = ParseMethods.parseBatchSearchRecordsV4(errorReport, jsonArray.get(0).toString(), this);
							hasMoreReports = errorReport.hasMore;
							if(arrayListReports == null){
								progressDialog.dismiss();
								UtilityMethods.showSimpleMessageDialog("No complaint found for the given search criteria. Please try again with different values.", "Error", this);
								return;								
							}
							
							if(arrayListReports.size() == 0){
								progressDialog.dismiss();
								UtilityMethods.showSimpleMessageDialog("No complaint found for the given search criteria. Please try again with different values.", "Error", this);
								return;								
							}
							
							
						}else if (jsonArray.length() == 2){
							// Two results mean the address search; hasMore is read from the shared
							// errorReport right after each parse, so each flag matches its own
							// list.
							arrayListReports  = ParseMethods.parseBatchSearchRecordsV4(errorReport, jsonArray.get(0).toString(), this);
							hasMoreReports = errorReport.hasMore;
							arrayListPermits  = ParseMethods.parseBatchSearchPermitsV4(errorReport, jsonArray.get(1).toString(), this);
							hasMorePermits = errorReport.hasMore;

							if(arrayListReports == null && arrayListPermits == null){
								progressDialog.dismiss();
								UtilityMethods.showSimpleMessageDialog("No complaint found for the given search criteria. Please try again with different values.", "Error", this);
								return;								
							}
							
							if(arrayListReports.size() == 0 && arrayListPermits.size() == 0){
								progressDialog.dismiss();
								UtilityMethods.showSimpleMessageDialog("No complaint found for the given search criteria. Please try again with different values.", "Error", this);
								return;								
							}							
							
							
							
						}						
												
						JSONArray jResponses;
						JSONObject jObj;
						// The contains check keeps each record id once, even when a record shows
						// up in both lists.
						if(arrayListReports != null){
							for (int i = 0; i < arrayListReports.size(); i++) {
								if(!arrayRecordIdsForReportsAndPermits.contains(arrayListReports.get(i).getRecordId()))
									arrayRecordIdsForReportsAndPermits.add(arrayListReports.get(i).getRecordId());
							}
						}
						
						if(arrayListPermits != null){
							for (int i = 0; i < arrayListPermits.size(); i++) {
								if(!arrayRecordIdsForReportsAndPermits.contains(arrayListPermits.get(i).getRecordId()))
									arrayRecordIdsForReportsAndPermits.add(arrayListPermits.get(i).getRecordId());	
							}
						}						
						
						// Ids are sent at most 25 per batch. For example, 60 ids go out as chunks
						// of 25, 25 and 10, because the last pass shrinks the size to the 10 that
						// remain.
						int numberOfRecordIdsInRequest = 25;
						
						// Request inspections, workflow tasks and comments in chunks of record ids
						while(arrayRecordIdsForReportsAndPermits.size() > 0){
						
							
							if (arrayRecordIdsForReportsAndPermits.size() < numberOfRecordIdsInRequest){
								numberOfRecordIdsInRequest = arrayRecordIdsForReportsAndPermits.size();
							}						
							// subList is a view of the backing list, so all three request arrays
							// are serialized before the removals below change that list.
							List<String> subListForRequest = arrayRecordIdsForReportsAndPermits.subList(0, numberOfRecordIdsInRequest);
							jResponses = new JSONArray();						
							for (int i = 0; i < subListForRequest.size(); i++) {
								JSONObject jRequest = new JSONObject();
								JSONObject jObjRecordId = new JSONObject();
								jObjRecordId.put("id", subListForRequest.get(i));
								
								jObj = new JSONObject();
								jObj.put("recordId", jObjRecordId);
								// Inspections are limited to a schedule window from one year ago
								// up to today.
								Calendar calendar = Calendar.getInstance();
								calendar.add(Calendar.YEAR, -1);
								jObj.put("scheduleDateFrom", getDisplayDateyyyyMMdd(calendar.getTime()));
								jObj.put("scheduleDateTo", getDisplayDateyyyyMMdd(Calendar.getInstance().getTime()));
								jRequest.put("body", jObj);
								jRequest.put("method", "POST");
								jRequest.put("relativeUrl", TellUSAccelaManager.URL_SEARCH_INSPECTION);		
								jResponses.put(jRequest);
							}						
	
							JSONArray jResponsesWF = new JSONArray();
							for (int i = 0; i < subListForRequest.size(); i++) {
								JSONObject jRequest = new JSONObject();
								JSONObject jObject = new JSONObject();						
								jRequest.put("method", "GET");
								// The record id replaces the {0} placeholder in the workflow-task
								// URL; the comments URL below is built the same way.
								jRequest.put("relativeUrl", TellUSAccelaManager.URL_WORKFLOWTASK.replace("{0}", subListForRequest.get(i)));
								jResponsesWF.put(jRequest);
							}
							JSONArray jResponsesRecordComments = new JSONArray();
							for (int i = 0; i < subListForRequest.size(); i++) {
								JSONObject jRequest = new JSONObject();
								JSONObject jObject = new JSONObject();						
								jRequest.put("method", "GET");
								jRequest.put("relativeUrl", TellUSAccelaManager.URL_RECORD_COMMENTS.replace("{0}", subListForRequest.get(i)));
								jResponsesRecordComments.put(jRequest);
							}
						
							
							// Each batch carries its own task number, so its reply reaches the
							// matching branch of onTaskCompleted.
							TellUSAccelaManager.batch(ActivitySearchReports.this, ActivitySearchReports.this, TellUSAccelaManager.TASK_BATCH_SEARCH_INSPECTIONS, jResponses.toString(), offset);
							TellUSAccelaManager.batch(ActivitySearchReports.this, ActivitySearchReports.this, TellUSAccelaManager.TASK_BATCH_WORKFLOWTASKS, jResponsesWF.toString(), offset);
							TellUSAccelaManager.batch(ActivitySearchReports.this, ActivitySearchReports.this, TellUSAccelaManager.TASK_BATCH_RECORDS_COMMENTS, jResponsesRecordComments.toString(), offset);
							// Drops exactly the ids just sent from the front of the list, so the
							// loop ends once every id has been requested.
							for (int i = 0; i < numberOfRecordIdsInRequest; i++) {
								arrayRecordIdsForReportsAndPermits.remove(0);
							}
							
						}
						
						
						
						// The results screen opens while the follow-up batches are still pending;
						// their replies later update the shared lists and refresh it.
						Intent activitySearchedReports = new Intent (ActivitySearchReports.this, ActivitySearchedReports.class);
						activitySearchedReports.putExtra("jsonbody", jsonBody);
						activitySearchedReports.putExtra("showreportsonly", showReportsOnly);
						activitySearchedReports.putExtra("hasmorereports", hasMoreReports);
						activitySearchedReports.putExtra("hasmorepermits", hasMorePermits);
						startActivityForResult(activitySearchedReports, ConstantsSanDiego.ACTIVITY_SEARCHED_REPORTS);
					}else{
						//No records for query
						progressDialog.dismiss();
						UtilityMethods.showSimpleMessageDialog("No complaint found for the given search criteria. Please try again with different values.", "Error", this);

					}					
				} catch (Exception e) {
					UtilityMethods.showSimpleMessageDialog("An error occured. Please try again later."
							, "Error", this);
					progressDialog.dismiss();
				}
			
				
			}else if (taskNumber == TellUSAccelaManager.TASK_BATCH_WORKFLOWTASKS) {
				// Each entry of the result array is one record's reply, and it is merged into the
				// matching report or permit.
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectResponse = jsonArray.getJSONObject(i);
						ParseMethods.addWorkFlowTasksInPermitAndReports(jsonObjectResponse,
								ParseMethods.parseWorkFlowTasks(errorReport, jsonObjectResponse.toString(), this));
					}
				} catch (Exception e) {
				}	
				
				// Refreshes the results screen after the workflow tasks are merged; the inspection
				// branch does the same.
				ActivitySearchedReports.updateReportsandPermits();

				
			}else if (taskNumber == TellUSAccelaManager.TASK_BATCH_RECORDS_COMMENTS) {
				// Comments are merged like workflow tasks, but this branch does not refresh the
				// results screen.
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectResponse = jsonArray.getJSONObject(i);
							ParseMethods.addCommentsInPermitAndReports(jsonObjectResponse,
									ParseMethods.parseRecordComments(errorReport, jsonObjectResponse.toString(), this));
						}
					}
				} catch (Exception e) {
				}	
				
			}else if (taskNumber == TellUSAccelaManager.TASK_BATCH_SEARCH_INSPECTIONS) {
				// Inspection replies are merged record by record in the same way as workflow
				// tasks.
				progressDialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectResponse = jsonArray.getJSONObject(i);
						ParseMethods.addInspectionsInPermitAndReports(jsonObjectResponse,
								ParseMethods.parseSearchInspections(errorReport, jsonObjectResponse.toString(), this));
					}
				} catch (Exception e) {
				}	
				
				ActivitySearchedReports.updateReportsandPermits();

				
			}			
		}
	}
	
}
