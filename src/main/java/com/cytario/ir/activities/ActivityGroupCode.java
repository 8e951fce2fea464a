/*
 * Shows the inspection types that can be requested for one permit and passes the chosen type to
 * the date-selection screen. onCreate reads the permit list and the chosen index from the
 * launching intent. A worker thread then fetches the permit's inspection types, filters and sorts
 * them, and a main-thread runnable fills the list or shows an error. Tapping a row makes it the
 * only selection and joins the selected ids. It then either starts the date screen directly or
 * first downloads all inspectors to pick an inspector id for the permit's department. The network
 * loaders share the progressDialog field, and after a token refresh they run again through
 * onTaskComplete.
 */
package com.cytario.ir.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.ir.adapters.AdapterGroupCode;
import com.cytario.ir.datastructures.Category;
import com.cytario.ir.datastructures.CategoryManager;
import com.cytario.ir.datastructures.DependentInspectionsManager;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Inspector;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.TellUSAccelaManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Task so the login helper can call onTaskComplete with the id of the job to resume
 * once a new token is in place.
 */
public class ActivityGroupCode extends Activity implements Task {
	/**
	 * Shared by every loader: a dialog is shown before a request and dismissed by the main-thread
	 * runnable that handles the result. null means no dialog is held, and loadAdditionalInfo
	 * checks that before showing another.
	 */
	private ProgressDialog progressDialog = null;

	// ====================decalre controls
	private RelativeLayout relativeLayoutNext;
	private ListView listViewCategory;
	TextView textViewError;
	private ProgressBar progressBar;
	private AdapterGroupCode adapterCategory;

	private CategoryManager categoryManager;
	/**
	 * Ids of the checked categories, rebuilt on every selection. Its first element is sent as the
	 * inspection type id, so it must not be empty when a screen is started.
	 */
	private ArrayList<String> selectedInspectionTypes = new ArrayList<String>();
	PermitManager permitManager;
	/**
	 * Index into permitManager of the permit this screen works on; it is 0 when the intent lacks
	 * the extra.
	 */
	int selectedPermitItemId;
	public Permit selectedPermit;
	/**
	 * Set by the history download: false once a reply is read, and true again when any
	 * non-scheduled entry is parsed or when the request fails.
	 */
	private boolean historyAvailable = true;
	private DependentInspectionsManager dependentInspectionsManager = new DependentInspectionsManager();
	private InspectionManager inspectionManager = new InspectionManager();

	/**
	 * Selected category ids joined by commas with no trailing comma, for example "A,B"; the
	 * scheduled-inspection search reads it.
	 */
	private String types;
	/**
	 * Set to false when a type download starts and to true when its result is handled. The
	 * additional-info runnable dismisses the dialog only when both flags are true.
	 */
	private boolean downloadedInspectionTypes = false;
	private boolean downloadedAdditionalInfo = false;

