package com.cytario.tellus.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.UserDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the Accela-style backend and the app-version file. Every asynchronous call runs on a
 * worker thread and hands the raw response body to task.onTaskCompleted(body, errorReport, taskId)
 * on the main thread. The body is never null: it is "" when nothing could be read ("[]" for
 * downloadDocumentsFromRecordId), with internetWorking false when there is no connection, and
 * parsingError true (plus timeout on a time-out) when the request failed.
 */
public class TellUSAccelaManager {

    /**
     * Session token holder. ParseMethods.parseLogin replaces it after every successful login, and
     * every API call sends its token.
     */
    public static UserDetails userDetails;
    /**
     * Open screens that want submission callbacks, keyed by the ConstantsSanDiego screen ids.
     */
    public static Hashtable<Integer, Task> hashtableOpenedActivities = new Hashtable<Integer, Task>();
    public static String ACCELA_ENVIRONMENT = "PROD";
    /**
     * Connect and read time-out in milliseconds.
     */
    public static final int TIMEOUT_VALUE = 30000;

    // Relative URLs placed in batch items. The callers append "&offset=N&limit=25" to the record
    // search and replace {0} with the record id in the other two.
    public static String URL_SEARCH_RECORDS_V4 = "/v4/search/records?expand=addresses,customForms";
    public static String URL_SEARCH_INSPECTION = "/v4/search/inspections";
    public static String URL_WORKFLOWTASK = "/v4/records/{0}/workflowTasks";
    public static String URL_RECORD_COMMENTS = "/v4/records/{0}/comments";

    public static final int TASK_LOGIN = 101;
    public static final int TASK_BATCH = 102;
    public static final int TASK_BATCH_SEARCH_INSPECTIONS = 103;
    public static final int TASK_BATCH_WORKFLOWTASKS = 104;
    public static final int TASK_BATCH_RECORDS_COMMENTS = 105;
    public static final int TASK_SEARCH_RECORDS_V3 = 106;
    public static final int TASK_SEARCH_PARCEL_V4 = 107;
    public static final int TASK_SEARCH_INSPECTIONS = 108;
    public static final int TASK_DOWNLOAD_DOCUMENTS = 109;
    public static final int TASK_CREATE_RECORD_V4 = 110;
    public static final int TASK_UPDATE_CUSTOM_FORMS_V4 = 111;
    public static final int TASK_POST_DOCUMENT_V4 = 112;
    public static final int TASK_GET_RECORD_V4 = 113;
    public static final int TASK_RECORD_CUSTOM_FORMS_V4 = 114;
    public static final int TASK_UPDATE_RECORD_V4 = 115;

    // The app's own registration and the service account it logs in with when no inspector is
    // signed in.
    private static final String ACCELA_APP_ID = "tellus-app";
    private static final String ACCELA_APP_SECRET = "tellus-app-secret";
    private static final String ACCELA_AGENCY_NAME = "OAKLAND";
    private static final String ACCELA_SCOPE = "records parcels documents inspections";
    private static final String ACCELA_GRANT_TYPE = "password";
    private static final String ACCELA_GRANT_USERNAME = "tellus-service";
    private static final String ACCELA_GRANT_PASSWORD = "tellus-service-password";

    private static final String URL_TOKEN = "/oauth2/token";
    private static final String URL_BATCH = "/v4/batch";
    private static final String URL_SEARCH_RECORDS_V3 = "/v3/search/records";
    private static final String URL_SEARCH_PARCELS_V4 = "/v4/search/parcels?expand=addresses,owners";
    private static final String URL_RECORDS_V4 = "/v4/records";
    private static final String URL_DOCUMENT_DOWNLOAD = "/v4/documents/{0}/download";

    /**
     * Backend base URL (no trailing slash), read on every request.
     */
    private static String getBackendUrl() {
        return System.getProperty("cytario.backend.url", "https://apis.accela.com");
    }

    private static String getAppVersionUrl() {
        return System.getProperty("cytario.appversion.url", "https://apps.cytario.com/oakland/appversion.json");
    }

    /**
     * Holds no expiry time: a token counts until another login replaces it.
     */
    public static boolean isLoggedIn() {
        return userDetails != null && userDetails.getToken() != null && !userDetails.getToken().equals("");
    }

    /**
     * Password grant with the app's own service account. The caller parses the body with
     * ParseMethods.parseLogin, which stores the token in userDetails.
     */
    public static void login(final Context context, final Task task, final int taskId) {
        execute(context, task, taskId, "", new Request() {
            @Override
            public String send() throws Exception {
                return sendLogin(ACCELA_GRANT_USERNAME, ACCELA_GRANT_PASSWORD);
            }
        });
    }

