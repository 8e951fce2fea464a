/*
 * Turns JSON response strings from a records web API into the app's model objects (parcels, record
 * summaries, inspections, workflow tasks, comments) and reports problems through a caller-supplied
 * ErrorReport. Most parsers share one error path: a root "code" key marks a failure body, whose
 * "status" of 401 sets tokenExpired and 500 sets unAuthorized, and whose error_description, or
 * else message, becomes errorMessage. In those parsers, a body that cannot be read sets
 * parsingError and the method falls back to an empty string, null, a blank Category or an empty
 * list, so callers must check the flags rather than the return value. Login stores a new
 * UserDetails in a static field. The three add...InPermitAndReports methods write parsed lists
 * into the static report and permit lists of ActivitySearchReports, so those lists must already
 * hold the searched records when they run.
 */
package com.cytario.tellus.communication;

import android.app.Activity;

import com.cytario.tellus.activities.ActivitySearchReports;
import com.cytario.tellus.constants.ComplaintTypeManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Address;
import com.cytario.tellus.datastructures.Category;
import com.cytario.tellus.datastructures.Comment;
import com.cytario.tellus.datastructures.ComplaintType;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.Inspection;
import com.cytario.tellus.datastructures.Parcel;
import com.cytario.tellus.datastructures.UserDetails;
import com.cytario.tellus.datastructures.WorkFlowTask;
import com.methods.UtilityMethods;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields; the only state touched lives in the static
 * fields of other classes that some methods write into.
 */
public class ParseMethods {

