package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitComparatorDate;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.oaklandtellus.R;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunicationModule {


    /**
     * Posts jPayLoad to the batch endpoint on a new thread, adds the parsed permits to
     * permitList_obj and reports back through rn. rn runs on the thread that called this method,
     * because the Handler binds to that thread's Looper. The caller must therefore be on a thread
     * with a Looper, normally the UI thread, so the Toasts and the dialog can be touched.
     * permitList_obj is only added to, sorted and trimmed here; it is never cleared.
     */
    public void loadPermitRecordsFromBackendByRecordIDs(JSONArray jPayLoad, final PermitManager permitList_obj, final Activity activity, final Task taskListener, final int taskID, final ProgressDialog progressDialog) {



        final Handler handler = new Handler();

        final ErrorReport errorReport = new ErrorReport();
        // Only the first matching check below acts, so the order of the checks decides which
        // message wins when more than one flag is set.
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

                // A 401 starts a login with IRConstants.TASK_LOGIN and leaves the dialog open for
                // it. This call's taskID is not reported here.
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



                // There is no return here. After the toast and the dismiss, onTaskComplete(taskID)
                // still runs.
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

                // Without a connection no request is made, and rn reports only the missing
                // internet.
                if(!Common.isInternetConnectionAvailable(activity)) {

                    errorReport.internetWorking = false;
                    handler.post(rn);
                    return;
                }


                try {

                    String url = IRConstants.URL + IRConstants.URL_BATCH;
                    // Only spaces are encoded, e.g. "a b" becomes "a%20b"; other characters are
                    // sent as they are.
                    url = url.replaceAll(" ", "%20");
                    final HttpClient client = new DefaultHttpClient();
                    final HttpPost post = new HttpPost(url);

                    // The same limit applies to connecting and to waiting for data. Only
                    // ConnectTimeoutException sets timeout. A read timeout thrown by execute()
                    // lands in the generic catch and is shown as a parsing error.
                    HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
                    HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);


                    post.setHeader("Content-Type","application/x-www-form-urlencoded");
                    post.setHeader("Accept","*/*");

                    post.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);

                    String authToken = Common.userDetail.getToken();
                    post.setHeader("Authorization", authToken);

                    // The JSON payload is sent as UTF-8 text.
                    final StringEntity entity = new StringEntity(jPayLoad.toString(),"UTF-8");
                    post.setEntity(entity);

                    final HttpResponse response = client.execute(post);
                    final InputStream content = response.getEntity().getContent();
                    // With no charset given, the reader uses the platform default, which is UTF-8
                    // on Android.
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
                    // A body that is not a JSON object throws here and reaches the outer catch,
                    // which sets parsingError.
                    JSONObject jObj = new JSONObject(raw);


                    try {


                        // A body with a "code" key is treated as an error reply. 401 sets
                        // tokenExpired and 500 sets unAuthorized; any other status sets no flag.
                        boolean isErrorResponse = jObj.has("code");
                        if(isErrorResponse) {
                            int errorStatus = jObj.getInt("status");
                            if(errorStatus==401){
                                errorReport.tokenExpired = true;

                            }else if(errorStatus==500){
                                errorReport.unAuthorized = true;
                            }


                        }else{

                            int status = jObj.getInt("status");

                            // A non-200 status in a normal reply sets no flag either.
                            if (status == 200) {


                                JSONArray jResultArray = null;

                                if (jObj.has("result")) {
                                    jResultArray = jObj.getJSONArray("result");
                                }

                                // A missing or empty "result" array means no records. A non-empty
                                // one sets recordsFound even if every entry is later skipped.
                                if (jResultArray != null && jResultArray.length() > 0) {


                                    int len = jResultArray.length();
                                    for (int i = 0; i < len; i++) {

                                        // a record that cannot be read is skipped
                                        try {

                                            Permit permit = new Permit();


                                            // Each batch entry holds its own "result" array, and
                                            // only its first object is read.
                                            JSONObject jResultObject = jResultArray.getJSONObject(i);
                                            JSONArray resultArray = jResultObject.getJSONArray("result");

                                            boolean errorResponse = false;


                                            JSONObject jObject = null;
                                            try {
                                                jObject = resultArray.getJSONObject(0);
                                                errorResponse = jObject.has("constructionType");
                                            } catch(Exception e){

                                                // An entry whose inner result is missing or empty is
                                                // skipped without affecting the others.
                                                continue;
                                            }



                                            // The flag is true when the record has a
                                            // "constructionType". Its text is lowercased and cut
                                            // to a prefix, e.g. "Commercial" gives "com" and
                                            // "Residential" gives "res". Other texts are kept
                                            // whole, in lower case.
                                            if(errorResponse) {


                                                String construction = jObject.getJSONObject("constructionType").getString("text").toLowerCase();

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


                                                // Lowercased, trimmed, then the first letter raised,
                                                // e.g. "  NEW FENCE " gives "New fence". The length
                                                // check stops setCharAt on an empty string.
                                                permit.setDescription(jObject.getString("description").toLowerCase().trim());


                                                if(permit.getDescription().length()>0) {
                                                    StringBuilder sb = new StringBuilder(permit.getDescription());
                                                    sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
                                                    permit.setDescription(sb.toString());
                                                }

                                            }



                                            // If "type" lacks any of "type", "id" or "text",
                                            // getString throws and the whole record is skipped.
                                            if(jObject.has("type")) {

                                                permit.setType(jObject.getJSONObject("type").getString("type"));

                                            }


                                            if(jObject.has("type")) {

                                                permit.setTypeId(jObject.getJSONObject("type").getString("id"));

                                            }

                                            if(jObject.has("type")) {

                                                permit.setTypeDisplay(jObject.getJSONObject("type").getString("text"));

                                            }


                                            if(jObject.has("openedDate")) {

                                                String openedDate = jObject.getString("openedDate");

                                                // The opened date is parsed in the device's default
                                                // time zone. A value in another format throws
                                                // ParseException, and the record is skipped. Only
                                                // the day part is kept for display; the timestamp is
                                                // epoch milliseconds as a decimal string.
                                                SimpleDateFormat simpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date date = simpDate.parse(openedDate);


                                                SimpleDateFormat dateFormatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
                                                String dateInYYYYMMDD = dateFormatYYYYMMDD.format(date);

                                                permit.setOpenedDate(dateInYYYYMMDD);
                                                permit.setDateTimeStamp(String.valueOf(date.getTime()));
                                            }


                                            // Every occurrence of "<serviceProviderCode>-" is
                                            // removed from the id, not only a leading one, e.g.
                                            // "ABC-14CAP-00001" gives "14CAP-00001".
                                            String prefix = permit.getServiceProviderCode() + "-";

                                            String id = permit.getId();
                                            id = id.replace(prefix, "");
                                            id = id.trim();
                                            permit.setIdManaged(id);


                                            if(jObject.has("status")) {

                                                JSONObject statusObject = jObject.getJSONObject("status");

                                                // A status object without "value" throws and skips
                                                // the record.
                                                permit.setStatus(statusObject.getString("value"));
                                            }



                                            if(jObject.has("balance")) {

                                                // getString also returns numeric balances, as their
                                                // text.
                                                permit.setBalance(jObject.getString("balance"));

                                            }




                                            // Only the first professional is read. An empty array
                                            // throws and skips the record. Fields it lacks become
                                            // "".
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



                                            // The parts are joined in the order street start,
                                            // direction, street name, suffix, city, state and
                                            // postal code. A space is added only once the string
                                            // is non-empty.
                                            String address = "";

                                            if(jObject.has("addresses")) {


                                                // on a missing part the address keeps what was built so far
                                                try {
                                                    JSONArray addressArray  = jObject.getJSONArray("addresses");
                                                    JSONObject addressObj = addressArray.getJSONObject(0);

                                                    String streetSuffixValue = "";
                                                    // Suffix and direction are optional and stay "" when
                                                    // absent.
                                                    try {
                                                        streetSuffixValue = addressObj.getJSONObject("streetSuffix").getString("value");
                                                    }catch(Exception e){
                                                    }

                                                    String direction = "";
                                                    try {
                                                        direction = addressObj.getJSONObject("direction").getString("value");
                                                    }catch(Exception e){
                                                    }



                                                    // These setters run before the address string is
                                                    // built, so a record missing streetStart or
                                                    // streetName gets neither of them.
                                                    permit.setAddressSteetStart(addressObj.getString("streetStart"));
                                                    permit.setAddressStreetName(addressObj.getString("streetName"));
                                                    permit.setAddressStreetSuffix(streetSuffixValue);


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


                                            // A record reaches the list only if every step above
                                            // succeeded; any exception drops just that record.
                                            permitList_obj.addPermit(permit);

                                        } catch (Exception e) {
                                        }



                                    }


                                    PermitComparatorDate comparer = new PermitComparatorDate();
                                    // Sorting happens first, so the "loadMore" check below looks
                                    // at the entry that ends up last after sorting.
                                    Collections.sort(permitList_obj.getPermitList(), comparer);


                                    if (permitList_obj.getSize() > 0) {

                                        Permit q = new Permit();
                                        // An entry named "loadMore" at the end is removed. A null
                                        // name here throws into the outer catch and sets
                                        // parsingError.
                                        if (permitList_obj.getPermitAt(permitList_obj.getSize() - 1).getName().equalsIgnoreCase("loadMore")) {
                                            permitList_obj.removePermitAt(permitList_obj.getSize() - 1);
                                        }
                                    }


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



                // All flags are written before this post, so rn reads them after the work is done.
                handler.post(rn);
            }
        };
        t1.start();

    }



}
