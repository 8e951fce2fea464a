/*
 * Static helpers and shared state for the inspection-request screens: file paths and a persisted
 * UserDetails object, checks on whether a permit may be scheduled, permit status lists, alert
 * dialogs, and generators of candidate scheduling dates. initialize must run before
 * serializeUserDetails or deSerializeUserDetails, because both read filePathUserDetails, which
 * stays empty until then. isScheduleOrRescheduleAllow reads hashMapDepValue and buttonTypeText,
 * which callers fill or set beforehand, and relies on the status validators and
 * generateMessageForStatus. The date helpers turn the current clock into lists of formatted day
 * strings, and the weekday generator also drops weekends and entries in the holiday list.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Button;

import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Inspector;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.datastructures.UserDetails;
import com.cytario.ir.fragments.FragmentPermit;
import com.cytario.oaklandtellus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class Common {
	/**
	 * Written to and read from disk by serializeUserDetails and deSerializeUserDetails; a null
	 * value makes serializeUserDetails delete the stored file.
	 */
	public static UserDetails userDetail;
	public static String filePathApplication = "";
	public static String filePathUserDetails = "";
	/**
	 * Selects the status list used by validatePermitStatus and generateMessageForStatus: exactly
	 * "Fire" picks the fire list, and any other value picks the building list.
	 */
	public static String buttonTypeText = "Building";
	public static HashMap<String, String> hashMapDepartmentIDfromRecordID = new HashMap<String, String>();
	/**
	 * Keyed by permit id; a missing or empty value blocks scheduling in
	 * isScheduleOrRescheduleAllow.
	 */
	public static HashMap<String, String> hashMapDepValue = new HashMap<String, String>();
	public static ArrayList<Inspector> arrayListInspectors = new ArrayList<Inspector>();

	public static String lang = "en";
	private static ArrayList<String> hardCodedHolidaysToBeRemoved = new ArrayList<>();

	static String[] moduleBuildingStatusses = new String[]{"Permit Issued", "Issued", "Reinstated"};
	/**
	 * Wider list applied only to the two grading permit type ids checked in
	 * isScheduleOrRescheduleAllow.
	 */
	static String[] moduleGR_PermitStatuses = new String[]{"Permit Issued", "Issued", "Reinstated", "Expired", "Permit InActive"};
	static String[] moduleFireStatusses = new String[]{ "Issued"};

	/**
	 * Returns true when the connectivity service cannot be obtained; otherwise it reports whether
	 * the active network is connected or connecting, and false when there is no active network.
	 */
	public static boolean isInternetConnectionAvailable(Context context) {
		ConnectivityManager mgr = null;
		try {
			mgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		} 
		catch (Exception e) {
		}
		// Assume online when the connectivity service is unavailable
		boolean isOnline = true;
		if (mgr != null) {
			NetworkInfo ni = mgr.getActiveNetworkInfo();
			isOnline = (ni != null && ni.isConnectedOrConnecting());
		}
		return isOnline;
	}

	public static void initialize(Context context) {
		// Builds the app-private folder and the user-details file path that the serialization
		// methods depend on.
		filePathApplication = context.getFilesDir().getAbsolutePath();
		filePathApplication += "/OAKLAND-InspectionRequest/";
		File dir = new File(filePathApplication);
		if (!dir.exists()) {
			// mkdir creates only the last folder, which works because getFilesDir already exists.
			dir.mkdir();
		}
		filePathUserDetails = filePathApplication + "ir_userdetails.bin";
	}

	/**
	 * When isSet is true the method only labels the button, showing "contact us" for holds, a
	 * missing department value or an unpaid balance, and it shows no dialogs. When isSet is false
	 * it shows alerts for status and quota failures instead. Checks run in order: holds and
	 * department value, balance, status, then prepaid quota.
	 */
	public static boolean isScheduleOrRescheduleAllow(final Permit permit, final Activity activity, final Button button, Boolean isSet ) {
		if (permit.holdConditionExists() || (null == hashMapDepValue.get(permit.getId())
				|| hashMapDepValue.get(permit.getId()).length() == 0)) {
			if(isSet)
				button.setText(activity.getText(R.string.contact_us));
			return false;
		}
		int totalPrepaidInspections = 0;
		int jobsiteVisits = 0;

		// The balance must be exactly the string "0.0"; any other text, including "0" or "0.00",
		// counts as owing and blocks scheduling.
		if(permit.getBalance().equals("0.0")) {
			if(permit.getCustomFormPrepaid()!=null) {
				totalPrepaidInspections = permit.getCustomFormPrepaid().totalPrepaidInspections;
				jobsiteVisits = permit.getCustomFormPrepaid().jobsiteVisits;
			}
		}else{
			if(isSet)
				button.setText(activity.getText(R.string.contact_us));
			return false;
		}

		if(permit.getTypeId().equals("Building-Private.cInfrastructure-Grading-NA") ||
				permit.getTypeId().equals("Building-Public.cInfrastructure-Grading-NA")){
			if (!validatePermitStatusForGR_Permits(permit.getStatus())) {

				if(!isSet)
					displayAlert(generateMessageForStatus(), activity);
				return false;
			}
		}else{
			if (!validatePermitStatus(permit.getStatus())) {

				if(!isSet)
					displayAlert(generateMessageForStatus(), activity);
				return false;
			}
		}

		// When no prepaid form exists, both counts stay 0, so 0 <= 0 blocks scheduling. With 3
		// prepaid and 2 visits used, 3 <= 2 is false and scheduling is allowed; with 2 and 2 the
		// quota alert is shown.
		if(totalPrepaidInspections <= jobsiteVisits ){
			if(!isSet)
				displayAlert("Quota for prepaid visits have expired.", activity);
			return false;
		}
		return true;
	}

	/**
	 * Matches keywords in the lowercased inspection name against the permit's general holds, and a
	 * "CHECKED" hold hides that type. The first matching branch wins, so "green halo" is tested
	 * before "final": "Final Green Halo" uses holdFinalGreenHalo, not holdFinal. Names matching no
	 * keyword are always shown.
	 */
	public static boolean shouldShowInspectionType(String permitID, String inspectionName){
		Permit permit = FragmentPermit.permitManager.getPermitById(permitID);
		inspectionName = inspectionName.toLowerCase();
		
		if(inspectionName.contains("foundation")){
			if(permit.getCustomFormGeneralHolds().holdFoundation.equalsIgnoreCase("CHECKED")){
				return false;
			}else{
				return true;
			}
		}else if(inspectionName.contains("first floor")){
			if(permit.getCustomFormGeneralHolds().holdFirstFloor.equalsIgnoreCase("CHECKED")){
				return false;
			}else{
				return true;
			}
		}else if(inspectionName.contains("frame")){
			if(permit.getCustomFormGeneralHolds().holdFrame.equalsIgnoreCase("CHECKED")){
				return false;
			}else{
				return true;
			}
		}else if(inspectionName.contains("green halo")){
			if(permit.getCustomFormGeneralHolds().holdFinalGreenHalo.equalsIgnoreCase("CHECKED")){
				return false;
			}else{
				return true;
			}
		}else if(inspectionName.contains("final")){
			if(permit.getCustomFormGeneralHolds().holdFinal.equalsIgnoreCase("CHECKED")){
				return false;
			}else{
				return true;
			}
		}
		return true;
	}
	
	/**
	 * Modal, non-cancelable alert whose only button dismisses it.
	 */
	private static void displayAlert(String message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(activity.getString(R.string.ir_txt_msg_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();						
					}
				});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Deletes any old file before writing, so a failed write leaves no file behind. Every
	 * exception is swallowed, so callers get no signal of failure.
	 */
	public static void serializeUserDetails() {

		try {
			if (userDetail != null) {
				FileOutputStream fos = null;
				ObjectOutputStream oos = null;
				try {					
					File file = new File(filePathUserDetails);
					if (file.exists()){
						file.delete();
					}					
					fos = new FileOutputStream(filePathUserDetails);					
					oos = new ObjectOutputStream(fos);
					oos.writeObject(userDetail);
					oos.flush();
					oos.close();	
					// Nulling oos after the explicit close keeps the finally block from closing it
					// a second time; fos is still closed there.
					oos = null;
				} 
				catch (Exception e) {}
				
				finally { 
					try {
						if (oos != null){
							oos.close();
						}
					} catch (Exception e) {}

					try {
						if (fos != null){
							fos.close();								
						}
					} catch (Exception e) {}
				}
			} else {

				File file = new File(filePathUserDetails);
				if (file.exists()){
					file.delete();
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * When the file is missing, userDetail keeps its current value; a read or cast failure sets it
	 * to null.
	 */
	public static void deSerializeUserDetails() {
		FileInputStream fos = null;
		ObjectInputStream oos = null;
		try {
			File file = new File(filePathUserDetails);
			if (file.exists()) {
				fos = new FileInputStream(filePathUserDetails);
				oos = new ObjectInputStream(fos);
				userDetail = (UserDetails) oos.readObject();
			}
		} 
		catch (Exception e) {userDetail = null;}
		finally {
			try {
				if (oos != null){
					oos.close();	
				}
			} catch (Exception e) {}

			try {
				if (fos != null){
					fos.close();
				}
			} catch (Exception e) {
				userDetail = null;
			}
		}
	}

	/**
	 * In HttpURLConnection's header map, the null key holds the status line, such as "HTTP/1.1 200
	 * OK". A line containing "200" returns the body stream, and any other line returns the error
	 * stream. An exception, for example from a map with no status line, makes the method return
	 * null.
	 */
	public static InputStream validateHeaderFields(HttpURLConnection connection) {
		InputStream stream = null;
		try {

			Map<String, List<String>> map = connection.getHeaderFields();

			if (map != null) {
				String response = map.get(null).get(0);
				if (response.contains("200")) {
					for (Map.Entry<String, List<String>> entry : map
							.entrySet()) {
						System.out.println("Key : " + entry.getKey()
								+ " ,Value : " + entry.getValue());
					}
					stream = connection.getInputStream();
				} else {
					stream = connection.getErrorStream();
				}
			} else {
				stream = connection.getErrorStream();
			}

		} catch (Exception e) {

		}

		return stream;
	}


	/**
	 * Starts at the given index and issues one inspection request per permit with a non-empty id,
	 * passing the permit's custom id. A failure on one permit is logged, and the loop goes on to
	 * the next.
	 */
	public static void loadInspectionsFromRecordId(InspectionManager inspectionManager, PermitManager permitManager, Activity activity, Task task, int index){
		if (permitManager != null) {
			CommunicationModule module=new CommunicationModule();
			for(int i = index; i< permitManager.getSize(); i++){
				if(!permitManager.getPermitAt(i).getId().equalsIgnoreCase("")){

					try {
						module.loadInspectionsFromRecordId(inspectionManager, permitManager.getPermitAt(i).getCustomId(), activity, task, IRConstants.TASK_INSPECTION);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Compares without regard to case, so "issued" matches "Issued".
	 */
	public static boolean validatePermitStatus(String pStatus){
		String[] statusses = moduleBuildingStatusses;

		if(buttonTypeText.equals("Fire")){
			statusses = moduleFireStatusses;
		}

		boolean isValidStatus = false;
		for (int i = 0; i < statusses.length; i++) {
			if(statusses[i].toLowerCase().equals(pStatus.toLowerCase())){
				isValidStatus = true;
				break;
			}
		}
		return isValidStatus;
	}

	private static boolean validatePermitStatusForGR_Permits(String pStatus){
		String[] statusses = moduleGR_PermitStatuses;

		boolean isValidStatus = false;
		for (String status : statusses) {
			if (status.toLowerCase().equals(pStatus.toLowerCase())) {
				isValidStatus = true;
				break;
			}
		}
		return isValidStatus;
	}

	/**
	 * With the building list the result is "To schedule an inspection, permit status must be
	 * Permit Issued or Issued or Reinstated."; with the fire list it is "...must be Issued.".
	 */
	public static String generateMessageForStatus(){
		String[] statusses = moduleBuildingStatusses;

		if(buttonTypeText.equals("Fire")){
			statusses = moduleFireStatusses;
		}

		String generatedMessage = "To schedule an inspection, permit status must be";
		for (int i = 0; i < statusses.length; i++) {
			if(i != statusses.length-1){
				generatedMessage += " " + statusses[i]+ " or";
			}else{
				generatedMessage += " " + statusses[i];
			}
		}
		generatedMessage += ".";

		return generatedMessage;
	}

	/**
	 * Returns true when any whitespace character appears anywhere in s: "a b" gives true, and ""
	 * or "ab" give false.
	 */
	public static boolean isWhiteSpace(final String s) {
		final Pattern WHITESPACE = Pattern.compile("\\s");
		return WHITESPACE.matcher(s).find();
	}

	public enum PERMIT_TYPE{
		LIECENSE_NUMBER,
		ADDRESS,
		PERMIT_NUMBER,
		NONE,
	}

	public enum INSP_TYPE_DATE{
		PERMIT,
		INSPECTION,
	}

	/**
	 * Maps the device language to a locale tag: "en" becomes "en_US", "es" becomes "es_sp", and
	 * any other language falls back to lowercase "en_us".
	 */
	public static void initializeLanguageURL(){

		String sysLang = Locale.getDefault().getLanguage();
		if(sysLang.equalsIgnoreCase("en"))
		{
			lang = "en_US";
		}
		else if(sysLang.equalsIgnoreCase("es"))
		{
			lang = "es_sp";
		}else{
			lang = "en_us";
		}
	}

	public static void showSimpleMessageDialog(String msg, String title, Activity activity){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		// The listener is empty because clicking an AlertDialog button already dismisses the
		// dialog; setCancelable(false) blocks back-button dismissal.
		dialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = dialogBuilder.create();
		alert.setTitle(title);
		alert.show();
	}

	public static ArrayList<String> arrayListScheduleDate= new ArrayList<String>();

	public static String stringScheduleDate = "";
	public static String stringScheduleDateError = "";

	public static boolean canSchedulebool = true;

	/**
	 * Returns 30 strings, today plus the next 29 days, in "MM/dd/" form with no year and a
	 * trailing slash. Adding to DAY_OF_YEAR rolls over month and year ends.
	 */
	public static ArrayList<String> getDateAllDatesList(){
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/");
		ArrayList<String> datesList = new ArrayList<String>();
		Calendar calendar2 = Calendar.getInstance();
		Date nextDate = calendar2.getTime();

		for(int i=0; i<=29; i++){
			if(i==0){
				String next = formatter2.format(nextDate);
				Log.e("getDateAllDatesList", "1: getDateAllDatesList: "+next);
				datesList.add(next);

			}else{
				calendar2.add(Calendar.DAY_OF_YEAR, 1);
				Date nextDate2 = calendar2.getTime();
				String next = formatter2.format(nextDate2);
				Log.e("getDateAllDatesList", "2: getDateAllDatesList: "+next);
				datesList.add(next);

			}
		}

		Log.e("getDateAllDatesList", "getDateAllDatesList: " + datesList.size());
		return datesList;

	}

	/**
	 * Runs 30 iterations, one calendar day each. Weekends and holidays use up an iteration without
	 * adding a date, so the list holds at most 30 entries and usually fewer: a window with 8
	 * weekend days yields at most 22 dates.
	 */
	public static ArrayList<String> datesforSuhailAPI(){
		ArrayList<String> datesList = new ArrayList<String>();
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		SimpleDateFormat formatter3 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		SimpleDateFormat formatter23 = new SimpleDateFormat("HH", Locale.US);
		// Holidays are kept as "MM/dd/yyyy" of the year they fall in, so only those days are skipped.
		getHolidaysDatesWithCurrentYear();
		String date = "";
		Calendar cal = new GregorianCalendar();

		Date nextDay = new Date();
		// The hour comes from the 24-hour "HH" format, so at 16:00 the value is 16 and the start
		// moves two days ahead.
		int hour = Integer.parseInt(formatter23.format(nextDay));

		// Start from tomorrow, or the day after when it is 15:00 or later
		cal.add(Calendar.DAY_OF_YEAR, 1);
		if(hour>=15)
			cal.add(Calendar.DAY_OF_YEAR, 1);

		Date dateTemp = null;

		for(int i = 0; i < 30; i++){
			Log.e("dates i", "datesforJordanAPI: "+i);

			dateTemp = cal.getTime();
			// This copy is used only to read DAY_OF_WEEK; cal is the cursor that moves forward.
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(dateTemp);

			date = formatter3.format(cal.getTime());
			int day = calendar.get(Calendar.DAY_OF_WEEK );
			// Skip Saturdays and Sundays
			if(day == Calendar.SATURDAY || day == Calendar.SUNDAY){
				cal.add(Calendar.DAY_OF_YEAR, 1);
				continue;
			}

			if(hardCodedHolidaysToBeRemoved.contains(date)==true){
				Log.e("SKIPED:- ", "Skip hard coded holidays:- "+date);
				cal.add(Calendar.DAY_OF_YEAR, 1);
				continue;
			}

			date = formatter2.format(cal.getTime());
			Log.e("DATES:- ", date);
			datesList.add(date);
			cal.add(Calendar.DAY_OF_YEAR, 1);
			date = "";
		}
		return datesList;

	}


	/**
	 * Entries use the "MM/dd/yyyy" form so they can be compared directly with formatter3 output.
	 */
	private static void getHolidaysDatesWithCurrentYear(){
		String new_year = "01/17/2022";
		String president_day= "02/21/2022";
		String memorial_day = "05/30/2022";
		String independence_day = "07/04/2022";
		String labor_day= "09/05/2022";
		String native_american_day ="09/09/2022";
		String veteran_day="11/11/2022";
		String thanks_giving = "11/24/2022";
		String after_thanks_giving="11/25/2022";
		String christmas_day="12/26/2022";

		hardCodedHolidaysToBeRemoved.add(new_year);
		hardCodedHolidaysToBeRemoved.add(president_day);
		hardCodedHolidaysToBeRemoved.add(memorial_day);
		hardCodedHolidaysToBeRemoved.add(independence_day);
		hardCodedHolidaysToBeRemoved.add(labor_day);
		hardCodedHolidaysToBeRemoved.add(native_american_day);
		hardCodedHolidaysToBeRemoved.add(veteran_day);
		hardCodedHolidaysToBeRemoved.add(thanks_giving);
		hardCodedHolidaysToBeRemoved.add(after_thanks_giving);
		hardCodedHolidaysToBeRemoved.add(christmas_day);

	}

	/**
	 * Removes the "MM/dd/yyyy" entries that match a holiday.
	 */
	private static ArrayList<String> filterDates(ArrayList<String> fullDatesList){
		getHolidaysDatesWithCurrentYear();
		for(int i=0; i<hardCodedHolidaysToBeRemoved.size(); i++){
			String holiDay = hardCodedHolidaysToBeRemoved.get(i);
			for(int j=0; j<fullDatesList.size(); j++){
				if(holiDay.equals(fullDatesList.get(j))){
					Log.e("DATES:- ", "removed : "+fullDatesList.get(j));
					fullDatesList.remove(j);
				}
			}

		}
		return fullDatesList;
	}

	private static String getCurrentYear(){
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/**
	 * Parses "MM/dd/yyyy" and returns the Monday and the Friday of the week containing that date
	 * as "yyyy-MM-dd" strings, where the week is defined by the default locale's Calendar.
	 */
	public static String[] getWeekRange(String dateStr){
		String[] str = new String[2];
		SimpleDateFormat formatter2 = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat formatter3 = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = formatter2.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Create a calender set the time and get the details.
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		// Set date to Monday.
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		String first = formatter2.format(c.getTime());
		Log.e("FirstDate->",first);
		first = convertDateToString(first, "MM/dd/yyyy", "yyyy-MM-dd");
		str[0] = first;

		// Set date to Friday.
		c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DATE);
		String last = formatter2.format(c.getTime());
		Log.e("LastDate->",last);
		last = convertDateToString(last, "MM/dd/yyyy", "yyyy-MM-dd");
		str[1] = last;

		return str;

	}

	/**
	 * Returns "" for null, empty or unparseable input. Otherwise it reformats the date, for
	 * example reordering "MM/dd/yyyy" into "yyyy-MM-dd".
	 */
	public static final String convertDateToString(final String date,
												   final String from, final String to) {

		String convertedDate = "";
		try {
			if (date != null && !date.equals("")) {
				final SimpleDateFormat oldFormat = new SimpleDateFormat(from);
				final Date entryDate = oldFormat.parse(date);
				if (entryDate != null) {
					final SimpleDateFormat newFormat = new SimpleDateFormat(to);
					convertedDate = newFormat.format(entryDate);
				}
			}
		} catch (Exception e) {
		}
		return convertedDate;
	}
}
