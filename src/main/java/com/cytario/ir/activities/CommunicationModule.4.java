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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Manages communication with the backend server.
 * 
 *
 */
public class CommunicationModule {
	
	/**
	 * Fallback values for the prepaid counts when a PREPAID.cINSPECTION form omits them.
	 */
	private int totalPrepaid=0;
	private int jobSiteVisits=0;
	
	/**
	 * Fetches one page of up to 10 permit records starting at PAGE_OFFSET on a worker thread. It
	 * appends new records to permitManager and reports through taskListener on the caller's
	 * thread.
	 */
	public void loadPermitRecordsFromBackend(final int PAGE_OFFSET, final PermitManager permitManager, final Activity activity, final Task taskListener, final int taskID, final String strBusinessName, final String strLicenseNumber, final String strPermitNumber, final String strStreetNo, final String strStreetName, final String strStreetSuffix, final String strPermitType, final ProgressDialog progressDialog){
		
		// Created on the calling thread, so this method must be called from a thread with a
		// Looper. The result runnable runs on that thread.
		final Handler handler = new Handler();
		
		final ErrorReport errorReport= new ErrorReport();
		
		final Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				// Flags are checked in this order and the first match wins, so a parsing error
				// hides a later tokenExpired.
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
				// An expired token starts a login instead. The dialog stays open and
				// onTaskComplete is not called for this search.
				if(errorReport.tokenExpired==true){
					loadAgencyLogin(activity,taskListener,IRConstants.TASK_LOGIN,progressDialog);
					return;
				}
				
				if(errorReport.unAuthorized==true){
					Toast.makeText(activity, activity.getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
					if(progressDialog!=null)
						progressDialog.dismiss();
					
					return;
				}
				// There is no return here, so after an empty result the toast shows and the
				// listener is still told the task completed.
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
						
						// Fills the URL template's OFFSET, LIMIT and LANG tokens. The page size is
						// fixed at 10 and LANG is emptied.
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
						
						// Each optional filter reopens the JSON by cutting the final "}" and
						// closes it again after the new member. Empty filters leave the body
						// unchanged. A null street or permit filter throws here and ends as a
						// parsing error.
						if(strStreetName.length()>0){
							params = params.substring(0, params.length()-1);	
							params = params+",\"address\": {\"streetName\": "+JSONObject.quote(strStreetName)+"}}";
						}
						
						// Strips the outer closing brace, and also the address object's brace when
						// one exists, so streetStart lands inside it. With street name "Main" and
						// number "12", the body ends ,"address": {"streetName":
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
						
						// Uses the same brace handling as the street number. The suffix is sent as
						// an object with a value member.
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
						
						// Must stay the last body step. It strips one brace and appends customId
						// at the top level. The address steps above strip one or two trailing
						// braces and assume the body still ends with the address object.
						if(strPermitNumber.length()>0){
							params = params.substring(0, params.length()-1);
							params = params+", \"customId\": "+JSONObject.quote(strPermitNumber)+"}";
						}						
						// Any literal statusValue token in the body becomes the quoted string
						// "Permit Issued".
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
		                    // An IOException mid-read keeps the text read so far, which is then
		                    // parsed as is.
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
		                
		                result = sb.toString();
					
						try {
							
							JSONObject mJob = new JSONObject(result);
							
							// A "code" member marks an error reply. Status 401 triggers a new
							// login through tokenExpired, and 500 is reported as unauthorized.
							// Other statuses set no flag.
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
								
								if(mJob.getInt("status")==200){
									
									if(mJob.has("result") ){
										// page.hasmore is read before the results, so a 200 reply
										// with result but no page throws and becomes a parsing
										// error.
										JSONObject page=mJob.getJSONObject("page");
										boolean hasMore=page.getBoolean("hasmore");
										permitManager.setHasMore(hasMore);
										result1 = mJob.getJSONArray("result");										
									}
								
									if(result1!=null && result1.length()>0 ){
										try {	
											
										
											for(int i=0;i<result1.length(); i++){
												
												// A record that fails, for example on a bad date, a
												// non-numeric prepaid count or a type object missing
												// a member, is skipped. The rest of the page still
												// loads.
												try {										
													
													Permit permit = new Permit();
													
													JSONObject json_obj = result1.getJSONObject(i);
													
													if(json_obj.has("parcels")){
														// Only the first parcel's number is kept.
														permit.setParcelId(json_obj.getJSONArray("parcels").getJSONObject(0).getString("parcelNumber"));
													}
													
													if(json_obj.has("constructionType")){
														// Types starting with "com" or "res" collapse to
														// that prefix, so "Commercial" becomes "com". Other
														// types stay lowercased in full.
														String constructionTypeText = json_obj.getJSONObject("constructionType").getString("text").toLowerCase();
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
													
													boolean flag = false;
													
													// skip permits that are already listed
													if(FragmentPermit.permitManager!=null){
														// Compares case-insensitively with the ids in
														// FragmentPermit's static list. A match skips the
														// record before its remaining fields are read.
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
														// Lowercased, then the first letter is capitalised,
														// so "NEW GARAGE" becomes "New garage".
														permit.setDescription(json_obj.getString("description").toLowerCase());
														StringBuilder sb1 = new StringBuilder(permit.getDescription());
														if(sb1.length()>0){
															sb1.setCharAt(0, Character.toUpperCase(sb1.charAt(0)));
														}
														permit.setDescription(sb1.toString());	
													}
													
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
														String inputPattern = "yyyy-MM-dd HH:mm:ss";
														String outputPattern = "yyyy-MM-dd";
														
														SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
														SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
														
														String strDateToParse = json_obj.getString("openedDate");
														// Parsed in the device's default time zone, and a
														// parse failure skips the record. The timestamp is
														// stored as epoch milliseconds in text form.
														Date date= inputFormat.parse(strDateToParse);
														
														permit.setOpenedDate(outputFormat.format(date));
														permit.setDateTimeStamp(String.valueOf(date.getTime()));
													}		
													
													String strManageIDtoParse = permit.getServiceProviderCode()+"-";
													
													// Removes "<serviceProviderCode>-" from the id; for
													// example, code "ABC" and id "ABC-REC-1" give
													// "REC-1".
													permit.setIdManaged(permit.getId().replace(strManageIDtoParse, "").trim());
													
													if(json_obj.has("status")){
														permit.setStatus(json_obj.getJSONObject("status").getString("value"));
													}
													
													if(json_obj.has("balance")){
														permit.setBalance(json_obj.getString("balance"));
													}											
													
													// Shadows the search parameter of the same name. The
													// request body was already built from the parameter.
													String strBusinessName="";
													String strFirstName="";
													String strLastName="";
													String strEmail="";
													String strPhone="";										
													
													if(json_obj.has("professionals")){
														// Only the first professional is used, and absent
														// members become "".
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
															// There is no break, so when several addresses are
															// primary, the last one's refAddressId wins. The
															// display text below always uses the first address,
															// primary or not.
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
															try {
																addressStreetSuffix  = json_addresses.getJSONObject("streetSuffix").getString("value");
															} catch (Exception e) {}
															
															String addressDirection = "";
															try {
																addressDirection  = json_addresses.getJSONObject("direction").getString("value");
															} 
															catch (Exception e) {}
															
															// Parts are joined with single spaces even when a
															// part is empty, so a missing direction gives a
															// double space, e.g. "12  Main St ...". If a later
															// member is missing, the text built so far is kept,
															// and the street start, name and suffix setters have
															// already run.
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
															// Any failure outside the inner catches, such as an
															// empty addresses array, leaves the address empty.
															address="";
														}
														
																									
													}
													
													permit.setAddress(address);
													
													
													if(json_obj.has("customForms")){															
														
														JSONArray customForms = json_obj.getJSONArray("customForms");
														for(int k=0;k<customForms.length();k++ ){
															
															JSONObject customFormObject = customForms.getJSONObject(k);
															
															String idString = customFormObject.getString("id");
															
															// Matched by a substring of the form id. If several
															// forms match, the last one replaces earlier ones on
															// the permit.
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
																
																// Defaults come from the fields. A value of -1 for
																// used inspections marks it as absent.
																int totalPrepaidRemaining = totalPrepaid;
																int usedPrepaidRemaining=-1;
																int jobSiteVisitRemaining = jobSiteVisits;
																
																// A JSON null reads back as the text "null", so null
																// counts keep the defaults. A non-numeric value
																// throws and skips the record.
																if(customFormObject.has("Total Prepaid Inspections") && !customFormObject.getString("Total Prepaid Inspections").equals("null")){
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
													
													permitManager.addPermit(permit);
													
													
												} catch (Exception e) {
													e.printStackTrace();
												}	
												
												
											}
											
											PermitComparatorDate permitComparatorDistance = new PermitComparatorDate();
											
											// Sorts the whole list, including permits from earlier
											// pages, not just this page.
											Collections.sort(permitManager.getPermitList(), permitComparatorDistance);
											
											if(progressDialog!=null)		
												progressDialog.dismiss();	
											
											// drop the trailing "load more" placeholder
											if(permitManager.getSize()>0){
												// After sorting, removes the last entry if it is the
												// "loadMore" placeholder row.
												Permit permit1 = new Permit();
												permit1 = permitManager.getPermitAt(permitManager.getSize()-1);
												
												if(permit1.getName().equalsIgnoreCase("loadMore")){
													permitManager.removePermitAt(permitManager.getSize()-1);
												}
											}
											
											// Set only after every record, the sort and the
											// placeholder check succeeded. An exception in any of
											// them becomes a parsing error even though permits may
											// already have been added.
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
						// Only connection timeouts land here. A read timeout from setSoTimeout is
						// a different exception and is reported as a parsing error.
						errorReport.timeout = true;
					} catch (Exception e) {
						errorReport.parsingError = true;
					}
					
					
				}
				else{
					errorReport.internetWorking = false;
				}
				
				// Posted on every path, so the runnable runs exactly once per call.
				handler.post(runnable);
							
			}
			
		};
    	
		thread.start();
		
	}
	
	
}
