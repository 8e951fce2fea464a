package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cytario.ir.ApiResponse;
import com.cytario.ir.MyAPICallingClass;
import com.cytario.ir.MyApiCallingClassListener;
import com.cytario.ir.MyTask;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.InspectionComparatorDate;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.oaklandtellus.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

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
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationModule {


    public void loadRelatedPermitRecordsIdsFromBackend(final int index, final ArrayList<String> relatedRecords, final Activity activity, final Task listener,
                                                       final int taskID, final String originalRecordId, final String searchedRecordId, final ProgressDialog dailog) {
        // Handler() binds to the caller's Looper, so this must be called from a Looper thread
        // (normally the UI thread). The runnable then runs there, where dialogs and toasts are
        // allowed.
        final Handler handler = new Handler();
        final ErrorReport eReport = new ErrorReport();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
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

                        // Every run of four underscores in the path constant is replaced by
                        // originalRecordId.
                        String url = IRConstants.URL + IRConstants.URL_GET_RELATEDRECORD_CHILD.replace("____", originalRecordId);
                        // Only spaces are percent-encoded. Other reserved characters in the id
                        // pass through as they are.
                        url = url.replaceAll(" ", "%20");

                        URL dataUrl = new URL(url);
                        URLConnection conn = dataUrl.openConnection();
                        conn.setRequestProperty("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        // Any exception here, including one from a missing token or user, is
                        // caught below and reported as parsingError.
                        conn.setRequestProperty("Authorization", Common.userDetail.getToken());
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");

                        InputStream response = Common.validateHeaderFields((HttpURLConnection) conn);

                        BufferedInputStream bis = new BufferedInputStream(response);
                        String out = null;

                        int current = 0;
                        // 400 is only the starting capacity, and the buffer grows as bytes are
                        // appended. The bytes are decoded with the platform default charset.
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        while ((current = bis.read()) != -1) {
                            baf.append((byte) current);
                        }
                        out = new String(baf.toByteArray());


                        try {
                            JSONObject jsonObject = new JSONObject(out);
                            // A "code" key marks an error body. Status 401 triggers a re-login,
                            // and 500 is mapped to unAuthorized. Any other status in an error body
                            // sets no flag.
                            boolean checkResponse = jsonObject.has("code");
                            if (checkResponse) {
                                if (jsonObject.getInt("status") == 401) {
                                    eReport.tokenExpired = true;
                                } else if (jsonObject.getInt("status") == 500) {
                                    eReport.unAuthorized = true;
                                }

                            } else {
                                // Only status 200 fills relatedRecords. A body without "code" and
                                // with another status sets no flag.
                                if (jsonObject.getInt("status") == 200) {

                                    JSONArray relativeRecordArray = null;

                                    if (jsonObject.has("result")) {
                                        relativeRecordArray = jsonObject.getJSONArray("result");
                                    }

                                    //Related Records information is processed
                                    if (relativeRecordArray != null && relativeRecordArray.length() > 0) {

                                        for (int i = 0; i < relativeRecordArray.length(); i++) {
                                            // Entries that fail to parse are skipped silently.
                                            // Entries without "id" still add "" so the list keeps
                                            // one slot per entry. relatedRecords is appended to
                                            // from this background thread and is never cleared
                                            // here.
                                            try {
                                                String recordId = "";
                                                JSONObject relatedPermitObject = relativeRecordArray.getJSONObject(i);

                                                if (relatedPermitObject.has("id")) {
                                                    recordId = relatedPermitObject.getString("id");
                                                }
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
                // Posted exactly once per call, whatever the outcome, after all flags are final.
                handler.post(runnable);
            }
        };
        t.start();
    }

    public void loadProfessionalsForRecordID(final PermitManager permitManager, final Activity activity, final Task listener,
                                             final int listItemIdex, final String recordIDToSearch, final ProgressDialog dialog) {

        // Bound to the main Looper, so this method may be called from any thread and the runnable
        // still runs on the UI thread.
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
                    loadAgencyLogin(activity, listener, IRConstants.TASK_LOGIN, dialog);
                } else if (eReport.unAuthorized) {
                    toastMsg = activity.getString(R.string.ir_txt_error_unAuthorized);
                    Toast.makeText(activity, toastMsg,
                            Toast.LENGTH_LONG).show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }

            }
        };

        Thread t = new Thread() {
            public void run() {
                super.run();
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // This path constant uses five underscores as its placeholder, not four.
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
                                        // Only the first professional in "result" is used. Fields
                                        // it lacks are stored as "".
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
                // Posted once per call, after the flags are final.
                handler.post(runnable);


            }
        };
        t.start();
    }

    public void batchCallInspections(ArrayList<String> inspections, final MyTask task) {
        // Builds one batch sub-request per id, each {"method":"GET","relativeUrl":...}, with
        // "{id}" replaced in the path. An entry that fails to build is skipped, so the array can
        // be shorter than the input.
        JSONArray array = new JSONArray();
        for (int i = 0; i < inspections.size(); i++) {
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
        mapicc.addHeader("Authorization", Common.userDetail.getToken());
        // The task only receives the "result" array as a string. A missing "result", onError and
        // onFinished never call the task, so a waiting caller gets no callback.
        mapicc.getResponse(new MyApiCallingClassListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray("result");
                    task.onCompleted(new ApiResponse(array.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("Response", response.toString());
            }

            @Override
            public void onError(JSONObject response, int code) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    public void loadInspectionsFromRecordId(final InspectionManager inspectionManager, final String recordId, final Activity activity,
                                            final Task listener, final int taskID) {

        try {
            // new Handler() binds to the calling thread's Looper and throws when that thread has
            // none. The outer catch then only prints the exception, and no request is started.
            final Handler handler = new Handler();
            final ErrorReport eReport = new ErrorReport();

            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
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


            // The runnable is posted only from the empty-list branch and from the batch success
            // callback. On no connection, timeout, parse failure or an error status it is never
            // posted, so neither the toast nor the listener runs for those outcomes.
            Thread t = new Thread() {
                public void run() {
                    super.run();

                    if (Common.isInternetConnectionAvailable(activity) == true) {
                        try {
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

                            // The window runs from six months before today to one year after, as
                            // yyyy-MM-dd in the device time zone. Calendar clamps the day, so a
                            // run on day 31 starts on the last day of the shorter month six months
                            // back.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Calendar cal = Calendar.getInstance();
                            cal.add(Calendar.MONTH, -6);
                            String startDate = sdf.format(cal.getTime());

                            Calendar calNext = Calendar.getInstance();
                            calNext.add(Calendar.YEAR, +1);
                            String endDate = sdf.format(calNext.getTime());


                            // recordId is spliced into the JSON text without escaping, so it must
                            // not contain quotes or backslashes.
                            String data = "{\"filter\": {" +
                                    "\"recordID\": \"" + recordId + "\"," +
                                    "\"startDate\": \"" + startDate + "\"," +
                                    "\"endDate\": \"" + endDate + "\"" +
                                    "}}";

                            // For "Fire" the whole body is replaced by a different shape with key
                            // "recordId", not "recordID", a fixed Fire/Permit type and Pending
                            // status. The date window is not sent in this case.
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

                            httpPost.setEntity(new StringEntity(data, "UTF-8"));

                            //Execute request
                            HttpResponse response = httpClient.execute(httpPost);

                            InputStream stream = response.getEntity().getContent();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                            StringBuilder builder = new StringBuilder();

                            String line;
                            // A read failure is only printed, so whatever lines were read so far
                            // are still parsed. Each line gets "\n" appended.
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
                                if (checkResponse) {
                                    if (jsonObject.getInt("status") == 401) {
                                        eReport.tokenExpired = true;
                                    } else if (jsonObject.getInt("status") == 500) {
                                        eReport.unAuthorized = true;
                                    }
                                } else {
                                    // A body without "code" must contain "inspections", otherwise
                                    // getJSONArray throws and parsingError is set.
                                    JSONArray inspections = jsonObject.getJSONArray("inspections");
                                    if (inspections.length() > 0) {
                                        ArrayList<String> sequenceNumbers = new ArrayList<String>();
                                        for (int i = 0; i < inspections.length(); i++) {
                                            JSONObject inspectionObject = inspections.getJSONObject(i);
                                            // optString yields "" when sequenceNumber is absent,
                                            // and that empty value is still sent as an id in the
                                            // batch.
                                            String seq = inspectionObject.optString("sequenceNumber");
                                            sequenceNumbers.add(seq);
                                        }

                                        // Each sequence number becomes one GET inside a single
                                        // batch POST, and the results arrive asynchronously.
                                        // recordsFound below is set before that reply is handled.
                                        batchCallInspections(sequenceNumbers, new MyTask() {
                                            @Override
                                            public void onCompleted(ApiResponse response) {
                                                InspectionManager manager = new InspectionManager();

                                                try {
                                                    JSONArray array = new JSONArray(response.getResponse());
                                                    for (int i = 0; i < array.length(); i++) {
                                                        JSONObject object = array.getJSONObject(i);
                                                        JSONObject inspObj = object.getJSONArray("result").getJSONObject(0);
                                                        manager.addInspection(parseInspectionObject(inspObj));
                                                    }
                                                    // The new inspections are appended to the caller's
                                                    // manager, and then the list from getInspectionList
                                                    // is sorted in place with InspectionComparatorDate.
                                                    inspectionManager.addCollection(manager);
                                                    InspectionComparatorDate comparatorInspection = new InspectionComparatorDate();
                                                    Collections.sort(inspectionManager.getInspectionList(), comparatorInspection);

                                                    handler.post(runnable);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                            }

                                            @Override
                                            public void onFailed(String text) {

                                            }

                                            @Override
                                            public void onFinished() {

                                            }
                                        });


                                        eReport.recordsFound = true;

                                    } else {
                                        // No inspections: the runnable is posted directly, and
                                        // recordsFound is not read by it.
                                        handler.post(runnable);
                                        eReport.recordsFound = false;
                                    }
                                }
                            } catch (Exception e) {
                                eReport.parsingError = true;
                                e.printStackTrace();
                            }
                        } catch (ConnectTimeoutException t1) {
                            t1.printStackTrace();
                            eReport.timeout = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            eReport.parsingError = true;
                        }
                    } else {
                        eReport.internetWorking = false;
                    }


                }
            };
            t.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