	/**
	 * Permit balance parsed in onCreate. A positive value limits the list to Field Check and
	 * changes the empty-list message.
	 */
	double balance;
	private DrawerLayout drawer;
    private ListView listViewRightDrawer;
    /**
     * The drawer child that holds the right-hand menu; opening and closing both target this view.
     */
    private RelativeLayout relaitveLayout_rightDrawer;

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow closes this screen and the slide-menu item toggles the right drawer. Both
		// cases still reach the superclass call.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_slideMenu) {
            if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
                drawer.closeDrawers();

            } else {
                drawer.openDrawer(relaitveLayout_rightDrawer);
            }
        }
		return super.onOptionsItemSelected(item);
	}

	// ================================================================================
	// methods of class
	// ================================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.ir_txt_title_inspection));
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// The layout must be set before initialization and the drawer lookups, because they find
		// their views in it.
		setContentView(R.layout.ir_activity_category);
		dependentInspectionsManager.initialize();
		initialization();

        // The launching activity must supply both managers and the permit index. If permitManager
        // is missing it is null and getPermitAt below throws. The intent's inspectionManager
        // replaces the one created at field declaration.
        permitManager = (PermitManager) getIntent().getSerializableExtra("permitManager");
        inspectionManager = (InspectionManager) getIntent().getSerializableExtra("inspectionManager");
        selectedPermitItemId = getIntent().getIntExtra("selectedPermitItemId", 0);
        selectedPermit = permitManager.getPermitAt(selectedPermitItemId);
        // The balance string must parse as a number, for example "125.50" gives 125.5. A
        // non-numeric value makes parseDouble throw a NumberFormatException.
        balance = Double.parseDouble(selectedPermit.getBalance());

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
        relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

        // A failure to read the package version is ignored and leaves the version label as laid
        // out.
        try {
            TextView VersionTextView = (TextView) findViewById(R.id.textViewVersion);
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            VersionTextView.setText("Version: " + versionName);
        } catch (Exception e) {
        }

        // The right drawer receives its row layout, container, list and DrawerLayout here and
        // fills its menu list at once.
        RightDrawer rightDrawer = new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer,
                listViewRightDrawer, drawer);
        rightDrawer.displayMenuList();

        // The type download starts last, after every view and the permit are in place, because the
        // worker thread reads selectedPermit and balance.
        loadGroupCode();

	}

	/**
	 * Binds the list, progress bar, error label and Next button and attaches their listeners;
	 * onCreate calls it once, after setContentView.
	 */
	private void initialization() {
		listViewCategory = (ListView) findViewById(R.id.listViewCategory);
		listViewCategory.setOnItemClickListener(itemClickListener);
		// This progress bar id comes from a different R class than the other views.
		progressBar = (ProgressBar) findViewById(com.example.template.R.id.progressBar);
		textViewError = (TextView) findViewById(R.id.textViewError);

		relativeLayoutNext = (RelativeLayout) findViewById(R.id.relativeLayoutNext);
		relativeLayoutNext.setOnClickListener(clickListener);
	}

	private void loadGroupCode() {
		// Clears the type-download flag, then shows a modal, indeterminate, non-cancelable dialog
		// that the loader's runnable dismisses.
		downloadedInspectionTypes = false;

		progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, false);
		loadInspectionByGroupCode();
	}

	private void loadAdditionalInfo() {
		// A non-zero estimated value means the extra record data is already known, so the flag is
		// set and no request is made.
		if (selectedPermit.getEstimatedValue() != 0) {
			downloadedAdditionalInfo = true;
			return;
		} else {
			downloadedAdditionalInfo = false;
		}

		// Reuses a dialog already on screen, such as the one from loadGroupCode, rather than
		// stacking a second one.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, false);
		}
		loadAdditionalInfoByRecordID();
	}

	private void displayGroupCode() {
		// Builds a fresh adapter over categoryManager on each call. A null or empty manager hides
		// the list and shows the error label instead. For example, a reply where no entry matches
		// the permit id leaves categoryManager null and ends up here.
		if (categoryManager != null && categoryManager.getSize() > 0) {
			adapterCategory = new AdapterGroupCode(this, R.layout.ir_row_inspection_code_date, categoryManager);
			listViewCategory.setAdapter(adapterCategory);
			adapterCategory.notifyDataSetChanged();
			listViewCategory.setVisibility(View.VISIBLE);
			textViewError.setVisibility(View.GONE);
		} else {
			listViewCategory.setVisibility(View.GONE);
			textViewError.setVisibility(View.VISIBLE);
			textViewError.setText(getString(R.string.ir_txt_error_nogroupfound));

			// With a positive balance, the balance message replaces the no-group text set just
			// above.
			if (balance > 0) {
				textViewError.setText(getString(R.string.ir_txt_blanace_zero_cannot_schedule_inspection));
			}
		}
	}

	private boolean isPresentInScheduledInspections(String name) {
		boolean isAlreadyScheduled = false;
		// Linear scan for an inspection whose type display text equals name exactly; it stops at
		// the first hit.
		for (int index = 0; index < inspectionManager.getSize(); index++) {
			if (inspectionManager.getInspectionAt(index).getTypeDisplay().equals(name)) {
				isAlreadyScheduled = true;
				break;
			}
		}

		return isAlreadyScheduled;
	}

	// Checking if type is already loaded or not

	private boolean isPresentInManager(CategoryManager manager, String id) {
		// Compares display names, not ids, case-sensitively; an empty manager gives false.
		boolean isAlreadyLoaded = false;
		for (Category category : manager.getCategoryList()) {
			if (category.getDisplayName().equals(id)) {
				isAlreadyLoaded = true;
				break;
			}
		}
		return isAlreadyLoaded;
	}

	// setting as select in loaded list
	private void setSelectedInCategoryManager(String name) {
		// Marks only the first category whose display name matches and then refreshes the adapter.
		// adapterCategory exists only after displayGroupCode has shown a non-empty list.
		for (Category category : categoryManager.getCategoryList()) {
			if (category.getDisplayName().equals(name)) {
				category.setSelected(true);
				adapterCategory.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Also runs on return from the date screen, so the Code Zoning marker set by the previous
		// selection does not carry over to the next one.
		super.onResume();
		//reset the department name
        selectedPermit.setDepartmentNameSpecialCase("");
	}

	// =================================================================
	// AdapterView.OnItemClickListener
	// =================================================================
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Single selection: every category is cleared before the tapped one is set, so
			// proceedToNextScreen sees exactly one selected id.
			for (int i = 0; i < categoryManager.getSize(); i++) {
				categoryManager.getCategoryAt(i).setSelected(false);
			}
			categoryManager.getCategoryAt(position).setSelected(true);
			adapterCategory.notifyDataSetChanged();
			// position is later used as the categoryManager index in proceedToNewActivity.
			proceedToNextScreen(position);
		}
	};

	// =================================================================
	// View.OnClickListener
	// =================================================================
	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.relativeLayoutNext:
				// The Next button only checks that something is selected and shows an alert if
				// nothing is. It starts no request or screen itself.
				if (categoryManager != null && categoryManager.getSize() > 0) {
					CategoryManager tempcategoryManager = new CategoryManager();

					for (Category category : categoryManager.getCategoryList()) {
						if (category.isSelected()) {
							tempcategoryManager.addCategory(category);
						}
					}
					if (tempcategoryManager.getSize() <= 0) {
						displayAlert(getString(R.string.ir_txt_msg_inspectiontype), "");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Collects the selected ids and joins them, then picks a path. The Code Zoning marker, or a
	 * non-empty department value stored in Common.hashMapDepValue for the permit id, triggers the
	 * inspector lookup first. Any other case starts the date screen at once with the current
	 * inspectorID.
	 */
	private void proceedToNextScreen(int itempos) {

		selectedInspectionTypes = new ArrayList<String>();
		types = "";
		for (Category category : categoryManager.getCategoryList()) {
			if (category.isSelected()) {

				// Only the exact display name "Zoning" sets the special department marker, which
				// onResume clears again.
				if (category.getDisplayName().equals("Zoning")) {
                    selectedPermit.setDepartmentNameSpecialCase("Code Zoning");
                }
				selectedInspectionTypes.add(category.getId());

			}
		}

		for (String type : selectedInspectionTypes) {
			types = types + type + ",";
		}

		// An empty string means nothing is selected, so the method shows an alert and stops before
		// any lookup.
		if (types.length() == 0) {
			displayAlert(getString(R.string.ir_txt_msg_inspectiontype), "");
			return;
		}
		// Example: ids "A" and "B" build "A,B,", and cutting the last character gives "A,B".
		if (types.substring(types.length() - 1).equals(",")) {
			types = types.substring(0, types.length() - 1);
		}
		//check for objects inside the hashmap for depValue

		String tempDepValue = Common.hashMapDepValue.get(selectedPermit.getId());
		// The Code Zoning marker takes precedence over any value stored for the permit id. The
		// stored value is used only when the marker is absent.
		if (selectedPermit.getDepartmentNameSpecialCase().equalsIgnoreCase("Code Zoning")){

            getAllInspector(selectedPermit.getDepartmentNameSpecialCase(), ActivityGroupCode.this, itempos);

        }
        else if (tempDepValue != null) {

			// A stored empty string is handled the same way as no entry at all.
			if (!tempDepValue.equals("")) {

				getAllInspector(tempDepValue, ActivityGroupCode.this, itempos);

			} else {
				proceedToNewActivity(itempos);

			}

		} else {
			proceedToNewActivity(itempos);
		}
	}

	/**
	 * The inspector chosen by inspectorCheck. It keeps its last value across selections and stays
	 * empty until a lookup matches.
	 */
	private String inspectorID = "";

	/**
	 * Used after the scheduled-inspection search finds nothing. It rebuilds the selection and the
	 * joined types the same way, but also sends the id list as groupCode and does no inspector
	 * lookup, passing whatever inspectorID already holds.
	 */
	private void proceedToNextScreen() {

		selectedInspectionTypes = new ArrayList<String>();
		types = "";
		for (Category category : categoryManager.getCategoryList()) {
			if (category.isSelected()) {
				selectedInspectionTypes.add(category.getId());
			}
		}

		for (String type : selectedInspectionTypes) {
			types = types + type + ",";
		}

		if (types.length() == 0) {
			displayAlert(getString(R.string.ir_txt_msg_inspectiontype), "");
			return;
		}
		if (types.substring(types.length() - 1).equals(",")) {
			types = types.substring(0, types.length() - 1);
		}

		Intent intent = new Intent(ActivityGroupCode.this, ActivityAvailableInspectionDate.class);
		intent.putExtra("inspectionTypeId", selectedInspectionTypes.get(0));
		intent.putExtra("inspType", "PERMIT");
		intent.putExtra("recordId", permitManager.getPermitAt(selectedPermitItemId).getId());
		intent.putExtra("recordIdManaged", permitManager.getPermitAt(selectedPermitItemId).getIdManaged());
		intent.putExtra("inspectorID", inspectorID);
		intent.putExtra("selectedInspectionTypes", selectedInspectionTypes);
		// The same id list is sent under two keys.
		intent.putExtra("groupCode", selectedInspectionTypes);
		startActivityForResult(intent, IRConstants.ACTIVITY_SELECT_DATE);
	}

	// =================================================================
	// Downloading Inspection History (Only for Permit)
	// =================================================================

	private void loadInspectionsHistoryFromBackend() {
		// The handler is bound to the calling thread's looper, so the runnable runs there once the
		// worker posts it.
		final Handler handler = new Handler();
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {

				// When the download found no usable past inspections and the permit has a
				// green-building custom field, the preconstruction reminder is shown and the rest
				// of the runnable is skipped.
				if (!historyAvailable) {
					if (!selectedPermit.getCustomFormFieldGreenBuilding().equals("")) {
						displayAlert("Please schedule 151 GREEN BUILDING PRECONSTRUCTION MEETING, prior to performing any construction.", "");
						return;
					}
				}
				// Any error flag ends the runnable silently; this loader shows no toast.
				if (!errorReport.internetWorking) {
					return;
				}

				if (errorReport.parsingError) {
					return;
				}
				if (errorReport.timeout) {
					return;
				}
				if (errorReport.tokenExpired) {
					return;
				}
				if (errorReport.unAuthorized) {
					return;
				}
				if (historyAvailable) {

				} else {

				}
			}
		};
		Thread thread = new Thread() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				super.run();
				if (Common.isInternetConnectionAvailable(ActivityGroupCode.this)) {
					try {
						String urlAsString = IRConstants.URL + IRConstants.URL_INSPECTIONS_V4;
						urlAsString = urlAsString.replaceAll(" ", "%20");
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(urlAsString);
						HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "application/json");
						request.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);

						// The request is authorized with the current user's token. The form pairs
						// below are replaced by the JSON body set later, because setEntity keeps
						// only the last entity.
						request.setHeader("Authorization", Common.userDetail.getToken());
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", IRConstants.ACCELA_GRANT_USERNAME));
						nameValuePairs.add(new BasicNameValuePair("password", IRConstants.ACCELA_GRANT_PASSWORD));
						nameValuePairs.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", IRConstants.ACCELA_SCOPE));

						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						Calendar x = Calendar.getInstance();

						// The search window runs from five years before today to tomorrow, with
						// both dates in yyyy-MM-dd form.
						x.add(Calendar.YEAR, -5);

						String yearbefore5Years = df.format(x.getTime());

						Calendar calendar = Calendar.getInstance();

						String today = df.format(calendar.getTime());

						calendar.add(Calendar.DATE, 1);

						String tomorrow = df.format(calendar.getTime());

						String jString = "{\"recordId\" : {\"id\": \"recordid\"},\"scheduleDateFrom\" : \"datefrom\",\"scheduleDateTo\" : \"dateto\"}";

						// Plain text replace swaps the placeholder words recordid, datefrom and
						// dateto for the permit id and the two dates.
						jString = jString.replace("recordid", selectedPermit.getId()).replace("datefrom", yearbefore5Years).replace("dateto", tomorrow);
						StringEntity se = new StringEntity(jString, "UTF-8");

						request.setEntity(se);

						HttpResponse response = client.execute(request);
						InputStream in = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder str = new StringBuilder();
						String line = null;
						try {
							while ((line = reader.readLine()) != null) {
								str.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String result = str.toString();
						// History is assumed empty until at least one non-scheduled result is
						// parsed.
						historyAvailable = false;

						try {
							JSONObject jsonParent = new JSONObject(result);
							// An error body carries a code key. Status 401 marks an expired token,
							// 500 marks unauthorized, and any other status sets no flag.
							if (jsonParent.has("code")) {
								if (jsonParent.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (jsonParent.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {
								JSONArray jsonArrResult = jsonParent.getJSONArray("result");
								if (jsonArrResult.length() > 0) {

									// A non-empty result replaces the inspection list passed in by
									// the intent, so isPresentInScheduledInspections then reads
									// the history.
									inspectionManager = new InspectionManager();

									for (int index = 0; index < jsonArrResult.length(); index++) {
                                        JSONObject jsonObj = jsonArrResult.getJSONObject(index);
										if (jsonObj.has("status")) {
											JSONObject statusObject = jsonObj.getJSONObject("status");

											// Inspections still in Scheduled status are left out
											// of the history.
											if (statusObject.getString("value").equals("Scheduled")) {

												continue;

											}
										}
										Inspection objInspection = new Inspection();
										historyAvailable = true;
										if (jsonObj.has("submitDate")) {

											String scheduleDate = jsonObj.getString("submitDate");

											// Entries with an empty submit date are skipped, and a
											// date after now is skipped below, so only past
											// inspections are kept.
											if (scheduleDate.equals("")) {
												continue;
											}
											Date date = new SimpleDateFormat("yyyy-MM-dd").parse(scheduleDate);
											Calendar cal1 = Calendar.getInstance();

											// if history date is greater then
											// today then skip this entry from
											// the list
											if (cal1.getTime().before(date)) {
												continue;

											}

											// The date is stored as separate day, short month name
											// and year strings, as epoch milliseconds, and as a
											// yyyy-MM-dd copy.
											SimpleDateFormat sdf = new SimpleDateFormat("dd");
											SimpleDateFormat smf = new SimpleDateFormat("MMM");
											SimpleDateFormat backendFormat = new SimpleDateFormat("yyyy-MM-dd");
											SimpleDateFormat smy = new SimpleDateFormat("yyyy");
											objInspection.setScheduleDateDay(sdf.format(date));
											objInspection.setScheduleDateMonth(smf.format(date));
											objInspection.setScheduleDateYear(smy.format(date));
											objInspection.setDateTimeStamp(String.valueOf(date.getTime()));

											objInspection.setScheduleDate(backendFormat.format(date));
										}
										if (jsonObj.has("type")) {
											JSONObject temp = jsonObj.getJSONObject("type");
											objInspection.setName(temp.getString("value"));
										}
										if (jsonObj.has("status")) {
											JSONObject statusObject = jsonObj.getJSONObject("status");
											objInspection.setStatus(statusObject.getString("value"));
										}

										if (jsonObj.getString("inspectorFullName") != null) {

											objInspection.setInspectordisplay(jsonObj.getString("inspectorFullName"));

										} else {
											objInspection.setName("N/A");
										}

										String comments = "";
										if (jsonObj.has("comments")) {

											JSONArray jsonArr = jsonObj.getJSONArray("comments");
											for (int i = 0; i < jsonArr.length(); i++) {
												JSONObject temp = jsonArr.getJSONObject(i);
												// Every comment's content is followed by a blank
												// line; an inspection with no comments gets N/A.
												comments = comments + temp.getString("content") + "\n\n";
											}

										}

										if (!comments.equals("")) {
											objInspection.setComments(comments);
										} else {
											objInspection.setComments("N/A");
										}

										inspectionManager.addInspection(objInspection);
									}

									// sort here
									Collections.sort(inspectionManager.getInspectionList(), new ComparatorInspections());
								} else {
									historyAvailable = false;
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						// A failed request leaves historyAvailable true, so the green-building
						// reminder appears only when a reply was read and held no usable entries.
						errorReport.timeout = true;
						historyAvailable = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
						historyAvailable = true;
					}
				} else {
					errorReport.internetWorking = false;
					historyAvailable = true;
				}
				handler.post(runnable);
			}
		};
		thread.start();
	}

	// =================================================================
	// Downloading Inspection Types
	// =================================================================
	private void loadInspectionByGroupCode() {

		// Bound to the calling thread's looper; when the download is started from onCreate, that
		// is the main thread, where views and dialogs can be changed.
		final Handler handler = new Handler();
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// The dialog from loadGroupCode is always dismissed first, whatever the outcome,
				// and the field is cleared for the next loader.
				downloadedInspectionTypes = true;
				if (downloadedInspectionTypes) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// The errors are checked in a fixed order and the first flag that is set wins: no
				// connection, parse error, timeout, expired token, unauthorized.
				if (!errorReport.internetWorking) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.parsingError) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
					return;
				}
				if (errorReport.timeout) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					return;
				}
				// An expired token starts a login with TASK_LOGIN; onTaskComplete then calls
				// loadGroupCode, which repeats the whole download.
				if (errorReport.tokenExpired) {

					// Login again
					progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true,
							false);
					CommunicationModule cm = new CommunicationModule();
					cm.loadAgencyLogin(ActivityGroupCode.this, ActivityGroupCode.this, IRConstants.TASK_LOGIN, progressDialog);
					return;
				}
				if (errorReport.unAuthorized) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					return;
				}
				displayGroupCode();
			}
		};
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				if (Common.isInternetConnectionAvailable(ActivityGroupCode.this)) {
					try {
						String url = IRConstants.URL + IRConstants.URL_INSPECTION_TYPES;
						// The URL template holds "____" as the permit id slot, and spaces are then
						// encoded as %20.
						url = url.replaceAll("____", selectedPermit.getId());
						url = url.replaceAll(" ", "%20");
						URL urlToRequest = new URL(url);
						URLConnection ucon = urlToRequest.openConnection();
						ucon.setRequestProperty("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						ucon.setRequestProperty("Authorization", Common.userDetail.getToken());
						ucon.setRequestProperty("Content-Type", "application/json");
						ucon.setRequestProperty("Accept", "application/json");
						// Common.validateHeaderFields supplies the stream to read. The body is
						// read one byte at a time into a buffer that starts at 400 bytes and grows
						// as needed.
						InputStream isTemp = Common.validateHeaderFields((HttpURLConnection) ucon);
						InputStream is = new BufferedInputStream(isTemp);
						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = is.read()) != -1) {
							baf.append((byte) current);
						}
						// The bytes are decoded with the platform default charset.
						String data = new String(baf.toByteArray());
						try {
							JSONObject jsonParent = new JSONObject(data);
							if (jsonParent.has("code")) {
								if (jsonParent.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (jsonParent.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else if (jsonParent.has("result")) {

								JSONArray jsonArrResult = jsonParent.getJSONArray("result");

								for (int index = 0; index < jsonArrResult.length(); index++) {
									JSONObject perentValue = jsonArrResult.getJSONObject(index);
									String recordId = perentValue.getString("recordId");
									JSONArray jsonArrResultNew = null;
									// Only result entries whose recordId equals the permit id,
									// ignoring case, contribute types.
									if (recordId.equalsIgnoreCase(selectedPermit.getId())) {
										jsonArrResultNew = perentValue.getJSONArray("inspectionTypes");
									}

									if (jsonArrResultNew != null && jsonArrResultNew.length() > 0) {
										// categoryManager is recreated for each matching entry
										// that has types, so if several entries match, only the
										// last one's types remain.
										categoryManager = new CategoryManager();
										String tempinspection;
										for (int index1 = 0; index1 < jsonArrResultNew.length(); index1++) {
											Category objCategory = new Category();
											JSONObject jsonObj = jsonArrResultNew.getJSONObject(index1);
											objCategory.setId(jsonObj.getString("id"));
											String str = jsonObj.getString("value");
											objCategory.setDisplayName(str);
											tempinspection = objCategory.getDisplayName();
											if (Common.shouldShowInspectionType(recordId, tempinspection)) {
												// sort key used when the name does not start with a number
												int tempSorting = 1000;
												try {
													// NumberFormat reads the leading number of the name:
													// "210 Framing" gives 210 because parsing stops at
													// the first non-numeric character. A name with no
													// leading number throws, and 1000 stays as the key.
													tempSorting = NumberFormat.getInstance().parse(tempinspection).intValue();
												} catch (Exception ex) {
													ex.printStackTrace();
												}
												objCategory.setSortingid("" + tempSorting);
												// A positive balance admits only Field Check;
												// otherwise every type that passes the check above
												// is added.
												if (balance > 0) {
													if (objCategory.getDisplayName().equalsIgnoreCase("Field Check")) {
														categoryManager.addCategory(objCategory);
													}
												} else {
													categoryManager.addCategory(objCategory);
												}

												// For Issued or Reinstated permits, Field Check is
												// removed again after each addition. Together with a
												// positive balance, this leaves an empty list and
												// the balance message.
												if (selectedPermit.getStatus().toLowerCase().equals("Issued".toLowerCase())
														|| selectedPermit.getStatus().toLowerCase().equals("Reinstated".toLowerCase())) {
													for (int i = 0; i < categoryManager.getCategoryList().size(); i++) {
														if (categoryManager.getCategoryAt(i).getDisplayName().equalsIgnoreCase("Field Check")) {
															categoryManager.removeCategoryAt(i);

														}
													}
												}
											}
										}
									}
								}

							}
							// Sorted once after parsing; a null or empty manager is left for
							// displayGroupCode to report.
							if (categoryManager != null && categoryManager.getSize() > 0) {
								Collections.sort(categoryManager.getCategoryList(), new ComparatorCategory());
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						// A parse failure or any other exception in the request is reported as a
						// parse error; only a ConnectTimeoutException counts as a timeout.
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					// With no connection the request is skipped entirely.
					errorReport.internetWorking = false;
				}
				// The result is posted back on every path, so the dialog is dismissed even when
				// the request fails.
				handler.post(runnable);
			}
		};
		thread.start();
	}

	// =================================================================
	// Downloading Additional Info
	// =================================================================
	private void loadAdditionalInfoByRecordID() {

		final Handler handler = new Handler();
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Marks this download as done. The dialog is dismissed here only if the type
				// download has finished too; otherwise that loader's runnable dismisses it.
				downloadedAdditionalInfo = true;
				if (downloadedAdditionalInfo && downloadedInspectionTypes) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (!errorReport.internetWorking) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.parsingError) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
					return;
				}
				if (errorReport.timeout) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					return;
				}
				if (errorReport.tokenExpired) {
					progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true,
							false);
					CommunicationModule cm = new CommunicationModule();
					cm.loadAgencyLogin(ActivityGroupCode.this, ActivityGroupCode.this, IRConstants.TASK_LOGIN, progressDialog);
					return;
				}
				if (errorReport.unAuthorized) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					return;
				}
				displayGroupCode();
			}
		};
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				if (Common.isInternetConnectionAvailable(ActivityGroupCode.this)) {
					try {

						String url = IRConstants.URL + IRConstants.URL_ADDITIONALINFORECORD;
						url = url.replaceAll("____", selectedPermit.getId());
						url = url.replaceAll(" ", "%20");
						URL urlToRequest = new URL(url);
						URLConnection ucon = urlToRequest.openConnection();
						ucon.setRequestProperty("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						ucon.setRequestProperty("Authorization", Common.userDetail.getToken());
						ucon.setRequestProperty("Content-Type", "application/json");
						ucon.setRequestProperty("Accept", "application/json");
						InputStream isTemp = Common.validateHeaderFields((HttpURLConnection) ucon);
						InputStream is = new BufferedInputStream(isTemp);
						ByteArrayBuffer baf = new ByteArrayBuffer(400);
						int current = 0;
						while ((current = is.read()) != -1) {
							baf.append((byte) current);
						}
						String data = new String(baf.toByteArray());
						try {
							JSONObject jsonParent = new JSONObject(data);
							if (jsonParent.has("code")) {
								if (jsonParent.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (jsonParent.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {

								JSONObject jsonObjResult = jsonParent.getJSONObject("result");
								// A successful reply stores the estimated value on the permit. If
								// that value is non-zero, later calls to loadAdditionalInfo skip
								// the request.
								selectedPermit.setEstimatedValue(jsonObjResult.getDouble("estimatedValue"));
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}
				handler.post(runnable);
			}
		};
		thread.start();
	}

	/**
	 * Searches for scheduled inspections of the selected types on this permit. If none are found
	 * the date screen starts; if any are found the already-scheduled alert appears. onTaskComplete
	 * calls it after a re-login with TASK_LOGIN_GROUP_CODE.
	 */
	public void verifyInspectionAlreadyScheduled() {
		final Handler handler = new Handler();
		final ErrorReport errorReport = new ErrorReport();
		final Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Expects progressDialog to hold a shown dialog when the reply arrives; if the
				// field is null, this call throws.
				progressDialog.dismiss();
				progressDialog = null;
				if (!errorReport.internetWorking) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
					return;
				}

				if (errorReport.parsingError) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
					return;
				}
				if (errorReport.timeout) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					return;
				}
				// Here unauthorized is checked before an expired token. The re-login uses
				// TASK_LOGIN_GROUP_CODE, so this search itself is repeated.
				if (errorReport.unAuthorized) {
					Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					return;
				}
				if (errorReport.tokenExpired) {

					// login again
					progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true,
							false);
					CommunicationModule cm = new CommunicationModule();
					cm.loadAgencyLogin(ActivityGroupCode.this, ActivityGroupCode.this, IRConstants.TASK_LOGIN_GROUP_CODE, progressDialog);
					return;
				}

				if (!errorReport.scheduled) {
					proceedToNextScreen();
				} else if (errorReport.scheduled) {
					displayAlert(getString(R.string.ir_txt_msg_alreadyscheduled), "");
				}
			}
		};
		Thread thread = new Thread() {

			@Override
			public void run() {
				super.run();
				if (Common.isInternetConnectionAvailable(ActivityGroupCode.this)) {
					try {
						String url = IRConstants.URL + IRConstants.URL_SEARCH_INSPECTION;
						url = url.replaceAll(" ", "%20");
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(url);
						HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);

						request.setHeader("Content-Type", "application/json");
						request.setHeader("Accept", "*/*");
						request.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);

						request.setHeader("Authorization", Common.userDetail.getToken());

						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

						nameValuePairs.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", IRConstants.ACCELA_GRANT_USERNAME));
						nameValuePairs.add(new BasicNameValuePair("password", IRConstants.ACCELA_GRANT_PASSWORD));
						nameValuePairs.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", IRConstants.ACCELA_SCOPE));
						nameValuePairs.add(new BasicNameValuePair("agency_name", IRConstants.ACCELA_AGENCY_NAME));

						request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						// types goes in as a single array element, so the selection "A,B" is sent
						// as one string rather than two entries. The record is identified by its
						// managed id, not the plain id.
						String jString = "{" + "\"filter\": {" + "\"recordId\": \"" + permitManager.getPermitAt(selectedPermitItemId).getIdManaged() + "\","
								+ "\"types\": [" + "\"" + types + "\"" + "]," + " \"status\" : {\"id\" : \"Scheduled\"}" + "}" + "}";
						StringEntity se = new StringEntity(jString, "UTF-8");

						// This JSON body is the entity that is sent; setEntity keeps only the last
						// entity set.
						request.setEntity(se);

						HttpResponse response;

						response = client.execute(request);

						InputStream in = response.getEntity().getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						StringBuilder str = new StringBuilder();
						String line = null;
						try {
							while ((line = reader.readLine()) != null) {
								str.append(line + "\n");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						String result = str.toString();
						try {
							JSONObject jsonParent = new JSONObject(result);
							if (jsonParent.has("code")) {
								if (jsonParent.getInt("status") == 401) {
									errorReport.tokenExpired = true;
								} else if (jsonParent.getInt("status") == 500) {
									errorReport.unAuthorized = true;
								}
							} else {

								JSONArray jsonArrResult = jsonParent.getJSONArray("inspections");
								// Any returned inspection counts as already scheduled.
								if (jsonArrResult.length() > 0) {
									// already scheduled
									errorReport.scheduled = true;
								} else {
									errorReport.scheduled = false;
								}
							}
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} catch (ConnectTimeoutException e) {
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
				} else {
					errorReport.internetWorking = false;
				}
				handler.post(runnable);
			}
		};
		thread.start();
	}

	// =================================================================
	// Display Alert
	// =================================================================
	private void displayAlert(String msg, String title) {
		// Shows a cancelable dialog whose single OK button only closes it; the callers in this
		// class pass an empty title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	@Override
	public void onTaskComplete(int id) {
		// TASK_LOGIN restarts the type download and TASK_LOGIN_GROUP_CODE repeats the scheduled
		// search; any other id is ignored.
		if (id == IRConstants.TASK_LOGIN) {
			loadGroupCode();
		} else if (id == IRConstants.TASK_LOGIN_GROUP_CODE) {
			verifyInspectionAlreadyScheduled();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result carrying rescheduled set to true is passed on: this screen returns
		// RESULT_OK with its own intent, which now holds the flag, and then closes. A missing flag
		// reads as false and the screen stays open.
		if (data != null && data.getExtras().getBoolean("rescheduled")) {
			setResult(RESULT_OK, getIntent());
			getIntent().putExtra("rescheduled", data.getExtras().getBoolean("rescheduled"));
			finish();
		}
	}

	/**
	 * Downloads every inspector, adds them to Common.arrayListInspectors, and lets inspectorCheck
	 * pick one for tempDepValue2 before the date screen opens. activity is used only for the
	 * connectivity check.
	 */
	private void getAllInspector(final String tempDepValue2, final Activity activity, final int itempos) {

		{
			// display progress dialog to show server work in progress
			progressDialog = ProgressDialog.show(ActivityGroupCode.this, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), true, false);

			// Bound to the main looper explicitly, because the runnable touches the dialog and
			// shows toasts.
			final Handler handler = new Handler(Looper.getMainLooper());
			// A separate ErrorReport type is used here. The worker fills it, and the runnable
			// reads it after the post.
			final com.cytario.tellus.datastructures.ErrorReport errorReport = new com.cytario.tellus.datastructures.ErrorReport();
			final StringBuilder stringBuilder = new StringBuilder();
			final Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// inspectorCheck has already dismissed the dialog when the lookup worked.
					if (!errorReport.internetWorking || errorReport.parsingError || errorReport.timeout) {
						progressDialog.dismiss();
					}
					if (!errorReport.internetWorking) {
						Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
						return;
					}

					if (errorReport.parsingError) {
						Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
						return;
					}
					// A timeout shows its toast and nothing follows. On success the runnable does
					// nothing, because the date screen was already started from the worker.
					if (errorReport.timeout) {
						Toast.makeText(ActivityGroupCode.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					}
				}
			};
			Thread thread = new Thread() {

				@Override
				public void run() {
					super.run();
					if (Common.isInternetConnectionAvailable(activity)) {
						try {
							String urlAsString = IRConstants.URL + IRConstants.URL_GETALL_INSPECTORS;
							Log.e("#getAllDepartments", "url settings departments:- " + urlAsString);
							HttpClient client = new DefaultHttpClient();
							// A plain GET authorized with the user's token, with no body.
							HttpGet request = new HttpGet(urlAsString);
							HttpConnectionParams.setSoTimeout(client.getParams(), TellUSAccelaManager.TIMEOUT_VALUE);
							HttpConnectionParams.setConnectionTimeout(client.getParams(), TellUSAccelaManager.TIMEOUT_VALUE);

							request.setHeader("Content-Type", "application/json");
							request.setHeader("Accept", "application/json");
							request.setHeader("Authorization", Common.userDetail.getToken());

							HttpResponse response = client.execute(request);

							InputStream in = response.getEntity().getContent();
							BufferedReader reader = new BufferedReader(new InputStreamReader(in));
							StringBuilder str = new StringBuilder();
							String line = null;
							try {
								while ((line = reader.readLine()) != null) {
									str.append(line + "\n");
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								try {
									in.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							String result = str.toString();

							// stringBuilder is new on each call, so it holds exactly this response
							// body.
							stringBuilder.append(result);
							Log.e("#getAllDepartments", "run: " + String.valueOf(stringBuilder));
							try {
								JSONObject jsonResponse = new JSONObject(stringBuilder.toString());
								// optString turns a numeric 200 into "200", so either form passes.
								// Any other status skips inspectorCheck and is reported as a parse error.
								if (jsonResponse.optString("status").equals("200")) {
									JSONArray jsonarrayData = jsonResponse.optJSONArray("result");
									// If the result array is missing, jsonarrayData is null and
									// the loop throws; the catch below marks that as a parse
									// error.
									for (int i = 0; i < jsonarrayData.length(); i++) {
										JSONObject jsonobjectData = jsonarrayData.optJSONObject(i);

										Inspector inspector = new Inspector();
										String Id = jsonobjectData.optString("id");
										String firstName = jsonobjectData.optString("firstName");
										String lastName = jsonobjectData.optString("lastName");
										// optJSONObject returns null for an inspector without a
										// department, so the next line throws and the catch marks
										// a parse error. Inspectors added before that point stay
										// in the list.
										JSONObject department = jsonobjectData.optJSONObject("department");

										String Value = department.optString("value");
										String Text = department.optString("text");
										// set obj and sttings to arrayList

										inspector.setId(Id);
										inspector.setFirstName(firstName);
										inspector.setLastName(lastName);
										inspector.setDepValue(Value);
										inspector.setDepText(Text);

										// Appended to the shared static list. Earlier entries are
										// not cleared here, and inspectorCheck scans all of them.
										Common.arrayListInspectors.add(inspector);
									}

									// Runs on this worker thread once every inspector is parsed;
									// it dismisses the dialog and starts the date screen.
									inspectorCheck(tempDepValue2, itempos);

								} else {
									errorReport.parsingError = true;
								}

							} catch (Exception e) {
								e.printStackTrace();
								errorReport.parsingError = true;
							}

						} catch (ConnectTimeoutException e) {
							errorReport.timeout = true;
						} catch (Exception e) {
							errorReport.parsingError = true;
						}
					} else {
						errorReport.internetWorking = false;
					}
					handler.post(runnable);
				}
			};
			thread.start();

		}
	}

	/**
	 * Picks the first inspector whose department text equals tempDepValue2, ignoring case. With
	 * the Code Zoning marker set, the first such inspector wins; otherwise the first whose last
	 * name contains "Inspector" wins. Example: for department "Building", entries (Building,
	 * "Reviewer") then (Building, "Plan Inspector") pick the second.
	 */
	private void inspectorCheck(String tempDepValue2, int itempos) {

		for (int i = 0; i < Common.arrayListInspectors.size(); i++) {

			Inspector inspectorObjTemp = Common.arrayListInspectors.get(i);

			if (inspectorObjTemp.getDepText().equalsIgnoreCase(tempDepValue2)) {

				if (selectedPermit.getDepartmentNameSpecialCase() != null && selectedPermit.getDepartmentNameSpecialCase().length() > 0){
                    inspectorID = inspectorObjTemp.getId();
                    break;
                }else {

                    if (inspectorObjTemp.getLastName().contains("Inspector")) {
                        Log.e("#api logging", "run: inspector found");
                        Log.e("#api logging", "dep text: " + inspectorObjTemp.getDepText());
                        Log.e("#api logging", "inspector id: " + inspectorObjTemp.getId());
                        inspectorID = inspectorObjTemp.getId();
                        break;
                    }

                }
			}
		}

		// When nothing matches, inspectorID keeps its earlier value and the date screen still
		// opens.
		progressDialog.dismiss();

		proceedToNewActivity(itempos);

		Log.e("#inspector_id", inspectorID);

	}

	private void proceedToNewActivity(int itempos) {

		// itempos must be a valid categoryManager index, and selectedInspectionTypes must be
		// non-empty. proceedToNextScreen(int) ensures the second by returning early when nothing
		// is selected.
		Category tcategory = categoryManager.getCategoryAt(itempos);
		Intent intent = new Intent(ActivityGroupCode.this, ActivityAvailableInspectionDate.class);
		intent.putExtra("inspectionTypeId", selectedInspectionTypes.get(0));
		intent.putExtra("inspType", "PERMIT");
		intent.putExtra("recordId", permitManager.getPermitAt(selectedPermitItemId).getId());
		intent.putExtra("permit", selectedPermit);
		intent.putExtra("recordIdManaged", permitManager.getPermitAt(selectedPermitItemId).getIdManaged());
		intent.putExtra("selectedInspectionTypes", selectedInspectionTypes);
        intent.putExtra("inspectorID",inspectorID);
        // The tapped category's display name and the permit's custom id are sent along with the
        // ids.
        intent.putExtra("inspectionType_ForPartnerAPI", tcategory.getDisplayName());
        intent.putExtra("customId_ForPartnerAPI", permitManager.getPermitAt(selectedPermitItemId).getCustomId());

		// The result returns to onActivityResult under the ACTIVITY_SELECT_DATE request code.
		startActivityForResult(intent, IRConstants.ACTIVITY_SELECT_DATE);
	}
}
