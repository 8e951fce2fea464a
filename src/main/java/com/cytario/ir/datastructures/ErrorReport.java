/*
 * Carries the outcome of an operation as a set of true/false status flags plus a message, and can
 * be serialized. The constructor sets internetWorking and serverWorking to true and every other
 * flag to false, with an empty message. Callers then change only the flags that describe what
 * happened.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;

//error report object
public class ErrorReport implements Serializable{
	
	private static final long serialVersionUID = 1L;
	//booleans for each error
    public boolean parsingError;
    public boolean internetWorking;
    public boolean invalidRequest;
    public boolean serverWorking;
    public boolean signedIn;
    public boolean postedSuccessfully;
    public boolean timeout;
    public boolean tokenExpired;
    public boolean unAuthorized;
    public boolean scheduled;
    public boolean recordsFound;
    public boolean downloading;

    public String errorMessage;

    public ErrorReport(){
        parsingError = false;
        internetWorking = true;
        serverWorking = true;
        signedIn = false;
        postedSuccessfully = false;
        timeout = false;
        errorMessage = "";
        tokenExpired = false;
        unAuthorized = false;
        scheduled = false;
        recordsFound = false;
        downloading = false;
        invalidRequest = false;
    }

}
