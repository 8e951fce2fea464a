/*
 * Shows a permit's details and a list of its past inspections fetched from a backend. onCreate
 * reads the Permit from the intent, fills the header views and draws the list once with no data,
 * then loadInspectionDetailFromBackend sends a JSON request on a worker thread. The worker fills
 * inspectionManager and the flags of an ErrorReport, then posts a Runnable through a Handler,
 * which dismisses the progress dialog, shows any error toast and redraws with
 * displayInspectionHistory. When the backend reports an expired token, a login is started, and
 * onTaskComplete runs the load again once TASK_LOGIN finishes.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.ir.adapters.AdapterInspectionHistory;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.oaklandtellus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class loads and displays the inspection history of the selected permit.
 * 
 */
public class ActivityInspectionHistory extends Activity implements Task
{

	private TextView textViewRecordNumber, textViewPermitType, textViewAddress, textViewDescription, textViewMessage;
	private ListView listViewInspectionHistory;

	/**
	 * Set from the "permit" intent extra in onCreate, and it must be set before initialization(),
	 * because displayInspectionHistory reads its fields at once.
	 */
	public Permit permit;
	/**
	 * Holds only the inspections whose status is not "Scheduled", copied from inspectionManager,
	 * and it is the list the adapter shows.
	 */
	private InspectionManager inspectionsHistory;
	/**
	 * Built again on the worker thread from each response with a non-empty result array, and it
	 * stays null until then, so the list stays hidden.
	 */
	private InspectionManager inspectionManager;
	private AdapterInspectionHistory adapterInspectionHistory;

	/**
	 * Shared by the load, the Handler runnable, the login call on token expiry and onDestroy.
	 */
	private ProgressDialog progressDialog;

