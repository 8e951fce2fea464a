/*
 * Shows a permit list and its inspections in two action-bar tabs, each backed by a fragment that
 * is swapped in and out with fade animations, plus a right-side drawer menu. The permit list comes
 * in through the launching intent, and inspections are requested for it as soon as the activity is
 * created. Background requests report back through onTaskComplete with a task id, which picks the
 * next step: dismiss the dialog, refresh a fragment, batch related-record requests or retry a
 * cancel after a re-login. Cancelling a scheduled inspection runs an HTTP DELETE on a worker
 * thread and posts the result to a Handler on the UI thread. A single progressDialog field is
 * shared by every load, so each path that shows it relies on a later callback or runnable to
 * dismiss it.
 */
package com.cytario.ir.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.fragments.FragmentInspection;
import com.cytario.ir.fragments.FragmentPermit;
import com.cytario.oaklandtellus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityRelatedPermitInspection extends Activity implements Task, ActionBar.TabListener {

	private ListView listViewRightDrawer;
	private RelativeLayout relaitveLayout_rightDrawer;
	private DrawerLayout drawer;
	public Activity activity;

	public FragmentInspection fragmentInspection;
	private FragmentPermit fragmentPermit;
	/**
	 * The fragment currently shown, hidden by showFragment before the next one is shown; null
	 * until the first call.
	 */
	private Fragment mVisible = null;

	private ActionBar.Tab tabPermit, tabInspection;

	public PermitManager permitManager;
	public InspectionManager inspectionManager;

	/**
	 * Replaced with a fresh manager for every batch of related-record requests, so it refers to
	 * the most recent batch only.
	 */
	public PermitManager relatedRecordsPermitManager;
	/**
	 * Filled by the related-record-ID request and drained in batches of 25 when
	 * TASK_RELATED_PERMIT_RECORD_IDS completes.
	 */
	public ArrayList<String> arrayRelatedRecordsIDs = new ArrayList<String>();
	public int inspectionCounter = 0;

	public int PAGE_OFFSET = 0;
	/**
	 * Start index for loadRecordConditions and for the inspection load handed to Common.
	 */
	public int previousPosOfPermit = 0;

	private ProgressDialog progressDialog;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and the slide-menu item toggles the right drawer; the
		// superclass is still called for every item.
		if (item.getItemId() == android.R.id.home)
			finish();
		else if (item.getItemId() == R.id.action_slideMenu) {
			if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
				drawer.closeDrawers();
			else
				drawer.openDrawer(relaitveLayout_rightDrawer);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setTitle(getString(R.string.ir_txt_title_app));
		// Tab navigation mode must be set before tabs are added in initialization.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.ir_activity_permit_inspection);

		activity = this;

		// May be null if the intent lacks the extra; loadInspectionsFromBackend checks for that.
		permitManager = (PermitManager) getIntent().getSerializableExtra("permitManager");
		relatedRecordsPermitManager = new PermitManager();
		inspectionManager = new InspectionManager();

		// Runs before drawer is looked up. Adding the first tab selects it and calls
		// onTabSelected, which therefore sees drawer as null.
		initialization();

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
		relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

		// Setting Version
		try {
			((TextView) findViewById(R.id.textViewVersion)).setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
		}

		// Right Drawer Initializing
		RightDrawer rd = new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
		rd.displayMenuList();

		// Needs fragmentInspection, which initialization creates.
		loadInspectionsFromBackend();
	}

	private void initialization() {

		tabPermit = getActionBar().newTab();
		tabPermit.setText(getString(R.string.ir_txt_tab_permits));
		tabInspection = getActionBar().newTab();
		tabInspection.setText(getString(R.string.ir_txt_tab_inspections));

		tabPermit.setTabListener(this);
		tabInspection.setTabListener(this);

		getActionBar().addTab(tabPermit);
		getActionBar().addTab(tabInspection);

		setupFragments();
		showFragment(fragmentPermit);
	}

	/**
	 * Reuses fragments found by tag when the activity is recreated, otherwise creates and adds
	 * them. Both end up hidden so that only showFragment decides which one is visible.
	 */
	private void setupFragments() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		// Permit fragment 
		fragmentPermit = (FragmentPermit) getFragmentManager().findFragmentByTag("FragmentPermit");
		if (fragmentPermit == null) {
			fragmentPermit = new FragmentPermit(this);
			ft.add(R.id.relativeLayoutPermit, fragmentPermit, "FragmentPermit");
		}
		ft.hide(fragmentPermit);

		// Inspection Fragment
		fragmentInspection = (FragmentInspection) getFragmentManager().findFragmentByTag("FragmentInspection");
		if (fragmentInspection == null) {
			fragmentInspection = new FragmentInspection(this);
			ft.add(R.id.relativeLayoutInspection, fragmentInspection, "FragmentInspection");
		}
		ft.hide(fragmentInspection);
		ft.commit();
	}

	/**
	 * A null fragment is ignored. This covers the tab callback fired while tabs are added, when
	 * fragmentPermit has not been created yet.
	 */
	public void showFragment(Fragment f) {
		if (f == null)
			return;

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

		if (mVisible != null)
			ft.hide(mVisible);

		ft.show(f).commit();

		mVisible = f;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Tab positions follow the order in initialization: 0 is permits, 1 is inspections.
		if (tab.getPosition() == 0) { // Permit Fragment
			if (drawer != null)
				if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
					drawer.closeDrawers();

			showFragment(fragmentPermit);
		} else if (tab.getPosition() == 1) { // Inspection Fragment
			if (drawer != null)
				if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
					drawer.closeDrawers();

			fragmentInspection.setUserVisibleHint(true);
			showFragment(fragmentInspection);
		}
	}

	/**
	 * Sends one conditions request for each permit from previousPosOfPermit to the end, skipping
	 * "loadmore" placeholder rows. The dialog is only reshown if an earlier one exists and has
	 * been closed; if progressDialog is null, none is shown.
	 */
	public void loadRecordConditions() {

		for (int iLoop = previousPosOfPermit; iLoop < permitManager.getSize(); iLoop++) {

			if (!permitManager.getPermitAt(iLoop).getName().equalsIgnoreCase("loadmore"))
				new CommunicationModule().loadConditionsFromRecord(permitManager.getPermitAt(iLoop).getId(), permitManager.getPermitAt(iLoop).getAddressRefId(), permitManager
						.getPermitAt(iLoop).getParcelId(), ActivityRelatedPermitInspection.this, ActivityRelatedPermitInspection.this, IRConstants.TASK_PERMIT_CONDITIONS);
		}

		if (progressDialog != null)
			if (!progressDialog.isShowing())
				progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);

	}

	@Override
	public void onTaskComplete(int taskId) {

		// A re-login done for a cancel has finished, so the cancel is retried at the position the
		// inspection fragment stored.
		if (taskId == IRConstants.TASK_LOGIN_CANCEL_INSP) {
			cancelScheduledInspection(fragmentInspection.positionCancelInsp);
		}

		// TASK_LOGIN: a load refused for an expired session has logged in again, and the next
		// refresh uses the new token.
		if (taskId == IRConstants.TASK_PERMIT_CONDITIONS || taskId == IRConstants.TASK_LOGIN) {
			progressDialog.dismiss();
		}

		if (taskId == IRConstants.TASK_RELATED_PERMIT_RECORD_IDS) {

			// Request record details in batches of at most 25 IDs
			int BATCHSIZE = 25;
			while (true) {

				if (arrayRelatedRecordsIDs.size() <= 0)
					break;

				if (arrayRelatedRecordsIDs.size() < BATCHSIZE)
					BATCHSIZE = arrayRelatedRecordsIDs.size();

				// subList is a view of the ID list, so the requests are built from it before the
				// matching entries are removed below.
				List<String> subList = arrayRelatedRecordsIDs.subList(0, BATCHSIZE);
				JSONArray arrBatchRequest = new JSONArray();
				for (int iLoop = 0; iLoop < subList.size(); iLoop++) {
					try {
						JSONObject objRequest = new JSONObject();
						// The "____" marker in the URL template takes the record ID.
						String url = IRConstants.URL_RECORD_DETAIL.replace("____", subList.get(iLoop));
						objRequest.put("method", "GET");
						objRequest.put("relativeUrl", url);
						arrBatchRequest.put(objRequest);
					} catch (Exception e) {
					}
				}
				// Each batch fills its own manager, which is passed to the request together with
				// the shared dialog.
				relatedRecordsPermitManager = new PermitManager();
				new CommunicationModule().loadPermitRecordsFromBackendByRecordIDs(arrBatchRequest, relatedRecordsPermitManager, ActivityRelatedPermitInspection.this,
						ActivityRelatedPermitInspection.this, IRConstants.TASK_RELATED_RECORD_DETAIL_BATCH, progressDialog);

				// Drops the IDs just sent, so the next pass starts with the next unsent ID.
				for (int iLoop = 0; iLoop < BATCHSIZE; iLoop++)
					arrayRelatedRecordsIDs.remove(0);

			}

		}

		// Permits are redisplayed first, then all inspections are reloaded for them.
		if (taskId == IRConstants.TASK_PERMIT_RECORD) {
			fragmentPermit.displayPermits();
			loadInspectionsFromBackend(); // Loading all inspections.
		}

		if (taskId == IRConstants.TASK_INSPECTION) {
			progressDialog.dismiss();
			fragmentInspection.displayInspections();
		}

	}

	/**
	 * Shows the dialog, resets the fragment's counter, and flags every real permit as downloading
	 * while "loadMore" rows stay unflagged. It then clears old inspections and hands the load to
	 * Common, whose completion arrives as TASK_INSPECTION and closes the dialog.
	 */
	public void loadInspectionsFromBackend() {
		progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);
		fragmentInspection.inspectionCounter = 0;

		// With no permits nothing loads, so nothing else would close the dialog.
		if (permitManager == null || permitManager.getSize() == 0) {
			progressDialog.dismiss();
			return;
		}

		for (int iLoop = 0; iLoop < permitManager.getSize(); iLoop++) {
			if (permitManager.getPermitAt(iLoop).getName().equalsIgnoreCase("loadMore"))
				permitManager.getPermitAt(iLoop).setDownloading(false);
			else
				permitManager.getPermitAt(iLoop).setDownloading(true);
		}

		if (inspectionManager != null)
			inspectionManager.Clear();

		fragmentInspection.setRefreshActionButtonState(true);

		if (permitManager != null && permitManager.getSize() != 0)
			Common.loadInspectionsFromRecordId(inspectionManager, permitManager, activity, ActivityRelatedPermitInspection.this, previousPosOfPermit);
	}

	public void loadPermitRecordsFrombackend() {
	}

	/**
	 * A new list discards IDs left from an earlier request. Its completion triggers the batching
	 * in onTaskComplete.
	 */
	public void loadRelatedPermitRecordsFromBackEnd(String strId) {
		arrayRelatedRecordsIDs = new ArrayList<String>();
		new CommunicationModule().loadRelatedPermitRecordsIdsFromBackend(0, arrayRelatedRecordsIDs, this, this, IRConstants.TASK_RELATED_PERMIT_RECORD_IDS, strId, Common.buttonTypeText, null);
	}

	/**
	 * Sends the cancel for the inspection at this position off the UI thread. The worker only sets
	 * flags on errorReport, and the runnable reads them on the UI thread.
	 */
	public void cancelScheduledInspection(final int inspectionItemPosition) {
		// A retry after a re-login keeps the dialog reshown for that login.
		if (progressDialog == null || !progressDialog.isShowing())
			progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);

		// Created on the calling thread, so the posted runnable runs there and may touch views and
		// toasts.
		final Handler handler = new Handler();
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable() {
			public void run() {
				progressDialog.dismiss();
				// Checks run in a fixed order and the first match wins, so a missing connection
				// hides every other flag.
				if (!errorReport.internetWorking) {
					Toast.makeText(activity, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.parsingError) {
					Toast.makeText(activity, getString(R.string.ir_txt_msg_errorcancellinginspection), Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.timeout) {
					Toast.makeText(activity, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.unAuthorized) {
					Toast.makeText(activity, getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					return;
				}

				// An expired token logs in again with TASK_LOGIN_CANCEL_INSP; onTaskComplete then
				// calls this method again, which keeps the dialog showing.
				if (errorReport.tokenExpired) {
					progressDialog.show();
					CommunicationModule cm = new CommunicationModule();
					cm.loadAgencyLogin(ActivityRelatedPermitInspection.this, ActivityRelatedPermitInspection.this, IRConstants.TASK_LOGIN_CANCEL_INSP, progressDialog);
					return;
				}

				// Reaching here means no error flag was set: either no result entry reported
				// success, or the inspection was removed and the list is reloaded.
				if (!errorReport.postedSuccessfully) {
					displayAlert(getString(R.string.ir_txt_msg_errorcancellingscheduledinsp));
				} else if (errorReport.postedSuccessfully) {
					loadInspectionsFromBackend();
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				super.run();

				if (Common.isInternetConnectionAvailable(ActivityRelatedPermitInspection.this)) {
					try {
						// Spaces are encoded as %20 because Common.lang or the ID may contain
						// them.
						String url = IRConstants.URL + IRConstants.URL_CANCEL_SCHEDULE + inspectionManager.getInspectionAt(inspectionItemPosition).getId() + "/cancel?lang="
								+ Common.lang;
						url = url.replaceAll(" ", "%20");

						HttpClient httpClient = new DefaultHttpClient();
						HttpDelete httpDelete = new HttpDelete(url);
						org.apache.http.params.HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						httpDelete.setHeader("Content-Type", "application/json");
						httpDelete.setHeader("Accept", "application/json");
						httpDelete.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						httpDelete.setHeader("Authorization", Common.userDetail.getToken());
						HttpResponse httpResponse = httpClient.execute(httpDelete);
						InputStream input = httpResponse.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(input));
						StringBuilder sb = new StringBuilder();
						String line = null;
						try {
							while ((line = reader.readLine()) != null)
								sb.append(line + "\n");
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String json = sb.toString();

						try {
							JSONObject jsonObject = new JSONObject(json);
							// A body without "code" is read as a result list. The first entry
							// whose isSuccess is "true" removes the inspection locally and marks
							// success.
							if (!jsonObject.has("code")) {
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject inspectionObject = jsonArray.getJSONObject(i);
									if (inspectionObject.getString("isSuccess").equalsIgnoreCase("true")) {
										inspectionManager.removeInspectionAt(inspectionItemPosition);
										errorReport.postedSuccessfully = true;
										break;
									}
								}
							} else {
								// Status 401 is read as an expired token and 500 as unauthorized;
								// other statuses set no flag and lead to the failure alert.
								if (jsonObject.getInt("status") == 401)
									errorReport.tokenExpired = true;
								else if (jsonObject.getInt("status") == 500)
									errorReport.unAuthorized = true;
							}
						} catch (Exception e) {
							// Malformed JSON or a missing field counts as a parsing error.
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						// Only connect timeouts set timeout. A read timeout from setSoTimeout is a
						// different exception and falls to the parsing error below.
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else
					errorReport.internetWorking = false;

				// Posted for every outcome, so the dialog is always dismissed.
				handler.post(runnable);
			}
		}.start();
	}

	/**
	 * Shows a cancelable message with a single OK button that only closes it.
	 */
	private void displayAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Reselecting a tab does nothing; the fragment it shows is already visible.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
