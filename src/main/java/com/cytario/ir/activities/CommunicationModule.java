/*
 * Talks to a permit and inspection web service over HTTP and turns its JSON replies into the app's
 * models. Most public methods start their own thread, send a request carrying the token held in
 * Common.userDetail, read the whole reply as text, set flags on a fresh ErrorReport and post a
 * Runnable to a Handler. That runnable acts on the first flag set with a toast, dialog or
 * re-login, or else calls the caller's Task listener. A reply holding a code key is an error
 * reply, and status 401 makes most methods run loadAgencyLogin, which stores a new token and
 * reports IRConstants.TASK_LOGIN to the same listener, so the caller must repeat its request. The
 * two permit searches add one page at a time to a PermitManager, skip permits already in the
 * static FragmentPermit.permitManager and sort; conditions, professionals, related ids and
 * inspections are then fetched per record, and several methods also write shared lists and maps in
 * Common from their worker threads.
 */
package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.cytario.ir.ApiResponse;
import com.cytario.ir.MyAPICallingClass;
import com.cytario.ir.MyApiCallingClassListener;
import com.cytario.ir.MyTask;
import com.cytario.ir.datastructures.Condition;
import com.cytario.ir.datastructures.CustomFormGeneralHolds;
import com.cytario.ir.datastructures.CustomFormPrepaid;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Inspection;
import com.cytario.ir.datastructures.InspectionComparatorDate;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitComparatorDate;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.datastructures.UserDetails;
import com.cytario.ir.fragments.FragmentPermit;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages communication with the backend server.
 *
 * Runs network calls on a new background thread and reports back through a Handler created on the
 * calling thread. Each call posts its result runnable once, so the listener or an error toast runs
 * on the caller's thread.
 *
 * Builds request bodies, sends requests to the server and turns its JSON replies into the app's
 * data structures; permit records are loaded into a PermitManager.
 */
public class CommunicationModule {
    /**
     * Fallback total for a prepaid inspection form when its "Total Prepaid Inspections" key is
     * missing or holds the text "null". Nothing in this class assigns it, so parsed permits get 0
     * in that case.
     */
    private int totalPrepaid = 0;
    /**
     * Fallback for the "Jobsite Visits" count of a prepaid form, used the same way as totalPrepaid
     * and likewise left at 0 by this class.
     */
    private int jobSiteVisits = 0;
    /**
     * Log tag for the date submission below; its payload, URL and raw reply are all logged under
     * it at error level.
     */
    String TAGM = "submitAvailableDatesSuhailAPI";

    /**
     * Asks the server which candidate dates can be scheduled for one inspection and stores the
     * answer in Common. With the multiple-date apiType the candidates come from a Common helper
     * list and each schedulable date is appended to Common.arrayListScheduleDate; with the
     * single-date apiType only the date argument is sent and the outcome goes to
     * Common.stringScheduleDate, Common.canSchedulebool and Common.stringScheduleDateError. Any
     * other apiType sends no date array. The url is used as given, without space replacement.
     */
    public void submitAvailableDatesSuhailAPI(final String url, final Activity activity, final Task task, final int id, final String username, final String inspectionTypeId, final String altId, final String inspGroup, final String userId, final String date, final int apiType) {
        // new Handler() binds to the Looper of the calling thread, so this method must be called
        // from a thread that has one, usually the UI thread; the result runnable then runs there,
        // where the toasts are shown and the listener is called.
        Handler mHandler = new Handler();
        // One report per call, written by the worker thread and read by the runnable only after
        // the post, so two calls running at once do not mix their flags.
        ErrorReport error = new ErrorReport();

        // The flags are checked in a fixed order and the first one set decides the outcome; only a
        // report with none set reaches the listener. A 401 reply sets tokenExpired, so it passes
        // the earlier checks and triggers a fresh agency login.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                if (!error.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    return;
                }

                if (error.invalidRequest) {
                    Toast.makeText(activity, error.errorMessage, Toast.LENGTH_LONG).show();
                    return;
                }

                if (error.parsingError) {
                    Toast.makeText(activity, "Parsing error", Toast.LENGTH_LONG).show();
                    return;
                }
                if (error.timeout) {
                    Toast.makeText(activity, "Timed out", Toast.LENGTH_LONG).show();
                    return;
                }
                if (error.tokenExpired) {
                    // The re-login reports IRConstants.TASK_LOGIN to the same listener instead of
                    // id, and no progress dialog is passed, so the caller sees TASK_LOGIN and has
                    // to send this request again itself.
                    loadAgencyLogin(activity, task, IRConstants.TASK_LOGIN, null);
                    return;
                }
                if (error.unAuthorized) {
                    Toast.makeText(activity, "Un authorized", Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached for a 200 reply and also for replies the parsing leaves unflagged, such
                // as a status other than 200, so the listener should read the Common fields rather
                // than assume dates were found.
                task.onTaskComplete(id);
            }
        };


        // All network and JSON work runs on this new thread; every path ends at the single post at
        // the bottom of run(), so the runnable runs exactly once per call.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // With no connection only internetWorking is cleared and no request is made; the
                // runnable then shows the internet toast.
                if (Common.isInternetConnectionAvailable(activity)) {

                    try {

                        // Values are put as given; org.json treats put with a null value as
                        // removing the key, so a null argument leaves that key out of the body.
                        JSONObject payload = new JSONObject();

                        payload.put("InspectorUserName", username);
                        payload.put("inspType", inspectionTypeId);
                        payload.put("altId", altId);
                        payload.put("inspGroup", inspGroup);
                        payload.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();

                        // apiType chooses what fills InspectionDateArray: the whole candidate list
                        // or just the single date argument.
                        if (apiType == IRConstants.SUHAIL_API_MULTIPLE_DATE) {
                            // The candidates are copied one by one in their list order; an empty
                            // list sends an empty array.
                            ArrayList<String> arrayListDates = Common.datesforSuhailAPI();

                            for (int i = 0; i < arrayListDates.size(); i++) {
                                String temp = arrayListDates.get(i);
                                jsonArray.put(temp);
                            }
                            payload.put("InspectionDateArray", jsonArray);

                        } else if (apiType == IRConstants.SUHAIL_API_SINGLE_DATE) {
                            jsonArray.put(date);
                            payload.put("InspectionDateArray", jsonArray);
                        }

                        Log.e(TAGM, "payload: " + payload);

                        // A new DefaultHttpClient per call, so no connection or cookie state
                        // carries over from earlier requests.
                        HttpClient httpClient = new DefaultHttpClient();
                        Log.e(TAGM, "URL: " + url);
                        HttpPost httpPost = new HttpPost(url);

                        // Both the read timeout and the connect timeout use
                        // IRConstants.TIMEOUT_VALUE, in milliseconds as HttpConnectionParams
                        // expects.
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);

                        // The body set below is the payload's JSON text, sent under this form
                        // Content-Type header together with the app id header and the token.
                        httpPost.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
                        httpPost.setHeader("Accept", "*/*");
                        httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        // Common.userDetail must hold a token; if it is null this line throws, and
                        // the generic catch below reports it as a parsing error rather than a
                        // login problem.
                        httpPost.setHeader("Authorization", Common.userDetail.getToken());

                        // The JSON text is encoded as UTF-8, so non-ASCII names in the payload
                        // keep their characters.
                        StringEntity params = new StringEntity(payload.toString(), HTTP.UTF_8);
                        httpPost.setEntity(params);
                        HttpResponse execute = httpClient.execute(httpPost);

                        InputStream content = execute.getEntity().getContent();

                        // InputStreamReader without a charset decodes with the platform default,
                        // which is UTF-8 on Android.
                        BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                        StringBuilder total = new StringBuilder();
                        String s = null;
                        try {
                            // Each line is appended with a newline added back; org.json ignores
                            // the extra whitespace when parsing.
                            while ((s = buffer.readLine()) != null) {
                                total.append(s + "\n");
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

                        String responseText = total.toString();
                        Log.e(TAGM, "Response: " + responseText);

                        try {
// parsing
                            JSONObject jsonObject = new JSONObject(responseText);

                            Log.e("api type ", "= " + apiType);
                            Log.e("date response-> ", jsonObject.toString());

                            // A reply containing a code key is treated as an error reply, and only
                            // its status value decides which flag is set.
                            if (jsonObject.has("code")) {
                                int codeStatus = jsonObject.getInt("status");
                                // 401 means the token is no longer accepted and leads to re-login;
                                // 500 is mapped to unAuthorized. Any other status with a code key
                                // sets no flag, so the runnable calls the listener as for success.
                                if (codeStatus == 401) {
                                    error.tokenExpired = true;
                                } else if (codeStatus == 500) {
                                    error.unAuthorized = true;
                                }
                            } else {
                                // getInt throws when status is missing or not numeric, which lands
                                // in the catch below and sets parsingError.
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    JSONObject jsonResult = null;
                                    // The shared results are reset only for a 200 reply, before
                                    // any entry is read, so a failed call leaves earlier values in
                                    // place. canSchedulebool starts true and only a refused entry
                                    // in single-date mode turns it false.
                                    Common.arrayListScheduleDate.clear();
                                    Common.canSchedulebool = true;
                                    // result is optional; without it, or with an empty result
                                    // object, the cleared list and canSchedulebool true are what
                                    // remain.
                                    if (jsonObject.has("result")) {
                                        jsonResult = jsonObject.getJSONObject("result");
                                    }

                                    if (jsonResult != null && jsonResult.length() > 0) {
                                        // optJSONArray returns null when ScriptReturnMessage is
                                        // missing or not an array; the length() call in the loop
                                        // then throws and the catch sets parsingError.
                                        JSONArray jsonArrayResult = jsonResult.optJSONArray("ScriptReturnMessage");

                                        for (int i = 0; i < jsonArrayResult.length(); i++) {

                                            // optJSONObject gives null for an entry that is not an
                                            // object, and reading from it throws, which ends the
                                            // loop through the catch.
                                            JSONObject obj = jsonArrayResult.optJSONObject(i);

                                            String schedDate = obj.optString("schedDate");
                                            // canSchedule defaults to false when absent, so an
                                            // entry without it counts as refused.
                                            boolean canSchedule = obj.optBoolean("canSchedule", false);
                                            if (canSchedule) {
                                                // In multiple-date mode every schedulable date is
                                                // appended in reply order and refused ones are
                                                // simply left out, so the list holds only bookable
                                                // dates.
                                                if (apiType == IRConstants.SUHAIL_API_MULTIPLE_DATE) {
                                                    Common.arrayListScheduleDate.add(schedDate);

                                                } else if (apiType == IRConstants.SUHAIL_API_SINGLE_DATE) {
                                                    // In single-date mode each schedulable entry
                                                    // overwrites stringScheduleDate, so the last one in
                                                    // the reply wins.
                                                    Common.stringScheduleDate = schedDate;
                                                }
                                            } else {
                                                // Refusals are recorded only in single-date mode;
                                                // the first message becomes the error text, and
                                                // optString(0) yields an empty string when the array
                                                // has no first entry. A missing messages array
                                                // leaves arrayMessages null, and the read throws
                                                // into the catch.
                                                if (apiType == IRConstants.SUHAIL_API_SINGLE_DATE) {
                                                    JSONArray arrayMessages = obj.optJSONArray("messages");
                                                    String errorMsg = arrayMessages.optString(0);
                                                    Log.e("canSchedule-> " + canSchedule, jsonResult.toString());
                                                    Common.canSchedulebool = false;
                                                    Common.stringScheduleDateError = errorMsg;
                                                }
                                            }
                                        }
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse failure, including a null array or object read above, sets
                            // parsingError; flags set earlier stay, but the runnable checks
                            // parsingError before tokenExpired and unAuthorized.
                            error.parsingError = true;
                        }

                    } catch (ConnectTimeoutException e) {
                        // ConnectTimeoutException covers only a connection that could not be
                        // opened in time; a read that exceeds the socket timeout throws a
                        // different exception and is reported by the next catch as a parsing
                        // error.
                        error.timeout = true;
                    } catch (Exception e) {
                        // Catches everything else from building the payload to reading the reply,
                        // including a missing token and network errors, all shown as a parsing
                        // error toast.
                        Log.e("submitDates", "run: payload error" + e);
                        e.printStackTrace();
                        error.parsingError = true;
                    }
                } else {
                    error.internetWorking = false;
                }
                // Posting after every flag is set hands the finished report to the Handler's
                // thread, so the runnable sees the final values.
                mHandler.post(r);
            }
        }.start();
    }

