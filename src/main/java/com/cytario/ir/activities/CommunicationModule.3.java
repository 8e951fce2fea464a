package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.datastructures.UserDetails;
import com.cytario.oaklandtellus.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the agency back end. Requests run on a background thread and
 * report their outcome on the main thread.
 */
public class CommunicationModule {

    /**
     * Logs in to the agency and stores the received access token.
     *
     * @param activity
     * @param task
     * @param taskId
     */
    public void loadAgencyLogin(final Activity activity, final Task task, final int taskId, final ProgressDialog progressDialog) {
        // The no-argument Handler binds to the calling thread's Looper, so this method must be
        // called from a thread that has one, such as the main thread. The search callback below
        // calls it from the main looper.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        final Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The first set flag wins. Each failure branch closes the dialog, but success
                // leaves it open for the task to handle.
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else if (errorReport.invalidRequest) {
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
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    // A body with "code" but a status other than 401 or 500 sets no flag, so it
                    // also reaches this success call.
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
                        // Only spaces are escaped. Any other character in the URL is sent as it
                        // is.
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
                                // Lines are rejoined with "\n", which JSON parsing ignores as
                                // whitespace.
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
                            if (jsonObj.has("code")) {
                                // An error body is identified by its "code" key. Its numeric
                                // "status" then picks the flag: 401 means the token expired, and
                                // 500 means unauthorized.
                                if (jsonObj.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;

                                } else if (jsonObj.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;

                                }
                            } else if (jsonObj.has("error_description")) {
                                errorReport.invalidRequest = true;
                                errorReport.errorMessage = jsonObj.getString("error_description");
                            } else {
                                // This parses the same response text a second time, so the result
                                // matches jsonObj.
                                JSONObject jObject = new JSONObject(strResponse);
                                if (jObject.has("access_token")) {
                                    String strToken = jObject.getString("access_token");
                                    // An empty token clears the stored user details instead of
                                    // storing a blank token.
                                    if (strToken.equals("")) Common.userDetail = null;
                                    else {
                                        Common.userDetail = new UserDetails();
                                        Common.userDetail.setToken(strToken);
                                        // Only the fact that a token arrived is logged, never the
                                        // token itself.
                                        Log.e("strToken", "run: token received");

                                    }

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
                // Every outcome, including failures caught below, ends here, so the callback
                // always runs on the handler's thread.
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
        // Bound to the main looper, so the callback shows toasts and touches the dialog on the UI
        // thread no matter which thread calls this method.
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
                    // An expired token starts a fresh login under TASK_LOGIN with the same task
                    // and the dialog still open. The search itself is not repeated here, so the
                    // task receives the login task id instead of taskId.
                    loadAgencyLogin(activity, task, IRConstants.TASK_LOGIN, progressDialog);
                } else if (errorReport.unAuthorized) {
                    Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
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
                        // Placeholders are filled before spaces are escaped, so spaces inside the
                        // values are escaped too. For example, the business name "ACME CO" ends up
                        // as "ACME%20CO".
                        strUrl = strUrl.replace("LICENSENUMBER", strLicenseNumber);
                        strUrl = strUrl.replace("BUSINESSNAME", strBusinessName);
                        strUrl = strUrl.replaceAll(" ", "%20");
                        URL url = new URL(strUrl);
                        URLConnection conn = url.openConnection();
                        conn.setRequestProperty("x-accela-appid",
                                IRConstants.ACCELA_AGENCY_APPID);
                        // If no login has stored user details, this throws NullPointerException.
                        // The general catch then reports it as a parsing error.
                        conn.setRequestProperty("Authorization", Common.userDetail.getToken());
                        conn.setRequestProperty("Content-Type", "application/json");
                        conn.setRequestProperty("Accept", "application/json");
                        // The cast holds for http and https URLs. Any other scheme throws
                        // ClassCastException, which is reported as a parsing error.
                        InputStream in = Common.validateHeaderFields((HttpURLConnection) conn); //Get the data in the entity
                        BufferedInputStream buf = new BufferedInputStream(in);
                        // 400 is only the starting capacity. The buffer grows as bytes are
                        // appended.
                        ByteArrayBuffer baf = new ByteArrayBuffer(400);
                        int current;
                        while ((current = buf.read()) != -1) {
                            baf.append((byte) current);
                        }

                        // The bytes are decoded with the platform default charset.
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
                                // Only the first match is kept. An empty or missing "result" adds
                                // nothing and still counts as success.
                                if (array.length() > 0) {
                                    Permit permit = new Permit();
                                    JSONObject object = array.getJSONObject(0);
                                    permit.setBusinessName(object.getString("businessName"));
                                    permit.setCustomId(object.getString("licenseNumber"));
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




}
