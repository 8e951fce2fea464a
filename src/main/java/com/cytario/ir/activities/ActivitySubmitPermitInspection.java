/*
 * Collects a contact and time preferences for one or more selected inspection types, then either
 * schedules new inspections or reschedules one existing inspection through a remote JSON API. A
 * click on the search layout checks the name and phone, stores the contact, shows a progress
 * dialog, and calls submitInspection in permit mode or reScheduleInspection in inspection mode.
 * Each request runs on a worker thread that fills an ErrorReport and posts a Runnable back to the
 * main thread, which reads the flags in a fixed priority. An expired token starts a login, and
 * onTaskComplete then repeats the same choice, while submitId tracks which selected type is posted
 * next. The contact persists as Gson JSON in this activity's preferences between visits.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cytario.ir.datastructures.Contact;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.utils.MaskWatcher;
import com.cytario.oaklandtellus.R;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Implements two callback interfaces: onTaskComplete replays the pending request once a login
 * finishes, and onTaskCompleted only logs for task id 444.
 */
public class ActivitySubmitPermitInspection extends Activity implements Task, com.cytario.tellus.communication.Task {

    /**
     * Created on each valid search click and shared with both result Runnables, which dismiss it;
     * the token-expired branches show it again while the login runs.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Rebound to the views of each newly built date dialog, so the checked-change listener always
     * toggles the pair belonging to the dialog opened last.
     */
    private ToggleButton toggleButtonAM, toggleButtonPM;

    private DrawerLayout drawer;
    
    private EditText editTextContactName, editTextPhoneNumber, editTextEmail, editTextComments;

    /**
     * selectedTextView records whether the first or the second choice opened the date dialog, so
     * the OK button knows which view receives the chosen date and AM/PM.
     */
    private TextView selectedTextView, textViewFirstChoice, textViewSecondChoice, textViewRequestDateAndTime,textViewTimeTwoValue;
    
    private Button buttonCancel, buttonOK;

    private RelativeLayout relativeLayoutSearch,relaitveLayout_rightDrawer;
    
    private ListView listViewRightDrawer;

    private DatePicker datePicker;
	
	/**
	 * Taken from the intent and sent as scheduleDate in the ordinary submit body and in the
	 * reschedule body; the special submit path overwrites it with a single space.
	 */
	public String scheduledDate;
    
	private Permit permit;
	
	/**
	 * Becomes true only after a successful submit or reschedule, just before the result intent is
	 * returned and the activity finishes.
	 */
	public boolean rescheduled = false;
	
	/**
	 * Index into selectedInspectionTypes of the type to post next; it advances after each success
	 * and returns to zero once every type is posted.
	 */
	private int submitId = 0;
	
	/**
	 * Shared by showDatePicker, the dialog's OK button and the parse of an earlier choice, so text
	 * written with it reads back with the same yyyy-MM-dd pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * Assigned only in loadContactDetails, which onCreate calls last; saveContactDetails depends
	 * on that call having already happened.
	 */
	SharedPreferences mPrefs;
	
	/**
	 * Holds the date dialog opened last; the OK and Cancel handlers dismiss whichever dialog it
	 * holds.
	 */
	private Dialog dateDialog = null;

	/**
	 * Replaced by a new Contact on every save and by the parsed copy on load.
	 */
	private Contact contactInfo = null;
	
	/**
	 * Preference key under which saveContactDetails writes and loadContactDetails reads the
	 * contact JSON.
	 */
	private String keyContactSharePrefrenced="OAKLAND-IR-Contact";

	public String recordId = "";

	public String inspectionId = "";

	public String inspectionTypeId = "";
	
	/**
	 * Type ids sent one per POST. If the list is empty, selectedInspectionTypes.get(submitId)
	 * throws inside the worker's try block, and that is reported as a parse error.
	 */
	private ArrayList<String> selectedInspectionTypes = new ArrayList<String>();
	
	/**
	 * Decides which request the search click and a completed login start: INSPECTION reschedules,
	 * and PERMIT submits new requests.
	 */
	public Common.INSP_TYPE_DATE inspType = Common.INSP_TYPE_DATE.PERMIT;

	/**
	 * Read by both request builders. 1 means PM, and any other value, including this default of
	 * -1, means AM.
	 */
	public int ampm=-1;
    
    /**
     * Empty means no inspector was passed. A non-empty id is added to the request body together
     * with isAutoAssign N.
     */
    private String inspectorID = "";
    
    /**
     * Sent as recordId.id in both the submit and the reschedule bodies; if the extra is absent it
     * stays null and string concatenation writes the text null.
     */
    public String recordIdManaged;
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		saveContactDetails();
		