    /**
     * Fetches the inspection list as raw text and hands it, unparsed, to the other Task interface
     * with the report type from that same package. onTaskCompleted(response, error, id) is called
     * for every outcome, failures included, with an empty string when nothing was read; a null
     * task gets nothing.
     */
    public void loadAllInspections(Activity activity, final com.cytario.tellus.communication.Task task, int id) {
        // Unlike the methods using new Handler(), this one posts to the main Looper, so it may be
        // called from any thread.
        Handler mHandler = new Handler(Looper.getMainLooper());
        String url = IRConstants.URL + IRConstants.INSPECTIONS;
        com.cytario.tellus.datastructures.ErrorReport error = new com.cytario.tellus.datastructures.ErrorReport();
        // Written by the worker thread and read by the runnable; the append comes before the post,
        // so the runnable receives the full text.
        StringBuilder responseInspGroup = new StringBuilder();
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // With a null task the call only performs the request; the response is then
                // discarded.
                if (task != null) {
                    Log.e("#app_loging", "response inspection group:- " + responseInspGroup.toString());
                    task.onTaskCompleted(responseInspGroup.toString(), error, id);
                }

            }
        };


        new Thread() {
            @Override
            public void run() {
                super.run();
                // The connection check runs on the worker thread; offline only clears
                // internetWorking and the listener receives an empty string.
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // Spaces in the configured URL become %20; other characters are sent
                        // unchanged.
                        String urlReplace = url.replaceAll(" ", "%20");
                        Log.e("#app_loging", "url inspection group:- " + urlReplace);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(urlReplace);
                        // The timeouts here take their value from the manager class of the
                        // communication package rather than from IRConstants.
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TellUSAccelaManager.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TellUSAccelaManager.TIMEOUT_VALUE);
                        // The GET sends JSON Content-Type and Accept headers and the token, but no
                        // app id header, unlike the POST requests in this class.
                        httpGet.setHeader(HTTP.CONTENT_TYPE, "application/json");
                        httpGet.setHeader("Accept", "application/json");
                        // A null Common.userDetail throws here and is reported through
                        // parsingError with an empty response string.
                        httpGet.setHeader("Authorization", Common.userDetail.getToken());
                        HttpResponse execute = httpClient.execute(httpGet);


                        InputStream content = execute.getEntity().getContent();

                        BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                        StringBuilder total = new StringBuilder();
                        String s = null;
                        try {
                            while ((s = buffer.readLine()) != null) {
                                total.append(s + "\n");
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
                        String response = total.toString();
                        // Only a reply that was fully read reaches this append; on any exception
                        // before it the builder stays empty.
                        responseInspGroup.append(response);
                    } catch (ConnectTimeoutException e) {
                        error.timeout = true;
                    } catch (Exception e) {
                        // Any other failure, the missing-token case included, sets parsingError;
                        // the listener is still called and must check the report.
                        error.parsingError = true;
                    }
                } else {
                    error.internetWorking = false;
                }

                mHandler.post(r);
            }
        }.start();

    }

    /**
     * Looks up a department id by name and writes it into the given permit. The reply's result
     * entries are scanned and caseType picks which department name counts: CASE_1, CASE_2 and
     * CASE_3 each match one fixed name, ignoring case. A match sets the permit's department id,
     * puts the permit back into permitManager at pos and records recordID to that id in
     * Common.hashMapDepartmentIDfromRecordID; if several entries match, the last one wins. The raw
     * reply is also handed to the listener as in loadAllInspections.
     */
    public void getAllDepartments(final String recordID, final PermitManager permitManager, final int pos, final Permit permit, Activity activity, final com.cytario.tellus.communication.Task task, int id, final String caseType) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        String url = IRConstants.URL + IRConstants.URL_SETTINGS_DEPARTMENTS;
        com.cytario.tellus.datastructures.ErrorReport error = new com.cytario.tellus.datastructures.ErrorReport();
        StringBuilder responseGetDepartments = new StringBuilder();
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // Called for every outcome; parsing problems below set no flag, so the report
                // alone does not reveal them.
                if (task != null) {
                    Log.e("#getAllDepartments", "response getAllDepartments:- " + responseGetDepartments.toString());
                    task.onTaskCompleted(responseGetDepartments.toString(), error, id);
                }

            }
        };


        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        Log.e("#getAllDepartments", "url settings departments:- " + url);
                        HttpClient httpClient = new DefaultHttpClient();
                        // This URL is used without space replacement, unlike the inspection list
                        // request.
                        HttpGet httpGet = new HttpGet(url);
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), TellUSAccelaManager.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TellUSAccelaManager.TIMEOUT_VALUE);
                        httpGet.setHeader(HTTP.CONTENT_TYPE, "application/json");
                        httpGet.setHeader("Accept", "application/json");
                        httpGet.setHeader("Authorization", Common.userDetail.getToken());
                        HttpResponse execute = httpClient.execute(httpGet);


                        InputStream content = execute.getEntity().getContent();

                        BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                        StringBuilder total = new StringBuilder();
                        String s = null;
                        try {
                            while ((s = buffer.readLine()) != null) {
                                total.append(s + "\n");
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
                        String response = total.toString();
                        // The raw text is stored for the listener before parsing starts, so it
                        // arrives even when the parse fails.
                        responseGetDepartments.append(response);
                        Log.e("#getAllDepartments", "run: " + responseGetDepartments);
                        try {
//parsing
                            JSONObject jsonObject = new JSONObject(responseGetDepartments.toString());

                            // optString turns a numeric 200 into the text "200", so the check
                            // works whether status is a number or a string; a missing status gives
                            // an empty string and skips parsing.
                            String status = jsonObject.optString("status");
                            if (status.equals("200")) {
                                // optJSONArray yields null when result is absent, and the loop's
                                // length() call then throws into the silent catch below.
                                JSONArray jsonArray = jsonObject.optJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject department = jsonArray.optJSONObject(i);
                                    String dept_name = department.optString("text");

                                    // caseType is tested once per entry; a value matching none of
                                    // the three cases leaves the permit unchanged, and a null
                                    // caseType throws into the silent catch as soon as one entry
                                    // exists.
                                    if (caseType.equalsIgnoreCase(IRConstants.CASE_1)) {

                                        if (dept_name.equalsIgnoreCase("Permit Commercial")) {
                                            String dept_id = department.optString("id");
                                            Log.e("Permit Commercial", "run: " + dept_id);
                                            permit.setDepartmentID(dept_id);
                                            // These writes happen on the worker thread before the
                                            // runnable is posted, so the permit list has already
                                            // changed when the listener hears of it.
                                            permitManager.setPermitAt(pos, permit);
                                            // The map is keyed by recordID, so a later lookup for
                                            // the same record replaces the earlier id.
                                            Common.hashMapDepartmentIDfromRecordID.put(recordID, dept_id);
                                        }

                                    } else if (caseType.equalsIgnoreCase(IRConstants.CASE_2)) {

                                        if (dept_name.equalsIgnoreCase("Permit Commercial - Electrical")) {
                                            String dept_id = department.optString("id");
                                            Log.e("Permit - Electrical", "run: " + dept_id);
                                            permit.setDepartmentID(dept_id);
                                            permitManager.setPermitAt(pos, permit);
                                            Common.hashMapDepartmentIDfromRecordID.put(recordID, dept_id);
                                        }

                                    } else if (caseType.equalsIgnoreCase(IRConstants.CASE_3)) {

                                        if (dept_name.equalsIgnoreCase("Permit Infrastructure")) {
                                            String dept_id = department.optString("id");
                                            Log.e("Permit Infrastructure", "run: " + dept_id);
                                            permit.setDepartmentID(dept_id);
                                            permitManager.setPermitAt(pos, permit);
                                            Common.hashMapDepartmentIDfromRecordID.put(recordID, dept_id);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed: no flag is set and the listener still
                            // gets the raw text with a report that shows no error.
                            e.printStackTrace();
                        }
                    } catch (ConnectTimeoutException e) {
                        error.timeout = true;
                    } catch (Exception e) {
                        error.parsingError = true;
                    }
                } else {
                    error.internetWorking = false;
                }

                mHandler.post(r);
            }
        }.start();

    }


    /**
     * Fetches the conditions on a record, its parcel and its address in one batch request and
     * stores them on the matching permit in FragmentPermit.permitManager. The batch holds three
     * relative GETs in a fixed order, and the reply's entries are matched to lists by position: 0
     * for the record, 1 for the parcel, 2 for the address. The permit whose id equals recordID,
     * ignoring case, gets all three lists and is marked as having received conditions; without a
     * result array it is only marked. Unlike most methods here, a lost connection ends quietly,
     * with neither toast nor listener call.
     */
    public void loadConditionsFromRecord(String recordID, String addressRefId, String parcelId, Activity activity, final Task taskListener, final int taskID) {

        final ErrorReport errorReport = new ErrorReport();

        // Bound to the caller's Looper, so this method must be called from a thread that has one.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // No connection ends silently: the user sees nothing and the listener is not
                // called.
                if (!errorReport.internetWorking) {
                    return;
                }
                if (errorReport.invalidRequest) {
                    Toast.makeText(activity, errorReport.errorMessage, Toast.LENGTH_LONG).show();
                    return;
                } else if (errorReport.parsingError) {
                    Toast.makeText(activity, "Parsing error", Toast.LENGTH_LONG).show();
                    return;
                } else if (errorReport.timeout) {
                    Toast.makeText(activity, "Timed out", Toast.LENGTH_LONG).show();
                } else if (errorReport.tokenExpired) {
                    // Re-login reports IRConstants.TASK_LOGIN to the same listener, so the caller
                    // has to request the conditions again.
                    loadAgencyLogin(activity, taskListener, IRConstants.TASK_LOGIN, null);
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, "Un authorized", Toast.LENGTH_LONG).show();
                } else {
                    taskListener.onTaskComplete(taskID);
                }
            }

        };

        // Each failure path posts and returns at once, and the normal path posts once at the end
        // of run(), so the runnable runs exactly once per call.
        new Thread() {

            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {

                    try {
                        // The batch endpoint comes from IRConstants with spaces turned into %20.
                        String url = IRConstants.URL + IRConstants.URL_BATCH;
                        url = url.replaceAll(" ", "%20");


                        String response = "";

                        try {

                            // batch of three requests: record, parcel and address conditions
                            JSONArray jsonArray = new JSONArray();

                            // A JSON or replace failure while building the entries is ignored, and
                            // the batch is sent with only the entries added so far.
                            try {
                                // Each template's _____ placeholder is replaced with the matching
                                // id; the order record, parcel, address must stay in step with the
                                // index mapping used when reading the reply.
                                String str = IRConstants.URL_CONDITIONS_RECORDS;
                                str = str.replace("_____", recordID);
                                JSONObject conditions_part1 = new JSONObject();
                                conditions_part1.put("method", "GET");
                                conditions_part1.put("relativeUrl", str);
                                jsonArray.put(conditions_part1);

                                str = IRConstants.URL_CONDITIONS_PARCELS;
                                str = str.replace("_____", parcelId);
                                JSONObject conditions_part2 = new JSONObject();
                                conditions_part2.put("method", "GET");
                                conditions_part2.put("relativeUrl", str);
                                jsonArray.put(conditions_part2);

                                str = IRConstants.URL_CONDITIONS_ADDRESSES;
                                str = str.replace("_____", addressRefId);
                                JSONObject conditions_part3 = new JSONObject();
                                conditions_part3.put("method", "GET");
                                conditions_part3.put("relativeUrl", str);
                                jsonArray.put(conditions_part3);

                            } catch (Exception e) {
                            }

                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(url);
                            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                                    IRConstants.TIMEOUT_VALUE);
                            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                                    IRConstants.TIMEOUT_VALUE);

                            // The body is the JSON array text, sent under a form Content-Type
                            // header together with the app id header and the token.
                            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                            httpPost.setHeader("Accept", "*/*");
                            httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                            httpPost.setHeader("Authorization", Common.userDetail.getToken());

                            // The array's toString gives the compact JSON list of the request
                            // objects, encoded as UTF-8.
                            StringEntity stringEntity = new StringEntity(jsonArray.toString(), "UTF-8");
                            httpPost.setEntity(stringEntity);


                            // using client object to get a response to the request
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            InputStream stream = null;

                            stream = httpResponse.getEntity().getContent();
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(stream));

                            StringBuilder stringBuilder = new StringBuilder();
                            String line = null;
                            try {
                                while ((line = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(line + "\n");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            response = stringBuilder.toString();

                        } catch (ConnectTimeoutException e) {
                            // A connection timeout posts and returns at once, so the parsing below
                            // is skipped.
                            errorReport.timeout = true;
                            handler.post(runnable);
                            return;
                        } catch (Exception e) {
                            // Any other request failure, including a missing token, is reported as
                            // a parsing error.
                            errorReport.parsingError = true;
                            handler.post(runnable);
                            return;
                        }

                        JSONObject jb = null;
                        JSONArray tokenDetailArray = null;
                        try {
                            jb = new JSONObject(response);
                            // A code key marks an error reply; 401 and 500 post and return, while
                            // any other status with a code key falls through to the final post
                            // with no flag, which the runnable treats as success.
                            if (jb.has("code")) {
                                // server reported an error
                                if (jb.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                    handler.post(runnable);
                                    return;
                                } else if (jb.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                    handler.post(runnable);
                                    return;
                                }

                            } else {
                                // server returned the right response
                                if (jb.getInt("status") == 200) {

                                    if (jb.has("result")) {
                                        tokenDetailArray = jb.getJSONArray("result");
                                    }
                                    // The outer result holds one entry per sub-request; an absent
                                    // or empty array counts as no conditions at all.
                                    if (tokenDetailArray != null && tokenDetailArray.length() > 0) {
                                        JSONArray result_array_each = tokenDetailArray;
                                        ArrayList<Condition> arrayListConditions = new ArrayList<Condition>();
                                        ArrayList<Condition> arrayListConditions_addresses = new ArrayList<Condition>();
                                        ArrayList<Condition> arrayListConditions_parcels = new ArrayList<Condition>();

                                        for (int i = 0; i < result_array_each.length(); i++) {
                                            JSONObject jsonObjectBatchArray = result_array_each.getJSONObject(i);
                                            JSONArray resultArray;

                                            // A sub-request without its own result array is
                                            // skipped, but i still advances, so the entries after
                                            // it keep their positions.
                                            if (jsonObjectBatchArray.has("result")) {
                                                resultArray = jsonObjectBatchArray.getJSONArray("result");
                                            } else {
                                                continue;
                                            }

                                            for (int eachIndex = 0; eachIndex < resultArray.length(); eachIndex++) {
                                                JSONObject conditionObject = resultArray.getJSONObject(eachIndex);
                                                Condition condition = new Condition();
                                                // Each field is copied only when its key is present;
                                                // missing ones stay at whatever Condition starts
                                                // with.
                                                if (conditionObject.has("id")) {
                                                    condition.setId(conditionObject.getString("id"));
                                                }
                                                if (conditionObject.has("name")) {
                                                    condition.setName(conditionObject.getString("name"));
                                                }
                                                if (conditionObject.has("shortComments")) {
                                                    condition.setShortComments(conditionObject.getString("shortComments"));
                                                }
                                                if (conditionObject.has("status")) {
                                                    // status is read in its own try, so a malformed
                                                    // status is ignored, whereas a malformed severity,
                                                    // activeStatus, type or group throws to the outer
                                                    // catch and aborts the whole load with parsingError.
                                                    try {
                                                        condition.setStatusText(conditionObject.getJSONObject("status").getString("text"));
                                                        condition.setStatusValue(conditionObject.getJSONObject("status").getString("value"));
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                                if (conditionObject.has("severity")) {
                                                    condition.setSeverityText(conditionObject.getJSONObject("severity").getString("text"));
                                                    condition.setSeverityValue(conditionObject.getJSONObject("severity").getString("value"));
                                                }
                                                if (conditionObject.has("activeStatus")) {
                                                    condition.setActiveStatusText(conditionObject.getJSONObject("activeStatus").getString("text"));
                                                    condition.setActiveStatusValue(conditionObject.getJSONObject("activeStatus").getString("value"));
                                                }
                                                if (conditionObject.has("type")) {
                                                    condition.setTypeText(conditionObject.getJSONObject("type").getString("text"));
                                                    condition.setTypeValue(conditionObject.getJSONObject("type").getString("value"));
                                                }
                                                if (conditionObject.has("group")) {
                                                    condition.setGroupText(conditionObject.getJSONObject("group").getString("text"));
                                                    condition.setGroupValue(conditionObject.getJSONObject("group").getString("value"));
                                                }

                                                // now we need to store it in correct arraylist according to i
                                                if (i == 0) {
                                                    arrayListConditions.add(condition);
                                                } else if (i == 1) {
                                                    arrayListConditions_parcels.add(condition);
                                                } else if (i == 2) {
                                                    arrayListConditions_addresses.add(condition);
                                                }
                                            }
                                        }

                                        errorReport.recordsFound = true;

                                        // FragmentPermit.permitManager is static shared state
                                        // written here from the worker thread; only the first
                                        // permit whose id matches recordID, ignoring case, is
                                        // updated.
                                        for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                            if (FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase(recordID)) {
                                                FragmentPermit.permitManager.getPermitAt(i).setArrayListConditions(arrayListConditions);
                                                FragmentPermit.permitManager.getPermitAt(i).setAddressConditions(arrayListConditions_addresses);
                                                FragmentPermit.permitManager.getPermitAt(i).setParcelConditions(arrayListConditions_parcels);
                                                // conditionsReceived records that a load finished,
                                                // so it is set whether or not any conditions came
                                                // back.
                                                FragmentPermit.permitManager.getPermitAt(i).setConditionsReceived(true);
                                                break;
                                            }
                                        }
                                    } else {
                                        // With no conditions the permit is only marked as received
                                        // and keeps whatever condition lists it already had.
                                        for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                            if (FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase(recordID)) {
                                                FragmentPermit.permitManager.getPermitAt(i).setConditionsReceived(true);
                                                break;
                                            }
                                        }
                                        errorReport.recordsFound = false;
                                    }

                                }


                            }

                        } catch (Exception e) {
                            // Any JSON error in the reply, such as a non-object severity, posts
                            // parsingError and returns without touching the permit list further.
                            errorReport.parsingError = true;
                            handler.post(runnable);
                            return;
                        }


                    } catch (Exception e) {
                        // Catches failures before the request, such as building the URL; execution
                        // then continues to the final post.
                        errorReport.parsingError = true;
                    }


                } else {
                    errorReport.internetWorking = false;
                }

                handler.post(runnable);
            }
        }.start();

    }

    /**
     * Checks a user's own name and password against the login endpoint and reports only success or
     * the kind of failure. The form sends the client id and secret constants with the given
     * credentials, a citizen identity provider and the scope "records parcels". A reply with
     * error_description is a failed login; any other reply without a code key counts as success,
     * and none of its fields are read here.
     */
    public void loadRegistrationLogin(Activity activity, final Task taskListener, final int taskID, final ProgressDialog progressDialog, final String userName, final String password) {

        final ErrorReport errorReport = new ErrorReport();

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Every failure dismisses the optional progress dialog; on success the dialog is
                // left open for the listener to close.
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.invalidRequest) {
                    Common.showSimpleMessageDialog("Invalid username and password", "", activity);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.parsingError) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.unAuthorized || errorReport.tokenExpired) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    taskListener.onTaskComplete(taskID);
                }
            }

        };

        new Thread() {

            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        String url = IRConstants.URL + IRConstants.URL_LOGIN_AGENCY;
                        url = url.replaceAll(" ", "%20");

                        String response = "";

                        try {
                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(url);
                            HttpConnectionParams.setSoTimeout(httpClient.getParams(),
                                    IRConstants.TIMEOUT_VALUE);
                            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                                    IRConstants.TIMEOUT_VALUE);


                            // add the post method headers and parameters
                            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                            httpPost.setHeader("Accept", "*/*");

                            // The capacity of 2 is only an initial size; the list grows to hold
                            // the nine pairs added below.
                            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(2);

                            urlParameters.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_CIVIC_APPID));
                            urlParameters.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_CIVIC_APPSECRET));
                            urlParameters.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
                            urlParameters.add(new BasicNameValuePair("username", userName));
                            urlParameters.add(new BasicNameValuePair("password", password));
                            urlParameters.add(new BasicNameValuePair("id_provider", "citizen"));
                            urlParameters.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
                            urlParameters.add(new BasicNameValuePair("scope", "records parcels"));
                            urlParameters.add(new BasicNameValuePair("agency_name", IRConstants.ACCELA_AGENCY_NAME));

                            // UrlEncodedFormEntity percent-encodes each name and value, so special
                            // characters in the password reach the server intact.
                            httpPost.setEntity(new UrlEncodedFormEntity(urlParameters));


                            // using client object to get a response to the request
                            HttpResponse httpResponse = httpClient.execute(httpPost);
                            InputStream stream = null;

                            stream = httpResponse.getEntity().getContent();
                            BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(stream));

                            StringBuilder stringBuilder = new StringBuilder();
                            String line = null;
                            try {
                                while ((line = bufferedReader.readLine()) != null) {
                                    stringBuilder.append(line + "\n");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            response = stringBuilder.toString();

                        } catch (ConnectTimeoutException e) {
                            // A timeout, and below it any other failure, posts at once and
                            // returns, so each path posts the runnable a single time.
                            errorReport.timeout = true;
                            handler.post(runnable);
                            return;
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                            handler.post(runnable);
                            return;
                        }

                        JSONObject jb = null;
                        try {
                            jb = new JSONObject(response);
                            // A code key with a status other than 401 or 500 sets no flag and
                            // continues to the final post as a success.
                            if (jb.has("code")) {
                                // server reported an error
                                if (jb.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                    handler.post(runnable);
                                    return;
                                } else if (jb.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                    handler.post(runnable);
                                    return;
                                }

                            } else {
                                // due to some error in user credentials
                                if (jb.has("error_description")) {
                                    errorReport.invalidRequest = true;
                                    errorReport.errorMessage = jb.getString("error_description");
                                    handler.post(runnable);
                                    return;
                                }

                            }

                        } catch (Exception e) {
                            errorReport.parsingError = true;
                            handler.post(runnable);
                            return;
                        }

                    } catch (Exception e) {
                        // Failures before the request, like building the URL, fall through to the
                        // final post with parsingError.
                        errorReport.parsingError = true;
                    }

                } else {
                    errorReport.internetWorking = false;
                }
                handler.post(runnable);
            }
        }.start();
    }

    /**
     * Logs in to the agency and stores the received access token.
     *
     * @param activity
     * @param task
     * @param taskId
     */
    public void loadAgencyLogin(final Activity activity, final Task task, final int taskId, final ProgressDialog progressDialog) {
        // Bound to the caller's Looper; the other methods call this from their result runnables,
        // which already run on such a thread.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Failures toast and dismiss the optional dialog; success calls
                // task.onTaskComplete(taskId), and every caller in this class passes
                // IRConstants.TASK_LOGIN as taskId.
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.invalidRequest) {
                    // invalidRequest shows the server's error_description as the toast text.
                    Toast.makeText(activity, errorReport.errorMessage, Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.parsingError) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.unAuthorized || errorReport.tokenExpired) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    // Success means no flag was set, which also covers a reply with no
                    // access_token; the listener is told even though the token was not replaced.
                    task.onTaskComplete(taskId);

                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        String strUrl = IRConstants.URL + IRConstants.URL_LOGIN_AGENCY;
                        strUrl = strUrl.replaceAll(" ", "%20");
                        HttpClient client = new DefaultHttpClient();
                        HttpPost request = new HttpPost(strUrl);
                        // Socket and connection timeouts
                        HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);

                        request.setHeader("Content-Type",
                                "application/x-www-form-urlencoded");
                        request.setHeader("Accept", "*/*");
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                                2);

                        // All credentials come from IRConstants, so this login uses the configured
                        // account and never the user's input.
                        nameValuePairs.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_AGENCY_APPID));
                        nameValuePairs.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_AGENCY_APPSECRET));
                        nameValuePairs.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
                        nameValuePairs.add(new BasicNameValuePair("username", IRConstants.ACCELA_GRANT_USERNAME));
                        nameValuePairs.add(new BasicNameValuePair("password", IRConstants.ACCELA_GRANT_PASSWORD));
                        nameValuePairs.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
                        nameValuePairs.add(new BasicNameValuePair("scope", IRConstants.ACCELA_SCOPE));
                        nameValuePairs.add(new BasicNameValuePair("agency_name", IRConstants.ACCELA_AGENCY_NAME));
                        request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        // Execute your request and catch response
                        HttpResponse response = client.execute(request);
                        InputStream in = response.getEntity().getContent(); //Get the data in the entity
                        BufferedReader bReader = new BufferedReader(
                                new InputStreamReader(in));
                        StringBuilder s = new StringBuilder();
                        String line = null;
                        try {
                            while ((line = bReader.readLine()) != null) {
                                s.append(line + "\n");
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
                        String strResponse = s.toString();
                        try {
                            JSONObject jsonObj = new JSONObject(strResponse);
                            // Error replies with a code key flag 401 or 500; a login rejected with
                            // error_description becomes invalidRequest with the server's text.
                            if (jsonObj.has("code")) {
                                if (jsonObj.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;

                                } else if (jsonObj.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;

                                }
                            } else if (jsonObj.has("error_description")) {
                                errorReport.invalidRequest = true;
                                errorReport.errorMessage = jsonObj.getString("error_description");
                            } else {
                                // The same text is parsed a second time; the result holds the same
                                // content as jsonObj.
                                JSONObject jObject = new JSONObject(strResponse);
                                if (jObject.has("access_token")) {
                                    String strToken = jObject.getString("access_token");
                                    // An empty token clears Common.userDetail, after which every
                                    // method that reads Common.userDetail.getToken() throws and
                                    // reports a parsing error until a later login succeeds.
                                    if (strToken.equals("")) Common.userDetail = null;
                                    else {
                                        // A new UserDetails replaces the previous one, so only the
                                        // token is kept and any other data on the old object is
                                        // dropped.
                                        Common.userDetail = new UserDetails();
                                        Common.userDetail.setToken(strToken);
                                        Log.e("strToken", "run: token received");

                                    }

                                }
                            }
                        } catch (Exception ex) {
                            // A reply that is not a JSON object, or a non-string access_token,
                            // lands here.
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
        }.start();
    }


    /**
     * Searches professionals by business name and license number and adds
     * the first match to the permit manager.
     *
     * @param activity
     * @param task
     * @param taskId
     */
    public void searchProfessionalsFromBackEnd(final PermitManager permitManager, final Activity activity, final Task task, final int taskId, final String strBusinessName, final String strLicenseNumber, final ProgressDialog progressDialog) {
        // Posts to the main Looper, so this method may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ErrorReport errorReport = new ErrorReport();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.parsingError) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_parse), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.tokenExpired) {
                    // An expired token triggers agency login with the same dialog, which that
                    // login dismisses on failure; on success the listener receives TASK_LOGIN
                    // instead of taskId.
                    loadAgencyLogin(activity, task, IRConstants.TASK_LOGIN, progressDialog);
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    // Success includes a reply with an empty result, in which case permitManager
                    // is unchanged.
                    task.onTaskComplete(taskId);
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        String strUrl = IRConstants.URL + IRConstants.URL_PROFESSIONALS_V4;
                        // The values are percent-encoded as they fill the placeholders. For example,
                        // the business name "ACME & CO" ends up as "ACME%20%26%20CO".
                        strUrl = strUrl.replace("LICENSENUMBER", Uri.encode(strLicenseNumber));
                        strUrl = strUrl.replace("BUSINESSNAME", Uri.encode(strBusinessName));
                        // Uri.encode has already turned spaces in both values into %20, so this
                        // only affects spaces in the URL template itself.
                        strUrl = strUrl.replaceAll(" ", "%20");
                        URL url = new URL(strUrl);
                        // URLConnection is used here instead of HttpClient, and no timeouts are
                        // set on it, so the platform defaults apply.
                        URLConnection conn = url.openConnection();
                        conn.setRequestProperty("x-accela-appid",
                                IRConstants.ACCELA_AGENCY_APPID);
                        conn.setRequestProperty("Authorization", Common.userDetail.getToken());
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");
                        // The cast to HttpURLConnection holds for http and https URLs;
                        // Common.validateHeaderFields supplies the stream that is read below.
                        InputStream in = Common.validateHeaderFields((HttpURLConnection) conn); //Get the data in the entity
                        BufferedInputStream buf = new BufferedInputStream(in);
                        // ByteArrayBuffer starts at 400 bytes and grows as bytes are appended;
                        // reading one byte per call stays cheap because BufferedInputStream fills
                        // its buffer in blocks.
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        int current;
                        while ((current = buf.read()) != -1) {
                            baf.append((byte) current);
                        }

                        // new String(bytes) decodes with the platform default charset, UTF-8 on
                        // Android.
                        String strResponse = new String(baf.toByteArray());
                        try {
                            JSONObject jsonObj = new JSONObject(strResponse);
                            if (jsonObj.has("code")) {
                                if (jsonObj.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;

                                } else if (jsonObj.getInt("status") == 500) {

                                    errorReport.unAuthorized = true;
                                }
                            } else if (jsonObj.has("result")) {
                                JSONArray array = jsonObj.getJSONArray("result");
                                if (array.length() > 0) {
                                    Permit permit = new Permit();
                                    JSONObject object = array.getJSONObject(0);
                                    permit.setBusinessName(object.getString("businessName"));
                                    // The license number goes into the permit's customId field, so
                                    // this Permit carries a professional rather than a record.
                                    permit.setCustomId(object.getString("licenseNumber"));
                                    // Appended from the worker thread before the runnable is
                                    // posted, so the list already holds the entry when the
                                    // listener runs.
                                    permitManager.addPermit(permit);
                                }
                            }
                        } catch (Exception ex) {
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
        }.start();
    }




	
	
	/**
	 * Searches records by professional, address parts and permit number, one page of ten starting
	 * at PAGE_OFFSET, and appends new permits to permitManager. The body is built by editing a
	 * JSON string, with each value escaped by JSONObject.quote. Each record whose id is already in
	 * FragmentPermit.permitManager is skipped; the rest are parsed with their holds and prepaid
	 * forms, the new page is sorted on its own, every loadMore row is removed and hasMore is
	 * stored for paging.
	 */
	public void loadPermitRecordsFromBackend(final int PAGE_OFFSET, final PermitManager permitManager, final Activity activity, final Task taskListener, final int taskID, final String strBusinessName, final String strLicenseNumber, final String strPermitNumber, final String strStreetNo, final String strStreetName, final String strStreetSuffix, final String strPermitType, final ProgressDialog progressDialog){
		
		// Bound to the caller's Looper, so the search must start from a thread that has one.
		final Handler handler = new Handler();
		
		final ErrorReport errorReport= new ErrorReport();
		
		// Flags are checked in a fixed order, the first match winning: connection, parsing,
		// timeout, expired token, unauthorized, then no records.
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				// Each failure shows its toast, dismisses the dialog and returns; a parsing error
				// shows the no-records text rather than a parse message.
				if(errorReport.internetWorking==false){
					Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					return;
				}
				if(errorReport.parsingError==true){
					Toast.makeText(activity, activity.getString(R.string.ir_txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					return;
				}
				if(errorReport.timeout==true){
					Toast.makeText(activity, activity.getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					return;
				}
				if(errorReport.tokenExpired==true){
					// Re-login passes the dialog along; the listener then receives TASK_LOGIN and
					// has to repeat the search.
					loadAgencyLogin(activity,taskListener,IRConstants.TASK_LOGIN,progressDialog);
					return;
				}
				
				if(errorReport.unAuthorized==true){
					Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					return;
				}
				// When nothing was found the toast is shown and the dialog dismissed, but there is
				// no return, so the listener is still called with taskID.
				if(errorReport.recordsFound==false){
					Toast.makeText(activity, activity.getString(R.string.ir_txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();					
				}
				
				taskListener.onTaskComplete(taskID);
							
			}
		};
		
		Thread thread = new Thread(){
			
			public void run(){
				
				super.run();
								
				if(Common.isInternetConnectionAvailable(activity)){
					
					try {
						
						String requestURL="";
						
						requestURL=IRConstants.URL+IRConstants.URL_SEARCH_RECORDS;
						
						// The URL template's OFFSET, LIMIT and LANG markers become the page
						// offset, a page size of 10 and an empty language.
						requestURL=requestURL.replace("OFFSET", PAGE_OFFSET+"");
						requestURL=requestURL.replace("LIMIT", "10");
						requestURL=requestURL.replace("LANG", "");
						
						HttpClient client = new DefaultHttpClient();
						HttpPost request = new HttpPost(requestURL);
						HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
						HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
						request.setHeader("Content-Type", "application/x-www-form-urlencoded");
						request.setHeader("Accept", "*/*");
						request.setHeader("x-accela-appid",IRConstants.ACCELA_AGENCY_APPID);
						request.setHeader("Authorization", Common.userDetail.getToken());
						
						//Body Parameters
						String params= "{\"professional\":{\"businessName\": "+JSONObject.quote(strBusinessName)+",\"licenseNumber\": "+JSONObject.quote(strLicenseNumber)+"}}";
						
						// Removing one closing brace reopens the top-level object; the new address
						// object is then closed with two braces, one for itself and one for the
						// top level.
						if(strStreetName.length()>0){
							params = params.substring(0, params.length()-1);	
							params = params+",\"address\": {\"streetName\": "+JSONObject.quote(strStreetName)+"}}";
						}
						
						// After dropping the top-level brace, an existing address object is
						// reopened by dropping one more, and streetStart is added inside it. With
						// street name Main and number 12 the body ends "address": {"streetName":
						// "Main","streetStart": "12"}}.
						if(strStreetNo.length()>0){
							params = params.substring(0, params.length()-1);
							if(params.contains("address")){
								params = params.substring(0, params.length()-1);
								params = params+",\"streetStart\": "+JSONObject.quote(strStreetNo)+"}}";
							}
							else{
								params = params+",\"address\": {\"streetStart\": "+JSONObject.quote(strStreetNo)+"}}";	
							}							
						}
						
						// The suffix goes in as a nested {"value": ...} object, reusing or opening
						// the address object the same way as the street number.
						if(strStreetSuffix.length()>0){
							params = params.substring(0, params.length()-1);
							if(params.contains("address")){
								params = params.substring(0, params.length()-1);
								params = params +",\"streetSuffix\" : { \"value\":"+ JSONObject.quote(strStreetSuffix)+"}  }}";								
							}
							else{
								params = params +",\"address\": {\"streetSuffix\" : { \"value\":"+ JSONObject.quote(strStreetSuffix)+"}  }}";
							}						
						}
						
						// The permit number becomes customId at the top level, beside professional
						// and address.
						if(strPermitNumber.length()>0){
							params = params.substring(0, params.length()-1);
							params = params+", \"customId\": "+JSONObject.quote(strPermitNumber)+"}";
						}						
						params = params.replace("statusValue", "\""+"Permit Issued"+"\"");
						
						Log.e("#app_loging", "param search:- "+params.toString());
												
						StringEntity se = null;
						se = new StringEntity(params,"UTF-8");
						request.setEntity(se);
						HttpResponse response = null;
						HttpEntity httpEntity = null;
						response = client.execute(request);
						httpEntity = response.getEntity();
						InputStream in =  httpEntity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		                StringBuilder sb = new StringBuilder();
		                String lines= null;
		                String result;

		                try {		                    
		                    while ((lines = reader.readLine()) != null ) {
		                        sb.append(lines+"\n");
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
		                
		                // The whole reply is held as text before parsing starts.
		                result = sb.toString();
					
						try {
							
							JSONObject mJob = new JSONObject(result);
							
							// A code key marks an error reply: 401 sets tokenExpired for re-login
							// and 500 sets unAuthorized; other statuses set nothing.
							if(mJob.has("code")){
								int status = mJob.getInt("status");
								if(status==401){
									errorReport.tokenExpired=true;
								}
								else if(mJob.getInt("status")==500){
									errorReport.unAuthorized=true;		
								}
							}
							else{
								JSONArray result1=null;
								
								// Only a 200 reply is read; any other status adds nothing to
								// permitManager.
								if(mJob.getInt("status")==200){
									
									if(mJob.has("result") ){
										// page is read whenever result exists, so a missing page
										// object throws and the whole page is reported as a
										// parsing error.
										JSONObject page=mJob.getJSONObject("page");
										boolean hasMore=page.getBoolean("hasmore");
										// hasMore is stored before the records are parsed, so it
										// changes even if the parsing below fails.
										permitManager.setHasMore(hasMore);
										result1 = mJob.getJSONArray("result");										
									}
								
									// An absent or empty result sets recordsFound false, which
									// shows the no-records toast.
									if(result1!=null && result1.length()>0 ){
										try {	
											
											// pageStart is the size before this page is appended,
											// marking where the new permits begin.
											int pageStart = permitManager.getSize();
											for(int i=0;i<result1.length(); i++){
												
												// Each record is parsed in its own try: a bad field
												// skips that record and the loop goes on with the
												// next.
												try {										
													
													Permit permit = new Permit();
													
													JSONObject json_obj = result1.getJSONObject(i);
													
													if(json_obj.has("parcels")){
														// Only the first parcel's number is kept.
														permit.setParcelId(json_obj.getJSONArray("parcels").getJSONObject(0).getString("parcelNumber"));
													}
													
													if(json_obj.has("constructionType")){
														String constructionTypeText = json_obj.getJSONObject("constructionType").getString("text").toLowerCase();
														// The text is lower-cased and shortened to com or
														// res when it starts with those letters, so
														// "Commercial" becomes com; other texts stay whole
														// in lower case.
														if(constructionTypeText.startsWith("com")){
															constructionTypeText="com";
														}
														if(constructionTypeText.startsWith("res")){
															constructionTypeText="res";
														}
														permit.setConstructionTypeText(constructionTypeText);
														permit.setConstructionTypeValue(json_obj.getJSONObject("constructionType").getString("value"));
													}
													
													if(json_obj.has("serviceProviderCode")){
														permit.setServiceProviderCode(json_obj.getString("serviceProviderCode"));
													}
													
													if(json_obj.has("id")){
														permit.setId(json_obj.getString("id"));
													}
													
													if(json_obj.has("customId")){
														permit.setCustomId(json_obj.getString("customId"));
													}
													
													// The fields read so far include the id needed for
													// the duplicate test; the rest of the record is
													// parsed only for permits not already listed.
													boolean flag = false;
													
													// skip permits that are already listed
													if(FragmentPermit.permitManager!=null){
														// A permit is a duplicate when its id equals,
														// ignoring case, the id of any permit in the static
														// list.
														for(int j=0;j<FragmentPermit.permitManager.getSize();j++){
															Permit mPermit =FragmentPermit.permitManager.getPermitAt(j); 
															if(mPermit.getId().equalsIgnoreCase(permit.getId())){
																flag = true;
																break;
															}
														}
													}
													
													if(flag){
														continue;
													}
																	
													if(json_obj.has("name")){
														permit.setName(json_obj.getString("name"));
													}										
													
													if(json_obj.has("description")){
														// The description is lower-cased and its first
														// character capitalized, so "NEW DECK" becomes "New
														// deck"; an empty description is left as it is.
														permit.setDescription(json_obj.getString("description").toLowerCase());
														StringBuilder sb1 = new StringBuilder(permit.getDescription());
														if(sb1.length()>0){
															sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
														}
														permit.setDescription(sb1.toString());	
													}
													
													// The type object supplies three fields: type, id
													// and text.
													if(json_obj.has("type")){
														permit.setType(json_obj.getJSONObject("type").getString("type"));
													}
													
													if(json_obj.has("type")){
														permit.setTypeId(json_obj.getJSONObject("type").getString("id"));
													}
													
													if(json_obj.has("type")){
														permit.setTypeDisplay(json_obj.getJSONObject("type").getString("text"));
													}
																	
													if(json_obj.has("openedDate")){
														// openedDate must match yyyy-MM-dd HH:mm:ss; it is
														// stored as yyyy-MM-dd and as epoch milliseconds. A
														// value that does not match throws ParseException
														// and the record is skipped.
														String inputPattern = "yyyy-MM-dd HH:mm:ss";
														String outputPattern = "yyyy-MM-dd";
														
														SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
														SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
														
														String strDateToParse = json_obj.getString("openedDate");
														Date date= inputFormat.parse(strDateToParse);
														
														permit.setOpenedDate(outputFormat.format(date));
														permit.setDateTimeStamp(String.valueOf(date.getTime()));
													}		
													
													// The managed id is the record id with the service
													// provider code and its dash removed, then trimmed;
													// for code ABC and id ABC-REC1 it becomes REC1.
													String strManageIDtoParse = permit.getServiceProviderCode()+"-";
													
													permit.setIdManaged(permit.getId().replace(strManageIDtoParse, "").trim());
													
													if(json_obj.has("status")){
														permit.setStatus(json_obj.getJSONObject("status").getString("value"));
													}
													
													if(json_obj.has("balance")){
														permit.setBalance(json_obj.getString("balance"));
													}											
													
													String strBusinessName="";
													String strFirstName="";
													String strLastName="";
													String strEmail="";
													String strPhone="";										
													
													// Only the first professional is read, and each
													// missing field becomes an empty string.
													if(json_obj.has("professionals")){
														JSONObject jsonObj1 = json_obj.getJSONArray("professionals").getJSONObject(0);
														strBusinessName = jsonObj1.has("businessName") ?  jsonObj1.getString("businessName") : "";										
														strFirstName = jsonObj1.has("firstName") ? jsonObj1.getString("firstName") : "";
														strLastName = jsonObj1.has("lastName") ? jsonObj1.getString("lastName") : "";
														strPhone = jsonObj1.has("phone1") ? jsonObj1.getString("phone1") : "";
														strEmail = jsonObj1.has("email") ? jsonObj1.getString("email") : "";
														
														permit.setBusinessName(strBusinessName);
														permit.setFirstName(strFirstName);
														permit.setLastName(strLastName);
														permit.setEmail(strEmail);
														permit.setPhone(strPhone);
													}	
											
													String address = "";
													
													if(json_obj.has("addresses")){
														
														try {
														
															JSONArray addresses = json_obj.getJSONArray("addresses");
															// Every entry whose isPrimary is y, ignoring case,
															// sets the reference id, so the last such entry
															// wins; the address text below still comes from
															// entry 0.
															for(int k=0;k<addresses.length();k++){
																
																JSONObject addressObject = addresses.getJSONObject(k);
																if(addressObject.has("isPrimary")){
																	if(addressObject.getString("isPrimary").equalsIgnoreCase("y")){
																		permit.setAddressRefId(addressObject.getString("refAddressId"));
																	}
																}
															}
															
															JSONObject json_addresses = addresses.getJSONObject(0);								
															
															String addressStreetSuffix = "";
															// Suffix and direction are optional; when absent
															// they stay empty strings.
															try {
																addressStreetSuffix  = json_addresses.getJSONObject("streetSuffix").getString("value");
															} catch (Exception e) {}
															
															String addressDirection = "";
															try {
																addressDirection  = json_addresses.getJSONObject("direction").getString("value");
															} 
															catch (Exception e) {}
															
															// Pieces are joined with spaces in the order number,
															// direction, street, suffix, city, state, postal
															// code. An empty piece still gets a space after the
															// text before it, so a missing direction leaves two
															// spaces after the number; a missing required piece
															// stops the joining and keeps the text built so far.
															try {
																permit.setAddressSteetStart(json_addresses.getString("streetStart"));
																permit.setAddressStreetName(json_addresses.getString("streetName"));
																permit.setAddressStreetSuffix(addressStreetSuffix);
																
																address = address+json_addresses.getString("streetStart");												
																if(address.length()>0) address += " ";
																address += addressDirection;																			
																String StreetName = json_addresses.getString("streetName");												
																if(address.length()>0) address += " ";
																address += StreetName;																			
																if(address.length()>0) address += " ";
																address += addressStreetSuffix;																			
																String CityName = json_addresses.getString("city");												
																if(address.length()>0) address += " ";
																address += CityName;	
																
																String StateName = json_addresses.getJSONObject("state").getString("value");
																if(address.length()>0) address += " ";
																address += StateName;	
																
																String ZipCode = json_addresses.getString("postalCode");																
																if(address.length()>0) address += " ";
																address += ZipCode;														
																
															} catch (Exception e) {															
															}																	
															
															
														} catch (Exception e1) {
															// Reached when addresses is not an array or is
															// empty; the address text is then empty.
															address="";
														}
														
																									
													}
													
													permit.setAddress(address);
													
													
													if(json_obj.has("customForms")){															
														
														JSONArray customForms = json_obj.getJSONArray("customForms");
														for(int k=0;k<customForms.length();k++ ){
															
															JSONObject customFormObject = customForms.getJSONObject(k);
															
															// getString throws when a form has no id, which
															// skips the whole record through the record's catch.
															String idString = customFormObject.getString("id");
															
															// Only forms whose id contains GENERAL.cHOLD(S) or
															// PREPAID.cINSPECTION are read; any other form is
															// ignored. Each missing hold field becomes an empty
															// string.
															if(idString.contains("GENERAL.cHOLD(S)")){
																		
																String holdFrame = "";
																String holdFirstFloor = "";
																String holdFoundation = "";
																String holdPostConstruction = "";
																String holdReasonForHold = "";
																String holdFinal = "";
																String holdIssuance = "";
																String holdAppliedBy = "";
																String holdOccupancy = "";
																String holdGreenHalo = "";
																
																holdFrame = customFormObject.has("Hold Frame") ? customFormObject.getString("Hold Frame") : "";
																holdFirstFloor = customFormObject.has("Hold First Floor") ? customFormObject.getString("Hold First Floor") : "";
																holdFoundation = customFormObject.has("Hold Foundation") ? customFormObject.getString("Hold Foundation") : "";
																holdPostConstruction = customFormObject.has("Post Construction Monitoring Required") ? customFormObject.getString("Post Construction Monitoring Required") : "";
																holdReasonForHold = customFormObject.has("Reason For Hold") ? customFormObject.getString("Reason For Hold") : "";
																holdFinal = customFormObject.has("Hold Final") ? customFormObject.getString("Hold Final") : "";
																holdIssuance = customFormObject.has("Hold Issuance") ? customFormObject.getString("Hold Issuance") : "";
																holdAppliedBy = customFormObject.has("Hold Applied By") ?  customFormObject.getString("Hold Applied By") : "";
																holdOccupancy = customFormObject.has("Hold Certificate Of Occupancy") ? customFormObject.getString("Hold Certificate Of Occupancy") : "";
																holdGreenHalo = customFormObject.has("Hold Final - Green Halo") ? customFormObject.getString("Hold Final - Green Halo") : "";
																
																
																CustomFormGeneralHolds customFormGeneralHolds = new CustomFormGeneralHolds(idString, 
																		holdFrame,
																		holdFirstFloor,
																		holdFoundation,
																		holdPostConstruction,
																		holdReasonForHold, 
																		holdFinal,
																		holdIssuance, 
																		holdAppliedBy,
																		holdOccupancy,
																		holdGreenHalo);
																permit.setCustomFormGeneralHolds(customFormGeneralHolds);
																
															}
															else if(idString.contains("PREPAID.cINSPECTION")){
																
																// A missing key, or one holding the text "null",
																// falls back to the class fields (0) for the total
																// and the jobsite visits and to -1 for the used
																// count, so a missing used count reads as -1 rather
																// than 0.
																int totalPrepaidRemaining = totalPrepaid;
																int usedPrepaidRemaining=-1;
																int jobSiteVisitRemaining = jobSiteVisits;
																
																if(customFormObject.has("Total Prepaid Inspections") && !customFormObject.getString("Total Prepaid Inspections").equals("null")){
																	// getInt accepts a number or a numeric string; any
																	// other text throws and skips the record.
																	totalPrepaidRemaining=customFormObject.getInt("Total Prepaid Inspections");
																}
																
																if(customFormObject.has("Prepaid Inspections") && !customFormObject.getString("Prepaid Inspections").equals("null")){
																	usedPrepaidRemaining=customFormObject.getInt("Prepaid Inspections");
																}
																	
																if(customFormObject.has("Jobsite Visits") && !customFormObject.getString("Jobsite Visits").equals("null") ){
																	jobSiteVisitRemaining=customFormObject.getInt("Jobsite Visits");
																}															
																
																CustomFormPrepaid customFormPrepaid = new CustomFormPrepaid(idString, 
																		totalPrepaidRemaining, 
																		usedPrepaidRemaining, 
																		jobSiteVisitRemaining);
																
																permit.setCustomFormPrepaid(customFormPrepaid);
																
																																
															}												
															
																
														}
													}
													
													// Only records that passed the duplicate test and
													// parsed fully reach this append.
													permitManager.addPermit(permit);
													
													
												} catch (Exception e) {
													e.printStackTrace();
												}	
												
												
											}
											
											PermitComparatorDate permitComparatorDate = new PermitComparatorDate();
											
											// Sorts only this page's permits, so they stay after
											// those of earlier pages.
											Collections.sort(permitManager.getPermitList().subList(pageStart, permitManager.getSize()), permitComparatorDate);
											
											if(progressDialog!=null)		
												progressDialog.dismiss();	
											
											// drop the "load more" placeholder, the last row before this page
											for(int i=permitManager.getSize()-1;i>=0;i--){
												Permit permit1 = new Permit();
												permit1 = permitManager.getPermitAt(i);
												
												// Every row named loadMore, ignoring case, is
												// removed; walking from the end keeps the lower
												// indices valid after each removal.
												if(permit1.getName().equalsIgnoreCase("loadMore")){
													permitManager.removePermitAt(i);
												}
											}
											
											// recordsFound is true even if every record was
											// skipped as a duplicate or as unreadable.
											errorReport.recordsFound=true;
											
										} catch (Exception e) {
											errorReport.parsingError = true;
										}
									}
									else{
										errorReport.recordsFound=false;
									}
								}
								
							}						
								
						}
						catch (Exception e) {
							errorReport.parsingError = true;
						}
						
						
						
						
					} catch (ConnectTimeoutException e) {	
						// Only a failure to connect in time is a timeout; other I/O errors, and a
						// missing token, show the no-records toast through parsingError.
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
					
					
				}
				else{
					errorReport.internetWorking = false;
				}
				
				// Posted once at the end of every path.
				handler.post(runnable);
							
			}
			
		};
    	
		thread.start();
		
	}
	
	



    /**
     * Runs the same paged search as loadPermitRecordsFromBackend, but the body comes from
     * searchParams using permitType and the status text Permit Issued. Each record's module, type,
     * subType and category are also mapped to a department name in Common.hashMapDepValue.
     * Afterwards the whole list of permitManager is sorted, not just the new page, and only a
     * trailing loadMore row is removed.
     */
    public void loadPermitRecordsFromBackendWithType(final int PAGE_OFFSET, final PermitManager permitManager, final Activity activity, final Task task, final int currentTask, final String txtBusinessName, final String licenseNumber, final String permitNumber, final String StreetNo, final String StreetName, final String StreetSuffix, final String permitStatus, final ProgressDialog dialog, final Common.PERMIT_TYPE permitType) {

        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {

                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if (dialog != null)
                        dialog.dismiss();
                    return;
                }

                if (errorReport.parsingError) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
                    if (dialog != null)
                        dialog.dismiss();
                    return;
                }
                if (errorReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                    if (dialog != null)
                        dialog.dismiss();
                    return;
                }

                if (errorReport.tokenExpired) {
                    loadAgencyLogin(activity, task, IRConstants.TASK_LOGIN, dialog);
                    return;
                }

                if (errorReport.unAuthorized) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (dialog != null)
                        dialog.dismiss();
                    return;
                }

                // As in the other search, a no-records result toasts and dismisses but still calls
                // the listener.
                if (!errorReport.recordsFound) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
                    if (dialog != null)
                        dialog.dismiss();
                }

                task.onTaskComplete(currentTask);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // Same page of ten at PAGE_OFFSET as the other search, with LANG empty.
                        String accessURL = (IRConstants.URL + IRConstants.URL_SEARCH_RECORDS).replace("OFFSET", "" + PAGE_OFFSET).replace("LIMIT", "" + 10).replace("LANG", "");
                        JSONArray arrayResults = null;
                        JSONObject jsonObjectRes = null;
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost(accessURL);
                        HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);

                        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                        post.setHeader("Accept", "*/*");
                        post.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        post.setHeader("Authorization", Common.userDetail.getToken());

                        // The first argument is the starting text, which searchParams returns
                        // unchanged for any permitType other than ADDRESS or LIECENSE_NUMBER.
                        String PARAMS = searchParams("", txtBusinessName, licenseNumber, permitNumber, StreetNo, StreetName, StreetSuffix, "Permit Issued", permitType);
                        Log.e("PermitRecordTypes", "run: " + PARAMS);
                        post.setEntity(new StringEntity(PARAMS, "UTF-8"));

                        InputStream inputStream = client.execute(post).getEntity().getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();
                        try {
                            String bufferedStrChunk = null;
                            while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                                stringBuilder.append(bufferedStrChunk + "\n");
                            }
                        } catch (IOException e) {

                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        String stringResult = stringBuilder.toString();

                        // every outcome of the parsing falls through to posting the runnable
                        parseResponse:
                        try {
                            // Each break parseResponse leaves this try at once, skipping the rest
                            // of the parsing but still reaching the post after the catches.
                            jsonObjectRes = new JSONObject(stringResult);
                            // With a code key, 401 sets tokenExpired, 500 sets unAuthorized and
                            // any other status sets nothing; each case leaves the block.
                            if (jsonObjectRes.has("code")) {
                                if (jsonObjectRes.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                    break parseResponse;
                                } else if (jsonObjectRes.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                                break parseResponse;
                            }

                            // A status other than 200 leaves the block with no flag set, so the
                            // runnable's outcome then rests on recordsFound as ErrorReport starts
                            // it.
                            if (jsonObjectRes.getInt("status") == 200) {

                                if (jsonObjectRes.has("result")) {
                                    JSONObject pageInfo = jsonObjectRes.getJSONObject("page");
                                    boolean hasMore = pageInfo.getBoolean("hasmore");
                                    permitManager.setHasMore(hasMore);

                                    arrayResults = jsonObjectRes.getJSONArray("result");
                                }
                            } else {

                                break parseResponse;
                            }

                            // No results sets recordsFound false, which gives the no-records toast
                            // but still calls the listener.
                            if (arrayResults == null || arrayResults.length() <= 0) {
                                errorReport.recordsFound = false;
                                break parseResponse;
                            }

                            for (int i = 0; i < arrayResults.length(); i++) {
                                // Each record has its own try; a failure at any field, the
                                // department mapping included, drops that record.
                                try {

                                    Permit permit = new Permit();

                                    JSONObject mJsonObject = arrayResults.getJSONObject(i);

                                    if (mJsonObject.has("customId")) {
                                        permit.setCustomId(mJsonObject.getString("customId"));
                                    }

                                    if (mJsonObject.has("type")) {
                                        JSONObject jsonObj_type = mJsonObject.optJSONObject("type");
                                        // The department key is the record id found under the
                                        // first address's recordId; a record with a type but no
                                        // addresses array or recordId makes this line throw, and
                                        // the record is skipped.
                                        String uuid = mJsonObject.optJSONArray("addresses").optJSONObject(0).optJSONObject("recordId").optString("id");
                                        String module = jsonObj_type.optString("module");
                                        String type = jsonObj_type.optString("type");
                                        String subType = jsonObj_type.optString("subType");
                                        String category = jsonObj_type.optString("category");
                                        Log.e("#dep_params", "module value: " + module);
                                        Log.e("#dep_params", "type value: " + type);
                                        Log.e("#dep_params", "subType value: " + subType);
                                        Log.e("#dep_params", "category value: " + category);
                                        // Building module, type and subtype with category Combo or
                                        // Combo-New turns off the one-inspection-per-day limit;
                                        // every other record keeps Permit's default.
                                        if (module.equalsIgnoreCase("Building") && (type.equalsIgnoreCase("Building") && subType.equalsIgnoreCase("Building") && (category.equalsIgnoreCase("Combo") || category.equalsIgnoreCase("Combo-New")))) {
                                            permit.setLimitOneInspectionPerDay(false);
                                        }
                                        // The department map is filled only for module Building;
                                        // other modules leave Common.hashMapDepValue untouched for
                                        // this record.
                                        if (module.equalsIgnoreCase("Building")) {

                                            if (type.equalsIgnoreCase("Residential")) {

                                                // Residential records map to Permit Residential for
                                                // subtypes Building, Electrical, Mechanical and
                                                // Plumbing, each with its own accepted categories;
                                                // only Building also accepts Demolition, Combo and
                                                // Combo-New.
                                                if (type.equalsIgnoreCase("Residential") && subType.equalsIgnoreCase("Building") && (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration") || category.equalsIgnoreCase("Demolition") || category.equalsIgnoreCase("Combo-New") || category.equalsIgnoreCase("Combo"))) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Residential");// Permit Residential
                                                }
                                                if (type.equalsIgnoreCase("Residential") && subType.equalsIgnoreCase("Electrical") && (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration"))) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Residential");// Permit Residential
                                                }
                                                if (type.equalsIgnoreCase("Residential") && subType.equalsIgnoreCase("Mechanical") && (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration"))) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Residential");// Permit Residential
                                                }

                                                if (type.equalsIgnoreCase("Residential") && subType.equalsIgnoreCase("Plumbing") && (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration"))) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Residential");// Permit Residential
                                                }

                                            } else if (type.equalsIgnoreCase("Non-Residential")) {

                                                // && binds tighter than ||, and type is already
                                                // Non-Residential in this branch, so the test is
                                                // subType Building or Sign. The Electric or
                                                // Electrical and the Mechanical or Plumbing tests
                                                // below work the same way and are tried in that
                                                // order, so one record gets at most one of these
                                                // names.
                                                if (type.equalsIgnoreCase("Non-Residential") && subType.equalsIgnoreCase("Building") || subType.equalsIgnoreCase("Sign")) {
                                                    if (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration") || category.equalsIgnoreCase("Repair") || category.equalsIgnoreCase("Demo")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial");// Permit Commercial
                                                    }
                                                } else if (type.equalsIgnoreCase("Non-Residential") && subType.equalsIgnoreCase("Electric") || subType.equalsIgnoreCase("Electrical")) {
                                                    if (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Alteration") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Repair")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial - Electrical");// Permit Commercial - Electrical
                                                    }
                                                } else if ((type.equalsIgnoreCase("Non-Residential") && subType.equalsIgnoreCase("Mechanical")) || subType.equalsIgnoreCase("Plumbing")) {
                                                    // NA is accepted as a category only here, besides
                                                    // New, Repair, Addition and Alteration.
                                                    if (category.equalsIgnoreCase("NA") || category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Repair") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial - Plumbing and Mechanical");// Permit Commercial - Plumbing and Mechanical
                                                    }
                                                }

                                            } else if (type.equalsIgnoreCase("Private Infrastructure")) {
                                                if (subType.equalsIgnoreCase("Grading")) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Infrastructure"); // Permit Infrastructure
                                                }
                                                // For subType New the customId prefix decides; PZP
                                                // and PZE are tested before PZ because both also
                                                // start with PZ. PZE123 maps to the electrical
                                                // department and PZ123 to infrastructure.
                                                if (subType.equalsIgnoreCase("New")) {
                                                    if (permit.getCustomId().startsWith("PZP")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial - Plumbing and Mechanical"); // Permit Commercial - Plumbing and Mechanical
                                                    } else if (permit.getCustomId().startsWith("PZE")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial - Electrical"); // Permit Commercial - Electrical
                                                    } else if (permit.getCustomId().startsWith("PZ")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Infrastructure"); // Permit Infrastructure
                                                    }
                                                }
                                            } else if (type.equalsIgnoreCase("Public Infrastructure")) {
                                                if (subType.equalsIgnoreCase("Grading")) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Infrastructure"); // Permit Infrastructure
                                                }
                                            } else if (type.equalsIgnoreCase("Misc") && subType.equalsIgnoreCase("Solar Electric Panels")) {
                                                 Common.hashMapDepValue.put(uuid, "Permit Residential"); // Permit Residential
                                            }
                                        }
                                    }

                                    if (mJsonObject.has("parcels")) {
                                        JSONArray arrayParcel = mJsonObject.getJSONArray("parcels");
                                        JSONObject objParcel = arrayParcel.getJSONObject(0);

                                        permit.setParcelId(objParcel.getString("parcelNumber"));
                                    }

                                    if (mJsonObject.has("constructionType")) {
                                        JSONObject objCostructon = mJsonObject.getJSONObject("constructionType");

                                        String text = objCostructon.getString("text").toLowerCase();
                                        String value = objCostructon.getString("value");

                                        if (text.startsWith("com")) {
                                            text = "com";
                                        }

                                        if (text.startsWith("res")) {
                                            text = "res";
                                        }

                                        permit.setConstructionTypeText(text);
                                        permit.setConstructionTypeValue(value);
                                    }

                                    if (mJsonObject.has("serviceProviderCode")) {
                                        permit.setServiceProviderCode(mJsonObject.getString("serviceProviderCode"));
                                    }

                                    if (mJsonObject.has("id")) {
                                        permit.setId(mJsonObject.getString("id"));
                                    }

                                    // The department mapping and the fields above run before this
                                    // test, so a permit already in FragmentPermit.permitManager
                                    // still updates Common.hashMapDepValue but is not added again.
                                    boolean isPermitAdded = false;

                                    if (FragmentPermit.permitManager != null) {
                                        for (int j = 0; j < FragmentPermit.permitManager.getSize(); j++) {
                                            if (FragmentPermit.permitManager.getPermitAt(j).getId().equalsIgnoreCase(permit.getId())) {
                                                isPermitAdded = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!isPermitAdded) {
                                        if (mJsonObject.has("name")) {
                                            permit.setName(mJsonObject.getString("name"));
                                        }

                                        if (mJsonObject.has("description")) {
                                            // An empty description makes setCharAt throw, which
                                            // drops the record through the catch below; otherwise
                                            // "NEW DECK" becomes "New deck".
                                            permit.setDescription(mJsonObject.getString("description").toLowerCase());
                                            StringBuilder builder = new StringBuilder(permit.getDescription());
                                            builder.setCharAt(0, Character.toUpperCase(builder.charAt(0)));
                                            permit.setDescription(builder.toString());
                                        }

                                        if (mJsonObject.has("type")) {
                                            permit.setType(mJsonObject.getJSONObject("type").getString("type"));
                                        }

                                        if (mJsonObject.has("type")) {
                                            permit.setTypeId(mJsonObject.getJSONObject("type").getString("id"));
                                        }

                                        if (mJsonObject.has("type")) {
                                            permit.setTypeDisplay(mJsonObject.getJSONObject("type").getString("text"));
                                        }

                                        // openedDate must match yyyy-MM-dd HH:mm:ss; a value that
                                        // does not match throws ParseException and drops the
                                        // record.
                                        if (mJsonObject.has("openedDate")) {
                                            String openedDate = mJsonObject.getString("openedDate");

                                            SimpleDateFormat sdfs_Original = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date date_Formatted = sdfs_Original.parse(openedDate);

                                            SimpleDateFormat sdfs_Changed = new SimpleDateFormat("yyyy-MM-dd");
                                            openedDate = sdfs_Changed.format(date_Formatted);

                                            permit.setOpenedDate(openedDate);
                                            permit.setDateTimeStamp(String.valueOf(date_Formatted.getTime()));
                                        }

                                        String remove = permit.getServiceProviderCode() + "-";
                                        permit.setIdManaged(permit.getId().replace(remove, "").trim());

                                        if (mJsonObject.has("status")) {
                                            permit.setStatus(mJsonObject.getJSONObject("status").getString("value"));
                                        }

                                        if (mJsonObject.has("balance")) {
                                            permit.setBalance(mJsonObject.getString("balance"));
                                        }

                                        String businessName = "";
                                        String firstName = "";
                                        String lastName = "";
                                        String phone = "";
                                        String email = "";

                                        if (mJsonObject.has("professionals")) {
                                            JSONArray arrayProf = mJsonObject.getJSONArray("professionals");
                                            JSONObject objProf = arrayProf.getJSONObject(0);

                                            if (objProf.has("businessName"))
                                                businessName = objProf.getString("businessName");
                                            if (objProf.has("firstName"))
                                                firstName = objProf.getString("firstName");
                                            if (objProf.has("lastName"))
                                                lastName = objProf.getString("lastName");
                                            if (objProf.has("phone1"))
                                                phone = objProf.getString("phone1");
                                            if (objProf.has("email"))
                                                email = objProf.getString("email");
                                            permit.setBusinessName(businessName);
                                            permit.setFirstName(firstName);
                                            permit.setLastName(lastName);
                                            permit.setEmail(email);
                                            permit.setPhone(phone);
                                        }

                                        String address = "";

                                        if (mJsonObject.has("addresses")) {
                                            // The last primary entry gives the reference id and
                                            // entry 0 gives the text, as in the other search.
                                            try {
                                                JSONArray arrayAddresses = mJsonObject.getJSONArray("addresses");

                                                for (int j = 0; j < arrayAddresses.length(); j++) {
                                                    JSONObject objAddress = arrayAddresses.getJSONObject(j);

                                                    if (objAddress.has("isPrimary")) {
                                                        if (objAddress.getString("isPrimary").equalsIgnoreCase("y")) {
                                                            String refAddressId = objAddress.getString("refAddressId");
                                                            permit.setAddressRefId(refAddressId);
                                                        }
                                                    }
                                                }
                                                JSONObject objAddress = arrayAddresses.getJSONObject(0);

                                                String streetSuffix = "";
                                                String direction = "";

                                                try {
                                                    JSONObject objStreetSuffix = objAddress.getJSONObject("streetSuffix");
                                                    streetSuffix = objStreetSuffix.getString("value");
                                                } catch (Exception ex) {
                                                    streetSuffix = "";
                                                }

                                                try {
                                                    JSONObject objDirection = objAddress.getJSONObject("direction");
                                                    direction = objDirection.getString("value");
                                                } catch (Exception ex) {
                                                    direction = "";
                                                }

                                                permit.setAddressSteetStart(objAddress.getString("streetStart"));
                                                permit.setAddressStreetName(objAddress.getString("streetName"));
                                                permit.setAddressStreetSuffix(streetSuffix);

                                                // The number is appended only when non-empty, and a
                                                // space follows only once the text is non-empty; so
                                                // an empty number with direction N gives N, a space,
                                                // then the street.
                                                if (objAddress.getString("streetStart").length() > 0) {
                                                    address += objAddress.getString("streetStart");
                                                }

                                                if (address.length() > 0) {
                                                    address += " ";
                                                }

                                                address += direction;

                                                String streetName = objAddress.getString("streetName");

                                                if (address.length() > 0) {
                                                    address += " ";
                                                }

                                                address += streetName;

                                                if (address.length() > 0) {
                                                    address += " ";
                                                }

                                                address += streetSuffix;

                                                String city = objAddress.getString("city");

                                                if (address.length() > 0) {
                                                    address += " ";
                                                }

                                                address += city;

                                                String state = objAddress.getJSONObject("state").getString("value");

                                                if (address.length() > 0) {
                                                    address += " ";
                                                }

                                                address += state;

                                                String postalCode = objAddress.getString("postalCode");

                                                if (address.length() > 0) {
                                                    address += " ";
                                                }

                                                address += postalCode;
                                            } catch (Exception e) {
                                                // keep whatever part of the address was built so far
                                            }
                                        } else {
                                            address = "";
                                        }

                                        permit.setAddress(address);
                                        if (mJsonObject.has("customForms")) {
                                            JSONArray arrayCustomForms = mJsonObject.getJSONArray("customForms");

                                            for (int customForms_counter = 0; customForms_counter < arrayCustomForms.length(); customForms_counter++) {
                                                JSONObject objCustomForms = arrayCustomForms.getJSONObject(customForms_counter);

                                                String customFormId = objCustomForms.getString("id");

                                                // Forms are matched by the same id markers as in the
                                                // other search, and any other form is ignored.
                                                if (customFormId.contains("GENERAL.cHOLD(S)")) {

                                                    String holdFrame = objCustomForms.has("Hold Frame") ? objCustomForms.getString("Hold Frame") : "";
                                                    String holdFirstFloor = objCustomForms.has("Hold First Floor") ? objCustomForms.getString("Hold First Floor") : "";
                                                    String holdFoundation = objCustomForms.has("Hold Foundation") ? objCustomForms.getString("Hold Foundation") : "";
                                                    String postConstructionMonitoringRequired = objCustomForms.has("Post Construction Monitoring Required") ? objCustomForms.getString("Post Construction Monitoring Required") : "";
                                                    String holdFinal = objCustomForms.has("Hold Final") ? objCustomForms.getString("Hold Final") : "";
                                                    String reasonForHold = objCustomForms.has("Reason For Hold") ? objCustomForms.getString("Reason For Hold") : "";
                                                    String holdIssuance = objCustomForms.has("Hold Issuance") ? objCustomForms.getString("Hold Issuance") : "";
                                                    String holdAppliedBy = objCustomForms.has("Hold Applied By") ? objCustomForms.getString("Hold Applied By") : "";
                                                    String holdCertificateOfOccupancy = objCustomForms.has("Hold Certificate Of Occupancy") ? objCustomForms.getString("Hold Certificate Of Occupancy") : "";
                                                    String holdFinalGreenHalo = objCustomForms.has("Hold Final - Green Halo") ? objCustomForms.getString("Hold Final - Green Halo") : "";

                                                    permit.setCustomFormGeneralHolds(new CustomFormGeneralHolds(customFormId, holdFrame, holdFirstFloor,
                                                            holdFoundation, postConstructionMonitoringRequired, reasonForHold, holdFinal, holdIssuance, holdAppliedBy,holdCertificateOfOccupancy,holdFinalGreenHalo));
                                                } else if (customFormId.contains("PREPAID.cINSPECTION")) {

                                                    // A missing or "null" count falls back to 0 for the
                                                    // total and the jobsite visits and to -1 for the
                                                    // used count.
                                                    int totalPrepaidInspections = totalPrepaid;
                                                    if (objCustomForms.has("Total Prepaid Inspections") && !objCustomForms.getString("Total Prepaid Inspections").equals("null")) {
                                                        totalPrepaidInspections = objCustomForms.getInt("Total Prepaid Inspections");
                                                        Log.e("totalPrepaidInspections", "run: " + totalPrepaidInspections);

                                                    }
                                                    int prepaidInspections = -1;
                                                    if (objCustomForms.has("Prepaid Inspections") && !objCustomForms.getString("Prepaid Inspections").equals("null")) {
                                                        prepaidInspections = objCustomForms.getInt("Prepaid Inspections");
                                                    }
                                                    int _jobsiteVisits = jobSiteVisits;
                                                    if (objCustomForms.has("Jobsite Visits") && !objCustomForms.getString("Jobsite Visits").equals("null")) {
                                                        _jobsiteVisits = objCustomForms.getInt("Jobsite Visits");
                                                        Log.e("jobsiteVisits", "run: " + _jobsiteVisits);

                                                    }
                                                    permit.setCustomFormPrepaid(new CustomFormPrepaid(customFormId, totalPrepaidInspections, prepaidInspections, _jobsiteVisits));
                                                }
                                            }
                                        }
                                        permitManager.addPermit(permit);
                                    }
                                } catch (Exception e) {
                                    // a record that cannot be parsed is skipped
                                }
                            }

                            // The whole list is sorted, so permits from earlier pages can be
                            // reordered among the new ones, unlike the page-only sort in
                            // loadPermitRecordsFromBackend.
                            PermitComparatorDate comparatorDate = new PermitComparatorDate();
                            Collections.sort(permitManager.getPermitList(), comparatorDate);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Only the final row after sorting is tested for loadMore; a loadMore
                            // row in any other position stays.
                            if (permitManager.getSize() > 0) {
                                Permit lastPermit = new Permit();
                                lastPermit = permitManager.getPermitAt(permitManager.getSize() - 1);
                                if (lastPermit.getName().equalsIgnoreCase("loadMore")) {
                                    permitManager.removePermitAt(permitManager.getSize() - 1);
                                }
                            }
                            // Set once the list has been processed, even if every record was
                            // skipped.
                            errorReport.recordsFound = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                            errorReport.parsingError = true;
                        }

                    } catch (ConnectTimeoutException e) {
                        errorReport.timeout = true;
                    } catch (Exception e) {
                        errorReport.parsingError = true;
                        e.printStackTrace();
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
     * Loads full permit records for a caller-built batch request and appends them to
     * permitList_obj. jPayLoad is sent unchanged to the batch endpoint; each entry of the reply's
     * result carries its own result array, whose first object is parsed into a Permit. Entries
     * whose inner result is missing or empty are skipped, and no duplicate test, custom forms or
     * primary address id are read here. The whole list is then sorted and a trailing loadMore row
     * removed.
     */
    public void loadPermitRecordsFromBackendByRecordIDs(JSONArray jPayLoad, final PermitManager permitList_obj, final Activity activity, final Task taskListener, final int taskID, final ProgressDialog progressDialog) {



        // Bound to the caller's Looper, like most methods here.
        final Handler handler = new Handler();

        final ErrorReport errorReport = new ErrorReport();
        final Runnable rn = new Runnable() {

            @Override
            public void run() {

                if(errorReport.internetWorking == false){

                    Toast.makeText(activity,activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    return;

                }



                if(errorReport.parsingError==true){
                    Toast.makeText(activity,activity.getString(R.string.ir_txt_msg_norecordsfound), Toast.LENGTH_LONG).show();
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    return;
                }



                if(errorReport.timeout==true){

                    Toast.makeText(activity,activity.getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    return;

                }

                if(errorReport.tokenExpired == true){

                    loadAgencyLogin(activity, taskListener, IRConstants.TASK_LOGIN, progressDialog);
                    return;
                }

                if(errorReport.unAuthorized==true){

                    Toast.makeText(activity,activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if(progressDialog!=null) {
                        progressDialog.dismiss();
                    }
                    return;

                }



                // No records: toast and dismiss, then the listener is still called.
                if(errorReport.recordsFound == false) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_msg_norecordsfound), Toast.LENGTH_LONG).show();


                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }



                }




                taskListener.onTaskComplete(taskID);

            }
        };

        Thread t1 = new Thread() {

            public void run() {

                super.run();

                // The offline case posts and returns at once; every other path posts once at the
                // end of run().
                if(!Common.isInternetConnectionAvailable(activity)) {

                    errorReport.internetWorking = false;
                    handler.post(rn);
                    return;
                }


                try {

                    String url = IRConstants.URL + IRConstants.URL_BATCH;
                    url = url.replaceAll(" ", "%20");
                    final HttpClient client = new DefaultHttpClient();
                    final HttpPost post = new HttpPost(url);

                    HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);


                    post.setHeader("Content-Type","application/x-www-form-urlencoded");
                    post.setHeader("Accept","*/*");

                    post.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);

                    // A null Common.userDetail throws here and is reported as a parsing error.
                    String authToken = Common.userDetail.getToken();
                    post.setHeader("Authorization", authToken);

                    // The caller's JSON array is sent unchanged as the batch body, encoded as
                    // UTF-8.
                    final StringEntity entity = new StringEntity(jPayLoad.toString(),"UTF-8");
                    post.setEntity(entity);

                    final HttpResponse response = client.execute(post);
                    final InputStream content = response.getEntity().getContent();
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                    final StringBuilder builder = new StringBuilder();
                    String line = null;
                    // a read error keeps what was read so far
                    try {
                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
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

                    String raw = builder.toString();
                    // This parse sits outside the inner try, so text that is not JSON is caught by
                    // the outer catch; both catches report parsingError.
                    JSONObject jObj = new JSONObject(raw);


                    try {


                        boolean isErrorResponse = jObj.has("code");
                        // An error reply flags 401 or 500 and adds nothing to the list.
                        if(isErrorResponse) {
                            int errorStatus = jObj.getInt("status");
                            if(errorStatus==401){
                                errorReport.tokenExpired = true;

                            }else if(errorStatus==500){
                                errorReport.unAuthorized = true;
                            }


                        }else{

                            int status = jObj.getInt("status");

                            if (status == 200) {


                                JSONArray jResultArray = null;

                                if (jObj.has("result")) {
                                    jResultArray = jObj.getJSONArray("result");
                                }

                                // An absent or empty result sets recordsFound false.
                                if (jResultArray != null && jResultArray.length() > 0) {


                                    int len = jResultArray.length();
                                    for (int i = 0; i < len; i++) {

                                        // a record that cannot be read is skipped
                                        try {

                                            Permit permit = new Permit();


                                            JSONObject jResultObject = jResultArray.getJSONObject(i);
                                            JSONArray resultArray = jResultObject.getJSONArray("result");

                                            boolean hasConstructionType = false;


                                            JSONObject jObject = null;
                                            // An inner result that is empty or whose first item is
                                            // not an object skips the entry without setting any
                                            // flag.
                                            try {
                                                jObject = resultArray.getJSONObject(0);
                                                hasConstructionType = jObject.has("constructionType");
                                            } catch(Exception e){

                                                continue;
                                            }



                                            if(hasConstructionType) {


                                                String construction = jObject.getJSONObject("constructionType").getString("text").toLowerCase();

                                                // Construction text is shortened to com or res as in
                                                // the search methods.
                                                if(construction.startsWith("com")){
                                                    construction = "com";
                                                }
                                                if(construction.startsWith("res")){
                                                    construction = "res";
                                                }

                                                permit.setConstructionTypeText(construction);

                                                String constructionValue =  jObject.getJSONObject("constructionType").getString("value");
                                                permit.setConstructionTypeValue(constructionValue);

                                            }



                                            if(jObject.has("serviceProviderCode")) {

                                                permit.setServiceProviderCode(jObject.getString("serviceProviderCode"));

                                            }


                                            if (jObject.has("id")) {

                                                permit.setId(jObject.getString("id"));

                                            }


                                            if(jObject.has("customId")) {

                                                permit.setCustomId(jObject.getString("customId"));

                                            }


                                            if (jObject.has("name")){
                                                permit.setName(jObject.getString("name"));
                                            }


                                            if(jObject.has("description")) {


                                                // The description is lower-cased and trimmed, then
                                                // capitalized only if something is left.
                                                permit.setDescription(jObject.getString("description").toLowerCase().trim());


                                                if(permit.getDescription().length()>0) {
                                                    StringBuilder sb = new StringBuilder(permit.getDescription());
                                                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                                                    permit.setDescription(sb.toString());
                                                }

                                            }



                                            if(jObject.has("type")) {

                                                permit.setType(jObject.getJSONObject("type").getString("type"));

                                            }


                                            if(jObject.has("type")) {

                                                permit.setTypeId(jObject.getJSONObject("type").getString("id"));

                                            }

                                            if(jObject.has("type")) {

                                                permit.setTypeDisplay(jObject.getJSONObject("type").getString("text"));

                                            }


                                            // A date that does not match yyyy-MM-dd HH:mm:ss
                                            // throws and drops the record through this entry's
                                            // catch.
                                            if(jObject.has("openedDate")) {

                                                String openedDate = jObject.getString("openedDate");

                                                SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpDate.parse(openedDate);


                                                SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
                                                String dateInYYYYMMDD = dateFormatYYYYMMDD.format(date);

                                                permit.setOpenedDate(dateInYYYYMMDD);
                                                permit.setDateTimeStamp(String.valueOf(date.getTime()));
                                            }


                                            String prefix = permit.getServiceProviderCode() + "-";

                                            String id = permit.getId();
                                            id = id.replace(prefix, "");
                                            id = id.trim();
                                            permit.setIdManaged(id);


                                            if(jObject.has("status")) {

                                                JSONObject statusObject = jObject.getJSONObject("status");

                                                permit.setStatus(statusObject.getString("value"));
                                            }



                                            if(jObject.has("balance")) {

                                                permit.setBalance(jObject.getString("balance"));

                                            }




                                            if(jObject.has("professionals")) {

                                                JSONArray professionalsArray  = jObject.getJSONArray("professionals");
                                                JSONObject professionalsObject = professionalsArray.getJSONObject(0);

                                                String businessName = "";
                                                String firstName = "";
                                                String lastName = "";
                                                String phone = "";
                                                String email = "";

                                                if(professionalsObject.has("businessName")) {

                                                    businessName = professionalsObject.getString("businessName");

                                                }

                                                if(professionalsObject.has("firstName")) {

                                                    firstName = professionalsObject.getString("firstName");

                                                }


                                                if(professionalsObject.has("lastName")) {

                                                    lastName = professionalsObject.getString("lastName");

                                                }


                                                if(professionalsObject.has("phone1")) {

                                                    phone = professionalsObject.getString("phone1");

                                                }


                                                if(professionalsObject.has("email")) {

                                                    email = professionalsObject.getString("email");

                                                }

                                                permit.setBusinessName(businessName);
                                                permit.setFirstName(firstName);
                                                permit.setLastName(lastName);
                                                permit.setEmail(email);
                                                permit.setPhone(phone);

                                            }



                                            String address = "";

                                            // Only entry 0 is used for the address text; this
                                            // method sets no address reference id.
                                            if(jObject.has("addresses")) {


                                                // on a missing part the address keeps what was built so far
                                                try {
                                                    JSONArray addressArray  = jObject.getJSONArray("addresses");
                                                    JSONObject addressObj = addressArray.getJSONObject(0);

                                                    String streetSuffixValue = "";
                                                    try {
                                                        streetSuffixValue = addressObj.getJSONObject("streetSuffix").getString("value");
                                                    }catch(Exception e){
                                                    }

                                                    String direction = "";
                                                    try {
                                                        direction = addressObj.getJSONObject("direction").getString("value");
                                                    }catch(Exception e){
                                                    }



                                                    // Number, street name and suffix are stored before
                                                    // the text is built; a missing streetStart throws
                                                    // here and leaves the text empty.
                                                    permit.setAddressSteetStart(addressObj.getString("streetStart"));
                                                    permit.setAddressStreetName(addressObj.getString("streetName"));
                                                    permit.setAddressStreetSuffix(streetSuffixValue);


                                                    // Pieces are joined as in the search methods, so an
                                                    // empty direction leaves two spaces after the street
                                                    // number.
                                                    address += addressObj.getString("streetStart");
                                                    if(address.length()>0)
                                                        address+=" ";


                                                    address+=direction;

                                                    String streetName = addressObj.getString("streetName");

                                                    if(address.length()>0)
                                                        address+=" ";
                                                    address+=streetName;

                                                    if(address.length()>0)
                                                        address+=" ";
                                                    address+=streetSuffixValue;

                                                    String city = addressObj.getString("city");
                                                    if(address.length()>0)
                                                        address+=" ";
                                                    address+=city;



                                                    String state = addressObj.getJSONObject("state").getString("value");
                                                    if(address.length()>0)
                                                        address+=" ";
                                                    address+=state;


                                                    String zip = addressObj.getString("postalCode");
                                                    if(address.length()>0)
                                                        address+=" ";
                                                    address+=zip;




                                                } catch(Exception e){}




                                            }

                                            permit.setAddress(address);


                                            // Every parsed record is added, even when the list
                                            // already holds a permit with the same id.
                                            permitList_obj.addPermit(permit);

                                        } catch (Exception e) {
                                        }



                                    }


                                    PermitComparatorDate comparer = new PermitComparatorDate();
                                    // Sorts the whole list, including permits loaded before this
                                    // call.
                                    Collections.sort(permitList_obj.getPermitList(), comparer);


                                    if (permitList_obj.getSize() > 0) {

                                        if (permitList_obj.getPermitAt(permitList_obj.getSize() - 1).getName().equalsIgnoreCase("loadMore")) {
                                            permitList_obj.removePermitAt(permitList_obj.getSize() - 1);
                                        }
                                    }


                                    // True once the list has been processed, even if every entry
                                    // was skipped.
                                    errorReport.recordsFound = true;

                                } else {
                                    errorReport.recordsFound = false;
                                }

                            }
                        }


                    } catch (Exception e1) {
                        errorReport.parsingError = true;

                    }

                } catch (ConnectTimeoutException e) {
                    errorReport.timeout = true;
                } catch (Exception e) {
                    errorReport.parsingError = true;
                }



                handler.post(rn);
            }
        };
        t1.start();

    }





    /**
     * Collects the ids of records related to originalRecordId into relatedRecords. The URL
     * template's ____ placeholder takes the record id, and each readable result entry adds its id,
     * or an empty string when it has none. Connection, parse, unauthorized and not-found outcomes
     * are shown in message dialogs rather than toasts.
     */
    public void loadRelatedPermitRecordsIdsFromBackend(final int index, final ArrayList<String> relatedRecords, final Activity activity, final Task listener,
                                                       final int taskID, final String originalRecordId, final String searchedRecordId, final ProgressDialog dailog) {
        final Handler handler = new Handler();
        final ErrorReport eReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Failures use message dialogs except the timeout, which toasts; a parse failure
                // shows the same no-related-records text as an empty result.
                if (!eReport.internetWorking) {
                    if (dailog != null) {
                        dailog.dismiss();
                    }
                    Common.showSimpleMessageDialog(activity.getString(R.string.ir_txt_error_internet), "", activity);
                    return;
                } else if (eReport.parsingError) {
                    if (dailog != null) {
                        dailog.dismiss();
                    }
                    Common.showSimpleMessageDialog("No related records found", "", activity);
                    return;
                } else if (eReport.timeout) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_timeout),
                            Toast.LENGTH_LONG).show();
                    if (dailog != null) {
                        dailog.dismiss();
                    }
                    return;
                } else if (eReport.tokenExpired) {
                    loadAgencyLogin(activity, listener, IRConstants.TASK_LOGIN, dailog);
                    return;
                } else if (eReport.unAuthorized) {
                    if (dailog != null) {
                        dailog.dismiss();
                    }
                    Common.showSimpleMessageDialog(activity.getString(R.string.ir_txt_error_unAuthorized), "", activity);
                    return;
                } else if (!eReport.recordsFound) {
                    if (dailog != null) {
                        dailog.dismiss();
                    }
                    Common.showSimpleMessageDialog("No related records found", "", activity);
                }

                listener.onTaskComplete(taskID);
            }
        };

        Thread t = new Thread() {
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {

                        // The placeholder here is four underscores, while the professionals and
                        // conditions templates use five; the record id replaces each occurrence.
                        String url = IRConstants.URL + IRConstants.URL_GET_RELATEDRECORD_CHILD.replace("____", originalRecordId);
                        url = url.replaceAll(" ", "%20");

                        URL dataUrl = new URL(url);
                        // The app id, token and JSON type headers are set as request properties
                        // before the stream is opened.
                        URLConnection conn = dataUrl.openConnection();
                        conn.setRequestProperty("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        conn.setRequestProperty("Authorization", Common.userDetail.getToken());
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");

                        InputStream response = Common.validateHeaderFields((HttpURLConnection) conn);

                        BufferedInputStream bis = new BufferedInputStream(response);
                        String out = null;

                        int current = 0;
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        out = new String(baf.toByteArray());


                        try {
                            JSONObject jsonObject = new JSONObject(out);
                            boolean checkResponse = jsonObject.has("code");
                            if (checkResponse) {
                                if (jsonObject.getInt("status") == 401) {
                                    eReport.tokenExpired = true;
                                } else if (jsonObject.getInt("status") == 500) {
                                    eReport.unAuthorized = true;
                                }

                            } else {
                                if (jsonObject.getInt("status") == 200) {

                                    JSONArray relativeRecordArray = null;

                                    if (jsonObject.has("result")) {
                                        relativeRecordArray = jsonObject.getJSONArray("result");
                                    }

                                    //Related Records information is processed
                                    if (relativeRecordArray != null && relativeRecordArray.length() > 0) {

                                        // Ids are appended to the caller's list from the worker
                                        // thread; the list is not cleared first, so repeated calls
                                        // add to it.
                                        for (int i = 0; i < relativeRecordArray.length(); i++) {
                                            try {
                                                String recordId = "";
                                                JSONObject relatedPermitObject = relativeRecordArray.getJSONObject(i);

                                                if (relatedPermitObject.has("id")) {
                                                    recordId = relatedPermitObject.getString("id");
                                                }
                                                // An entry without an id still adds an empty string.
                                                relatedRecords.add(recordId);
                                            } catch (Exception er) {
                                            }
                                        }
                                        eReport.recordsFound = true;

                                    } else {
                                        eReport.recordsFound = false;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            eReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException t1) {
                        eReport.timeout = true;
                    } catch (Exception e) {
                        eReport.parsingError = true;
                    }
                } else {
                    eReport.internetWorking = false;
                }
                handler.post(runnable);
            }
        };
        t.start();
    }

    /**
     * Fetches the professionals of one record and copies the first one's business name, names,
     * phone and email onto the permit in permitManager whose managed id equals recordIDToSearch.
     * Missing fields become empty strings and overwrite what the permit held; no matching permit
     * or an empty result changes nothing. listItemIdex is the value the listener receives on
     * success.
     */
    public void loadProfessionalsForRecordID(final PermitManager permitManager, final Activity activity, final Task listener,
                                             final int listItemIdex, final String recordIDToSearch, final ProgressDialog dialog) {

        // Posts to the main Looper, so it may be called from any thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ErrorReport eReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String toastMsg = "";
                if (!eReport.internetWorking) {
                    toastMsg = activity.getString(R.string.ir_txt_error_internet);
                    Toast.makeText(activity, toastMsg,
                            Toast.LENGTH_LONG).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                } else if (eReport.parsingError) {
                    toastMsg = activity.getString(R.string.ir_txt_error_parse);
                    Toast.makeText(activity, toastMsg,
                            Toast.LENGTH_LONG).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if (eReport.timeout) {
                    toastMsg = activity.getString(R.string.ir_txt_error_timeout);
                    Toast.makeText(activity, toastMsg,
                            Toast.LENGTH_LONG).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else if (eReport.tokenExpired) {
                    // Re-login passes the same dialog; on success the listener gets TASK_LOGIN
                    // rather than listItemIdex.
                    loadAgencyLogin(activity, listener, IRConstants.TASK_LOGIN, dialog);
                } else if (eReport.unAuthorized) {
                    toastMsg = activity.getString(R.string.ir_txt_error_unAuthorized);
                    Toast.makeText(activity, toastMsg,
                            Toast.LENGTH_LONG).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {
                    listener.onTaskComplete(listItemIdex);
                }

            }
        };

        Thread t = new Thread() {
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // The template's _____ placeholder takes the managed record id, the same
                        // value matched against getIdManaged below.
                        String url = IRConstants.URL + IRConstants.URL_PROFESSIONALS.replace("_____", recordIDToSearch);
                        url = url.replaceAll(" ", "%20");

                        URL dataUrl = new URL(url);
                        URLConnection conn = dataUrl.openConnection();
                        conn.setRequestProperty("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        conn.setRequestProperty("Authorization", Common.userDetail.getToken());
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");

                        InputStream response = Common.validateHeaderFields((HttpURLConnection) conn);

                        BufferedInputStream bis = new BufferedInputStream(response);
                        String out = null;

                        int current = 0;
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        out = new String(baf.toByteArray());


                        try {
                            JSONObject jsonObject = new JSONObject(out);
                            boolean checkResponse = jsonObject.has("code");
                            // Error replies flag 401 or 500; any other reply without a code key is
                            // searched for a result array whatever its status.
                            if (checkResponse) {
                                if (jsonObject.getInt("status") == 401) {
                                    eReport.tokenExpired = true;
                                } else if (jsonObject.getInt("status") == 500) {
                                    eReport.unAuthorized = true;
                                }

                            } else {
                                String businessName = "";
                                String firstName = "";
                                String lastName = "";
                                String phoneNumber = "";
                                String email = "";

                                if (jsonObject.has("result")) {
                                    JSONArray resultsArray = jsonObject.getJSONArray("result");
                                    if (resultsArray.length() > 0) {
                                        JSONObject dataObject = resultsArray.getJSONObject(0);

                                        if (dataObject.has("businessName")) {
                                            businessName = dataObject.getString("businessName");
                                        }
                                        if (dataObject.has("firstName")) {
                                            firstName = dataObject.getString("firstName");
                                        }

                                        if (dataObject.has("lastName")) {
                                            lastName = dataObject.getString("lastName");
                                        }

                                        if (dataObject.has("phone1")) {
                                            phoneNumber = dataObject.getString("phone1");
                                        }

                                        if (dataObject.has("email")) {
                                            email = dataObject.getString("email");
                                        }

                                        //Finding the record to update
                                        for (int i = 0; i < permitManager.getSize(); i++) {
                                            Permit permit = permitManager.getPermitAt(i);
                                            // The comparison is exact and case-sensitive, unlike
                                            // the case-insensitive id tests elsewhere; only the
                                            // first match is updated.
                                            if (permit.getIdManaged().equals(recordIDToSearch)) {
                                                permit.setBusinessName(businessName);
                                                permit.setFirstName(firstName);
                                                permit.setLastName(lastName);
                                                permit.setEmail(email);
                                                permit.setPhone(phoneNumber);
                                                break;
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            eReport.parsingError = true;


                        }

                    } catch (ConnectTimeoutException t1) {
                        eReport.timeout = true;
                    } catch (Exception e) {
                        eReport.parsingError = true;
                    }
                } else {
                    eReport.internetWorking = false;
                }
                handler.post(runnable);


            }
        };
        t.start();
    }

    /**
     * Fetches several inspections in one batch: each entry of inspections replaces the {id} marker
     * in the inspection URL template and becomes a GET entry. The batch is sent by
     * MyAPICallingClass as a POST with the token header, and the result reaches task as text.
     */
    public void batchCallInspections(ArrayList<String> inspections, final MyTask task) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < inspections.size(); i++) {
            // A failure building one entry is printed and skipped, so the batch can hold fewer
            // entries than inspections.
            try {
                JSONObject dic = new JSONObject();
                String inspectionEndPoint = IRConstants.URL_GET_INSPECTION.replace("{id}", inspections.get(i));
                dic.put("method", "GET");
                dic.put("relativeUrl", inspectionEndPoint);
                array.put(dic);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        MyAPICallingClass mapicc = new MyAPICallingClass(IRConstants.URL + IRConstants.URL_BATCH, MyAPICallingClass.MyAPICallingClassMethodPOST, array);
        // Common.userDetail must be set; a null value throws here, on the caller's thread, before
        // any request is made.
        mapicc.addHeader("Authorization", Common.userDetail.getToken());
        // The task receives the "result" array as a string. A missing "result" and onError reach
        // the task through onFailed; onFinished does not call it.
        mapicc.getResponse(new MyApiCallingClassListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray("result");
                    task.onCompleted(new ApiResponse(array.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    task.onFailed(e.getMessage());
                }
                Log.d("Response", response.toString());
            }

            @Override
            public void onError(JSONObject response, int code) {
                task.onFailed(response.toString());
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Loads the inspections of one record: a search request returns inspection summaries, their
     * sequence numbers are fetched in full through batchCallInspections, and the parsed
     * inspections are added to inspectionManager and sorted. The search asks for a window from six
     * months ago to one year ahead, unless Common.buttonTypeText is Fire, when it asks for pending
     * Fire permits of that record instead. The listener is called for most outcomes, parse errors
     * and timeouts included; only a missing connection or an expired token without other flags
     * keeps it from being called.
     */
    public void loadInspectionsFromRecordId(final InspectionManager inspectionManager, final String recordId, final Activity activity,
                                            final Task listener, final int taskID) {

        // This try covers only setting up the Handler and thread; new Handler() throws on a thread
        // without a Looper, and then nothing is posted and the listener is never called.
        try {
            final Handler handler = new Handler();
            final ErrorReport eReport = new ErrorReport();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Only a missing connection shows a toast; parse errors, timeouts and
                    // unauthorized replies go straight to the listener with no message.
                    if (!eReport.internetWorking) {
                        String toastMsg = "";
                        toastMsg = activity.getString(R.string.ir_txt_error_internet);
                        Toast.makeText(activity, toastMsg,
                                Toast.LENGTH_LONG).show();
                        return;

                    } else if (!eReport.parsingError && !eReport.timeout) {
                        if (eReport.tokenExpired) {
                            loadAgencyLogin(activity, listener, IRConstants.TASK_LOGIN, null);
                            return;
                        }
                    }

                    listener.onTaskComplete(taskID);
                }
            };


            // The runnable is posted once: from the empty-list branch, from the batch callback, or
            // where a failure (no connection, timeout, parse failure, error status) is flagged.
            Thread t = new Thread() {
                public void run() {
                    super.run();

                    if (Common.isInternetConnectionAvailable(activity) == true) {
                        try {
                            // Spaces in the inspections URL are encoded as %20.
                            String url = IRConstants.URL + IRConstants.URL_INSPECTIONS_V4;
                            url = url.replaceAll(" ", "%20");

                            HttpClient httpClient = new DefaultHttpClient();
                            HttpPost httpPost = new HttpPost(url);

                            HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);

                            httpPost.setHeader("Content-Type", "application/json");
                            httpPost.setHeader("Accept", "application/json");
                            httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                            httpPost.setHeader("Authorization", Common.userDetail.getToken());

                            //Add data to the post data

                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                            nameValuePairs.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_AGENCY_APPID));
                            nameValuePairs.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_AGENCY_APPSECRET));
                            nameValuePairs.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
                            nameValuePairs.add(new BasicNameValuePair("username", IRConstants.ACCELA_GRANT_USERNAME));
                            nameValuePairs.add(new BasicNameValuePair("password", IRConstants.ACCELA_GRANT_PASSWORD));
                            nameValuePairs.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
                            nameValuePairs.add(new BasicNameValuePair("scope", IRConstants.ACCELA_SCOPE));

                            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                            // The window is computed from today: six months back to one year
                            // ahead, both formatted as yyyy-MM-dd.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MONTH, -6);
                            String startDate = sdf.format(cal.getTime());

                            Calendar calNext = Calendar.getInstance();
                            calNext.add(Calendar.YEAR, +1);
                            String endDate = sdf.format(calNext.getTime());


                            // recordId is placed between quotes as given, without JSON escaping.
                            String data = "{\"filter\": {" +
                                    "\"recordID\": \"" + recordId + "\"," +
                                    "\"startDate\": \"" + startDate + "\"," +
                                    "\"endDate\": \"" + endDate + "\"" +
                                    "}}";

                            // Common.buttonTypeText must not be null; a null value throws and is
                            // reported as a parsing error, which still reaches the listener.
                            if (Common.buttonTypeText.equals("Fire")) {
                                data = "{" +
                                        "\"recordId\":{" +
                                        "\"id\":\"" + recordId + "\"}," +
                                        "\"recordTypes\":[{" +
                                        "\"group\":\"Fire\", " +
                                        "\"type\":\"Permit\"" +
                                        "}]," +
                                        "\"status\":{" +
                                        "\"value\":\"Pending\"" +
                                        "}}";
                            }

                            // This JSON text is the body actually sent, since setEntity replaces
                            // the form entity set above.
                            httpPost.setEntity(new StringEntity(data, "UTF-8"));

                            //Execute request
                            HttpResponse response = httpClient.execute(httpPost);

                            InputStream stream = response.getEntity().getContent();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            StringBuilder builder = new StringBuilder();

                            String line;
                            try {
                                while ((line = reader.readLine()) != null) {
                                    builder.append(line + "\n");
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            String out = builder.toString();

                            try {

                                JSONObject jsonObject = new JSONObject(out);
                                boolean checkResponse = jsonObject.has("code");
                                // An error reply posts right away; statuses other than 401 and 500
                                // carry no flag and reach the listener as a success.
                                if (checkResponse) {
                                    if (jsonObject.getInt("status") == 401) {
                                        eReport.tokenExpired = true;
                                    } else if (jsonObject.getInt("status") == 500) {
                                        eReport.unAuthorized = true;
                                    }
                                    handler.post(runnable);
                                } else {
                                    // A reply without an inspections array throws and ends as
                                    // parsingError, which still calls the listener.
                                    JSONArray inspections = jsonObject.getJSONArray("inspections");
                                    if (inspections.length() > 0) {
                                        ArrayList<String> sequenceNumbers = new ArrayList<String>();
                                        for (int i = 0; i < inspections.length(); i++) {
                                            JSONObject inspectionObject = inspections.getJSONObject(i);
                                            // optString yields an empty string for a missing
                                            // sequenceNumber, and that empty id is still sent in
                                            // the batch.
                                            String seq = inspectionObject.optString("sequenceNumber");
                                            sequenceNumbers.add(seq);
                                        }

                                        // The runnable is posted from these callbacks, on whatever
                                        // thread MyAPICallingClass delivers them; Handler.post
                                        // accepts posts from any thread.
                                        batchCallInspections(sequenceNumbers, new MyTask() {
                                            @Override
                                            public void onCompleted(ApiResponse response) {
                                                InspectionManager manager = new InspectionManager();

                                                try {
                                                    // The callback text is the batch's result array;
                                                    // each item's own result holds the inspection, and
                                                    // items without one are skipped.
                                                    JSONArray array = new JSONArray(response.getResponse());
                                                    for (int i = 0; i < array.length(); i++) {
                                                        JSONObject object = array.getJSONObject(i);
                                                        if (!object.has("result")) continue;
                                                        // Only the first inspection of each item is parsed.
                                                        JSONObject inspObj = object.getJSONArray("result").getJSONObject(0);
                                                        manager.addInspection(parseInspectionObject(inspObj));
                                                    }
                                                    // The batch is collected in a fresh manager and
                                                    // added in one call, so a parse failure partway
                                                    // leaves inspectionManager unchanged.
                                                    inspectionManager.addCollection(manager);
                                                    InspectionComparatorDate comparatorInspection = new InspectionComparatorDate();
                                                    // Sorting covers the whole inspection list,
                                                    // including inspections added by earlier calls.
                                                    Collections.sort(inspectionManager.getInspectionList(), comparatorInspection);

                                                    handler.post(runnable);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    eReport.parsingError = true;
                                                    handler.post(runnable);
                                                }


                                            }

                                            @Override
                                            public void onFailed(String text) {
                                                eReport.parsingError = true;
                                                handler.post(runnable);
                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });


                                        eReport.recordsFound = true;

                                    } else {
                                        // An empty inspections array posts immediately, so the
                                        // listener runs with inspectionManager unchanged.
                                        handler.post(runnable);
                                        eReport.recordsFound = false;
                                    }
                                }
                            } catch (Exception e) {
                                eReport.parsingError = true;
                                e.printStackTrace();
                                handler.post(runnable);
                            }
                        } catch (ConnectTimeoutException t1) {
                            t1.printStackTrace();
                            eReport.timeout = true;
                            handler.post(runnable);
                        } catch (Exception e) {
                            e.printStackTrace();
                            eReport.parsingError = true;
                            handler.post(runnable);
                        }
                    } else {
                        eReport.internetWorking = false;
                        handler.post(runnable);
                    }


                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * Builds an Inspection from one JSON inspection object, copying each field only when its key
     * is present. All reads share one try, so a malformed field stops the parsing there and the
     * inspection is returned with the fields read so far; the result is never null.
     */
    private Inspection parseInspectionObject(JSONObject jobj) {

        Inspection inspection = new Inspection();

        try {
            // address
            if (jobj.has("address")) {
                // streetAddress wins when present. Otherwise the else branch is the whole
                // concatenation, since + binds tighter than ?:, and missing parts still leave
                // their separators: with only a city X the text is three spaces, X, then two
                // spaces.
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
                // type supplies both the id and the display text.
                String type = jobj.getJSONObject("type").getString("id");
                inspection.setTypeId(type);
            }

            // type.text
            if (jobj.has("type")) {
                String type = jobj.getJSONObject("type").getString("text");
                inspection.setTypeDisplay(type);
            }

            if (jobj.has("recordId")) {
                // recordId.id is stored as the record id, and recordId.value serves as both the
                // display id and the managed id.
                String recordId = jobj.getJSONObject("recordId").getString("id");
                inspection.setRecordId(recordId);
            }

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
                    // contact.fullName is stored as the first name; requestorFirstName, read
                    // later, overwrites it when present, and requestorPhone overwrites
                    // contact.phone1 the same way.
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
            if (jobj.has("recordId") && jobj.getJSONObject("recordId").has("customId")) {
                String customId = jobj.getJSONObject("recordId").getString("customId");
                inspection.setCustomId(customId);
            }
            // date
            if (jobj.has("scheduleDate")) {
                try {
                    // DateFormat.parse reads from the start and ignores trailing text, so a value
                    // with a time after the date still parses, to local midnight of that date.
                    String scheduleDateStr = jobj.getString("scheduleDate");
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Date schDate1 = df.parse(scheduleDateStr);
                    Calendar sc = Calendar.getInstance();
                    sc.setTime(schDate1);
                    final Date dateLocal = sc.getTime();

                    Calendar now = Calendar.getInstance();
                    now.setTime(df.parse(df.format(now.getTime()))); // Time reset to start of the day
                    final Date currDate = now.getTime();
                    dateLocal.compareTo(currDate);


                    // The schedule date is split into weekday name, two-digit day, short month
                    // name and four-digit year, all in the default locale, and also kept as epoch
                    // milliseconds and as yyyy-MM-dd.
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


    /**
     * Builds the search body text for loadPermitRecordsFromBackendWithType according to
     * permitType. ADDRESS leaves the professional fields empty and adds street name, number,
     * suffix and customId from the arguments; LIECENSE_NUMBER fills businessName and
     * licenseNumber. For any other type the passed-in params is returned unchanged. Values are
     * placed between quotes as given, without escaping.
     */
    private String searchParams(String params, String businessName, String licenseNumber, String customId, String stNumber, String strAddress, String stPrefix, String statusValue, Common.PERMIT_TYPE permitType) {
        if (permitType.equals(Common.PERMIT_TYPE.ADDRESS)) {
            Log.e("#app loging:- ", "PERMIT_TYPE.ADDRESS");
            params = "{\"professional\":{\"businessName\": \"\",\"licenseNumber\": \"\"}}";
            if (strAddress.length() > 0) {
                // The base text is 57 characters long, so substring(0, 56) drops exactly its last
                // brace, the same cut as length - 1; the address object then closes both itself
                // and the top level.
                params = params.substring(0, 56) + ",\"address\": {\"streetName\": \"" + strAddress + "\"}}";
            }
            if (stNumber.length() > 0) {
                // The number goes into the address object when one exists, otherwise a new address
                // object is opened; for street Oak and number 9 the text ends "address":
                // {"streetName": "Oak","streetStart": "9"}}.
                String str = params.substring(0, params.length() - 1);
                if (str.contains("address")) {
                    str = str.substring(0, str.length() - 1);
                    params = str + ",\"streetStart\": \"" + stNumber + "\"}}";
                } else
                    params = str + ",\"address\": {\"streetStart\": \"" + stNumber + "\"}}";
            }
            // stPrefix is written as the value of the address's streetSuffix object.
            if (stPrefix.length() > 0) {
                String str = params.substring(0, params.length() - 1);
                if (str.contains("address")) {
                    str = str.substring(0, str.length() - 1);
                    params = str + ",\"streetSuffix\" : { \"value\":\"" + stPrefix + "\"}  }}";
                } else
                    params = str + ",\"address\": {\"streetSuffix\" : { \"value\":\"" + stPrefix + "\"}  }}";
            }
            if (customId.length() > 0) {
                // customId is added at the top level beside professional and address.
                params = params.substring(0, params.length() - 1) + ", \"customId\": \"" + customId + "\"}";
            }
        } else if (permitType.equals(Common.PERMIT_TYPE.LIECENSE_NUMBER)) {
            Log.e("#app loging:- ", "PERMIT_TYPE.LIECENSE_NUMBER");
            // businessName and licenseNumber fill the professional object as given.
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
        params = params.replace("statusValue", "\"" + statusValue + "\"");
        Log.e("#app_loging", "param search:- " + params.toString());
        return params;
    }

    /**
     * Fetches the server's dates for an inspection type and group over the candidate range and
     * stores in Common.arrayListScheduleDate the candidate dates the server did not return. The
     * candidates come from the same Common helper list as the multiple-date submission, and FROMDT
     * and TODT span its first and last entries. The url is used as given.
     */
    public void getCalendarDates(final String url, final Activity activity, final Task taskListener, final int taskID, String inspType, String inspGroup) {
        final Handler handler = new Handler();
        final ErrorReport report;
        report = new ErrorReport();

        final String type =inspType;
        final String code =inspGroup;

        final Runnable run = new Runnable() {
            public void run() {
                // Without a connection only the internet toast is shown; the listener is called only
                // when no flag is set.
                if (report.internetWorking) {
                    if (report.invalidRequest) {
                        //show toast with errorMessage
                        Toast.makeText(activity, report.errorMessage, Toast.LENGTH_LONG).show();
                    } else if (report.parsingError) {
                        Toast.makeText(activity, "Parsing error", Toast.LENGTH_LONG).show();
                    } else if (report.timeout) {
                        Toast.makeText(activity, "Timed out", Toast.LENGTH_LONG).show();
                    } else if (report.tokenExpired) {
                        loadAgencyLogin(activity, taskListener, IRConstants.TASK_LOGIN, null);
                    } else if (report.unAuthorized){
                        Toast.makeText(activity, "Un authorized", Toast.LENGTH_LONG).show();
                    } else {
                        taskListener.onTaskComplete(taskID);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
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
                        // empty list throws here; the outer catch logs it and sets parsingError.
                        ArrayList<String> dateschedule = Common.datesforSuhailAPI();
                        // Dates found both in the reply and in the candidate list, without
                        // repeats.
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

                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                        httpPost.setHeader("Accept", "*/*");
                        httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        // A null Common.userDetail throws here; the outer catch logs it and sets
                        // parsingError.
                        httpPost.setHeader("Authorization", Common.userDetail.getToken());

                        StringEntity entity = new StringEntity(jsonObjectPayLoad.toString(), "UTF-8");
                        httpPost.setEntity(entity);

                        InputStream content = httpClient.execute(httpPost).getEntity().getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                        StringBuilder responseStr = new StringBuilder();
                        try {
                            String line = "";
                            while ((line = reader.readLine()) != null) {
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

                            if (jsonObjectResponse.has("code")) {
                                if (jsonObjectResponse.getInt("status") == 401) {
                                    report.tokenExpired = true;
                                } else if (jsonObjectResponse.getInt("status") == 500) {
                                    report.unAuthorized = true;
                                }
                            } else {
                                // Only a 200 reply replaces the shared list; it is cleared even if
                                // result is missing, leaving it empty.
                                if(jsonObjectResponse.getInt("status") == 200){
                                    Common.arrayListScheduleDate.clear();

                                    JSONObject jsonObjectConfiguratedInspections = null;
                                    if (jsonObjectResponse.has("result"))
                                        jsonObjectConfiguratedInspections = jsonObjectResponse.getJSONObject("result");

                                    if (jsonObjectConfiguratedInspections != null && jsonObjectConfiguratedInspections.length() > 0){
                                        // optJSONArray gives null when returnValue is missing, and
                                        // the length call in the log line then throws into the
                                        // catch, setting parsingError.
                                        JSONArray jsonArray = jsonObjectConfiguratedInspections.optJSONArray("returnValue");
                                        Log.e("server date size:- ", "returnValue:- " + jsonArray.length());
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jobj = jsonArray.optJSONObject(i);
                                                String event_type = jobj.optString("event_type");
                                                String calendar_type = jobj.optString("calendar_type");
                                                String start_date = jobj.optString("start_date");
                                                Log.e("server date", start_date);
                                                String end_date = jobj.optString("end_date");

                                                // start_date must match yyyy-MM-dd HH:mm:ss.S in the
                                                // US locale; a date that does not parse is printed
                                                // and skipped, not counted as a failure.
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US);
                                                Date date = new Date();
                                                try {
                                                    date = simpleDateFormat.parse(start_date);
                                                    // Formatting to MM/dd/yyyy puts the server date in
                                                    // the same form as the candidates, so contains can
                                                    // match them exactly.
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
                                            String date = dateAvail.get(i);
                                            // contains on each candidate is a substring test, but
                                            // remove(date) works by equality, so only an entry
                                            // equal to the found date is removed, at most one per
                                            // found date.
                                            for(int k=0; k< dateschedule.size();k++){
                                                if(dateschedule.get(k).contains(date)) {
                                                    dateschedule.remove(date);
                                                    break;
                                                }
                                            }
                                        }

                                        // The candidates left, in their original order and without
                                        // repeats, become the shared list.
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

                    } catch (ConnectTimeoutException e) {
                        report.timeout = true;
                    } catch (Exception e) {
                        Log.e("submitDates", "run: payload error" + e);
                        e.printStackTrace();
                        report.parsingError = true;
                    }
                } else {
                    report.internetWorking = false;
                }// end isInternetAvailable
                // Posted once for every outcome.
                handler.post(run);
            }// end run()
        };
        thread.start();
    }

    private void setDeparmentsChecks(){
    }
}// end class
