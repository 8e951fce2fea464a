/*
 * Runs the permit search screen: the user searches either by address plus permit number or by
 * business name plus license number, and the matching permits open in ActivityPermitInspection. A
 * valid search saves the six fields in this activity's preferences, copies them into the public
 * str fields and sets permitType, then calls the backend through CommunicationModule. Results come
 * back through onTaskComplete, which chains the next request by task id: login first if there is
 * no user, then professionals, then permits. The Building/Fire toggle and some lookup tables are
 * shared through static state in Common and InspectionGroup. At startup the screen also asks the
 * server for the latest app version and may show a forced-update dialog.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytario.ir.datastructures.InspectionGroup;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.fragments.FragmentPermit;
import com.cytario.ir.utils.versioncheck.AppUpdateDialog;
import com.cytario.ir.utils.versioncheck.VersionCheckProperties;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.datastructures.ErrorReport;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements two callback interfaces: onTaskComplete(int) receives the CommunicationModule steps,
 * and onTaskCompleted(String, ErrorReport, int) receives raw JSON for the inspection list.
 */
public class ActivitySearch extends Activity implements Task,
		com.cytario.tellus.communication.Task {
	private EditText editTextStreetNo, editTextStreetName, editTextLicenseNumber, editTextBusinessName,
			editTextPermitNumber;
	private TextView textViewSuffix;
	TextView textViewYouMustBeRegisteredLink;
	private RelativeLayout relativeLayoutSearch;
	private ProgressDialog progressDialog;
	private Button buttonBuilding, buttonPlanning;
	/**
	 * Replaced with a new instance before each permit or professional request, so results from an
	 * earlier search are never mixed in; it is passed on to ActivityPermitInspection.
	 */
	public PermitManager permitManager;
	/**
	 * These values are set only in validateSearchText, and only for the chosen criteria. Values
	 * from an earlier search stay in the other fields and are still sent to the backend and the
	 * next activity.
	 */
	public String strLicenseNumber = "";
	public String strBusinessName = "";
	public String strPermitNumber = "";
	public String strStreetNo = "";
	public String strStreetName = "";
	public String strStreetSuffix = "";
	/**
	 * Selects which backend call validateAndLogin makes. It is overwritten by every search that
	 * passes validation.
	 */
	public Common.PERMIT_TYPE permitType = Common.PERMIT_TYPE.LIECENSE_NUMBER;

	// Listening to view click events
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int id = view.getId();

			if (id == R.id.textViewSuffix) {
				try {
					// Hide the keyboard
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(
							getCurrentFocus().getWindowToken(), 0);

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Index 0 is a placeholder entry. Choosing it clears the suffix instead of storing
				// the text.
				String streetSuffix[] = { "Select Street Type", "AV", "BL", "BLK-AV",
						"BLK-BL", "BLK-CI", "BLK-CT", "BLK-DR", "BLK-EX",
						"BLK-FR", "BLK-GR", "BLK-LN", "BLK-ML", "BLK-PL",
						"BLK-RD", "BLK-RP", "BLK-RW", "BLK-ST", "BLK-TR",
						"BLK-WK", "BLK-WY",
						"BLOCK", "CI", "CIR", "CT", "DR", "EX", "EXPY", "FR", "FWY", "GR", "LN", "ML", "PL", "RD", "RP",
						"RW", "ST", "STR", "TER", "TR", "WK", "WY" };
				// Preselects the current suffix, matched case-insensitively. For example, "st"
				// selects "ST". An empty or unknown suffix matches nothing and leaves index 0.
				int defaultIndex = 0;
				for (int i = 0; i < streetSuffix.length; i++) {
					if (streetSuffix[i].equalsIgnoreCase(textViewSuffix.getText().toString())) {
						defaultIndex = i;
						break;
					}
				}
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySearch.this);
				builder.setTitle("Select Street Type");
				builder.setSingleChoiceItems(streetSuffix, defaultIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (streetSuffix[which].equalsIgnoreCase("Select Street Type")) {
							textViewSuffix.setText("");
						} else {
							textViewSuffix.setText(streetSuffix[which]);
						}
						dialog.dismiss();
					}
				});
				builder.create();
				builder.show();

			} else if (view.getId() == R.id.relativeLayoutSearch) {
				// These shared lookups are cleared before validation runs, so they are emptied
				// even when the search is rejected.
				Common.hashMapDepartmentIDfromRecordID.clear();
				Common.hashMapDepValue.clear();
				Common.arrayListInspectors.clear();
				if (validateSearchText()) {
					// The dialog cannot be cancelled. It stays up until onTaskComplete dismisses
					// it for the last task in the chain.
					progressDialog = new ProgressDialog(ActivitySearch.this);
					progressDialog
							.setTitle(getString(R.string.ir_txt_loading));
					progressDialog.setMessage(getString(R.string.ir_txt_pleasewait));
					progressDialog.setCancelable(false);
					progressDialog.show();

					validateAndLogin();
				}
			} else if (view.getId() == R.id.buttonBuilding) {
				buttonBuilding
						.setBackgroundResource(R.drawable.ir_buttonselectedleft);
				buttonBuilding.setTextColor(getResources().getColor(
						R.color.buttonWhite));

				buttonPlanning
						.setBackgroundResource(R.drawable.ir_buttonnormalright);
				buttonPlanning.setTextColor(getResources().getColor(
						R.color.color_biege));
				// Common.buttonTypeText is sent with each permit request and read back by
				// loadModuleTypeView when the screen is recreated.
				Common.buttonTypeText = "Building";
			} else if (view.getId() == R.id.buttonPlanning) {
				buttonBuilding
						.setBackgroundResource(R.drawable.ir_buttonnormalleft);
				buttonBuilding.setTextColor(getResources().getColor(
						R.color.color_biege));

				buttonPlanning
						.setBackgroundResource(R.drawable.ir_buttonselectedright);
				buttonPlanning.setTextColor(getResources().getColor(
						R.color.buttonWhite));
				Common.buttonTypeText = "Fire";
			}
		}
	};
	private DrawerLayout drawer;
	private ListView listViewRightDrawer;
	private RelativeLayout relaitveLayout_rightDrawer;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.action_slideMenu) {
			// Hides the keyboard first, so it does not cover the drawer that is about to open.
			View view = getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
				drawer.closeDrawers();

			} else {
				drawer.openDrawer(relaitveLayout_rightDrawer);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Common.initializeLanguageURL();
		
		setContentView(R.layout.ir_activity_search);
		getActionBar().setTitle(getString(R.string.ir_txt_title_app));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before the preference values are restored below, because it looks up the
		// EditText fields those setText calls use.
		initialization();
		Common.initialize(this);

		// Restores the criteria of the last search that passed validation. The keys match those
		// written in validateSearchText.
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		editTextStreetName.setText(preferences.getString("streetName", ""));
		editTextStreetNo.setText(preferences.getString("streetNumber", ""));
		textViewSuffix.setText(preferences.getString("streetSuffix", ""));
		editTextPermitNumber.setText(preferences.getString("permitNumber", ""));
		editTextLicenseNumber.setText(preferences.getString("licenseNumber", ""));
		editTextBusinessName.setText(preferences.getString("businessName", ""));

		findViewById(R.id.buttonUnregisteredUser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://aca.accela.com/oakland/default.aspx"));
				startActivity(intent);
			}
		});
		
		// These views must be found before the RightDrawer is built below and before
		// onOptionsItemSelected toggles the drawer.
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
		relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);
		// If the version name cannot be read, the version label simply stays unchanged.
		try {
			TextView textViewVersion=(TextView) findViewById(R.id.textViewVersion);
			PackageInfo pInfo= getPackageManager().getPackageInfo(getPackageName() , 0 );
			String version=pInfo.versionName;
			textViewVersion.setText(String.format("Version: %s", version));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer).displayMenuList();
		
		// Ask the server for the latest app version and force an update if this one is older
		TellUSAccelaManager.appUpdateApi(this, new com.cytario.tellus.communication.Task() {
			@Override
			public void onTaskCompleted(String result, ErrorReport errorReport, int taskIdentifier) {
				Log.e("onTaskCompleted", "content: " + result);
				Log.e("onTaskCompleted", "errorReport: " + errorReport);
				// Compares the server's appVersion with the installed versionCode. A missing
				// appVersion reads as 0, and an empty or unreadable answer is skipped, so no dialog
				// appears.
				try {
					int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					// If the named object is missing from the response, optJSONObject returns
					// null. The resulting exception is caught below, so no dialog appears.
					int appVersion = new JSONObject(result).optJSONObject("oakland_ir").optInt("appVersion");
					Log.e("appVersion", "appVersion: " + appVersion);
					// Shows the dialog only when the server's number is strictly higher. For
					// example, server 12 against installed 11 shows it; 11 against 11 continues.
					if (appVersion > versionCode) {
						Log.e("# - update app", "onTaskCompleted: show update app popup");
						VersionCheckProperties.Builder builder = new VersionCheckProperties.Builder();
						builder.setMessage("Oakland").setTitle("Oakland App title").setForceUpdate(true).create();
						new AppUpdateDialog(ActivitySearch.this, builder).show();
					} else {
						Log.e("# - update app", "onTaskCompleted: Continue App");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 90);
	}

	private void initialization() {
		textViewYouMustBeRegisteredLink = (TextView) findViewById(R.id.textViewYouMustBeRegisterdLink);
		editTextStreetNo = (EditText) findViewById(R.id.editTextStreetNo);
		editTextStreetName = (EditText) findViewById(R.id.editTextStreetName);
		editTextLicenseNumber = (EditText) findViewById(R.id.editTextLicNumber);
		editTextBusinessName = (EditText) findViewById(R.id.editTextBusinessName);
		editTextPermitNumber = (EditText) findViewById(R.id.editTextPermitNumber);
		relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
		textViewSuffix = (TextView) findViewById(R.id.textViewSuffix);

		textViewSuffix.setOnClickListener(clickListener);
		relativeLayoutSearch.setOnClickListener(clickListener);

		buttonBuilding = (Button) findViewById(R.id.buttonBuilding);
		buttonBuilding.setOnClickListener(clickListener);

		buttonPlanning = (Button) findViewById(R.id.buttonPlanning);
		buttonPlanning.setOnClickListener(clickListener);

		textViewYouMustBeRegisteredLink.setOnClickListener(clickListener);

		loadModuleTypeView();
	}

	/**
	 * Any value of Common.buttonTypeText other than "Building" shows the Planning button as
	 * selected.
	 */
	private void loadModuleTypeView() {
		if (Common.buttonTypeText
				.equals("Building")) {
			buttonBuilding
					.setBackgroundResource(R.drawable.ir_buttonselectedleft);
			buttonBuilding.setTextColor(getResources().getColor(
					R.color.buttonWhite));

			buttonPlanning
					.setBackgroundResource(R.drawable.ir_buttonnormalright);
			buttonPlanning.setTextColor(getResources().getColor(
					R.color.color_biege));

		} else {
			buttonBuilding
					.setBackgroundResource(R.drawable.ir_buttonnormalleft);
			buttonBuilding.setTextColor(getResources().getColor(
					R.color.color_biege));

			buttonPlanning
					.setBackgroundResource(R.drawable.ir_buttonselectedright);
			buttonPlanning.setTextColor(getResources().getColor(
					R.color.buttonWhite));
		}
	}

	/**
	 * Normalises every field to trimmed upper case and requires exactly one criteria group. On
	 * success it saves the fields to preferences and fills the str fields.
	 */
	private boolean validateSearchText() {
		if (Common.isWhiteSpace(editTextStreetName.getText().toString())) {
			editTextStreetName.setText(editTextStreetName.getText().toString().trim().toUpperCase());
		}
		editTextStreetName.setText(editTextStreetName.getText().toString().trim().toUpperCase());

		if (Common.isWhiteSpace(editTextStreetNo.getText().toString())) {
			editTextStreetNo.setText(editTextStreetNo.getText().toString().trim().toUpperCase());
		}
		editTextStreetNo.setText(editTextStreetNo.getText().toString().trim().toUpperCase());

		if (Common.isWhiteSpace(textViewSuffix.getText().toString())) {
			textViewSuffix.setText(textViewSuffix.getText().toString().trim().toUpperCase());
		}
		textViewSuffix.setText(textViewSuffix.getText().toString().trim().toUpperCase());

		if (Common.isWhiteSpace(editTextPermitNumber.getText().toString())) {
			editTextPermitNumber.setText(editTextPermitNumber.getText().toString().trim().toUpperCase());
		}
		editTextPermitNumber.setText(editTextPermitNumber.getText().toString().trim().toUpperCase());

		if (Common.isWhiteSpace(editTextLicenseNumber.getText().toString())) {
			editTextLicenseNumber.setText(editTextLicenseNumber.getText().toString().trim().toUpperCase());
		}
		editTextLicenseNumber.setText(editTextLicenseNumber.getText().toString().trim().toUpperCase());

		if (Common.isWhiteSpace(editTextBusinessName.getText().toString())) {
			editTextBusinessName.getText().toString().trim().toUpperCase();
		}
		editTextBusinessName.setText(editTextBusinessName.getText().toString().trim().toUpperCase());

		// Concatenating the fields tests for emptiness only. For example, name "MAIN" plus number
		// "12" gives "MAIN12", so the address group counts as used.
		String streetNumber = editTextStreetName.getText().toString() + editTextStreetNo.getText().toString() + textViewSuffix.getText().toString();
		String fullAddress = streetNumber + editTextPermitNumber.getText().toString();
		String strLicense = editTextBusinessName.getText().toString() + editTextLicenseNumber.getText().toString();

		// Both groups filled is rejected, and so is neither. Past this point exactly one of
		// fullAddress and strLicense is non-empty, so only one of the two branches below runs.
		if (fullAddress.length() > 0 && strLicense.length() > 0) {
			displayAlert(getString(R.string.ir_txt_msg_specifyonesearchcriteria));
			return false;
		} else if (fullAddress.length() <= 0 && strLicense.length() <= 0) {
			displayAlert(getString(R.string.ir_txt_msg_specifyatleastonesearchcriteria));
			return false;
		} else {
			// The fields are saved before the address checks below. An address search rejected for
			// a missing permit number is therefore still saved and comes back on the next start.
			SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
			editor.putString("streetName", editTextStreetName.getText().toString());
			editor.putString("streetNumber", editTextStreetNo.getText().toString());
			editor.putString("streetSuffix", textViewSuffix.getText().toString());
			editor.putString("permitNumber", editTextPermitNumber.getText().toString());
			editor.putString("licenseNumber", editTextLicenseNumber.getText().toString());
			editor.putString("businessName", editTextBusinessName.getText().toString());
			editor.commit();
		}

		if (fullAddress.length() > 0) {
			// The address group needs both an address and a permit number. For example, "MAIN12"
			// with no permit asks for the permit number, while a permit number alone has an empty
			// streetNumber and asks for the address.
			if (editTextPermitNumber.getText().toString().length() <= 0) {
				displayAlert("Please enter permit number.");
				return false;
			}
			if (streetNumber.length() <= 0) {
				displayAlert("Please enter address.");
				return false;
			}

			permitType = Common.PERMIT_TYPE.ADDRESS;
			strStreetNo = editTextStreetNo.getText().toString();
			strStreetName = editTextStreetName.getText().toString();
			strStreetSuffix = textViewSuffix.getText().toString();
			strPermitNumber = editTextPermitNumber.getText().toString();
		}
		if (strLicense.length() > 0) {
			permitType = Common.PERMIT_TYPE.LIECENSE_NUMBER;
			strLicenseNumber = editTextLicenseNumber.getText().toString();
			strBusinessName = editTextBusinessName.getText().toString();
		}

		return true;
	}

	/**
	 * Without a logged-in user it only logs in. The TASK_LOGIN callback then calls this method
	 * again to run the actual search.
	 */
	private void validateAndLogin() {
		CommunicationModule communicationModule = new CommunicationModule();
		if (Common.userDetail != null) {
			// Clears the static permit list held by FragmentPermit before a new search fills a
			// fresh PermitManager.
			FragmentPermit.permitManager = null;
			permitManager = new PermitManager();
			if (permitType.equals(Common.PERMIT_TYPE.ADDRESS)) {
				communicationModule
						.loadPermitRecordsFromBackendWithType(0, permitManager,
								this, this, IRConstants.TASK_ADDRESS_VERIFICATION,
								strBusinessName, strLicenseNumber, strPermitNumber,
								strStreetNo, strStreetName, strStreetSuffix,
								Common.buttonTypeText, progressDialog,
								permitType);
			} else if (permitType
					.equals(Common.PERMIT_TYPE.LIECENSE_NUMBER)) {
				// A license search first checks the professional. Its permits are loaded only
				// after this succeeds, in onTaskComplete.
				communicationModule.searchProfessionalsFromBackEnd(
						permitManager, this, this,
						IRConstants.TASK_BUSINESSNAME_LICENSE_VERIFICATION,
						strBusinessName, strLicenseNumber,
						progressDialog);
			}
		} 
		else {
			communicationModule.loadAgencyLogin(this, this, IRConstants.TASK_LOGIN,
					progressDialog);
		}
	}

	private void displayAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.ir_txt_msg_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Runs for any request code. It resets the search fields to the last saved search, discarding
	 * unsaved edits made before leaving.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		editTextStreetNo.setText("");
		editTextStreetName.setText("");
		textViewSuffix.setText("");
		editTextPermitNumber.setText("");
		
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		
		editTextStreetName.setText(preferences.getString("streetName", ""));
		editTextStreetNo.setText(preferences.getString("streetNumber", ""));
		textViewSuffix.setText(preferences.getString("streetSuffix", ""));
		editTextPermitNumber.setText(preferences.getString("permitNumber", ""));
		editTextLicenseNumber.setText(preferences.getString("licenseNumber", ""));
		editTextBusinessName.setText(preferences.getString("businessName", ""));
	}

	@Override
	public void onTaskComplete(int taskId) {
		// After login, the same search is retried and the full inspection list is reloaded into
		// InspectionGroup. These are two separate requests.
		if (taskId == IRConstants.TASK_LOGIN) {
			validateAndLogin();

			CommunicationModule communicationModule = new CommunicationModule();
			InspectionGroup.hashMapInspectionGroup.clear();
			communicationModule.loadAllInspections(this, this, IRConstants.TASK_LOAD_ALL_INSPECTIONS);

		} else if (taskId == IRConstants.TASK_ADDRESS_VERIFICATION) {
			// An address search goes straight to the permit screen when at least one permit was
			// loaded; otherwise it stops with a message.
			if (permitManager != null && permitManager.getSize() != 0) {
				progressDialog.dismiss();
				startActivityPermitInspection();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				displayAlert("No permits found.");
			}
		} else if (taskId == IRConstants.TASK_BUSINESSNAME_LICENSE_VERIFICATION) {
			// The professional was found, so a fresh PermitManager replaces the professional
			// results before loading permits as TASK_PERMIT_RECORD.
			if (permitManager != null && permitManager.getSize() > 0) {
				permitManager = new PermitManager();
				CommunicationModule communicationModule = new CommunicationModule();
				communicationModule.loadPermitRecordsFromBackendWithType(0,
						permitManager, this, this,
						IRConstants.TASK_PERMIT_RECORD, strBusinessName,
						strLicenseNumber, strPermitNumber, strStreetNo,
						strStreetName, strStreetSuffix,
						Common.buttonTypeText, progressDialog,
						permitType);
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				displayAlert("Entered license number and business name do not match.");
			}

		} else if (taskId == IRConstants.TASK_PERMIT_RECORD) {
			// Opens the permit screen without checking the count, so an empty permit list still
			// navigates.
			progressDialog.dismiss();
			startActivityPermitInspection();
		}
	}

	/**
	 * Sends the current str fields and permitManager as extras, and waits for the result with
	 * request code ACTIVITY_HOME. The return is handled in onActivityResult.
	 */
	public void startActivityPermitInspection() {
		Intent intent = new Intent(ActivitySearch.this,
				ActivityPermitInspection.class);
		intent.putExtra("strLicenseNumber", strLicenseNumber);
		intent.putExtra("strBusinessName", strBusinessName);
		intent.putExtra("strPermitNumber", strPermitNumber);
		intent.putExtra("strStreetNo", strStreetNo);
		intent.putExtra("strStreetName", strStreetName);
		intent.putExtra("strStreetSuffix", strStreetSuffix);
		intent.putExtra("permitManager", permitManager);
		startActivityForResult(intent, IRConstants.ACTIVITY_HOME);
	}

	@Override
	public void onTaskCompleted(String result, ErrorReport errorReport,
			int taskIdentifier) {
		// Only the inspection list is handled here. Other task identifiers are ignored.
		if (taskIdentifier == IRConstants.TASK_LOAD_ALL_INSPECTIONS) {
			try {
				JSONObject jsonObjectAllInspection = new JSONObject(result);
				JSONArray records = jsonObjectAllInspection.optJSONArray("result");
				// One try block covers the whole loop. A record that throws, for example one
				// without a groupName object, stops parsing, and the records stored before it
				// remain.
				for (int i = 0; i < records.length(); i++) {
					JSONObject jsonObject = records.optJSONObject(i);
					// A missing id reads as 0, so all such records share the key "0".
					int id = jsonObject.optInt("id", 0);
					String value = jsonObject.optString("value");
					String text = jsonObject.optString("text");
					String resultGroup = jsonObject.optString("resultGroup");
					String group = jsonObject.optString("group");
					JSONObject groupNameJsonObject = jsonObject.optJSONObject("groupName");
					String groupName = groupNameJsonObject.optString("value");

					InspectionGroup inspectionGroup = new InspectionGroup(id, value, text, resultGroup, group, groupName);
					// Groups are keyed by the id as a string. When an id repeats, the first record
					// is kept and later ones are dropped.
					if (!InspectionGroup.hashMapInspectionGroup.containsKey(String.valueOf(id))) {
						InspectionGroup.hashMapInspectionGroup.put(String.valueOf(id), inspectionGroup);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
