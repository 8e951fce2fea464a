package com.cytario.ir.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;
import com.cytario.ir.datastructures.CustomFormGeneralHolds;
import com.cytario.ir.datastructures.CustomFormPrepaid;
import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.Permit;
import com.cytario.ir.datastructures.PermitComparatorDate;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.fragments.FragmentPermit;
import com.cytario.oaklandtellus.R;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class fetches permit records from the backend and loads them into a PermitManager,
 * reporting the outcome on the caller's thread.
 */
public class CommunicationModule {

    /**
     * These are the defaults for prepaid totals and jobsite visits when a prepaid form lacks them
     * or holds null.
     */
    private int totalPrepaid = 0;
    private int jobSiteVisits = 0;


    /**
     * This method requests one page of 10 records starting at PAGE_OFFSET. It parses the page on a
     * worker thread and appends new permits to permitManager. dialog may be null.
     */
    public void loadPermitRecordsFromBackendWithType(final int PAGE_OFFSET, final PermitManager permitManager, final Activity activity, final Task task, final int currentTask, final String txtBusinessName, final String licenseNumber, final String permitNumber, final String StreetNo, final String StreetName, final String StreetSuffix, final String permitStatus, final ProgressDialog dialog, final Common.PERMIT_TYPE permitType) {

        // The Handler binds to the calling thread's Looper, so this method must be called from a
        // thread that has one. The runnable, its toasts and onTaskComplete run on that thread.
        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();

        // The checks run in a fixed order, and each failure returns before onTaskComplete. The
        // caller is notified only for an empty or a loaded page.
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

                // An expired token starts a login instead and hands it the open dialog. The search
                // itself is not retried here.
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

                // There is no return here: an empty page shows a message and still completes the
                // task.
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

                // Without a connection the request is skipped entirely, and only internetWorking
                // is cleared.
                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // This fills the URL template: OFFSET with the page offset, LIMIT with a
                        // fixed page size of 10, and LANG with nothing. String.replace changes
                        // every occurrence, so these words must not appear elsewhere in the URL.
                        String accessURL = (IRConstants.URL + IRConstants.URL_SEARCH_RECORDS).replace("OFFSET", "" + PAGE_OFFSET).replace("LIMIT", "" + 10).replace("LANG", "");
                        JSONArray arrayResults = null;
                        JSONObject jsonObjectRes = null;
                        HttpClient client = new DefaultHttpClient();
                        HttpPost post = new HttpPost(accessURL);
                        // Both limits use the same value. Only a connect timeout arrives as
                        // ConnectTimeoutException. A read timeout during execute is caught as a
                        // generic exception and reported as a parsing error.
                        HttpConnectionParams.setSoTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(client.getParams(), IRConstants.TIMEOUT_VALUE);

                        post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                        post.setHeader("Accept", "*/*");
                        post.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        // The token is sent as the whole Authorization header value, with no
                        // scheme prefix added here.
                        post.setHeader("Authorization", Common.userDetail.getToken());

                        // The search status is fixed to "Permit Issued".
                        String PARAMS = searchParams("", txtBusinessName, licenseNumber, permitNumber, StreetNo, StreetName, StreetSuffix, "Permit Issued", permitType);
                        Log.e("PermitRecordTypes", "run: " + PARAMS);
                        post.setEntity(new StringEntity(PARAMS, "UTF-8"));

                        InputStream inputStream = client.execute(post).getEntity().getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder stringBuilder = new StringBuilder();
                        // A read error here is only logged. Whatever was read so far is still
                        // parsed, and a cut-off body normally ends as a parsing error.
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
                            jsonObjectRes = new JSONObject(stringResult);
                            // A body carrying "code" is an error response. Status 401 flags an
                            // expired token, 500 is reported as unauthorized, and any other status
                            // sets no flag. In every case no records are read.
                            if (jsonObjectRes.has("code")) {
                                if (jsonObjectRes.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                    break parseResponse;
                                } else if (jsonObjectRes.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                                break parseResponse;
                            }

                            // A missing "status" makes getInt throw, which is reported as a
                            // parsing error.
                            if (jsonObjectRes.getInt("status") == 200) {

                                if (jsonObjectRes.has("result")) {
                                    // When "result" is present, "page" and its "hasmore" are
                                    // required. Without them the whole response counts as a
                                    // parsing error.
                                    JSONObject pageInfo = jsonObjectRes.getJSONObject("page");
                                    boolean hasMore = pageInfo.getBoolean("hasmore");
                                    permitManager.setHasMore(hasMore);

                                    arrayResults = jsonObjectRes.getJSONArray("result");
                                }
                            } else {

                                // A non-200 status without "code" sets no flag, so what the user
                                // sees depends on the ErrorReport defaults.
                                break parseResponse;
                            }

                            // This is also reached when a 200 response has no "result". The dialog
                            // is left for the runnable to dismiss.
                            if (arrayResults == null || arrayResults.length() <= 0) {
                                errorReport.recordsFound = false;
                                break parseResponse;
                            }

                            // Each record has its own try, so one bad record does not stop the
                            // rest of the page.
                            for (int i = 0; i < arrayResults.length(); i++) {
                                try {

                                    Permit permit = new Permit();

                                    JSONObject mJsonObject = arrayResults.getJSONObject(i);

                                    if (mJsonObject.has("customId")) {
                                        permit.setCustomId(mJsonObject.getString("customId"));
                                    }

                                    if (mJsonObject.has("type")) {
                                        JSONObject jsonObj_type = mJsonObject.optJSONObject("type");
                                        // The dependency key is the record id held under the first
                                        // address. A typed record with no addresses array, an
                                        // empty one, or a first address without recordId makes
                                        // this chain throw, and the catch below skips the whole
                                        // record.
                                        String uuid = mJsonObject.optJSONArray("addresses").optJSONObject(0).optJSONObject("recordId").optString("id");
                                        String module = jsonObj_type.optString("module");
                                        String type = jsonObj_type.optString("type");
                                        String subType = jsonObj_type.optString("subType");
                                        String category = jsonObj_type.optString("category");
                                        Log.e("#dep_params", "module value: " + module);
                                        Log.e("#dep_params", "type value: " + type);
                                        Log.e("#dep_params", "subType value: " + subType);
                                        Log.e("#dep_params", "category value: " + category);
                                        // Combo building permits are exempted from the
                                        // one-inspection-per-day limit. Other permits keep the
                                        // Permit default.
                                        if (module.equalsIgnoreCase("Building") && (type.equalsIgnoreCase("Building") && subType.equalsIgnoreCase("Building") && (category.equalsIgnoreCase("Combo") || category.equalsIgnoreCase("Combo-New")))) {
                                            permit.setLimitOneInspectionPerDay(false);
                                        }
                                        // A record maps to a department label in
                                        // Common.hashMapDepValue, keyed by uuid. A record matching
                                        // no rule adds no entry, and a later record with the same
                                        // uuid overwrites the earlier label.
                                        if (module.equalsIgnoreCase("Building")) {

                                            if (type.equalsIgnoreCase("Residential")) {

                                                // The repeated type test is always true inside this
                                                // branch.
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

                                                // && binds tighter than ||, so "Sign" matches on
                                                // subType alone. Inside this branch type is already
                                                // Non-Residential, so the result is the same either
                                                // way. The same holds for the two else-if tests
                                                // below.
                                                if (type.equalsIgnoreCase("Non-Residential") && subType.equalsIgnoreCase("Building") || subType.equalsIgnoreCase("Sign")) {
                                                    if (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration") || category.equalsIgnoreCase("Repair") || category.equalsIgnoreCase("Demo")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial");// Permit Commercial
                                                    }
                                                } else if (type.equalsIgnoreCase("Non-Residential") && subType.equalsIgnoreCase("Electric") || subType.equalsIgnoreCase("Electrical")) {
                                                    if (category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Alteration") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Repair")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial - Electrical");// Permit Commercial - Electrical
                                                    }
                                                } else if ((type.equalsIgnoreCase("Non-Residential") && subType.equalsIgnoreCase("Mechanical")) || subType.equalsIgnoreCase("Plumbing")) {
                                                    if (category.equalsIgnoreCase("NA") || category.equalsIgnoreCase("New") || category.equalsIgnoreCase("Repair") || category.equalsIgnoreCase("Addition") || category.equalsIgnoreCase("Alteration")) {
                                                         Common.hashMapDepValue.put(uuid, "Permit Commercial - Plumbing and Mechanical");// Permit Commercial - Plumbing and Mechanical
                                                    }
                                                }

                                            } else if (type.equalsIgnoreCase("Private Infrastructure")) {
                                                if (subType.equalsIgnoreCase("Grading")) {
                                                     Common.hashMapDepValue.put(uuid, "Permit Infrastructure"); // Permit Infrastructure
                                                }
                                                if (subType.equalsIgnoreCase("New")) {
                                                    // PZP and PZE are tested before PZ because both also
                                                    // start with PZ. A custom id such as "PZE100" must
                                                    // map to Electrical, not Infrastructure.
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
                                        // Only the first parcel is used. An empty parcels array
                                        // throws, and the record is skipped.
                                        JSONObject objParcel = arrayParcel.getJSONObject(0);

                                        permit.setParcelId(objParcel.getString("parcelNumber"));
                                    }

                                    if (mJsonObject.has("constructionType")) {
                                        JSONObject objCostructon = mJsonObject.getJSONObject("constructionType");

                                        // Text starting with "com" or "res" after lowercasing is
                                        // reduced to that prefix, so "Commercial" becomes "com".
                                        // Other text is kept whole in lowercase.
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

                                    boolean isPermitAdded = false;

                                    // A record already held by FragmentPermit.permitManager,
                                    // matched by id ignoring case, is not added again. For such a
                                    // record parsing stops after the id, and the fields below are
                                    // never read.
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
                                            permit.setDescription(mJsonObject.getString("description").toLowerCase());
                                            StringBuilder builder = new StringBuilder(permit.getDescription());
                                            // The description is lowercased and then only its
                                            // first character is capitalised, so "NEW DECK AT
                                            // REAR" becomes "New deck at rear". An empty
                                            // description makes setCharAt throw, and the record is
                                            // skipped.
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

                                        if (mJsonObject.has("openedDate")) {
                                            String openedDate = mJsonObject.getString("openedDate");

                                            // The input must match "yyyy-MM-dd HH:mm:ss" and is
                                            // read in the device's default time zone. A
                                            // ParseException skips the record. The
                                            // epoch-millisecond timestamp is kept as a string
                                            // beside the date-only text.
                                            SimpleDateFormat sdfs_Original = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            Date date_Formatted = sdfs_Original.parse(openedDate);

                                            SimpleDateFormat sdfs_Changed = new SimpleDateFormat("yyyy-MM-dd");
                                            openedDate = sdfs_Changed.format(date_Formatted);

                                            permit.setOpenedDate(openedDate);
                                            permit.setDateTimeStamp(String.valueOf(date_Formatted.getTime()));
                                        }

                                        // This strips the "<serviceProviderCode>-" prefix from the
                                        // id: code "ABC" and id "ABC-REC-42" give "REC-42".
                                        // replace removes every occurrence, not only a leading
                                        // one.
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
                                            // Only the first professional is read, and missing
                                            // fields are stored as empty strings. None of the five
                                            // setters run when there is no professionals key. An
                                            // empty array throws, and the record is skipped.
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
                                            try {
                                                JSONArray arrayAddresses = mJsonObject.getJSONArray("addresses");

                                                // Every entry is scanned for the primary flag. If
                                                // several are flagged "y", the last one's
                                                // refAddressId wins. A primary entry without
                                                // refAddressId throws into the catch below and
                                                // leaves the address empty.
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

                                                // The display address always comes from the first
                                                // entry, even when another entry is primary. A
                                                // separator is added whenever the text so far is
                                                // non-empty, so an empty part leaves a double space.
                                                // Start "12", no direction, name "Main" and suffix
                                                // "St" give "12  Main St ..."; with direction "N",
                                                // city "Town", state "ST" and postal code "00000" it
                                                // is "12 N Main St Town ST 00000".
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

                                                // Forms are matched by a substring of their id, and
                                                // missing hold fields become empty strings. If
                                                // several forms match, the last one is kept.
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

                                                    int totalPrepaidInspections = totalPrepaid;
                                                    // org.json returns the text "null" for a JSON null,
                                                    // so this test keeps getInt from throwing on a null
                                                    // value. Absent or null totals and visits fall back
                                                    // to the instance defaults, and an absent prepaid
                                                    // count becomes -1.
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
                                        // The permit is added only after every field above is
                                        // parsed. An exception anywhere before this leaves it out,
                                        // so the list never holds a half-filled record from this
                                        // loop.
                                        permitManager.addPermit(permit);
                                    }
                                } catch (Exception e) {
                                    // a record that cannot be parsed is skipped
                                }
                            }

                            PermitComparatorDate comparatorDate = new PermitComparatorDate();
                            // The whole list is sorted, including permits from earlier pages, not
                            // just this page.
                            Collections.sort(permitManager.getPermitList(), comparatorDate);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Only the final item is checked for the "loadMore" row, and it is
                            // checked after sorting.
                            if (permitManager.getSize() > 0) {
                                Permit lastPermit = new Permit();
                                lastPermit = permitManager.getPermitAt(permitManager.getSize() - 1);
                                if (lastPermit.getName().equalsIgnoreCase("loadMore")) {
                                    permitManager.removePermitAt(permitManager.getSize() - 1);
                                }
                            }
                            // This is reached only after the loop. Skipped records do not change
                            // it, so a page where every record was skipped still counts as found.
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
                // The runnable is posted exactly once per call, whatever the outcome, so it is the
                // single place that reports back.
                handler.post(runnable);
            }
        };
        thread.start();
    }

}
