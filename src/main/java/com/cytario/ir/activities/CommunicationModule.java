package com.cytario.ir.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.tellus.communication.TellUSAccelaManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunicationModule {
    private int totalPrepaid = 0;
    private int jobSiteVisits = 0;
    String TAGM = "submitAvailableDatesSuhailAPI";

    /**
     * Sends the inspector, inspection type, record and date list to the scheduling URL on a
     * background thread, then fills the shared schedule fields in Common. The `new Handler()`
     * binds to the calling thread's Looper, so this must be called from a thread that has one,
     * normally the UI thread. The result runnable runs back on that thread.
     */
    public void submitAvailableDatesSuhailAPI(final String url, final Activity activity, final Task task, final int id, final String username, final String inspectionTypeId, final String altId, final String inspGroup, final String userId, final String date, final int apiType) {
        Handler mHandler = new Handler();
        ErrorReport error = new ErrorReport();

        Runnable r = new Runnable() {
            @Override
            public void run() {

                // Flags are checked in this order and the first one set wins, so at most one toast
                // is shown. task.onTaskComplete runs only when none of these flags is set.
                if (!error.internetWorking) {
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
                if (error.unAuthorized) {
                    Toast.makeText(activity, "Un authorized", Toast.LENGTH_LONG).show();
                    return;
                }

                task.onTaskComplete(id);
            }
        };


        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {

                    try {

                        JSONObject payload = new JSONObject();

                        payload.put("InspectorUserName", username);
                        payload.put("inspType", inspectionTypeId);
                        payload.put("altId", altId);
                        payload.put("inspGroup", inspGroup);
                        payload.put("userId", userId);

                        JSONArray jsonArray = new JSONArray();

                        // Any apiType other than the two constants sends the payload without an
                        // InspectionDateArray field.
                        if (apiType == IRConstants.SUHAIL_API_MULTIPLE_DATE) {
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

                        HttpClient httpClient = new DefaultHttpClient();
                        Log.e(TAGM, "URL: " + url);
                        HttpPost httpGet = new HttpPost(url);

                        // Both limits use the same value: one bounds the time to connect, the
                        // other the silence between reads.
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);

                        httpGet.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded");
                        httpGet.setHeader("Accept", "*/*");
                        httpGet.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        httpGet.setHeader("Authorization", Common.userDetail.getToken());

                        StringEntity params = new StringEntity(payload.toString(), HTTP.UTF_8);
                        httpGet.setEntity(params);
                        HttpResponse execute = httpClient.execute(httpGet);

                        InputStream content = execute.getEntity().getContent();

                        BufferedReader buffer = new BufferedReader(new InputStreamReader(content));
                        StringBuilder total = new StringBuilder();
                        String s = null;
                        try {
                            // If a read fails partway, the lines read so far are kept. Parsing
                            // that partial text below normally fails and sets parsingError.
                            while ((s = buffer.readLine()) != null) {
                                // Each line gets a trailing newline, so the text always ends with
                                // "\n". JSONObject ignores trailing whitespace.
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

                            // A body carrying "code" is treated as an error reply. Its "status" of
                            // 401 or 500 sets a flag, and any other value sets nothing. A missing
                            // "status" throws and is reported as a parsing error.
                            if (jsonObject.has("code")) {
                                int codeStatus = jsonObject.getInt("status");
                                if (codeStatus == 401) {
                                    error.tokenExpired = true;
                                } else if (codeStatus == 500) {
                                    error.unAuthorized = true;
                                }
                            } else {
                                // getInt throws when "status" is absent or not numeric, which ends
                                // in the parsingError catch below.
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    JSONObject jsonResult = null;
                                    // Earlier schedule results are discarded only on a 200 reply,
                                    // before the result is read. A parse failure after this point
                                    // leaves the list empty or partly filled.
                                    Common.arrayListScheduleDate.clear();
                                    Common.canSchedulebool = true;
                                    if (jsonObject.has("result")) {
                                        jsonResult = jsonObject.getJSONObject("result");
                                    }

                                    if (jsonResult != null && jsonResult.length() > 0) {
                                        JSONArray jsonArrayResult = jsonResult.optJSONArray("ScriptReturnMessage");

                                        // optJSONArray returns null when ScriptReturnMessage is
                                        // missing. The length call then throws, and the catch
                                        // below reports a parsing error.
                                        for (int i = 0; i < jsonArrayResult.length(); i++) {

                                            JSONObject obj = jsonArrayResult.optJSONObject(i);

                                            String schedDate = obj.optString("schedDate");
                                            boolean canSchedule = obj.optBoolean("canSchedule", false);
                                            if (canSchedule) {
                                                if (apiType == IRConstants.SUHAIL_API_MULTIPLE_DATE) {
                                                    Common.arrayListScheduleDate.add(schedDate);

                                                } else if (apiType == IRConstants.SUHAIL_API_SINGLE_DATE) {
                                                    // In single-date mode each schedulable entry
                                                    // overwrites this field, so the last one in the
                                                    // array wins.
                                                    Common.stringScheduleDate = schedDate;
                                                }
                                            } else {
                                                // Entries that cannot be scheduled are recorded only
                                                // in single-date mode. In multiple-date mode they
                                                // are simply left out of the list.
                                                if (apiType == IRConstants.SUHAIL_API_SINGLE_DATE) {
                                                    JSONArray arrayMessages = obj.optJSONArray("messages");
                                                    // optString(0) gives an empty string when the
                                                    // messages array is empty.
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
                            error.parsingError = true;
                        }

                    } catch (Exception e) {
                        Log.e("submitDates", "run: payload error" + e);
                        e.printStackTrace();
                    }
                }
                // Posted on every path, including when no connection is available, so the caller
                // always gets the runnable back.
                mHandler.post(r);
            }
        }.start();
    }

    /**
     * Fetches the inspections list and hands the raw response text to the task on the main thread.
     * Because the Handler uses the main Looper, this may be called from any thread.
     */
    public void loadAllInspections(Activity activity, final com.cytario.tellus.communication.Task task, int id) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        String url = IRConstants.URL + IRConstants.INSPECTIONS;
        com.cytario.tellus.datastructures.ErrorReport error = new com.cytario.tellus.datastructures.ErrorReport();
        StringBuilder responseInspGroup = new StringBuilder();
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // With a null task the response is fetched and then dropped.
                if (task != null) {
                    Log.e("#app_loging", "response inspection group:- " + responseInspGroup.toString());
                    // On failure the text is empty or partial, so callers must check the error
                    // flags before using it.
                    task.onTaskCompleted(responseInspGroup.toString(), error, id);
                }

            }
        };


        new Thread() {
            @Override
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // Only spaces are percent-encoded. Other characters in the URL are passed
                        // through as they are.
                        String urlReplace = url.replaceAll(" ", "%20");
                        Log.e("#app_loging", "url inspection group:- " + urlReplace);
                        HttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(urlReplace);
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
                        responseInspGroup.append(response);
                    } catch (ConnectTimeoutException e) {
                        error.timeout = true;
                    } catch (Exception e) {
                        // This method parses nothing, so parsingError here stands for any other
                        // request or read failure.
                        error.parsingError = true;
                    }
                } else {
                    // The thread still posts the result runnable, so the task receives
                    // internetWorking false with an empty response.
                    error.internetWorking = false;
                }

                mHandler.post(r);
            }
        }.start();

    }

    /**
     * Looks up the department id matching caseType and stores it on the permit at pos and in the
     * recordID map. The raw response is still passed to the task.
     */
    public void getAllDepartments(final String recordID, final PermitManager permitManager, final int pos, final Permit permit, Activity activity, final com.cytario.tellus.communication.Task task, int id, final String caseType) {
        Handler mHandler = new Handler(Looper.getMainLooper());
        String url = IRConstants.URL + IRConstants.URL_SETTINGS_DEPARTMENTS;
        com.cytario.tellus.datastructures.ErrorReport error = new com.cytario.tellus.datastructures.ErrorReport();
        StringBuilder responseGetDepartments = new StringBuilder();
        Runnable r = new Runnable() {
            @Override
            public void run() {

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
                        responseGetDepartments.append(response);
                        Log.e("#getAllDepartments", "run: " + responseGetDepartments);
                        // Parse failures are caught here and only printed. No error flag is set,
                        // and the task still receives the raw response.
                        try {
//parsing
                            JSONObject jsonObject = new JSONObject(responseGetDepartments.toString());

                            String status = jsonObject.optString("status");
                            // optString turns a numeric status into text, so both 200 and "200" in
                            // the reply pass this check.
                            if (status.equals("200")) {
                                JSONArray jsonArray = jsonObject.optJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject department = jsonArray.optJSONObject(i);
                                    String dept_name = department.optString("text");

                                    // caseType is compared ignoring case, and each case maps to
                                    // exactly one department name. If several departments carry
                                    // that name, the last one overwrites the id. If none does, the
                                    // permit and map stay unchanged.
                                    if (caseType.equalsIgnoreCase(IRConstants.CASE_1)) {

                                        if (dept_name.equalsIgnoreCase("Permit Commercial")) {
                                            String dept_id = department.optString("id");
                                            Log.e("Permit Commercial", "run: " + dept_id);
                                            permit.setDepartmentID(dept_id);
                                            permitManager.setPermitAt(pos, permit);
                                            // Keyed by recordID, so a later lookup for the same
                                            // record replaces the earlier id.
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
                            e.printStackTrace();
                        }
                    } catch (ConnectTimeoutException e) {
                        // As in loadAllInspections, only connect timeouts set this flag, and a
                        // read timeout falls into the next catch.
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

}