		finish();
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home)
		{
			finish();
		}
		else if(item.getItemId() == R.id.action_slideMenu)
		{
			// The slide-menu action toggles the right drawer: it closes all drawers when that
			// panel is open and opens it otherwise.
			if(drawer.isDrawerOpen(relaitveLayout_rightDrawer)) 
	       	 {	
				drawer.closeDrawers();
	       	 }
	       	 else 
	       	 {
	       		 drawer.openDrawer(relaitveLayout_rightDrawer);
	       	 }
		}
		
		return super.onOptionsItemSelected(item);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	getActionBar().setTitle(getString(R.string.ir_txt_title_submit));
    	getActionBar().setDisplayHomeAsUpEnabled(true);
    	
    	setContentView(R.layout.ir_activity_submit_permitinspection);
    	
    	// The intent must carry extras and a serializable permit, because getExtras() is
    	// dereferenced without a check.
    	permit = (Permit) getIntent().getExtras().getSerializable("permit");
    	
    	// Must run before initialization, because initialization calls
    	// is990or995InspectionSelected to decide whether the date-choice views are visible.
    	if(getIntent().hasExtra("selectedInspectionTypes"))
    		selectedInspectionTypes = getIntent().getExtras().getStringArrayList("selectedInspectionTypes");
    	
    	initialization();
    	
    	// The inspType extra is required, since equals is called on it directly. Any value other
    	// than PERMIT selects INSPECTION.
    	if (getIntent().getStringExtra("inspType").equals("PERMIT"))
			inspType = Common.INSP_TYPE_DATE.PERMIT;
		else
			inspType = Common.INSP_TYPE_DATE.INSPECTION;
    	
    	if(getIntent().hasExtra("scheduledDate"))
    		scheduledDate = getIntent().getStringExtra("scheduledDate");

		if(getIntent().hasExtra("inspectorID")) {
			inspectorID = getIntent().getStringExtra("inspectorID");
			Log.e("#inspector_id", inspectorID);
		}
		if(getIntent().hasExtra("ampm")) {
			// Read only when the key exists. When the extra is absent, ampm keeps -1, and the
			// request builders still treat that value as AM.
			ampm = getIntent().getIntExtra("ampm", 0);
			Log.e("getIntent ampm", "getIntent: "+ampm);

		}

		if(getIntent().hasExtra("recordId"))
			recordId = getIntent().getStringExtra("recordId");

		if(getIntent().hasExtra("inspectionId"))
			inspectionId = getIntent().getStringExtra("inspectionId");

		if(getIntent().hasExtra("inspectionTypeId"))
			inspectionTypeId = getIntent().getStringExtra("inspectionTypeId");

		if(getIntent().hasExtra("recordIdManaged"))
			recordIdManaged = getIntent().getStringExtra("recordIdManaged");
    	
    	drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        listViewRightDrawer=(ListView)findViewById(R.id.right_drawer);
       relaitveLayout_rightDrawer=(RelativeLayout)findViewById(R.id.relaitveLayout_rightDrawer); 
       
       // The version label is optional. Any failure here, such as a missing view or package lookup
       // error, is swallowed, and the screen still loads.
       try
       {
           TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
    	   PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
           String versionName = packageInfo.versionName;
           
           textViewVersion.setText("Version: " + versionName);
       }
       catch(Exception e)
       {
    	   
       }
       
       // RightDrawer receives the drawer and its panel views and builds the menu list; the action
       // bar item in onOptionsItemSelected toggles the same panel.
       RightDrawer rightDrawer=new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer,listViewRightDrawer,drawer);
   	   rightDrawer.displayMenuList();
   	   
   	   // Runs last so the text fields already exist, and it sets mPrefs, which saveContactDetails
   	   // needs.
   	   loadContactDetails();
	}
    
    /**
	 * Initialize the UI elements
	 */
    private void initialization() 
    {
    	editTextContactName = (EditText) findViewById(R.id.editTextContactName);

		editTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);
		// The mask has 14 characters, which is exactly the phone length the search click demands.
		editTextPhoneNumber.addTextChangedListener(new MaskWatcher("(###) ###-####"));

		// Passes the touch to the field for normal focus handling, then moves the cursor to the
		// end so typing continues after the masked text; returning true consumes the event.
		editTextPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				editTextPhoneNumber.onTouchEvent(event);
				editTextPhoneNumber.setSelection(editTextPhoneNumber.getText().length());
				return true;
			}
		});

		editTextComments = (EditText) findViewById(R.id.editTextComments);

		editTextEmail = (EditText) findViewById(R.id.editTextEmail);

		textViewRequestDateAndTime = (TextView) findViewById(R.id.textViewRequestedDateTime);
		textViewFirstChoice = (TextView) findViewById(R.id.textViewFirstChoice);
		textViewSecondChoice = (TextView) findViewById(R.id.textViewSecondChoice);


		relativeLayoutSearch = (RelativeLayout) findViewById(R.id.relativeLayoutSearch);
		relativeLayoutSearch.setOnClickListener(clickListener);

		textViewFirstChoice.setOnClickListener(clickListener);
		textViewSecondChoice.setOnClickListener(clickListener);

		if (Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected())
		{
			textViewRequestDateAndTime.setVisibility(View.VISIBLE);
			textViewFirstChoice.setVisibility(View.VISIBLE);
			textViewSecondChoice.setVisibility(View.VISIBLE);
		}
		else 
		{
			textViewRequestDateAndTime.setVisibility(View.GONE);			
			textViewFirstChoice.setVisibility(View.GONE);
			textViewSecondChoice.setVisibility(View.GONE);
		}
	}

	// region UI EventHandling
	
	/**
	 * Displays the datepicker on the screen.
	 */
	public void showDatePicker(final Calendar calendar, final TextView textViewDate) 
	{
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() 
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
			{
				calendar.set(year, monthOfYear, dayOfMonth);

				textViewDate.setText("" + dateFormat.format(calendar.getTime()));
				
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * CheckedChange listener for AM and PM toggle buttons
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			// Checking one button unchecks the other, so AM and PM are never both checked. The
			// backgrounds are swapped so the last button that changed state looks filled.
			if (buttonView.getId() == R.id.buttonAM) 
			{
				if (isChecked)
					toggleButtonPM.setChecked(false);
				toggleButtonAM.setBackgroundResource(R.drawable.ir_shape_toggle_left_fill);
				toggleButtonPM.setBackgroundResource(R.drawable.ir_shape_toggle_right);
			}
			if (buttonView.getId() == R.id.buttonPM) 
			{
				if (isChecked)
					toggleButtonAM.setChecked(false);
				toggleButtonAM.setBackgroundResource(R.drawable.ir_shape_toggle_left);
				toggleButtonPM.setBackgroundResource(R.drawable.ir_shape_toggle_right_fill);
			}
		}
	};

	/**
	 * Click listener for all the interactive UI buttons
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			if (v.getId() == R.id.relativeLayoutSearch) 
			{	
				// The name must be non-empty, and the phone must be exactly 14 characters long,
				// the length of a complete (###) ###-#### entry. A partial entry of 10 characters
				// fails, so the empty check is covered by the length rule.
				if (editTextContactName.getText().toString().length() <= 0) 
				{
					displayAlert(getString(R.string.ir_txt_msg_specifycontactname));
				} else if (editTextPhoneNumber.getText().toString().length() <= 0 || editTextPhoneNumber.getText().toString().length() > 14 || editTextPhoneNumber.getText().toString().length() < 14) 
				{
					displayAlert(getString(R.string.ir_txt_msg_specifyphonenumber));
				} else 
				{
					// The contact is saved before the request starts, so it persists even if the
					// request fails.
					saveContactDetails();

					progressDialog = ProgressDialog.show(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_loading),getString(R.string.ir_txt_pleasewait), true, false);
				
					// onTaskComplete repeats this same branch after a login.
					if(inspType == Common.INSP_TYPE_DATE.INSPECTION)
						validateTimeToCancelOrReschedule(scheduledDate);
					else 
						validateCurrentDate(scheduledDate);
				}

			}

			if (v.getId() == R.id.textViewFirstChoice) 
			{
				
				// A new dialog is built on every tap. Its toggles, OK and Cancel buttons and date
				// picker replace the fields left over from any earlier dialog.
				dateDialog = new Dialog(ActivitySubmitPermitInspection.this);
				dateDialog.setTitle("Select Date (First Choice)");
				
				dateDialog.setContentView(R.layout.ir_dialog_customdatetime);
				
				toggleButtonAM = (ToggleButton) dateDialog.findViewById(R.id.buttonAM);
				toggleButtonAM.setOnCheckedChangeListener(checkedChangedListener);

				toggleButtonPM = (ToggleButton) dateDialog.findViewById(R.id.buttonPM);
				toggleButtonPM.setOnCheckedChangeListener(checkedChangedListener);
				
				buttonOK = (Button) dateDialog.findViewById(R.id.buttonOK);
				// OK and Cancel reuse this same listener, which tells them apart by view id.
				buttonOK.setOnClickListener(clickListener);

				buttonCancel = (Button) dateDialog.findViewById(R.id.buttonCancel);
				buttonCancel.setOnClickListener(clickListener);

				datePicker = (DatePicker) dateDialog.findViewById(R.id.datepicker);
				
			selectedTextView = textViewFirstChoice;
	
			try
			{
				Calendar calendar = Calendar.getInstance();
				// An earlier choice reads like yyyy-MM-dd AM. parse reads the date prefix and
				// ignores the suffix, so the picker reopens on that date. Unparseable text is
				// swallowed, and the picker keeps its initial date.
				if(!selectedTextView.getText().toString().equals(""))
				{
					calendar.setTime(dateFormat.parse(selectedTextView.getText().toString()));
					datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					
					dateDialog.show();
				}
			} 
			catch(Exception e) 
			{
				
			}
			
			dateDialog.show();
		}

		if (v.getId() == R.id.textViewSecondChoice) 
		{
			
			// Same setup as the first choice, but OK writes its result into the second-choice
			// view.
			dateDialog = new Dialog(ActivitySubmitPermitInspection.this);
			dateDialog.setTitle("Select Date (Second Choice)");
			
			dateDialog.setContentView(R.layout.ir_dialog_customdatetime);
			
			toggleButtonAM = (ToggleButton) dateDialog.findViewById(R.id.buttonAM);
			toggleButtonAM.setOnCheckedChangeListener(checkedChangedListener);

			toggleButtonPM = (ToggleButton) dateDialog.findViewById(R.id.buttonPM);
			toggleButtonPM.setOnCheckedChangeListener(checkedChangedListener);

			buttonOK = (Button) dateDialog.findViewById(R.id.buttonOK);
			buttonOK.setOnClickListener(clickListener);

			buttonCancel = (Button) dateDialog.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(clickListener);

			datePicker = (DatePicker) dateDialog.findViewById(R.id.datepicker);
			
			selectedTextView = textViewSecondChoice;
			
			try
			{
				Calendar calendar = Calendar.getInstance();
				if(!selectedTextView.getText().toString().equals(""))
				{
					calendar.setTime(dateFormat.parse(selectedTextView.getText().toString()));
					datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
					
					dateDialog.show();
				}
			} 
			catch(Exception e) 
			{
				
			}
			
			dateDialog.show();
		}
			
			if (v.getId() == R.id.buttonOK) 
			{
				// Only the date part of this calendar is formatted, so the current time of day
				// that getInstance keeps does not matter.
				Calendar calendar = Calendar.getInstance();
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				
				String ampm;
				// AM unless PM is checked, so leaving both toggles off gives AM. This local value
				// only goes into the label, and the ampm field used by the requests is not changed
				// here.
				if(toggleButtonPM.isChecked())
					ampm = "PM";
				else
					ampm = "AM";
				
				selectedTextView.setText(dateFormat.format(calendar.getTime()) + " " + ampm);
				
				dateDialog.dismiss();
			}
			
			if(v.getId() == R.id.buttonCancel) 
			{
				dateDialog.dismiss();
			}
		}
	};
	
	/**
	 * Modal dialog to display a message
	 */
	private void displayAlert(String message) 
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
		dialog.setMessage(message);
		dialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface arg0, int arg1) 
			{
				arg0.dismiss();
			}
		});
		dialog.setCancelable(true);
		dialog.show();
	}
	
	
	
	
	// endregion
	
	// region Web Communication
	
	public void submitInspection(final String inspectorID) 
	{
		// Bound to the main looper, so the result Runnable may touch views and dialogs whichever
		// thread posts it.
		final Handler handler = new Handler(Looper.getMainLooper());
		
		// A new report is created per call. Only the worker writes it, and only the Runnable reads
		// it, after handler.post.
		final ErrorReport errorReport = new ErrorReport();
		
		Runnable sending = new Runnable() 
		{
			@Override
			public void run() 
			{
				// Flags are checked in a fixed priority: no connection, parse failure, timeout,
				// server error, expired token, then not posted or posted. Only the first matching
				// branch runs. A failure keeps submitId, so Submit again resumes at the type that
				// failed and does not post the earlier ones twice.
				if(!errorReport.internetWorking)
				{
					progressDialog.dismiss();
					
					Toast.makeText(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.parsingError)
				{
					progressDialog.dismiss();
					
					Toast.makeText(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.timeout)
				{
					progressDialog.dismiss();
					
					Toast.makeText(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.unAuthorized)
				{
					progressDialog.dismiss();
					
					displayAlert(errorReport.errorMessage);
				}
				else if(errorReport.tokenExpired)
				{
					// submitId is kept, so once onTaskComplete receives TASK_LOGIN the type that
					// met the expired token is sent again, and those already posted are not.
					progressDialog.dismiss();
					
					progressDialog.show();
					
					new CommunicationModule().loadAgencyLogin(ActivitySubmitPermitInspection.this, ActivitySubmitPermitInspection.this, IRConstants.TASK_LOGIN, null);
				}
				else if(!errorReport.postedSuccessfully)
				{
					progressDialog.dismiss();
					
					displayAlert(IRConstants.strErrorParse);
				}
				else if(errorReport.postedSuccessfully)
				{
					// Each successful post advances submitId and sends the next entry of
					// selectedInspectionTypes, until submitId equals the list size. Every round
					// passes the same inspector id, so each request carries inspectorId and
					// isAutoAssign N when one was given. For three selected types this posts three
					// times before the success alert appears.
					submitId++;
					
					if(submitId != selectedInspectionTypes.size())
						submitInspection(inspectorID);
					else
					{
						progressDialog.dismiss();
						
						submitId = 0;
						
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
						// The special path, meaning the Fire button or one of the two special
						// types, reports a request. The other path reports a scheduled inspection.
						String strMsg= !Common.buttonTypeText.equals("Fire") && !is990or995InspectionSelected()? "Inspection scheduled successfully." :"Inspection has been requested";
						alertDialog.setMessage(strMsg);
						alertDialog.setCancelable(false);
		
						alertDialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() 
						{
							@Override
							public void onClick(DialogInterface dialog, int which) 
							{
								// The caller receives RESULT_OK with the rescheduled extra set to
								// true, the same result a reschedule returns.
								rescheduled = true;
								getIntent().putExtra("rescheduled", true);
								setResult(RESULT_OK, getIntent());
								finish();
							}
						});
						
						alertDialog.show();
					}
				}		
			}
		};
		
		Thread sendingThread = new Thread()
		{
			@Override
			public void run() 
			{
				super.run();
				
				// When no connection is found, no request is made and only internetWorking is
				// cleared before the Runnable is posted.
				if(Common.isInternetConnectionAvailable(ActivitySubmitPermitInspection.this))
				{
					HttpClient httpClient;			
					try
					{
						String urlstring="";
						
						urlstring = IRConstants.URL + IRConstants.URL_SUBMIT_PERMIT_INSPECTION_V4 + "schedule?lang=" + Common.lang;
						
						// Spaces anywhere in the URL, for example in the language value, are
						// encoded as %20.
						urlstring = urlstring.replaceAll(" ", "%20");

						httpClient = new DefaultHttpClient();	
						
						HttpPost httpPost = new HttpPost(urlstring);
						
						// The connect wait and the read wait both use the same timeout value.
						HttpConnectionParams.setSoTimeout(httpClient.getParams(),IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						
						httpPost.setHeader("Content-Type", "application/json");
						httpPost.setHeader("Accept", "*/*");
						httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						// The Authorization header carries the token held in Common.userDetail. A
						// 401 reply leads to loadAgencyLogin and then a resend of the same type.
						httpPost.setHeader("Authorization", Common.userDetail.getToken());
						
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						nameValuePairs.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_AGENCY_APPID));
						nameValuePairs.add(new BasicNameValuePair("client_secret",IRConstants.ACCELA_AGENCY_APPSECRET));
						nameValuePairs.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
						nameValuePairs.add(new BasicNameValuePair("username", IRConstants.ACCELA_GRANT_USERNAME));
						nameValuePairs.add(new BasicNameValuePair("password", IRConstants.ACCELA_GRANT_PASSWORD));
						nameValuePairs.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
						nameValuePairs.add(new BasicNameValuePair("scope", IRConstants.ACCELA_SCOPE));
						nameValuePairs.add(new BasicNameValuePair("agency_name", IRConstants.ACCELA_AGENCY_NAME));
							
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						
						// ampm 1 gives PM; 0, -1 or any other value gives AM.
						String desiredTime = "";
						if(ampm==1)
							desiredTime = "PM";
						else
							desiredTime = "AM";

						Log.e("getIntent ampm", "submitInspection: "+ampm);
						Calendar calendar = Calendar.getInstance();

						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
						SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
						// requestDate and submitDate are both the device's current date, and
						// submitTime is its current time. The values are formatted with new local
						// formatters on this thread.
						String requestedDate = dateFormat.format(calendar.getTime());
						String submitTime = dateFormat2.format(calendar.getTime());

						String jsonObject = "";

						// The special body folds the email and both date choices into
						// requestComment and leaves out scheduleDate, the AM/PM fields and
						// isAutoAssign. The ordinary body sends scheduleDate and the AM/PM fields
						// and asks for auto-assignment.
						if(Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected()) {
							// The user's text is joined with -- separators and then escaped by
							// JSONObject.quote, so quotes or newlines in it cannot break the JSON.
							String requestComment = "Comments: "+ editTextComments.getText().toString() + "--" +
									"Email:" + editTextEmail.getText().toString() + "--First Choice:" + textViewFirstChoice.getText().toString() + "--" + "Second Choice:" + textViewSecondChoice.getText().toString() + "--";

							// The shared field keeps this single space for the rest of the
							// activity, including any later resend after a login.
							scheduledDate = " ";

							// The type id from the list is inserted without quotes, whereas the
							// reschedule body quotes inspectionTypeId.
							jsonObject = "{ \"requestDate\" : \"" + requestedDate + "\"" + "," +
									"\"submitDate\" : \"" + requestedDate + "\"" + "," +
									"\"submitTime\" : \"" + submitTime + "\"" + "," +
									"\"vehicleId\" : \"iRequest Android\"" + "," +
									"\"contact\":{\"fullName\" : " + JSONObject.quote(editTextContactName.getText().toString()) + "," + "\"phone1\" : " + JSONObject.quote(editTextPhoneNumber.getText().toString()) + "}" + "," +
									"\"requestorFirstName\" : " + JSONObject.quote(editTextContactName.getText().toString()) + "," +
									"\"requestorPhone\" : " + JSONObject.quote(editTextPhoneNumber.getText().toString()) + "," +
									"\"requestComment\" : " + JSONObject.quote(requestComment) + "," +
									"\"type\" : {\"id\" : " + selectedInspectionTypes.get(submitId) + "}" + "," +

									"\"recordId\" : {\"id\" : \"" + recordIdManaged + "\"}" + "}";
						}
						else
						{
							// For example, comment text C and email E give Comment: C, a blank
							// line, Email Address: E, and then a blank line with the
							// requested-time sentence. With no comment, the text starts at Email
							// Address.
							String requestComment = "";

							if(editTextComments.getText().length() > 0)
								requestComment = "Comment: "+editTextComments.getText().toString() + "\n\nEmail Address: " + editTextEmail.getText().toString();
							else
								requestComment = "Email Address: " + editTextEmail.getText().toString();

							if(desiredTime.equals("AM")){
								requestComment = requestComment + "\n\nRequested Time: Requested inspection time is in morning.";
							}
							else{
								requestComment = requestComment + "\n\nRequested Time: Requested inspection time is in afternoon.";
							}

							jsonObject = "{ \"requestDate\" : \"" + requestedDate + "\"" + "," +
									"\"submitDate\" : \"" + requestedDate + "\"" + "," +
									"\"submitTime\" : \"" + submitTime + "\"" + "," +
									"\"vehicleId\" : \"iRequest Android\"" + "," +
									"\"contact\":{\"fullName\" : " + JSONObject.quote(editTextContactName.getText().toString()) + "," + "\"phone1\" : " + JSONObject.quote(editTextPhoneNumber.getText().toString()) + "}" + "," +
									"\"requestorFirstName\" : " + JSONObject.quote(editTextContactName.getText().toString()) + "," +
									"\"requestComment\" : " + JSONObject.quote(requestComment) + "," +
									"\"requestorPhone\" : " + JSONObject.quote(editTextPhoneNumber.getText().toString()) + "," +
									"\"scheduleDate\" : " + "\"" + scheduledDate + "\"" + "," +
									"\"recordId\" : {\"id\" : \"" + recordIdManaged + "\"}" + "," +
									"\"scheduleStartAMPM\" : \"" + desiredTime + "\"" + "," +
									"\"type\" : {\"id\" : " + selectedInspectionTypes.get(submitId) + "}" + "," +
									"\"desiredAMPM\" : \"" + desiredTime + "\"" + " , \"isAutoAssign\" : \"Y\"}";
						}
						
					// The string is parsed so that an inspector can be added. A non-empty id adds
					// inspectorId, replaces or adds isAutoAssign N, and re-serializes the body.
					// With no inspector, the hand-built string is sent as written. A malformed
					// body throws here and is reported as a parse error.
					JSONObject json = new JSONObject(jsonObject);
					if(!inspectorID.equals("")) {
						json.put("inspectorId", inspectorID);
						json.put("isAutoAssign", "N");
						jsonObject = json.toString();
					}

						StringEntity se = new StringEntity(jsonObject, "UTF-8");
						
						httpPost.setEntity(se);
						
						Log.e("JSON", "submit inspection: "+jsonObject);
						// A ConnectTimeoutException from this call is reported as a timeout, and
						// any other failure reaches the general catch as a parse error.
						HttpResponse httpResponse = httpClient.execute(httpPost);

						HttpEntity entity = httpResponse.getEntity();
						
						InputStream inputStream = entity.getContent();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuilder stringBuilder = new StringBuilder();

						String line = null;
						
						try 
						{
							// Each line gets a trailing newline. A read failure keeps the lines
							// read so far, and the stream is closed either way.
							while ((line = bufferedReader.readLine()) != null) 
							{
								stringBuilder.append(line + "\n");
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
						
						String responseString = stringBuilder.toString();
						
						try
						{
							JSONObject jsonObject_response = new JSONObject(responseString);
							
							
							// A code key marks an error reply. Status 401 sets tokenExpired, and
							// 500 sets unAuthorized with a message. Any other status sets no flag,
							// so the Runnable shows the generic not-posted alert. A missing or
							// non-numeric status throws and becomes a parse error.
							if(jsonObject_response.has("code")) 
							{						
								if (jsonObject_response.getInt("status") == 401) 
								{
									//Invalid or expired token
									errorReport.tokenExpired = true;
								} 
								else if (jsonObject_response.getInt("status") == 500)
								{
									errorReport.unAuthorized = true;

									if(jsonObject_response.has("code"))
									{
										String errorCode = jsonObject_response.getString("code");
										// The message starts as the code followed by a period and
										// a space. A code C without emse_error therefore gives C.
										// followed by the localized administrator text.
										errorReport.errorMessage = errorCode + ". ";
									}
									
									if(errorReport.errorMessage.contains("emse_error"))
									{
										String message = jsonObject_response.optString("message");
										Log.e("emse_error:_ ", "" + message);
										
										// The server message is HTML-decoded twice. The first pass
										// turns escaped markup into real tags, and the second
										// strips those tags. For example,
										// "&lt;b&gt;Closed&lt;/b&gt;" becomes "<b>Closed</b>" and
										// then "Closed".
										errorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(message).toString()));
									}
									else
										errorReport.errorMessage = errorReport.errorMessage + getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
								}
							}
							
							else
							{
								// A success reply must contain result.id. A missing result or a
								// missing id throws and is reported as a parse error.
								String KeyID = jsonObject_response.getJSONObject("result").getString("id");
								
								if(KeyID == null)
								{
									errorReport.postedSuccessfully = false;
								}
								else 
								{
									errorReport.postedSuccessfully = true;
									
									// On the special path the new record is also given Pending
									// status, synchronously on this worker thread, before the
									// result is posted.
									if(Common.buttonTypeText.equals("Fire") || is990or995InspectionSelected())
									{								
										submitUpdateStatus(KeyID);
									}
								}								
							}
						}
						catch(Exception e) 
						{
							errorReport.parsingError = true;
						}
					}
					catch(ConnectTimeoutException cte)
					{
						errorReport.timeout = true;
					}
					catch(Exception e) 
					{
						errorReport.parsingError = true;
					}
				} 
				else
				{
					errorReport.internetWorking = false;
				}
					   
				// Every path, success or failure, ends here, so the Runnable runs once per request
				// attempt.
				handler.post(sending);
			}		 
		};		
		
		sendingThread.start();
	}

	/**
	 * Sends a PUT that sets the status value of the record with the given id to Pending. All
	 * network work happens on the calling thread, here the submit worker, because Android forbids
	 * network calls on the main thread.
	 */
	public void submitUpdateStatus(String KeyId) 
	{
		
		final ErrorReport errorReport = new ErrorReport();
				
				if(Common.isInternetConnectionAvailable(ActivitySubmitPermitInspection.this))
				{
					HttpClient httpClient;			
					try
					{
						String urlstring = IRConstants.URL + IRConstants.URL_UPDATE_INSPECTION_INFO;
						// The endpoint template contains a run of five underscores that is
						// replaced by the record id.
						urlstring =  urlstring.replace("_____", KeyId);
						urlstring =	urlstring.replaceAll(" ", "%20");
						
						httpClient = new DefaultHttpClient();	
						
						HttpPut httpPut = new HttpPut(urlstring);
						
						HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						
						httpPut.setHeader("Content-Type", "application/json");
						httpPut.setHeader("Accept", "*/*");
						httpPut.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						httpPut.setHeader("Authorization", Common.userDetail.getToken());
						
						// The body is a fixed object whose status.value is Pending.
						String jsonObject = "{" + "\"status\""+":"+"{\"value\":\"Pending\"}"+ "}";
						
						StringEntity	se = new StringEntity(jsonObject, "UTF-8");
						httpPut.setEntity(se);							
						
						HttpResponse httpResponse = httpClient.execute(httpPut);

						HttpEntity entity = httpResponse.getEntity();
						
						InputStream inputStream = entity.getContent();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuilder stringBuilder = new StringBuilder();

						String line = null;
						
						try 
						{
							while ((line = bufferedReader.readLine()) != null) 
							{
								stringBuilder.append(line + "\n");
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
						
						String responseString = stringBuilder.toString();
						
						try
						{
							JSONObject jsonObject_response = new JSONObject(responseString);
							
							
							// Error replies are classified as in submitInspection: 401 marks
							// tokenExpired, and 500 marks unAuthorized and builds a message.
							if(jsonObject_response.has("code")) 
							{						
								if (jsonObject_response.getInt("status") == 401) 
								{
									//Invalid or expired token
									errorReport.tokenExpired = true;
								} 
								else if (jsonObject_response.getInt("status") == 500)
								{
									errorReport.unAuthorized = true;

									if(jsonObject_response.has("code"))
									{
										String errorCode = jsonObject_response.getString("code");
										errorReport.errorMessage = errorCode + ". ";
									}
									
									if(errorReport.errorMessage.contains("emse_error"))
									{
										String message = jsonObject_response.optString("message");
										Log.e("emse_error:_ ", "" + message);
										
										errorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(message).toString()));
									}
									else
										errorReport.errorMessage = errorReport.errorMessage + getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
								}
							}
							
							else
							{
									errorReport.postedSuccessfully = false;
							}
						}
						catch(Exception e) 
						{
							errorReport.parsingError = true;
						}
					}
					catch(ConnectTimeoutException cte)
					{
						errorReport.timeout = true;
					}
					catch(Exception e) 
					{
						errorReport.parsingError = true;
					}
				} 
				else
				{
					errorReport.internetWorking = false;
				}
	}
	
	/**
	 * Reschedules the one existing inspection in inspectionId with a PUT. It uses the same
	 * worker-thread and Runnable pattern as submitInspection, but makes a single request and does
	 * not use submitId.
	 */
	public void reScheduleInspection(final String inspectorID) 
	{
		// Created without a looper argument, so it posts to the looper of the thread that calls
		// this method; the search click calls it on the main thread.
		final Handler handler = new Handler();
		
		final ErrorReport errorReport = new ErrorReport();
		
		Runnable sending = new Runnable() 
		{
			@Override
			public void run() 
			{
				// The dialog is dismissed first for every outcome and shown again only when a
				// login follows an expired token.
				progressDialog.dismiss();
				
				if(!errorReport.internetWorking)
				{
					Toast.makeText(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.parsingError)
				{
					Toast.makeText(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.timeout)
				{
					Toast.makeText(ActivitySubmitPermitInspection.this, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
				}
				else if(errorReport.unAuthorized)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
					alertDialog.setMessage(errorReport.errorMessage);

					alertDialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							dialog.dismiss();
						}
					});
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
				else if(errorReport.tokenExpired)
				{
					// Once the login completes, onTaskComplete sees inspType INSPECTION and calls
					// this method again with the same inspection id.
					progressDialog.show();
					
					new CommunicationModule().loadAgencyLogin(ActivitySubmitPermitInspection.this, ActivitySubmitPermitInspection.this, IRConstants.TASK_LOGIN, null);
				}
				else if(!errorReport.postedSuccessfully)
				{
					displayAlert(getString(R.string.ir_txt_error_parse));
				}
				else if(errorReport.postedSuccessfully)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivitySubmitPermitInspection.this);
					alertDialog.setMessage(getString(R.string.ir_txt_msg_inspectionrescheduled));
					alertDialog.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{	
							rescheduled = true;
							setResult(RESULT_OK, getIntent());
							getIntent().putExtra("rescheduled", true);
							finish();
						}
					});
					alertDialog.setCancelable(true);
					alertDialog.show();
				}
				
				
				
		        
			}
		};
		
		Thread sendingThread = new Thread()
		{
			@Override
			public void run() 
			{
				super.run();
				
				if(Common.isInternetConnectionAvailable(ActivitySubmitPermitInspection.this))
				{
					HttpClient httpClient;			
					try
					{
						// The inspection id sits in the path before /reschedule, and the language
						// goes in the query string.
						String urlstring = IRConstants.URL + IRConstants.URL_SUBMIT_PERMIT_INSPECTION_V4 + inspectionId + "/reschedule?lang=" + Common.lang;
						urlstring = urlstring.replaceAll(" ", "%20");

						httpClient = new DefaultHttpClient();	
						
						HttpPut httpPut = new HttpPut(urlstring);
						
						HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
						
						httpPut.setHeader("Content-Type", "application/json");
						httpPut.setHeader("Accept", "application/json");
						httpPut.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
						httpPut.setHeader("Authorization", Common.userDetail.getToken());
						
						Calendar calendar = Calendar.getInstance();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						String requestedDate = sdf.format(calendar.getTime());
						
						String desiredTime = "";
						if(ampm==1)
							desiredTime = "PM";
						else
							desiredTime = "AM";

						Log.e("getIntent ampm", "reScheduleInspection: "+ampm);

						// For the Fire button or a special type, the comment stays empty.
						// Otherwise it holds the optional comment, the email and a morning or
						// afternoon line chosen from ampm.
						String val = "";
						if (!Common.buttonTypeText.equals("Fire") && !is990or995InspectionSelected()) {

							if (editTextComments.getText().length() > 0)
								val = "Comment: " + editTextComments.getText().toString() + "\n\nEmail Address: " + editTextEmail.getText().toString();
							else
								val = "Email Address: " + editTextEmail.getText().toString();

							if (desiredTime.equals("AM")) {
								val = val + "\n\nRequested Time: Requested inspection time is in morning.";
							} else {
								val = val + "\n\nRequested Time: Requested inspection time is in afternoon.";
							}
						}


						// Unlike the submit body, the type id here is inspectionTypeId in quotes,
						// and scheduleDate always comes from the scheduledDate field. isAutoAssign
						// starts as Y and is switched to N below when an inspector id is given.
						String jsonObject = "{\"requestDate\" : \"" + requestedDate + "\"" + "," +
								"\"InspectionID\":" + "\"" + inspectionId + "\"" + "," +
								"\"desiredAMPM\":" + "\"" + desiredTime + "\"" + "," +
								"\"recordId\":{" + "\"id\":" + "\"" + recordIdManaged + "\"},"+
								"\"requestComment\":" + JSONObject.quote(val) + "," +
								"\"requestorFirstName\":" + JSONObject.quote(editTextContactName.getText().toString()) + "," +
								"\"requestorPhone\":" + JSONObject.quote(editTextPhoneNumber.getText().toString()) + "," +
								"\"scheduleDate\":" + "\"" + scheduledDate + "\"" + "," +
								"\"scheduleStartAMPM\":" + "\"" + desiredTime + "\"" + "," +
								"\"type\":{" + "\"id\":" + "\"" + (inspectionTypeId)+ "\"}" + " , \"isAutoAssign\" : \"Y\"}";

						JSONObject json = new JSONObject(jsonObject);
						if(!inspectorID.equals("")) {
							json.put("inspectorId", inspectorID);
							json.put("isAutoAssign", "N");
							jsonObject = json.toString();
						}

						Log.e("JSON", "submit reschedule: "+jsonObject);
								
						StringEntity	se = new StringEntity(jsonObject, "UTF-8");
						
						httpPut.setEntity(se);
											
						HttpResponse httpResponse = httpClient.execute(httpPut);

						HttpEntity entity = httpResponse.getEntity();
						
						InputStream inputStream = entity.getContent();
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
						StringBuilder stringBuilder = new StringBuilder();

						String line = null;
						
						try 
						{
							while ((line = bufferedReader.readLine()) != null) 
							{
								stringBuilder.append(line + "\n");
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
						
						String responseString = stringBuilder.toString();
						
						try
						{
							JSONObject jsonObject_response = new JSONObject(responseString);

							if (jsonObject_response.has("code")) {
								if (jsonObject_response.getInt("status") == 401) {
									//Invalid or expired token
									errorReport.tokenExpired = true;
								} else if (jsonObject_response.getInt("status") == 500) {
									errorReport.unAuthorized = true;

									if (jsonObject_response.has("code")) {
										String errorCode = jsonObject_response.getString("code");
										errorReport.errorMessage = errorCode + ". ";
									}

									if (errorReport.errorMessage.contains("emse_error")) {
										String message = jsonObject_response.optString("message");
										Log.e("emse_error:_ ", "" + message);

										errorReport.errorMessage = String.valueOf(Html.fromHtml(Html.fromHtml(message).toString()));
									} else
										errorReport.errorMessage = errorReport.errorMessage + getString(R.string.ir_txt_error_Inspection_Not_scheduled_Please_Contact_Administrator);
								}
							} else
							{
								// A reply without a code counts as posted when it holds a result
								// object. A missing result throws and is reported as a parse
								// error.
								String jsonString = jsonObject_response.getJSONObject("result").toString();

								if (jsonString != null)
								{
									errorReport.postedSuccessfully = true;
								}	else
									errorReport.postedSuccessfully = false;
							}
						}
						catch(Exception e) 
						{
							errorReport.parsingError = true;
						}
					}
					catch(ConnectTimeoutException cte)
					{
						errorReport.timeout = true;
					}
					catch(Exception e) 
					{
						errorReport.parsingError = true;
					}
				} 
				else
				{
					errorReport.internetWorking = false;
				}
					   
				handler.post(sending);
			}		 
		};		
		
		sendingThread.start();
	}
	
	/**
	 * Starts the submit flow and turns a null or empty inspector id into an empty string, so the
	 * equals check in submitInspection never runs on null.
	 */
	private void validateCurrentDate(String date) 
	{
		String inspectorName = "";

		if ((inspectorID != null) && (!inspectorID.equalsIgnoreCase("")))
			inspectorName = inspectorID;

		if (inspectorName != null && !inspectorName.equalsIgnoreCase("")) {
			submitInspection(inspectorName);
		} else {
			submitInspection("");
		}

	}
	
/**
 * Uses the same inspector fallback as validateCurrentDate, but starts the reschedule instead.
 */
private void validateTimeToCancelOrReschedule(final String date) 
	{
				if(inspectorID != null && !inspectorID.equalsIgnoreCase(""))
					reScheduleInspection(inspectorID);
				else
					reScheduleInspection("");
	}
	
	/**
	 * A TASK_LOGIN completion repeats the request that met the expired token. submitId is
	 * untouched, so a submit resumes at the type that failed. Id 444 only logs.
	 */
	@Override
	public void onTaskComplete(int id) 
	{
		if(id == IRConstants.TASK_LOGIN)
		{
			if(inspType == Common.INSP_TYPE_DATE.INSPECTION)
				validateTimeToCancelOrReschedule(scheduledDate);
			else 
				validateCurrentDate(scheduledDate);
		}
		else if(id == 444)
		{
			Log.e("onTaskComplete", "onTaskComplete: ");
		}
		
	}
	
	 /**
	  * Serializes the name, email and phone into a new Contact and writes it with commit, which
	  * blocks until the value is stored. mPrefs must already be set by loadContactDetails, or
	  * edit() is called on null.
	  */
	 public  void saveContactDetails()
		{
	       	//code for save data in shared preferences
	        
	  	  SharedPreferences.Editor prefsEditor = mPrefs.edit();
	      Gson gson = new Gson();
	      contactInfo=new Contact();	          
	      contactInfo.setContactName(editTextContactName.getText().toString());   
	      contactInfo.setEmail(editTextEmail.getText().toString());
	      contactInfo.setPhoneNumber(editTextPhoneNumber.getText().toString());

	      
	      String json = gson.toJson(contactInfo);
	      prefsEditor.putString(keyContactSharePrefrenced, json);
	      prefsEditor.commit();
	  	 }
	 
	 /**
	  * Reads the JSON stored by saveContactDetails from this activity's private preferences. A
	  * missing key yields an empty string, for which Gson returns null, so the fields stay empty
	  * on first use.
	  */
	 public void loadContactDetails()
	  	{
	  		 // code load data saved in shared pref
	  	  mPrefs = getPreferences(MODE_PRIVATE);
	  	    contactInfo = new Gson().fromJson(mPrefs.getString(keyContactSharePrefrenced, ""), Contact.class);
	  	       
	  	    if(contactInfo!=null)
	  	    {
		        editTextContactName.setText(contactInfo.getContactName());
		        editTextEmail.setText(contactInfo.getEmail());
		        editTextPhoneNumber.setText(contactInfo.getPhoneNumber());
	  	   }
	  	} 

	 /**
	  * Returns true when any selected type equals either of two fixed ids, and false for an empty
	  * list. The result chooses the date-choice UI, the request body and the success message.
	  */
	 public boolean is990or995InspectionSelected() {
		boolean ret = false;
		for(String str : selectedInspectionTypes){
		 if(str.equals("84007760") || str.equals("84008927")) {
			 ret  = true;
			 break;
		 }
		}

		return ret;
	 }

	/**
	 * Callback of the second Task interface. It only logs for task id 444 and ignores the message
	 * and the report.
	 */
	@Override
	public void onTaskCompleted(String response_message,
			com.cytario.tellus.datastructures.ErrorReport errReport, int taskId) {
		if(taskId == 444)
		{
			Log.e("onTaskComplete", "onTaskComplete: ");
		}
	}
}