	private DrawerLayout drawer;
	private ListView listViewRightDrawer;
	private RelativeLayout relaitveLayout_rightDrawer;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// finish activity
			finish();
		}
		// Toggles the right drawer: it closes it when it is open and opens it otherwise.
		if (item.getItemId() == R.id.action_slideMenu)
		{
			if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
				drawer.closeDrawers();
			else
				drawer.openDrawer(relaitveLayout_rightDrawer);
		}
		// The superclass result is returned for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.ir_txt_inspection_history));
		// show back button on action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.ir_activity_inspection_history);

		// Must exist before initialization(), since displayInspectionHistory adds to it on its
		// first call.
		inspectionsHistory = new InspectionManager();
		// getSerializableExtra returns null when the extra is missing, and the next call would
		// then fail on permit.getCustomId().
		permit = (Permit) getIntent().getSerializableExtra("permit");
		initialization();

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
		relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

		// The version label is optional, so any failure here, such as a missing view or package
		// info, leaves it unset without effect on the screen.
		try
		{
			TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
			textViewVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}
		catch (Exception e)
		{
		}

		// Built after the drawer views are looked up, because it is handed all three of them.
		RightDrawer rightDrawer = new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
		rightDrawer.displayMenuList();

		// Started last, because the posted runnable redraws the views bound above.
		loadInspectionDetailFromBackend();
	}

	/**
	 * Binds the views and draws once before any data arrives, so the empty message shows until the
	 * load finishes.
	 */
	private void initialization()
	{
		textViewRecordNumber = (TextView) findViewById(R.id.textViewPermitRecordNo);
		textViewPermitType = (TextView) findViewById(R.id.textViewPermitType);
		textViewAddress = (TextView) findViewById(R.id.textViewPermitAddress);
		textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewMessage = (TextView) findViewById(R.id.textViewMessage);

		listViewInspectionHistory = (ListView) findViewById(R.id.listViewInspectionHistory);

		displayInspectionHistory();
	}

	private void displayInspectionHistory()
	{
		findViewById(R.id.linearLayoutText).setVisibility(View.VISIBLE);
		textViewRecordNumber.setText(permit.getCustomId());
		textViewPermitType.setText(permit.getTypeDisplay());
		textViewAddress.setText(permit.getAddress());
		textViewDescription.setText(permit.getDescription());

		if (inspectionManager != null && inspectionManager.getSize() > 0)
		{
			for (int i = 0; i < inspectionManager.getSize(); i++)
			{
				// Status is compared without regard to case, so "scheduled" or "SCHEDULED" is also
				// kept out of the history.
				if (!inspectionManager.getInspectionAt(i).getStatus().equalsIgnoreCase("Scheduled"))
					inspectionsHistory.addInspection(inspectionManager.getInspectionAt(i));
			}

			ComparatorInspections comparator = new ComparatorInspections();
			Collections.sort(inspectionManager.getInspectionList(), comparator);

			textViewMessage.setVisibility(View.INVISIBLE);
			listViewInspectionHistory.setVisibility(View.VISIBLE);

			adapterInspectionHistory = new AdapterInspectionHistory(this, R.layout.ir_row_inspection_history, inspectionsHistory);
			listViewInspectionHistory.setAdapter(adapterInspectionHistory);
			adapterInspectionHistory.notifyDataSetChanged();
		}
		else
		{
			// Reached before the first load, after a failed load and after an empty result: the
			// message is shown and the list is hidden.
			textViewMessage.setVisibility(View.VISIBLE);
			listViewInspectionHistory.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * loading the inspection history of the permit using the backend service
	 */
	private void loadInspectionDetailFromBackend()
	{
		// Indeterminate and not cancelable, so it stays up until the runnable, the login flow or
		// onDestroy dismisses it.
		progressDialog = ProgressDialog.show(this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, false);

		// Created on the thread that calls this method, so the runnable posted from the worker
		// runs on that thread and may touch views.
		final Handler handler = new Handler();
		// Written only by the worker and read by the runnable after handler.post, which orders the
		// two.
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Only the first matching flag is handled; the worker sets internetWorking to
				// false only when no connection was found, and then it makes no request.
				if (!errorReport.internetWorking)
				{
					displayInspectionHistory();
					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
					if (progressDialog != null)
						progressDialog.dismiss();
				}
				else if (errorReport.parsingError)
				{
					displayInspectionHistory();
					if (progressDialog != null)
						progressDialog.dismiss();
					return;
				}
				else if (errorReport.timeout)
				{
					displayInspectionHistory();
					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					if (progressDialog != null)
						progressDialog.dismiss();
					return;
				}
				else if (errorReport.tokenExpired)
				{
					// The dialog is left open and handed to the login call; when login completes,
					// onTaskComplete starts this load again.
					displayInspectionHistory();
					new CommunicationModule().loadAgencyLogin(ActivityInspectionHistory.this, ActivityInspectionHistory.this, IRConstants.TASK_LOGIN,
							progressDialog);
					return;
				}
				else if (errorReport.unAuthorized)
				{
					displayInspectionHistory();
					Toast.makeText(ActivityInspectionHistory.this, getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					if (progressDialog != null)
						progressDialog.dismiss();
					return;
				}

				// Success path: also reached for error responses whose status is neither 401 nor
				// 500, since those set no flag.
				if (progressDialog != null)
					progressDialog.dismiss();
				displayInspectionHistory();
			}
		};

		Thread searchThread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();

				// Connectivity is checked before any network work.
				if (Common.isInternetConnectionAvailable(ActivityInspectionHistory.this))
				{
					try
					{
						boolean error = false;
						// Url
						String myUrl = IRConstants.URL + IRConstants.URL_INSPECTIONS_V4_HISTORY;
						// Only spaces are encoded; other characters in the URL are sent as they
						// are.
						String url = myUrl.replaceAll(" ", "%20");
						HttpClient httpClient = new DefaultHttpClient();

						HttpPost post = new HttpPost(url);

						// The same value limits both connecting and waiting for data.
						HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						post.setHeader("Content-Type", "application/json");
						post.setHeader("Accept", "application/json");

						// construct headers
						post.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						// The token is read from the shared user details at request time, so a
						// fresh login is picked up on the reload.
						post.setHeader("Authorization", Common.userDetail.getToken());

						List<NameValuePair> params = new ArrayList<NameValuePair>(2);
						params.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_AGENCY_APPID));
						params.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_AGENCY_APPSECRET));
						params.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
						params.add(new BasicNameValuePair("username", IRConstants.ACCELA_GRANT_USERNAME));
						params.add(new BasicNameValuePair("password", IRConstants.ACCELA_GRANT_PASSWORD));
						params.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
						params.add(new BasicNameValuePair("scope", IRConstants.ACCELA_SCOPE));

						post.setEntity(new UrlEncodedFormEntity(params));

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

						Calendar calendar = Calendar.getInstance();
						// The completedDateTo bound is tomorrow in yyyy-MM-dd; Calendar.add rolls
						// over month and year ends, so on the last day of a month it gives the
						// first of the next.
						calendar.add(Calendar.DATE, 1);

						String tomorrowDate = dateFormat.format(calendar.getTime());

						final String ResultBody = "{\"recordId\" : {\"id\": \"recordid\"}," + "\"completedDateTo\" : \"completedDateString\"}";
						// The placeholders are replaced as plain text, so the permit id is put
						// into the JSON body just as it is.
						String newRequestBody = ResultBody.replace("recordid", permit.getId()).replace("completedDateString", tomorrowDate);
						post.setEntity(new StringEntity(newRequestBody, HTTP.UTF_8));

						HttpResponse response = httpClient.execute(post);

						HttpEntity responseHttpEntity = response.getEntity();
						InputStream inputStream = responseHttpEntity.getContent();

						BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

						StringBuilder str = new StringBuilder();
						String line = null;
						try
						{
							// Reads the whole body, ending each line with "\n"; if a read fails
							// midway, the text read so far still goes on to parsing.
							while ((line = in.readLine()) != null)
							{
								str.append(line + "\n");
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						finally
						{
							try
							{
								inputStream.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}

						// parsing of json
						String responseString = str.toString();
						JSONObject jsonObject = null;

						try
						{
							jsonObject = new JSONObject(responseString);
							// An error response is recognized by a "code" key, and its "status"
							// picks the flag: 401 sets tokenExpired, 500 sets unAuthorized.
							error = jsonObject.has("code");

							if (error)
							{
								if (jsonObject.getInt("status") == 401)
									errorReport.tokenExpired = true;
								else if (jsonObject.getInt("status") == 500)
									errorReport.unAuthorized = true;
							}
							else
							{
								JSONArray resultArray = jsonObject.getJSONArray("result");

								// An empty result array leaves inspectionManager as it was, so an
								// earlier list or the empty message stays.
								if (resultArray.length() > 0)
								{
									// Assigned before the loop, so if a later entry throws, the
									// entries added so far remain and are shown.
									inspectionManager = new InspectionManager();
									// fetch detail
									for (int i = 0; i < resultArray.length(); i++)
									{
										JSONObject object = resultArray.getJSONObject(i);
										Inspection newInspection = new Inspection();
										// Entries with no scheduleDate key are kept, without any
										// schedule date.
										if (object.has("scheduleDate"))
										{
											String date = object.getString("scheduleDate");
											Log.e("scheduleDate", "run: " + date);

											// inspections with an empty schedule date are skipped
											if (date.equals(""))
												continue;

											// A date the format cannot parse throws, which ends
											// the loop and sets parsingError.
											Date scheduleDate = IRConstants.dateFormat_yyyyMMdd.parse(date);
											Date today = Calendar.getInstance().getTime();

											// inspections scheduled in the future are skipped
											if (today.before(scheduleDate))
												continue;

											// The date is split into day, month name and year
											// strings for the row layout, and also kept whole in
											// yyyy-MM-dd.
											newInspection.setScheduleDateDay(IRConstants.dateFormat_dd.format(scheduleDate));
											newInspection.setScheduleDateMonth(IRConstants.dateFormat_MMM.format(scheduleDate));
											newInspection.setScheduleDateYear(IRConstants.dateFormat_yyyy.format(scheduleDate));

											newInspection.setScheduleDate(IRConstants.dateFormat_yyyyMMdd.format(scheduleDate));
										}

										if (object.has("type"))
											newInspection.setName(object.getJSONObject("type").getString("value"));

										if (object.has("status"))
											newInspection.setStatus(object.getJSONObject("status").getString("value"));

										if (object.has("inspectorFullName"))
										{
											if (object.getString("inspectorFullName") != null)
												newInspection.setInspectordisplay(object.getString("inspectorFullName"));
											else
												newInspection.setName("N/A");
										}

										// A JSON null submitDate is skipped, and the timestamp is
										// stored as epoch milliseconds in a string.
										if (object.has("submitDate") && !object.isNull("submitDate"))
										{
											Date submitDate = IRConstants.dateFormat_yyyyMMdd.parse(object.getString("submitDate"));
											newInspection.setSubmitDate(IRConstants.dateFormat_yyyyMMdd.format(submitDate));
											newInspection.setDateTimeStamp(String.valueOf(submitDate.getTime()));
										}

										String comments;
										if (object.has("resultComment"))
											comments = object.getString("resultComment");
										else
											comments = "";

										// A missing or empty resultComment is shown as "N/A".
										if (!comments.equals(""))
											newInspection.setComments(comments);
										else
											newInspection.setComments("N/A");

										inspectionManager.addInspection(newInspection);
									}

									// sort inspection list here
									ComparatorInspections comparator = new ComparatorInspections();

									Collections.sort(inspectionManager.getInspectionList(), comparator);

								}
							}

						}
						catch (Exception e)
						{
							errorReport.parsingError = true;
						}
					}
					catch (ConnectTimeoutException e)
					{
						errorReport.timeout = true;
					}
					catch (Exception e)
					{
						errorReport.parsingError = true;
					}
				}
				else
					errorReport.internetWorking = false;

				// Posted on every path, including the offline one, so the UI thread always gets
				// the outcome.
				handler.post(runnable);
			}
		};

		searchThread.start();
	}

	@Override
	protected void onDestroy()
	{
		// The dialog goes with the screen; the load's later dismiss then finds it already closed.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	// ================= Task interface ===============
	@Override
	public void onTaskComplete(int type)
	{
		// Only a completed login restarts the load; other task types are ignored.
		if (type == IRConstants.TASK_LOGIN)
		{
			loadInspectionDetailFromBackend();
		}
	}
}
