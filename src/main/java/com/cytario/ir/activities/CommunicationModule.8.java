package com.cytario.ir.activities;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Inspection;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds request bodies, sends requests to the server and turns its JSON replies into the app's
 * data structures.
 */
public class CommunicationModule {


    /**
     * Maps one inspection JSON object onto an Inspection. It never returns null, and absent keys
     * leave the matching fields unset.
     */
    private Inspection parseInspectionObject(JSONObject jobj) {

        Inspection inspection = new Inspection();

        // One try covers every field, so the first JSON error ends parsing and the partly filled
        // inspection is returned with all later steps skipped.
        try {
            // address
            if (jobj.has("address")) {
                JSONObject jAddress = jobj.getJSONObject("address");
                // streetAddress if present, otherwise the address is assembled from its parts
                String address = jAddress.has("streetAddress") ? jAddress.getString("streetAddress")
                        : (jAddress.has("streetStart") ? jAddress.getString("streetStart") : "")
                        + " " + (jAddress.has("streetName") ? jAddress.getString("streetName") : "")
                        + " " + (jAddress.has("streetSuffix") ? jAddress.getJSONObject("streetSuffix").getString("value") : "")
                        + " " + (jAddress.has("city") ? jAddress.getString("city") : "")
                        + " " + (jAddress.has("state") ? jAddress.getJSONObject("state").getString("value") : "")
                        + " " + (jAddress.has("postalCode") ? jAddress.getString("postalCode") : "");
                inspection.setAddress(address);
            }

            if (jobj.has("priority")) {
                int priority = jobj.getInt("priority");
                inspection.setPriority(priority);
            }

            // status.value
            if (jobj.has("status")) {
                String status = jobj.getJSONObject("status").getString("value");
                inspection.setStatus(status);
            }

            if (jobj.has("inspectorId")) {
                String inspectorId = jobj.getString("inspectorId");
                inspection.setInspectorId(inspectorId);
            }

            if (jobj.has("id")) {
                String inspectionID = jobj.getString("id");
                inspection.setId(inspectionID);
            }

            // type.id
            if (jobj.has("type")) {
                String type = jobj.getJSONObject("type").getString("id");
                inspection.setTypeId(type);
            }

            // type.text
            if (jobj.has("type")) {
                String type = jobj.getJSONObject("type").getString("text");
                inspection.setTypeDisplay(type);
            }

            if (jobj.has("recordId")) {
                String recordId = jobj.getJSONObject("recordId").getString("id");
                inspection.setRecordId(recordId);
            }

            // recordId.value feeds both the display id and the managed id.
            if (jobj.has("recordId")) {
                String recordId = jobj.getJSONObject("recordId").getString("value");
                inspection.setRecordIdDisplay(recordId);
            }

            if (jobj.has("recordId")) {
                String idMang = jobj.getJSONObject("recordId").getString("value");
                inspection.setIdManaged(idMang);
            }

            // contact
            if (jobj.has("contact")) {
                JSONObject jContact = jobj.getJSONObject("contact");

                // contact.fullName
                if (jContact.has("fullName")) {
                    String fullName = jContact.getString("fullName");
                    inspection.setContactFirstName(fullName);
                }

                // contact.phone1
                if (jContact.has("phone1")) {
                    String phoneNumber = jContact.getString("phone1");
                    inspection.setContactPhoneNumber(phoneNumber);
                }
            }

            // requestorFirstName
            if (jobj.has("requestorFirstName")) {
                // This runs after the contact block, so requestorFirstName overrides
                // contact.fullName when both are present. The same holds for requestorPhone over
                // contact.phone1.
                String fullName = jobj.getString("requestorFirstName");
                inspection.setContactFirstName(fullName);
            }

            // requestorPhone
            if (jobj.has("requestorPhone")) {
                String number = jobj.getString("requestorPhone");
                inspection.setContactPhoneNumber(number);
            }

            // inspectorFullName
            if (jobj.has("inspectorFullName")) {
                String inspectorName = jobj.getString("inspectorFullName");
                inspection.setInspectordisplay(inspectorName);
            }

            // estimatedStartTime
            if (jobj.has("estimatedStartTime")) {
                String estimatedtime = jobj.getString("estimatedStartTime");
                inspection.setEstimatedStartTime(estimatedtime);
            }


            // scheduleStartAMPM
            if (jobj.has("scheduleStartAMPM")) {
                String ampm = jobj.getString("scheduleStartAMPM");
                inspection.setAmpm(ampm);
            }

            // recordId.customId
            if (jobj.has("recordId")) {
                // getString throws when recordId has no customId, and then the schedule date below
                // is skipped as well.
                String customId = jobj.getJSONObject("recordId").getString("customId");
                inspection.setCustomId(customId);
            }
            // date
            if (jobj.has("scheduleDate")) {
                try {
                    String scheduleDateStr = jobj.getString("scheduleDate");
                    // Parses to midnight in the default time zone. An unparseable value is caught
                    // below, and then every date field is set to null or empty.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Date schDate1 = df.parse(scheduleDateStr);
                    Calendar sc = Calendar.getInstance();
                    sc.setTime(schDate1);
                    final Date dateLocal = sc.getTime();

                    Calendar now = Calendar.getInstance();
                    // Formatting and reparsing drops the time of day, which leaves midnight of
                    // today.
                    now.setTime(df.parse(df.format(now.getTime()))); // Time reset to start of the day
                    final Date currDate = now.getTime();
                    dateLocal.compareTo(currDate);


                    // Day and month names follow the device's default locale.
                    SimpleDateFormat simpleDateformate = new SimpleDateFormat("EEEE"); // the day of the week spelled out completely
                    SimpleDateFormat day_Format = new SimpleDateFormat("dd");
                    SimpleDateFormat mon_Format = new SimpleDateFormat("MMM");
                    SimpleDateFormat date_ss = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat year_Format = new SimpleDateFormat("yyyy");
                    inspection.setDate(dateLocal);
                    inspection.setScheduleDateDayString(simpleDateformate.format(dateLocal));
                    inspection.setScheduleDateDay(day_Format.format(dateLocal));
                    inspection.setScheduleDateMonth(mon_Format.format(dateLocal));
                    inspection.setScheduleDateYear(year_Format.format(dateLocal));
                    // Milliseconds since the epoch, as a decimal string.
                    inspection.setDateTimeStamp(String.valueOf(dateLocal.getTime()));
                    inspection.setScheduleDate(date_ss.format(dateLocal));
                } catch (Exception e) {
                    inspection.setDate(null);
                    inspection.setScheduleDateDayString("");
                    inspection.setScheduleDateDay("");
                    inspection.setScheduleDateMonth("");
                    inspection.setScheduleDateYear("");
                    inspection.setDateTimeStamp("");
                    inspection.setScheduleDate("");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return inspection;
    }// end parseInspectionObject()


    private String searchParams(String params, String businessName, String licenseNumber, String customId, String stNumber, String strAddress, String stPrefix, String statusValue, Common.PERMIT_TYPE permitType) {
        // permitType and every string argument must be non-null. For any other permit type, params
        // is returned as passed in, apart from the status replacement below.
        if (permitType.equals(Common.PERMIT_TYPE.ADDRESS)) {
            Log.e("#app loging:- ", "PERMIT_TYPE.ADDRESS");
            params = "{\"professional\":{\"businessName\": \"\",\"licenseNumber\": \"\"}}";
            if (strAddress.length() > 0) {
                // The empty template is 57 characters long, so substring(0, 56) drops only the
                // final closing brace; the address object is spliced into the still-open outer
                // object, and both objects are closed again.
                params = params.substring(0, 56) + ",\"address\": {\"streetName\": \"" + strAddress + "\"}}";
            }
            if (stNumber.length() > 0) {
                // Each later field relies on params ending in the address object's closing brace
                // followed by the outer one. The last brace is dropped, the address brace is
                // dropped too when an address object exists, and both are written back after the
                // new field.
                String str = params.substring(0, params.length() - 1);
                if (str.contains("address")) {
                    str = str.substring(0, str.length() - 1);
                    params = str + ",\"streetStart\": \"" + stNumber + "\"}}";
                } else
                    params = str + ",\"address\": {\"streetStart\": \"" + stNumber + "\"}}";
            }
            if (stPrefix.length() > 0) {
                String str = params.substring(0, params.length() - 1);
                if (str.contains("address")) {
                    str = str.substring(0, str.length() - 1);
                    params = str + ",\"streetSuffix\" : { \"value\":\"" + stPrefix + "\"}  }}";
                } else
                    params = str + ",\"address\": {\"streetSuffix\" : { \"value\":\"" + stPrefix + "\"}  }}";
            }
            // This must stay the last step. It closes only the outer object after customId, so an
            // address field spliced in after it would land in the wrong place.
            if (customId.length() > 0) {
                params = params.substring(0, params.length() - 1) + ", \"customId\": \"" + customId + "\"}";
            }
        } else if (permitType.equals(Common.PERMIT_TYPE.LIECENSE_NUMBER)) {
            Log.e("#app loging:- ", "PERMIT_TYPE.LIECENSE_NUMBER");
            params = "{\"professional\":{\"businessName\": \"" + businessName + "\",\"licenseNumber\": \"" + licenseNumber + "\"}}";
            if (strAddress.length() > 0) {
                params = params.substring(0, params.length() - 1) + ",\"address\": {\"streetName\": \"" + "\"}}";
            }
            if (stNumber.length() > 0) {
                String str = params.substring(0, params.length() - 1);
                if (str.contains("address")) {
                    str = str.substring(0, str.length() - 1);
                    params = str + ",\"streetStart\": \"" + "\"}}";
                } else
                    params = str + ",\"address\": {\"streetStart\": \"" + "\"}}";
            }
            if (stPrefix.length() > 0) {
                String str = params.substring(0, params.length() - 1);
                if (str.contains("address")) {
                    str = str.substring(0, str.length() - 1);
                    params = str + ",\"streetSuffix\" : { \"value\":\"" + "\"}  }}";
                } else
                    params = str + ",\"address\": {\"streetSuffix\" : { \"value\":\"" + "\"}  }}";
            }
            if (customId.length() > 0) {
                params = params.substring(0, params.length() - 1) + ", \"customId\": \"" + "\"}";
            }
        }
        // Both branches above rebuild params without this token, so only a params string kept for
        // another permit type can still contain it.
        params = params.replace("statusValue", "\"" + statusValue + "\"");
        Log.e("#app_loging", "param search:- " + params.toString());
        return params;
    }

    /**
     * Must be called on a thread with a Looper, because the Handler binds to the caller's thread.
     * The request runs on a new thread, and the outcome is posted back to the caller's thread.
     */
    public void getCalendarDates(final String url, final Activity activity, final Task taskListener, final int taskID, String inspType, String inspGroup) {
        final Handler handler = new Handler();
        final ErrorReport report;
        report = new ErrorReport();

        final String type =inspType;
        final String code =inspGroup;

        final Runnable run = new Runnable() {
            public void run() {
                // Nothing is shown and the listener is not called unless internetWorking is set on
                // the report.
                if (report.internetWorking) {
                    if (report.invalidRequest) {
                        //show toast with errorMessage
                        Toast.makeText(activity, report.errorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.parsingError) {
                        Toast.makeText(activity, "Parsing error", Toast.LENGTH_LONG).show();
                    } else if (report.timeout) {
                        Toast.makeText(activity, "Timed out", Toast.LENGTH_LONG).show();
                    } else if (report.unAuthorized){
                        Toast.makeText(activity, "Un authorized", Toast.LENGTH_LONG).show();
                    } else {
                        taskListener.onTaskComplete(taskID);
                    }
                }

            }
        };

        Thread thread = new Thread() {
            public void run() {
                super.run();
                boolean isInternetAvailable = Common.isInternetConnectionAvailable(activity);
                if (isInternetAvailable) {
                    JSONObject jsonObjectPayLoad = new JSONObject();

                    try {
                        // The list must be non-empty. Its first and last entries, in MM/dd/yyyy,
                        // become FROMDT and TODT as day, abbreviated month and two-digit year. An
                        // empty list throws here; the outer catch logs it and sets no report flag.
                        ArrayList<String> dateschedule = Common.datesforSuhailAPI();
                        ArrayList<String> dateAvail = new ArrayList<>();

                        Log.e("#AD", " before dates size: "+ dateschedule.size());

                        jsonObjectPayLoad.put("INSPTYP", type);
                        jsonObjectPayLoad.put("INSPCOD", code);

                        jsonObjectPayLoad.put("FROMDT", Common.convertDateToString(dateschedule.get(0),"MM/dd/yyyy","dd-MMM-yy"));
                        jsonObjectPayLoad.put("TODT", Common.convertDateToString(dateschedule.get(dateschedule.size()-1),"MM/dd/yyyy","dd-MMM-yy"));

                        Log.e("AVD", "jsonObjectPayLoad:-> " + jsonObjectPayLoad.toString());

                        HttpClient httpClient = new DefaultHttpClient();
                        Log.e("available_Date url : -",""+url);
                        HttpPost httpPost = new HttpPost(url);

                        // The same value, in milliseconds, limits both connecting and waiting for
                        // data.
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                        httpPost.setHeader("Accept", "*/*");
                        httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        httpPost.setHeader("Authorization", Common.userDetail.getToken());

                        StringEntity entity = new StringEntity(jsonObjectPayLoad.toString(), "UTF-8");
                        httpPost.setEntity(entity);

                        InputStream content = httpClient.execute(httpPost).getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        StringBuilder responseStr = new StringBuilder();
                        try {
                            String line = "";
                            while ((line = reader.readLine()) != null) {
                                // Each line gets a trailing newline. Surrounding whitespace does
                                // not affect JSONObject parsing.
                                responseStr.append(line).append("\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                content.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String response = responseStr.toString();

                        try {
                            JSONObject jsonObjectResponse = new JSONObject(response);
                            Log.e("date response-> ", jsonObjectResponse.toString());

                            // A body with "code" is an error reply. Only status 401 and 500 set a
                            // flag; any other status leaves the report unchanged.
                            if (jsonObjectResponse.has("code")) {
                                if (jsonObjectResponse.getInt("status") == 401) {
                                    report.tokenExpired = true;
                                } else if (jsonObjectResponse.getInt("status") == 500) {
                                    report.unAuthorized = true;
                                }
                            } else {
                                if(jsonObjectResponse.getInt("status") == 200){
                                    // The shared list is cleared only on a 200 reply, so after any
                                    // error it still holds the dates from the last successful
                                    // call.
                                    Common.arrayListScheduleDate.clear();

                                    JSONObject jsonObjectConfiguratedInspections = null;
                                    if (jsonObjectResponse.has("result"))
                                        jsonObjectConfiguratedInspections = jsonObjectResponse.getJSONObject("result");

                                    if (jsonObjectConfiguratedInspections != null && jsonObjectConfiguratedInspections.length() > 0){
                                        // A result without returnValue gives null here, so the
                                        // length call below throws and the catch marks a parsing
                                        // error.
                                        JSONArray jsonArray = jsonObjectConfiguratedInspections.optJSONArray("returnValue");
                                        Log.e("server date size:- ", "returnValue:- " + jsonArray.length());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jobj = jsonArray.optJSONObject(i);
                                                String event_type = jobj.optString("event_type");
                                                String calendar_type = jobj.optString("calendar_type");
                                                String start_date = jobj.optString("start_date");
                                                Log.e("server date", start_date);
                                                String end_date = jobj.optString("end_date");

                                                // Entries whose start_date does not have this exact
                                                // shape, fractional seconds included, fail to parse
                                                // and are skipped.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
                                                Date date = new Date();
                                                try {
                                                    date = simpleDateFormat.parse(start_date);
                                                    // Reformatted to MM/dd/yyyy so it can be matched
                                                    // against the entries of the schedule list.
                                                    String currentDate = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
                                                    if(dateschedule.contains(currentDate)) {
                                                        Log.e("matching date", currentDate);
                                                        if(!dateAvail.contains(currentDate))
                                                            dateAvail.add(currentDate);
                                                    }
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        // dates returned by the server are removed from the schedule
                                        for(int i=0; i< dateAvail.size();i++){
                                            // Each returned date is removed from the schedule
                                            // once; remove drops the first equal entry.
                                            String date = dateAvail.get(i);
                                            for(int k=0; k< dateschedule.size();k++){
                                                if(dateschedule.get(k).contains(date)) {
                                                    dateschedule.remove(date);
                                                    break;
                                                }
                                            }
                                        }

                                        // The dates left, which are the scheduled dates the server
                                        // did not return, are copied to the shared list without
                                        // duplicates.
                                        for(int k=0; k< dateschedule.size(); k++){
                                            if(!Common.arrayListScheduleDate.contains(dateschedule.get(k))) {
                                                Common.arrayListScheduleDate.add(dateschedule.get(k));
                                                Log.e("display date", dateschedule.get(k));
                                            }
                                        }

                                        Log.e("#AD", "After dates size: "+ dateschedule.size());
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            report.parsingError = true;
                        }

                    } catch (Exception e) {
                        Log.e("submitDates", "run: payload error" + e);
                        e.printStackTrace();
                    }
                }// end isInternetAvailable
                // Posted on every path, including no connection and caught exceptions, so the
                // callback always runs on the caller's thread.
                handler.post(run);
            }// end run()
        };
        thread.start();
    }

    private void setDeparmentsChecks(){
    }
}// end class