    /**
     * Sets login to true only when the body has no "code" key and carries access_token, so a body
     * with "code" is treated as an error even if it also holds a token. On success the earlier
     * static UserDetails is replaced by a fresh one that holds only the token, so any user fields
     * set on the old object are gone.
     */
    public static void parseLogin(ErrorReport eReport, String result, Activity connectedActivity) {
        try {
            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                // status is read with getInt, so an error body with "code" but no numeric "status"
                // throws and ends as parsingError instead; a status other than 401 or 500 raises
                // neither flag but the message below is still copied.
                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                // error_description wins over message when both exist; with neither, errorMessage
                // keeps whatever it held before this call.
                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else if (rootObject.has("access_token")) {
                String accessToken = rootObject.getString("access_token");
                TellUSAccelaManager.userDetails = new UserDetails();
                TellUSAccelaManager.userDetails.setToken(accessToken);
                eReport.login = true;
            }else {
                eReport.login = false;
                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a key of an unexpected type lands here, and login is left
            // unchanged.
            eReport.parsingError = true;
        }
    }

    /**
     * Returns the active parcels from a parcel search, each with a display address and its JSON,
     * or null when the search had more pages, the single match kept no address, or the body could
     * not be read. addressDefined switches both the address filter and whether the too-many and
     * none-found dialogs are shown; address is only read when addressDefined is false. eReport is
     * not written by this method.
     */
    public static ArrayList<Parcel> parseParcelV4(boolean addressDefined, ErrorReport eReport, String result,
                                                  Activity connectedActivity, Address address) {
        // Stays true only when a non-empty "result" array is present; it gates the whole walk
        // below.
        boolean fetchedParcels = true;
        JSONArray parcelArray = null;
        ArrayList<Parcel> parcels = null;
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("result")) {
                // getJSONArray throws if "result" is not an array, which is outside the inner try
                // and so reaches the outer catch and returns null.
                parcelArray = rootObject.getJSONArray("result");
                if (parcelArray == null || parcelArray.length() == 0) {
                    fetchedParcels = false;
                }
            } else {
                fetchedParcels = false;
            }
            // The inner try lets a failure during the walk return whatever parcels holds at that
            // moment instead of null.
            try {
                if (fetchedParcels) {
                    boolean ifMorePages = false;

                    if (rootObject.has("page")) {

                        // A page object with hasmore true means the search matched more than one
                        // page; the caller then gets null rather than a partial list. getBoolean
                        // throws if page lacks hasmore.
                        if(rootObject.getJSONObject("page").getBoolean("hasmore")) {
                            ifMorePages = true;
                        }
                    }

                    if (ifMorePages) {
                        parcels = null;
                        // The too-many dialog appears only for address searches; other callers
                        // receive null silently.
                        if (addressDefined) {
                            UtilityMethods.showSimpleMessageDialog("Too many addresses found, please refine your search.", "Too Many Addresses", connectedActivity);
                        }

                    } else {
                        parcels = new ArrayList<Parcel>();
                        for (int i = 0; i < parcelArray.length(); i++) {

                            // A fresh Parcel and Address per element; the Address is attached only
                            // once some address of this parcel is kept.
                            Parcel pl = new Parcel();
                            Address currentAddress = new Address();
                            JSONObject jsonobject = parcelArray.getJSONObject(i);

                            // Parcels whose status text is inactive, in any letter case, are
                            // dropped before their addresses are read; a parcel without a status
                            // object is kept.
                            if(jsonobject.has("status")) {
                               String status = jsonobject.getJSONObject("status").getString("text");
                                if(status.equalsIgnoreCase("inactive")){
                                    continue;
                                }
                            }

                            // getJSONArray throws when a parcel has no addresses key, which ends
                            // the walk through the inner catch.
                            JSONArray addressesArray = jsonobject.getJSONArray("addresses");

                            if (addressesArray != null && addressesArray.length() > 0) {

                                // One Address object is reused for every kept address of this
                                // parcel, so when several primary addresses pass the filter, later
                                // ones overwrite the fields of earlier ones, and a field missing
                                // from a later address keeps the earlier value.
                                for (int j = 0; j < addressesArray.length(); j++) {
                                    JSONObject addressObject = addressesArray.getJSONObject(j);
                                    // Only an explicit isPrimary of N, in any case, excludes an
                                    // address; an address without the flag counts as primary.
                                    if((addressObject.has("isPrimary") &&
                                            addressObject.getString("isPrimary").equalsIgnoreCase("N"))){
                                        continue;
                                    }else {
                                        // Otherwise only addresses matching the given street number or name are kept
                                        if ((addressDefined) || addressObject.getString("streetStart").equalsIgnoreCase(address.getStreetNumber())
                                                || addressObject.getString("streetName").contains(address.getStreetName())) {

                                            // Reached for every primary address when
                                            // addressDefined is true; otherwise the number test is
                                            // case-insensitive equality and the name test a
                                            // case-sensitive substring match, so a searched name
                                            // of X keeps a streetName of X ST but not x St.
                                            if (addressObject.has("city")) {
                                                currentAddress.setCity(addressObject.getString("city"));

                                            }
                                            if (addressObject.has("postalCode")) {
                                                currentAddress.setZip(addressObject.getString("postalCode"));

                                            }

                                            if (addressObject.has("streetStart")) {
                                                currentAddress.setStreetNumber(addressObject.getString("streetStart"));

                                            }

                                            if (addressObject.has("streetName")) {
                                                currentAddress.setStreetName(addressObject.getString("streetName"));

                                            }

                                            if (addressObject.has("state")) {
                                                // state and streetSuffix are nested objects whose
                                                // value field is stored; a nested object without
                                                // value throws and ends the walk.
                                                currentAddress.setState(addressObject.getJSONObject("state").getString("value"));

                                            }

                                            if (addressObject.has("streetSuffix")) {
                                                currentAddress.setStreetType(addressObject.getJSONObject("streetSuffix").getString("value"));

                                            }

                                            // The display string is built from the fields gathered
                                            // so far; a parcel with no kept address keeps a null
                                            // address, which the single-result check below relies
                                            // on.
                                            String addresss = Common.displayAddress(currentAddress);
                                            currentAddress.setCompleteAddress(addresss);
                                            pl.setAddress(currentAddress);

                                            // The parcel's addresses array is replaced by a
                                            // one-element array holding the current address, so
                                            // the JSON stored on the parcel keeps only the last
                                            // kept address.
                                            JSONArray addressArray = new JSONArray();
                                            String addressString = "";
                                            // addressLine1 joins number and name with one space,
                                            // e.g. streetStart N and streetName S give "N S"; with
                                            // only a name the result starts with a space, and with
                                            // neither the key is not added.
                                            if (addressObject.has("streetStart")) {
                                                addressString = addressObject.getString("streetStart");
                                            }
                                            if(addressObject.has("streetName")){
                                                addressString = addressString + " " + addressObject.getString("streetName");
                                            }
                                            if(!addressString.equals("")){

                                                // put writes into the object taken from the parsed
                                                // response, so the copy placed in the new array
                                                // carries the added key.
                                                addressObject.put("addressLine1",addressString);
                                            }

                                            addressArray.put(addressObject);
                                            jsonobject.put("addresses",addressArray);
                                        }
                                    }

                                }

                            }

                            // Serialized after the address rewrite above so the stored JSON
                            // reflects it; parcelNumber is required and its absence ends the walk
                            // through the inner catch.
                            pl.setJsonObject(jsonobject.toString());
                            String parcelNumber = jsonobject.getString("parcelNumber");
                            pl.setParcelNumber(parcelNumber);
                            parcels.add(pl);
                        }

                        // Several active parcels go back as they are; only a lone parcel is
                        // checked for a kept address.
                        if (parcels.size() > 1) {
                            return parcels;

                        } else {
                            // A lone parcel whose addresses were all non-primary or filtered out
                            // has no address, so the user is told it lies outside the jurisdiction
                            // and null is returned.
                            if (parcels.get(0).getAddress() == null) {
                                UtilityMethods.showSimpleMessageDialog("Provided address is outside county jurisdiction.", "", connectedActivity);
                                parcels = null;
                            }
                        }

                    }
                    return parcels;

                } else if (addressDefined) {
                    // With no non-empty result array, an address search shows a not-found dialog
                    // and the method falls through to return parcels, which is still null.
                    UtilityMethods.showSimpleMessageDialog("Unable to verify, please refine your search.", "No Addresses Found", connectedActivity);
                }
            } catch (Exception e) {
                // parcels here may be null or a list of the parcels built before the failing one.
                return parcels;
            }

        } catch (Exception e) {
            return null;
        }
        return parcels;
    }

    /**
     * Returns the new record's id from recordId.id and sets postedSuccessfully; an error body, an
     * empty id or a parse failure all return an empty string, with the reason left in eReport.
     */
    public static String parseCreateRecordV3(ErrorReport eReport, String result, Activity connectedActivity) {

        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                // Any body without "code" must carry a recordId object with an id; if either is
                // missing, the exception is caught below as a parsing error.
                JSONObject recordidJSON = rootObject.getJSONObject("recordId");
                String recordId = recordidJSON.getString("id");

                // An empty id counts as a failed post rather than a parsing error.
                if (recordId != null && recordId.length() > 0) {
                    eReport.postedSuccessfully = true;
                    return recordId;
                } else {
                    eReport.postedSuccessfully = false;
                }

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return "";
    }

    /**
     * Unlike the other parsers, the success key "result" is checked before "code", so a body
     * holding both is read as a success. The returned Category carries id, customId and value, the
     * last stored as the cap id; every other outcome, including an empty id, returns null.
     */
    public static Category parseCreateRecordV4(ErrorReport eReport, String result, Activity connectedActivity) {

        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("result")) {

                JSONObject resultJson = rootObject.getJSONObject("result");
                String recordId = resultJson.getString("id");

                if (recordId != null && recordId.length() > 0) {
                    eReport.postedSuccessfully = true;
                    Category category = new Category();
                    category.setRecordId(recordId);
                    // customId and value are required keys; a missing one throws into the catch
                    // below and null is returned.
                    category.setCustomId(rootObject.getJSONObject("result").getString("customId"));
                    category.setCapId(rootObject.getJSONObject("result").getString("value"));
                    return category;
                } else {
                    eReport.postedSuccessfully = false;
                }
            } else if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return null;
    }

    /**
     * Builds one Category per element of the records array, holding only the status display text
     * and the id. The list exists before parsing starts, so an error body yields an empty list and
     * a failure midway yields the records read so far, with the eReport flags telling these apart
     * from a real empty search.
     */
    public static ArrayList<Category> parseSearchRecordsV3(ErrorReport eReport, String result, Activity connectedActivity) {

        ArrayList<Category> tempArray = new ArrayList<Category>();
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {
                // getJSONArray throws when records is missing, so a body with neither records nor
                // code ends as a parsing error with an empty list.
                JSONArray recordsArray = rootObject.getJSONArray("records");
                for (int i = 0; i < recordsArray.length(); i++) {

                    JSONObject recordObject = recordsArray.getJSONObject(i);
                    Category category = new Category();

                    // status must be an object on every record; a record without it aborts the
                    // loop and sets parsingError.
                    if (recordObject.getJSONObject("status").has("display")) {
                        String status = recordObject.getJSONObject("status").getString("display");
                        // Empty status text is skipped, leaving the Category status at its
                        // default.
                        if (status != null && status.length() > 0) {
                            category.setStatus(status);
                        }
                    }

                    if (recordObject.has("id")) {
                        String recordId = recordObject.getString("id");
                        // Likewise an empty id leaves recordId unset rather than storing an empty
                        // string.
                        if (!recordId.equals("")) {
                            category.setRecordId(recordId);
                        }
                    }

                    tempArray.add(category);
                }
            }
        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return tempArray;
    }

    /**
     * Maps each element of the result array to a Category with ids, status text, description, a
     * reformatted update date, a title from the record category, the first address, and a summary
     * of ticked complaint types from known custom forms.
     */
    public static ArrayList<Category> parseBatchSearchRecordsV4(ErrorReport eReport, String result, Activity connectedActivity) {

        ArrayList<Category> tempArray = new ArrayList<Category>();
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                // The page hasmore flag is copied to eReport.hasMore so the caller can tell
                // whether more results exist; a body without page or hasmore leaves hasMore as it
                // was.
                if (rootObject.has("page")) {
                    JSONObject pageJson = rootObject.getJSONObject("page");
                    if (pageJson.has("hasmore")) {
                        eReport.hasMore = pageJson.getBoolean("hasmore");
                    }
                }
                // A body with neither code nor result returns an empty list and sets no flag.
                if (rootObject.has("result")) {

                    JSONArray resultsArray = rootObject.getJSONArray("result");
                    for (int i = 0; i < resultsArray.length(); i++) {

                        JSONObject recordObject = resultsArray.getJSONObject(i);
                        Category category = new Category();

                        if (recordObject.has("id")) {
                            category.setRecordId(recordObject.getString("id"));
                        }
                        if (recordObject.has("customId")) {
                            category.setCustomId(recordObject.getString("customId"));
                        }

                        if (recordObject.has("value")) {
                            category.setCapId(recordObject.getString("value"));
                        }

                        if (recordObject.has("status")) {
                            JSONObject statusJson = recordObject.getJSONObject("status");
                            if (statusJson.has("text")) {
                                category.setStatus(statusJson.getString("text"));
                            }
                        }
                        if (recordObject.has("description")) {
                            category.setComplaintDescription(recordObject.getString("description"));
                        }
                        if (recordObject.has("updateDate")) {

                            category.setStrDate(recordObject.getString("updateDate"));
                            // updateDate arrives as yyyy-MM-dd HH:mm:ss and is rewritten as
                            // weekday, two-digit day, short month, year and 12-hour time with
                            // AM/PM, both steps using the device's default locale and time zone.
                            // If it does not fit that pattern, strDate keeps the raw string,
                            // because the empty catch only skips the rewrite.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date = dateFormat.parse(category.getStrDate());

                                SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a");
                                String formatedDate = dateFormat1.format(date);
                                category.setStrDate(formatedDate);

                            } catch (Exception ex) {
                            }
                        }

                        if (recordObject.has("type")) {
                            JSONObject typeJSON = recordObject.getJSONObject("type");
                            if (typeJSON.has("category")) {
                                String categoryTemp = typeJSON.getString("category");

                                // Only the three known categories get a title, matched ignoring
                                // case; any other category leaves the title unset.
                                if (categoryTemp.equalsIgnoreCase("blight")) {
                                    category.setTitle("Exterior Blight");
                                } else if (categoryTemp.equalsIgnoreCase("housing")) {
                                    category.setTitle("Housing/Facility");
                                } else if (categoryTemp.equalsIgnoreCase("zoning")) {
                                    category.setTitle("Zoning Complaints");
                                }

                            }
                        }


                        // Only the first address of a record is used; a direction, streetSuffix or
                        // state object must carry its text or value key, or the whole response
                        // ends as a parsing error.
                        if (recordObject.has("addresses")) {

                            JSONArray addressesArray = recordObject.getJSONArray("addresses");
                            if (addressesArray != null && addressesArray.length() > 0) {

                                Address address = new Address();
                                JSONObject addressObject = addressesArray.getJSONObject(0);

                                if (addressObject.has("streetStart")) {
                                    address.setStreetNumber(addressObject.getString("streetStart"));
                                }
                                if (addressObject.has("streetName")) {
                                    address.setStreetName(addressObject.getString("streetName"));
                                }

                                if (addressObject.has("direction")) {
                                    JSONObject directionJSON = addressObject.getJSONObject("direction");
                                    address.setStreetDirection(directionJSON.getString("text"));
                                }

                                if (addressObject.has("streetSuffix")) {
                                    JSONObject streetType = addressObject.getJSONObject("streetSuffix");
                                    address.setStreetType(streetType.getString("text"));
                                }

                                if (addressObject.has("city")) {
                                    address.setCity(addressObject.getString("city"));
                                }

                                if (addressObject.has("state")) {
                                    JSONObject stateJSON = addressObject.getJSONObject("state");
                                    address.setState(stateJSON.getString("value"));
                                }
                                if (addressObject.has("postalCode")) {
                                    address.setZip(addressObject.getString("postalCode"));
                                }

                                // completeAddress is set only when displayAddress returns a
                                // non-null string.
                                String addresss = Common.displayAddress(address);
                                if (addresss != null) {
                                    address.setCompleteAddress(addresss);
                                }
                                category.setAddress(address);

                            }
                        }

                        // Each custom form is compared with three fixed form ids; each id selects
                        // a complaint type list from ComplaintTypeManager, and a type is listed
                        // when the form has a key equal to the type's value whose text is exactly
                        // Y.
                        if (recordObject.has("customForms")) {
                            JSONArray customFormsArray = recordObject.getJSONArray("customForms");
                            if (customFormsArray != null && customFormsArray.length() > 0) {
                                for (int customform = 0; customform < customFormsArray.length(); customform++) {
                                    JSONObject formJSON = customFormsArray.getJSONObject(customform);

                                    // getString requires every form to have an id; a form without
                                    // one ends the parse of the whole response.
                                    if (formJSON.getString("id").equals("CE_BLIGHT-YARD.3LOT")) {
                                        ArrayList<ComplaintType> complaintTypes = ComplaintTypeManager.getComplaintType().complaintType(ConstantsSanDiego.Record_Type_Blight);
                                        String reportTypes = "";
                                        // Texts are joined in the order of the complaint type
                                        // list, each followed by a comma and a space.
                                        for (int i1 = 0; i1 < complaintTypes.size(); i1++) {
                                            if (formJSON.has(complaintTypes.get(i1).getValue())) {
                                                if(formJSON.getString(complaintTypes.get(i1).getValue())!=null) {
                                                    if (formJSON.getString(complaintTypes.get(i1).getValue()).equals("Y")) {
                                                        reportTypes = reportTypes + complaintTypes.get(i1).getText() + ", ";
                                                    }
                                                }
                                            }
                                        }
                                        // Worked case: ticked types Fence and Trash give "Fence,
                                        // Trash, " of length 14; trim drops the final space
                                        // leaving 13 characters, and substring(0, 12) then cuts
                                        // the final comma to leave "Fence, Trash".
                                        if(!reportTypes.equals("")){
                                            category.setReportTypes(reportTypes.trim().substring(0,reportTypes.length()-2));
                                        }
                                    }

                                    if (formJSON.getString("id").equals("CE_BLIGHT-BULDING.cEXTERIOR")) {
                                        // A type listed in this form's complaint list but absent
                                        // from the form JSON is simply skipped.
                                        ArrayList<ComplaintType> complaintTypes = ComplaintTypeManager.getComplaintType().complaintType(ConstantsSanDiego.Record_Type_Housing);
                                        String reportTypes = "";
                                        for (int i1 = 0; i1 < complaintTypes.size(); i1++) {
                                            if (formJSON.has(complaintTypes.get(i1).getValue())) {
                                                if(formJSON.getString(complaintTypes.get(i1).getValue())!=null) {
                                                    if (formJSON.getString(complaintTypes.get(i1).getValue()).equals("Y")) {
                                                        reportTypes = reportTypes + complaintTypes.get(i1).getText() + ", ";
                                                    }
                                                }
                                            }
                                        }
                                        if(!reportTypes.equals("")){
                                            category.setReportTypes(reportTypes.trim().substring(0,reportTypes.length()-2));
                                        }
                                    }

                                    // When more than one of the three forms has ticked types, the
                                    // one read last in customForms overwrites reportTypes.
                                    if (formJSON.getString("id").equals("CE_BLIGHT-ZONING.cEXTERIOR.3INTERIOR")) {
                                        ArrayList<ComplaintType> complaintTypes = ComplaintTypeManager.getComplaintType().complaintType(ConstantsSanDiego.Record_Type_Zoning);
                                        String reportTypes = "";
                                        for (int i1 = 0; i1 < complaintTypes.size(); i1++) {
                                            if (formJSON.has(complaintTypes.get(i1).getValue())) {
                                                if(formJSON.getString(complaintTypes.get(i1).getValue())!=null) {
                                                    if (formJSON.getString(complaintTypes.get(i1).getValue()).equals("Y")) {
                                                        reportTypes = reportTypes + complaintTypes.get(i1).getText() + ", ";
                                                    }
                                                }
                                            }
                                        }
                                        if(!reportTypes.equals("")){
                                            category.setReportTypes(reportTypes.trim().substring(0,reportTypes.length()-2));
                                        }
                                    }
                                }


                            }
                        }

                        // Every element yields a Category, even one that carried none of the
                        // optional keys.
                        tempArray.add(category);
                    }

                }
            }
        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return tempArray;
    }

    /**
     * Same walk as parseBatchSearchRecordsV4, including the hasMore copy, the date rewrite and
     * first-address handling, but the title is the record type's text as given and custom forms
     * are not read.
     */
    public static ArrayList<Category> parseBatchSearchPermitsV4(ErrorReport eReport, String result, Activity connectedActivity) {

        ArrayList<Category> tempArray = new ArrayList<>();
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                // hasMore is copied before results are read, so it is set even if the result walk
                // later fails.
                if (rootObject.has("page")) {
                    JSONObject pageJson = rootObject.getJSONObject("page");
                    if (pageJson.has("hasmore")) {
                        eReport.hasMore = pageJson.getBoolean("hasmore");
                    }
                }
                if (rootObject.has("result")) {

                    JSONArray resultsArray = rootObject.getJSONArray("result");
                    for (int i = 0; i < resultsArray.length(); i++) {

                        JSONObject recordObject = resultsArray.getJSONObject(i);
                        Category category = new Category();

                        if (recordObject.has("id")) {
                            category.setRecordId(recordObject.getString("id"));
                        }
                        if (recordObject.has("customId")) {
                            category.setCustomId(recordObject.getString("customId"));
                        }

                        if (recordObject.has("value")) {
                            category.setCapId(recordObject.getString("value"));
                        }

                        if (recordObject.has("status")) {
                            JSONObject statusJson = recordObject.getJSONObject("status");
                            if (statusJson.has("text")) {
                                category.setStatus(statusJson.getString("text"));
                            }
                        }
                        if (recordObject.has("description")) {
                            category.setComplaintDescription(recordObject.getString("description"));
                        }
                        if (recordObject.has("updateDate")) {

                            // Same yyyy-MM-dd HH:mm:ss to weekday, day, month, year and 12-hour
                            // form rewrite; an unreadable value stays raw.
                            category.setStrDate(recordObject.getString("updateDate"));
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date = dateFormat.parse(category.getStrDate());

                                SimpleDateFormat dateFormat1 = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a");
                                String formatedDate = dateFormat1.format(date);
                                category.setStrDate(formatedDate);

                            } catch (Exception ex) {
                            }
                        }

                        // The title is copied verbatim from type.text, with no mapping to fixed
                        // names; a type without text leaves the title unset.
                        if (recordObject.has("type")) {
                            JSONObject typeJSON = recordObject.getJSONObject("type");
                            if (typeJSON.has("text")) {
                                String categoryTemp = typeJSON.getString("text");

                                category.setTitle(categoryTemp);
                            }
                        }


                        if (recordObject.has("addresses")) {

                            JSONArray addressesArray = recordObject.getJSONArray("addresses");
                            // Only the first address is read; the nested direction, streetSuffix
                            // and state objects need their text or value keys.
                            if (addressesArray != null && addressesArray.length() > 0) {

                                Address address = new Address();
                                JSONObject addressObject = addressesArray.getJSONObject(0);

                                if (addressObject.has("streetStart")) {
                                    address.setStreetNumber(addressObject.getString("streetStart"));
                                }
                                if (addressObject.has("streetName")) {
                                    address.setStreetName(addressObject.getString("streetName"));
                                }

                                if (addressObject.has("direction")) {
                                    JSONObject directionJSON = addressObject.getJSONObject("direction");
                                    address.setStreetDirection(directionJSON.getString("text"));
                                }

                                if (addressObject.has("streetSuffix")) {
                                    JSONObject streetType = addressObject.getJSONObject("streetSuffix");
                                    address.setStreetType(streetType.getString("text"));
                                }

                                if (addressObject.has("city")) {
                                    address.setCity(addressObject.getString("city"));
                                }

                                if (addressObject.has("state")) {
                                    JSONObject stateJSON = addressObject.getJSONObject("state");
                                    address.setState(stateJSON.getString("value"));
                                }
                                if (addressObject.has("postalCode")) {
                                    address.setZip(addressObject.getString("postalCode"));
                                }

                                String addresss = Common.displayAddress(address);
                                if (addresss != null) {
                                    address.setCompleteAddress(addresss);
                                }
                                category.setAddress(address);

                            }
                        }

                        tempArray.add(category);
                    }

                }
            }
        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return tempArray;
    }

    /**
     * Reads only the first element of records; the returned Category is never null, so an error
     * body or a parse failure returns a blank one and callers must check eReport.
     */
    public static Category parseGetRecordV3(ErrorReport eReport, String result, Activity connectedActivity) {

        Category category = new Category();
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {
                JSONArray recordsArray = rootObject.getJSONArray("records");

                // An empty records array throws here and is reported as a parsing error.
                JSONObject recordObject = recordsArray.getJSONObject(0);

                // id is required here, unlike the search parsers where it is optional.
                category.setRecordId(recordObject.getString("id"));

                if (recordObject.getJSONObject("status").has("display")) {
                    String status = recordObject.getJSONObject("status").getString("display");
                    if (status != null && status.length() > 0) {
                        category.setStatus(status);
                    }
                }
            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }

        return category;
    }

    /**
     * Counterpart for the result-array format: the first element's id, value (as the cap id) and
     * customId are all required, and status comes from status.text.
     */
    public static Category parseGetRecordV4(ErrorReport eReport, String result, Activity connectedActivity) {

        Category category = new Category();
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {
                // Any body without code must have a result array with at least one element, or
                // parsingError is set and a blank Category returned.
                JSONArray recordsArray = rootObject.getJSONArray("result");

                JSONObject recordObject = recordsArray.getJSONObject(0);

                category.setRecordId(recordObject.getString("id"));
                category.setCapId(recordObject.getString("value"));
                category.setCustomId(recordObject.getString("customId"));
                if (recordObject.getJSONObject("status").has("text")) {
                    String status = recordObject.getJSONObject("status").getString("text");
                    if (status != null && status.length() > 0) {
                        category.setStatus(status);
                    }
                }
            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }

        return category;
    }

    /**
     * Fills two items of the record's additional-information tree and returns the whole modified
     * tree. Only the first group and its first subgroup are looked at; if their ids differ from
     * the expected ones, the tree comes back unchanged. Null means an error body or a parse
     * failure.
     */
    public static JSONObject parseRecordASIV3(ErrorReport eReport, String result, Activity connectedActivity, String issueDescription) {
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                JSONArray asisArray = rootObject.getJSONArray("ASIs");
                JSONObject jsonobject = asisArray.getJSONObject(0);

                String id = jsonobject.getString("id");
                // The id variable is reused for the group, subgroup and item ids in turn; each
                // check only sees the level just read.
                if (id.equals("ENF_CMPLNT")) {
                    JSONArray subGroupsArray = jsonobject.getJSONArray("subGroups");
                    JSONObject subGroupJSON = subGroupsArray.getJSONObject(0);

                    id = subGroupJSON.getString("id");
                    if (id.equals("COMPLAINT.cINFORMATION")) {

                        JSONArray itemsArray = subGroupJSON.getJSONArray("items");
                        // Every item is visited; Source gets a fixed text and Specific.cIssue gets
                        // issueDescription, replacing any value already there, while other items
                        // stay as they are.
                        for (int i = 0; i < itemsArray.length(); i++) {

                            JSONObject itemObject = itemsArray.getJSONObject(i);
                            id = itemObject.getString("id");

                            if (id.equals("Source")) {
                                itemObject.put("value", "311 app");
                            } else if (id.equals("Specific.cIssue")) {
                                itemObject.put("value", issueDescription);
                            }
                        }
                    }

                }
                // Returned even when no item matched, so a non-null result does not mean the
                // description was written.
                return rootObject;

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }

        return null;
    }

    /**
     * Instead of editing the fetched forms, builds a fresh body with Source, Specific Issue and
     * the id of the first custom form in result; the other forms and their fields are not carried
     * into it.
     */
    public static JSONObject parseRecordCustomFormsV4(ErrorReport eReport, String result, Activity connectedActivity, String issueDescription) {
        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                JSONArray customFormsArray = rootObject.getJSONArray("result");
                // An empty result array throws here, giving parsingError and a null return.
                JSONObject jsonobject = customFormsArray.getJSONObject(0);

                JSONObject customformBody = new JSONObject();
                customformBody.put("Source", "311 app");
                customformBody.put("Specific Issue", issueDescription);
                customformBody.put("id", jsonobject.getString("id"));
                return customformBody;
            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }

        return null;
    }

    /**
     * Same shape as parseCreateRecordV3, but the id sits under a record object instead of
     * recordId.
     */
    public static String parseUpdateRecordV3(ErrorReport eReport, String result, Activity connectedActivity) {

        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                JSONObject recordidJSON = rootObject.getJSONObject("record");
                String recordId = recordidJSON.getString("id");

                if (recordId != null && recordId.length() > 0) {
                    eReport.postedSuccessfully = true;
                    return recordId;
                } else {
                    eReport.postedSuccessfully = false;
                }

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return "";
    }

    /**
     * Here the id sits under a result object, while parseUpdateRecordCustomFormsV4 reads it from
     * the first element of a result array.
     */
    public static String parseUpdateRecordV4(ErrorReport eReport, String result, Activity connectedActivity) {

        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                JSONObject recordidJSON = rootObject.getJSONObject("result");
                String recordId = recordidJSON.getString("id");

                if (recordId != null && recordId.length() > 0) {
                    eReport.postedSuccessfully = true;
                    return recordId;
                } else {
                    eReport.postedSuccessfully = false;
                }

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return "";
    }

    /**
     * Returns the id of the first uploaded entry. Unlike the other post parsers it never sets
     * postedSuccessfully, so a non-empty return is the only sign of success. An empty result array
     * throws and sets parsingError, while a missing result or a first entry without id returns an
     * empty string with no flag.
     */
    public static String parsePostDocumentV4(ErrorReport eReport, String result, Activity connectedActivity) {

        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                if(rootObject.has("result")) {

                    JSONArray resultJSONArray = rootObject.getJSONArray("result");
                    if(resultJSONArray.getJSONObject(0).has("id")) {

                        return resultJSONArray.getJSONObject(0).getString("id");
                    }
                }

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return "";
    }

    /**
     * Only the first element of result is checked; an empty id clears postedSuccessfully and
     * returns an empty string.
     */
    public static String parseUpdateRecordCustomFormsV4(ErrorReport eReport, String result, Activity connectedActivity) {

        try {

            JSONObject rootObject = new JSONObject(result);
            if (rootObject.has("code")) {

                if (rootObject.getInt("status") == 401) {
                    eReport.tokenExpired = true;

                } else if (rootObject.getInt("status") == 500) {
                    eReport.unAuthorized = true;
                }

                if (rootObject.has("error_description")) {
                    eReport.errorMessage = rootObject.getString("error_description");
                } else if (rootObject.has("message")) {
                    eReport.errorMessage = rootObject.getString("message");
                }

            } else {

                JSONArray resultJSONArray = rootObject.getJSONArray("result");
                JSONObject recordidJSON = resultJSONArray.getJSONObject(0);
                String recordId = recordidJSON.getString("id");

                if (recordId != null && recordId.length() > 0) {
                    eReport.postedSuccessfully = true;
                    return recordId;
                } else {
                    eReport.postedSuccessfully = false;
                }

            }

        } catch (Exception e) {
            eReport.parsingError = true;
        }
        return "";
    }

    /**
     * Builds one Inspection per result element with a non-empty scheduleDate, then sorts them with
     * ComparatorInspections. There is no error-body branch and eReport is not written, so a body
     * without a result array, or any failure, returns the list as it stood; a failure inside the
     * loop also skips the sort, leaving a partial list in response order.
     */
    public static ArrayList<Inspection> parseSearchInspections(ErrorReport eReport, String result, Activity connectedActivity) {

        ArrayList<Inspection> arrayListInspections = new ArrayList<>();
        try {

            JSONObject rootObject = new JSONObject(result);
            JSONArray resultJSONArray = rootObject.getJSONArray("result");

            if(resultJSONArray.length() > 0) {

                for (int i = 0; i < resultJSONArray.length(); i++) {
                    JSONObject inspObject = resultJSONArray.getJSONObject(i);

                    Inspection inspection = new Inspection();

                    // getString throws when scheduleDate is absent and parse throws when the
                    // pattern cannot read it, either ending the whole parse; an empty string
                    // instead just skips this inspection.
                    if (!inspObject.getString("scheduleDate").equals("")) {
                        Calendar cal = Calendar.getInstance();
                        String str = inspObject.getString("scheduleDate");
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = dateFormat.parse(str);
                        cal.setTime(date);

                        // Without a type object all three type fields are set to empty strings, so
                        // they are always set on an added inspection.
                        if (inspObject.has("type")) {
                            inspection.setType(inspObject.getJSONObject("type").getString("text"));
                            inspection.setTypeDisplay(inspObject.getJSONObject("type").getString("value"));
                            inspection.setTypeId(inspObject.getJSONObject("type").getString("id"));
                        }else {
                            inspection.setType("");
                            inspection.setTypeDisplay("");
                            inspection.setTypeId("");
                        }
                        // status is required and must be an object with a text key.
                        String status = inspObject.getJSONObject("status").getString("text");
                        if (status != null) {
                            inspection.setStatus(status);
                        }else {
                            inspection.setStatus("");
                        }

                        // A missing or empty inspectorFullName gives an empty display name.
                        String inspectorName = "";
                        if(inspObject.has("inspectorFullName")) {
                          inspectorName = inspObject.getString("inspectorFullName");
                        }

                        if (!inspectorName.equals("")) {
                            inspection.setInspectordisplay(inspectorName);
                        }else {
                            inspection.setInspectordisplay("");
                        }

                        // resultComment follows the same rule: missing or empty becomes an empty
                        // string.
                        String resultComment = "";
                        if(inspObject.has("resultComment")) {
                            resultComment = inspObject.getString("resultComment");
                        }
                        if (!resultComment.equals("")) {
                            inspection.setComments(resultComment);
                        }else {
                            inspection.setComments("");
                        }

                        // The day, month, weekday, year, timestamp and schedule-date fields are
                        // filled from completedDate, not scheduleDate; an inspection without
                        // completedDate leaves them all unset, and one that the pattern cannot
                        // read ends the parse.
                        if(inspObject.has("completedDate")) {
                            String completedDate = inspObject.getString("completedDate");

                            Date format = new SimpleDateFormat("yyyy-MM-dd").parse(completedDate);

                            SimpleDateFormat formatDate_DD = new SimpleDateFormat("dd");
                            SimpleDateFormat formatDate_MMM = new SimpleDateFormat("MMM");

                            SimpleDateFormat scheduleFormat = new SimpleDateFormat("yyyy-MM-dd");
                            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
                            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

                            String day = formatDate_DD.format(format);
                            String month = formatDate_MMM.format(format);
                            inspection.setScheduleDateDay(day);
                            inspection.setScheduleDateMonth(month);

                            long dateInLong = format.getTime();
                            // The timestamp is milliseconds since the epoch for midnight of that
                            // date in the device time zone, stored as a decimal string.
                            inspection.setDateTimeStamp(String.valueOf(dateInLong));
                            inspection.setScheduleDate(scheduleFormat.format(format));
                            inspection.setScheduleDateDayOfWeek(dayFormat.format(format));
                            inspection.setScheduleDateYear(yearFormat.format(format));
                        }

                        arrayListInspections.add(inspection);
                    }
                }
                // Reached only when every element parsed, since a throw inside the loop jumps past
                // it.
                Collections.sort(arrayListInspections, new ComparatorInspections());
            }
        } catch (Exception e) {

        }
        return arrayListInspections;
    }

    /**
     * Attaches a parsed inspection list to the matching report and permit in the static lists of
     * ActivitySearchReports. The record id comes from recordId.id of the first element of the same
     * raw response, so an empty response or one without recordId attaches nothing.
     */
    public static void addInspectionsInPermitAndReports(JSONObject resultObject, ArrayList<Inspection> arrayListInspections) {

        try {
            if (resultObject.has("result")) {
                JSONArray jsonArray = resultObject.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonobject = jsonArray.getJSONObject(0);
                    if(jsonobject.has("recordId")) {

                        JSONObject recordObject = jsonobject.getJSONObject("recordId");
                        String id = recordObject.getString("id");

                        // Both lists are scanned in full, so a record present in both, or more
                        // than once, receives the list each time; getRecordId must be non-null on
                        // every entry, or the exception is swallowed and the remaining entries are
                        // skipped.
                        for (int i = 0; i < ActivitySearchReports.arrayListReports.size(); i++) {
                            if (ActivitySearchReports.arrayListReports.get(i).getRecordId().equals(id)) {
                                ActivitySearchReports.arrayListReports.get(i).setArrayListInspections(arrayListInspections);
                            }
                        }

                        for (int i = 0; i < ActivitySearchReports.arrayListPermits.size(); i++) {
                            if (ActivitySearchReports.arrayListPermits.get(i).getRecordId().equals(id)) {
                                ActivitySearchReports.arrayListPermits.get(i).setArrayListInspections(arrayListInspections);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Parses workflow tasks into lastModifiedDate as a Date, description and status text, then
     * sorts them with ComparatorWorkFlowTasks. As with inspections, eReport is not written and any
     * failure returns the tasks read so far, unsorted.
     */
    public static ArrayList<WorkFlowTask> parseWorkFlowTasks(ErrorReport eReport, String result, Activity connectedActivity) {

        ArrayList<WorkFlowTask> arrayWorkFlowTasks = new ArrayList<>();
        try {

            JSONObject rootObject = new JSONObject(result);
            JSONArray resultJSONArray = rootObject.getJSONArray("result");

            if(resultJSONArray.length() > 0) {

                for (int i = 0; i < resultJSONArray.length(); i++) {
                    JSONObject workFlowTaskObject = resultJSONArray.getJSONObject(i);

                    WorkFlowTask workFlowTask = new WorkFlowTask();

                    // lastModifiedDate must fit yyyy-MM-dd HH:mm:ss; it is read in the device time
                    // zone and a value the pattern cannot read ends the parse.
                    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    if(workFlowTaskObject.has("lastModifiedDate")) {
                        String lastModifieDate = workFlowTaskObject.getString("lastModifiedDate");
                        Date date = formatDate.parse(lastModifieDate);
                        workFlowTask.setLastModifiedDate(date);
                    }

                    if(workFlowTaskObject.has("description")) {
                        workFlowTask.setDescription(workFlowTaskObject.getString("description"));
                    }

                    // A status object without text throws; a task without status keeps its
                    // default.
                    if(workFlowTaskObject.has("status")) {
                        JSONObject statusObject = workFlowTaskObject.getJSONObject("status");
                        String status = statusObject.getString("text");
                        if (status != null) {
                            workFlowTask.setStatus(status);
                        }
                    }

                    // Tasks are added even when none of the optional keys were present.
                    arrayWorkFlowTasks.add(workFlowTask);

                }
                Collections.sort(arrayWorkFlowTasks,new ComparatorWorkFlowTasks());
            }
        } catch (Exception e) {

        }
        return arrayWorkFlowTasks;
    }

    /**
     * Parses record comments into createdDate as a Date plus text, id and createdBy, then sorts
     * them with ComparatorRecordComments; failures are handled as in parseWorkFlowTasks, with the
     * list so far returned unsorted.
     */
    public static ArrayList<Comment> parseRecordComments(ErrorReport eReport, String result, Activity connectedActivity) {

        ArrayList<Comment> arrayComments = new ArrayList<>();
        try {

            JSONObject rootObject = new JSONObject(result);
            JSONArray resultJSONArray = rootObject.getJSONArray("result");

            if(resultJSONArray.length() > 0) {

                for (int i = 0; i < resultJSONArray.length(); i++) {
                    JSONObject commentObject = resultJSONArray.getJSONObject(i);

                    Comment comment =  new Comment();

                    SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    // createdDate is the only value parsed; one that does not fit yyyy-MM-dd
                    // HH:mm:ss stops the whole parse.
                    if(commentObject.has("createdDate")) {
                        String createdDate = commentObject.getString("createdDate");
                        Date date = formatDate.parse(createdDate);
                        comment.setCreatedDate(date);
                    }

                    if(commentObject.has("text")) {
                        comment.setComment(commentObject.getString("text"));
                    }
                    if(commentObject.has("id")) {
                        comment.setId(commentObject.getString("id"));
                    }
                    if(commentObject.has("createdBy")) {
                        comment.setCreatedBy(commentObject.getString("createdBy"));
                    }

                    arrayComments.add(comment);

                }
                Collections.sort(arrayComments,new ComparatorRecordComments());
            }
        } catch (Exception e) {

        }
        return arrayComments;
    }

    /**
     * Same record-id lookup as addInspectionsInPermitAndReports, here storing the workflow task
     * list; the first task in the raw response must carry recordId.id or nothing is attached.
     */
    public static void addWorkFlowTasksInPermitAndReports(JSONObject resultObject, ArrayList<WorkFlowTask> arrayWorkFlowTasks) {

        try {
            if (resultObject.has("result")) {
                JSONArray jsonArray = resultObject.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonobject = jsonArray.getJSONObject(0);
                    if(jsonobject.has("recordId")) {
                        JSONObject recordObject = jsonobject.getJSONObject("recordId");
                        String id = recordObject.getString("id");

                        // Each report whose record id matches gets the list, then each matching
                        // permit; an entry with a null record id ends both scans silently.
                        for (int i = 0; i < ActivitySearchReports.arrayListReports.size(); i++) {
                            if (ActivitySearchReports.arrayListReports.get(i).getRecordId().equals(id)) {
                                ActivitySearchReports.arrayListReports.get(i).setArrayListWorkFlowTasks(arrayWorkFlowTasks);
                            }
                        }

                        for (int i = 0; i < ActivitySearchReports.arrayListPermits.size(); i++) {
                            if (ActivitySearchReports.arrayListPermits.get(i).getRecordId().equals(id)) {
                                ActivitySearchReports.arrayListPermits.get(i).setArrayListWorkFlowTasks(arrayWorkFlowTasks);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same lookup again for comments, with the record id taken from the first comment's recordId
     * object.
     */
    public static void addCommentsInPermitAndReports(JSONObject resultObject, ArrayList<Comment> arrayComments) {

        try {
            if (resultObject.has("result")) {
                JSONArray jsonArray = resultObject.getJSONArray("result");
                if (jsonArray != null && jsonArray.length() > 0) {
                    JSONObject jsonobject = jsonArray.getJSONObject(0);
                    if(jsonobject.has("recordId")) {
                        JSONObject recordObject = jsonobject.getJSONObject("recordId");
                        String id = recordObject.getString("id");

                        for (int i = 0; i < ActivitySearchReports.arrayListReports.size(); i++) {
                            if (ActivitySearchReports.arrayListReports.get(i).getRecordId().equals(id)) {
                                ActivitySearchReports.arrayListReports.get(i).setArrayListComments(arrayComments);
                            }
                        }

                        // Permits are scanned after reports, so a record in both lists receives
                        // the comments in each.
                        for (int i = 0; i < ActivitySearchReports.arrayListPermits.size(); i++) {
                            if (ActivitySearchReports.arrayListPermits.get(i).getRecordId().equals(id)) {
                                ActivitySearchReports.arrayListPermits.get(i).setArrayListComments(arrayComments);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
        }
    }
}