    /**
     * Synchronous despite the name: it must be called off the main thread. Logs in with the
     * inspector's own user name and password and returns the raw body, or "" when the request
     * failed.
     */
    public static String loginOnMainThread(Context context, UserDetails user) {
        try {
            return sendLogin(user.getUser(), user.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends the JSON array of batch items as it is. offset is already in each item's relativeUrl.
     */
    public static void batch(Context context, Task task, int taskId, final String body, int offset) {
        executeJson(context, task, taskId, "POST", URL_BATCH, body);
    }

    public static void searchRecordsV3(Context context, Task task, int taskId, final String body) {
        executeJson(context, task, taskId, "POST", URL_SEARCH_RECORDS_V3, body);
    }

    public static void searchParcelV4(Context context, Task task, int taskId, final String body) {
        executeJson(context, task, taskId, "POST", URL_SEARCH_PARCELS_V4, body);
    }

    public static void searchInspectionsV4(Context context, Task task, int taskId, final String body) {
        executeJson(context, task, taskId, "POST", URL_SEARCH_INSPECTION, body);
    }

    public static void createRecordV4(Context context, Task task, int taskId, final String body) {
        executeJson(context, task, taskId, "POST", URL_RECORDS_V4, body);
    }

    public static void getRecordFromRecordIdV4(Context context, Task task, int taskId, final String recordId) {
        executeJson(context, task, taskId, "GET", URL_RECORDS_V4 + "/" + recordId, null);
    }

    /**
     * body is the JSON array of custom forms, each with its form "id".
     */
    public static void updateRecordCustomFormsV4(Context context, Task task, int taskId, final String body, final String recordId) {
        executeJson(context, task, taskId, "PUT", URL_RECORDS_V4 + "/" + recordId + "/customForms", body);
    }

    /**
     * Multipart upload of one file. recordPath is "<recordId>/documents?group=...&category=..."
     * and may hold spaces, which are sent as %20. A null mimeType goes out as
     * application/octet-stream.
     */
    public static void postDocumentV4(final Context context, final Task task, final int taskId, final String fileName, final String mimeType,
                                      final byte[] fileBytes, final String fileInfo, final String recordPath) {
        execute(context, task, taskId, "", new Request() {
            @Override
            public String send() throws Exception {
                ContentType fileType = ContentType.APPLICATION_OCTET_STREAM;
                if (mimeType != null && !mimeType.equals("")) {
                    fileType = ContentType.create(mimeType);
                }
                HttpEntity entity = MultipartEntityBuilder.create()
                        .addPart("uploadedFile", new ByteArrayBody(fileBytes, fileType, fileName))
                        .addPart("fileInfo", new StringBody(fileInfo, ContentType.APPLICATION_JSON))
                        .build();

                HttpURLConnection urlConnection = openConnection(getBackendUrl() + URL_RECORDS_V4 + "/" + recordPath, "POST");
                setApiHeaders(urlConnection);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream outputStream = urlConnection.getOutputStream();
                try {
                    entity.writeTo(outputStream);
                } finally {
                    outputStream.close();
                }
                return readBody(urlConnection);
            }
        });
    }

    /**
     * Lists the record's documents, downloads each into the temp image folder (the cache folder
     * when Common has not been initialised) and answers a JSON array of the local file paths. A
     * document that cannot be downloaded is left out; the answer is "[]" when nothing came.
     */
    public static void downloadDocumentsFromRecordId(final Context context, final Task task, final int taskId, final String recordId) {
        execute(context, task, taskId, "[]", new Request() {
            @Override
            public String send() throws Exception {
                JSONArray arrayPaths = new JSONArray();
                HttpURLConnection urlConnection = openConnection(getBackendUrl() + URL_RECORDS_V4 + "/" + recordId + "/documents", "GET");
                setApiHeaders(urlConnection);
                JSONArray arrayDocuments = new JSONObject(readBody(urlConnection)).optJSONArray("result");
                if (arrayDocuments == null)
                    return arrayPaths.toString();

                File folder;
                if (Common.filePathTempImageFolder.equals(""))
                    folder = context.getCacheDir();
                else
                    folder = new File(Common.filePathTempImageFolder);
                folder.mkdirs();

                for (int i = 0; i < arrayDocuments.length(); i++) {
                    JSONObject document = arrayDocuments.optJSONObject(i);
                    if (document == null || document.optString("id").equals(""))
                        continue;
                    String documentId = document.optString("id");
                    // The saved name keeps the document's own name, so its extension still tells
                    // whether it is an image.
                    String fileName = documentId + "-" + Common.getFileNameFromFilePath(document.optString("fileName", documentId));

                    HttpURLConnection download = openConnection(getBackendUrl() + URL_DOCUMENT_DOWNLOAD.replace("{0}", documentId), "GET");
                    setApiHeaders(download);
                    download.setRequestProperty("Accept", "*/*");
                    int status = download.getResponseCode();
                    if (status < 200 || status > 299)
                        continue;

                    File file = new File(folder, fileName);
                    InputStream inputStream = download.getInputStream();
                    OutputStream outputStream = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int length;
                        while ((length = inputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, length);
                        }
                    } finally {
                        outputStream.close();
                        inputStream.close();
                    }
                    arrayPaths.put(file.getAbsolutePath());
                }
                return arrayPaths.toString();
            }
        });
    }

    /**
     * GETs the app-version file (no token). Only a 2xx body is handed over, so the caller reads
     * either the file or "".
     */
    public static void appUpdateApi(Context context, Task task, int taskId) {
        execute(context, task, taskId, "", new Request() {
            @Override
            public String send() throws Exception {
                HttpURLConnection urlConnection = openConnection(getAppVersionUrl(), "GET");
                urlConnection.setRequestProperty("Accept", "application/json");
                int status = urlConnection.getResponseCode();
                if (status < 200 || status > 299)
                    throw new IOException("App version file answered " + status);
                return readBody(urlConnection);
            }
        });
    }

    private interface Request {
        String send() throws Exception;
    }

    private static void executeJson(Context context, Task task, int taskId, final String method, final String relativeUrl, final String body) {
        execute(context, task, taskId, "", new Request() {
            @Override
            public String send() throws Exception {
                HttpURLConnection urlConnection = openConnection(getBackendUrl() + relativeUrl, method);
                setApiHeaders(urlConnection);
                if (body != null) {
                    writeBody(urlConnection, "application/json", body);
                }
                return readBody(urlConnection);
            }
        });
    }

    /**
     * Runs the request on a worker thread and posts its body to the task on the main thread, also
     * when there is no connection or the request failed (then with failedResult).
     */
    private static void execute(final Context context, final Task task, final int taskId, final String failedResult, final Request request) {
        // The main looper, not the caller's: login may be started from a broadcast receiver.
        final Handler handler = new Handler(Looper.getMainLooper());
        final ErrorReport errorReport = new ErrorReport();

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = failedResult;
                if (Common.isInternetConnectionAvailable(context)) {
                    try {
                        result = request.send();
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        // The tellus screens read only parsingError, so a time-out sets it too.
                        errorReport.timeout = true;
                        errorReport.parsingError = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorReport.parsingError = true;
                    }
                } else {
                    errorReport.internetWorking = false;
                }

                final String body = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (task != null)
                            task.onTaskCompleted(body, errorReport, taskId);
                    }
                });
            }
        }).start();
    }

    private static String sendLogin(String username, String password) throws IOException {
        StringBuilder form = new StringBuilder();
        form.append("client_id=").append(URLEncoder.encode(ACCELA_APP_ID, "UTF-8"));
        form.append("&client_secret=").append(URLEncoder.encode(ACCELA_APP_SECRET, "UTF-8"));
        form.append("&environment=").append(URLEncoder.encode(ACCELA_ENVIRONMENT, "UTF-8"));
        form.append("&username=").append(URLEncoder.encode(username, "UTF-8"));
        form.append("&password=").append(URLEncoder.encode(password, "UTF-8"));
        form.append("&grant_type=").append(URLEncoder.encode(ACCELA_GRANT_TYPE, "UTF-8"));
        form.append("&scope=").append(URLEncoder.encode(ACCELA_SCOPE, "UTF-8"));
        form.append("&agency_name=").append(URLEncoder.encode(ACCELA_AGENCY_NAME, "UTF-8"));

        HttpURLConnection urlConnection = openConnection(getBackendUrl() + URL_TOKEN, "POST");
        urlConnection.setRequestProperty("Accept", "application/json");
        writeBody(urlConnection, "application/x-www-form-urlencoded", form.toString());
        return readBody(urlConnection);
    }

    private static HttpURLConnection openConnection(String url, String method) throws IOException {
        // Only spaces are encoded, as in the ir requests.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
        urlConnection.setReadTimeout(TIMEOUT_VALUE);
        urlConnection.setConnectTimeout(TIMEOUT_VALUE);
        urlConnection.setRequestMethod(method);
        urlConnection.setDoInput(true);
        return urlConnection;
    }

    /**
     * The token goes out bare in Authorization, with no "Bearer", as the ir requests send it.
     */
    private static void setApiHeaders(HttpURLConnection urlConnection) {
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("x-accela-appid", ACCELA_APP_ID);
        if (isLoggedIn())
            urlConnection.setRequestProperty("Authorization", userDetails.getToken());
    }

    private static void writeBody(HttpURLConnection urlConnection, String contentType, String body) throws IOException {
        urlConnection.setDoOutput(true);
        urlConnection.setRequestProperty("Content-Type", contentType);
        OutputStream outputStream = urlConnection.getOutputStream();
        try {
            outputStream.write(body.getBytes("UTF-8"));
        } finally {
            outputStream.close();
        }
    }

    /**
     * Reads the body of a success or an error status alike (an Accela error envelope is parsed by
     * the caller). A reply with no body at all is a failure.
     */
    private static String readBody(HttpURLConnection urlConnection) throws IOException {
        int status = urlConnection.getResponseCode();
        InputStream inputStream;
        if (status >= 400)
            inputStream = urlConnection.getErrorStream();
        else
            inputStream = urlConnection.getInputStream();
        if (inputStream == null)
            throw new IOException("No body, status " + status);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
