package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;
import com.cytario.ir.datastructures.Condition;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.fragments.FragmentPermit;
import com.cytario.oaklandtellus.R;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs network calls on a new background thread and reports back through a Handler created on the
 * calling thread. Each call posts its result runnable once, so the listener or an error toast runs
 * on the caller's thread.
 */
public class CommunicationModule {

    /**
     * Fetches the conditions for one record, its parcel and its address in a single batch POST. It
     * stores them on the matching permit in FragmentPermit.permitManager. It must be called on a
     * thread with a Looper, because the Handler below binds to the caller's thread.
     */
    public void loadConditionsFromRecord(String recordID, String addressRefId, String parcelId, Activity activity, final Task taskListener, final int taskID) {

        final ErrorReport errorReport = new ErrorReport();

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // With no connection this returns without a toast, and the listener is not called.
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
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, "Un authorized", Toast.LENGTH_LONG).show();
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
                        String url = IRConstants.URL + IRConstants.URL_BATCH;
                        // replaceAll takes a regex, but a single space matches only itself here.
                        // Every space becomes %20.
                        url = url.replaceAll(" ", "%20");


                        String response = "";

                        try {

                            // batch of three requests: record, parcel and address conditions
                            JSONArray jsonArray = new JSONArray();

                            try {
                                String str = IRConstants.URL_CONDITIONS_RECORDS;
                                // "_____" is the id placeholder in the relative URL. replace()
                                // swaps every occurrence literally, not as a regex.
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

                            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                            httpPost.setHeader("Accept", "*/*");
                            httpPost.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                            // Uses the token already held in Common.userDetail, so a login must
                            // have completed before this call.
                            httpPost.setHeader("Authorization", Common.userDetail.getToken());

                            // The body is the JSON array text, encoded as UTF-8.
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
                                    // readLine strips line endings, so one "\n" is added back per
                                    // line. The resulting text always ends in a newline, which the
                                    // JSON parser skips as whitespace.
                                    stringBuilder.append(line + "\n");
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    // The stream is closed whether or not reading finished. Text
                                    // read before an IOException is kept and parsed.
                                    stream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            response = stringBuilder.toString();

                        } catch (ConnectTimeoutException e) {
                            errorReport.timeout = true;
                            handler.post(runnable);
                            return;
                        } catch (Exception e) {
                            errorReport.parsingError = true;
                            handler.post(runnable);
                            return;
                        }

                        JSONObject jb = null;
                        JSONArray tokenDetailArray = null;
                        try {
                            jb = new JSONObject(response);
                            // A "code" key marks the server's error envelope. Only statuses 401
                            // and 500 inside it set a flag and post early.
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
                                    if (tokenDetailArray != null && tokenDetailArray.length() > 0) {
                                        JSONArray result_array_each = tokenDetailArray;
                                        ArrayList<Condition> arrayListConditions = new ArrayList<Condition>();
                                        ArrayList<Condition> arrayListConditions_addresses = new ArrayList<Condition>();
                                        ArrayList<Condition> arrayListConditions_parcels = new ArrayList<Condition>();

                                        for (int i = 0; i < result_array_each.length(); i++) {
                                            JSONObject jsonObjectBatchArray = result_array_each.getJSONObject(i);
                                            JSONArray resultArray;

                                            // An entry without "result" is skipped, but i still
                                            // advances. This keeps the position mapping below
                                            // aligned with the request order.
                                            if (jsonObjectBatchArray.has("result")) {
                                                resultArray = jsonObjectBatchArray.getJSONArray("result");
                                            } else {
                                                continue;
                                            }

                                            for (int eachIndex = 0; eachIndex < resultArray.length(); eachIndex++) {
                                                JSONObject conditionObject = resultArray.getJSONObject(eachIndex);
                                                Condition condition = new Condition();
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
                                                    // A malformed status object is ignored and the
                                                    // condition is kept without status. A malformed
                                                    // severity, activeStatus, type or group object
                                                    // throws to the outer catch and fails the whole load
                                                    // as a parsing error.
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

                                        // Only the first permit whose id equals recordID, ignoring
                                        // case, gets the lists. Its three condition lists are
                                        // replaced, not merged. If no permit matches, the parsed
                                        // conditions are dropped.
                                        for (int i = 0; i < FragmentPermit.permitManager.getSize(); i++) {
                                            if (FragmentPermit.permitManager.getPermitAt(i).getId().equalsIgnoreCase(recordID)) {
                                                FragmentPermit.permitManager.getPermitAt(i).setArrayListConditions(arrayListConditions);
                                                FragmentPermit.permitManager.getPermitAt(i).setAddressConditions(arrayListConditions_addresses);
                                                FragmentPermit.permitManager.getPermitAt(i).setParcelConditions(arrayListConditions_parcels);
                                                FragmentPermit.permitManager.getPermitAt(i).setConditionsReceived(true);
                                                break;
                                            }
                                        }
                                    } else {
                                        // An empty or missing result still marks the permit as
                                        // having received its conditions. Its existing condition
                                        // lists are left as they were.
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
                            errorReport.parsingError = true;
                            handler.post(runnable);
                            return;
                        }


                    } catch (Exception e) {
                        // No return here. The single post at the end of run() reports this flag.
                        errorReport.parsingError = true;
                    }


                } else {
                    errorReport.internetWorking = false;
                }

                // Reached on success, after the outer catch, and when there is no connection.
                // Every path through run() posts the runnable exactly once.
                handler.post(runnable);
            }
        }.start();

    }

    /**
     * Signs in with the user's name and password as a form-encoded POST. On success only the
     * listener is called; the response body is not read here. The progress dialog is dismissed
     * here only on failure.
     */
    public void loadRegistrationLogin(Activity activity, final Task taskListener, final int taskID, final ProgressDialog progressDialog, final String userName, final String password) {

        final ErrorReport errorReport = new ErrorReport();

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Each failure branch shows its message and dismisses the dialog itself. On
                // success the dialog is left open for the listener.
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.invalidRequest) {
                    // The server's error_description is kept in errorMessage, but this dialog
                    // always shows a fixed text.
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
                } else if (errorReport.unAuthorized) {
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

                            List<NameValuePair> urlParameters = new ArrayList<NameValuePair>(2);

                            // Fields go out as application/x-www-form-urlencoded, matching the
                            // Content-Type header set above.
                            urlParameters.add(new BasicNameValuePair("client_id", IRConstants.ACCELA_CIVIC_APPID));
                            urlParameters.add(new BasicNameValuePair("client_secret", IRConstants.ACCELA_CIVIC_APPSECRET));
                            urlParameters.add(new BasicNameValuePair("environment", IRConstants.ACCELA_ENVIRONMENT));
                            urlParameters.add(new BasicNameValuePair("username", userName));
                            urlParameters.add(new BasicNameValuePair("password", password));
                            urlParameters.add(new BasicNameValuePair("id_provider", "citizen"));
                            urlParameters.add(new BasicNameValuePair("grant_type", IRConstants.ACCELA_GRANT_TYPE));
                            // Two scopes separated by a space. Form encoding sends the space as
                            // "+".
                            urlParameters.add(new BasicNameValuePair("scope", "records parcels"));
                            urlParameters.add(new BasicNameValuePair("agency_name", IRConstants.ACCELA_AGENCY_NAME));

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
                            // The "code" key marks the error envelope, as in the batch call. Only
                            // 401 and 500 are mapped to flags.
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
                        // No return, so the final post below reports the parsing error.
                        errorReport.parsingError = true;
                    }

                } else {
                    // The runnable checks internetWorking first, so this message takes precedence
                    // over all others.
                    errorReport.internetWorking = false;
                }
                handler.post(runnable);
            }
        }.start();
    }
}
