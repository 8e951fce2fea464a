/*
 * Carries status flags and a message as public mutable fields that callers read and set directly.
 * The constructor reassigns the same defaults the initializers give, so a new instance reports no
 * error: connectivity and server flags true, every other flag false, message empty.
 */
package com.cytario.tellus.datastructures;

public class ErrorReport
{
	public boolean hasMore = false;
	public boolean parsingError = false;
	public boolean internetWorking = true;
	public boolean serverWorking = true;
	public boolean postedSuccessfully = false;
	public boolean timeout = false;
	public boolean tokenExpired = false;
	public boolean unAuthorized = false;
	public boolean scheduled = false;
	public boolean downloading = false;
	public boolean login = false;
	public boolean recordsFound = false;
	public String errorMessage = "";
	
	public ErrorReport()
	{
		this.hasMore = false;
		this.parsingError = false;
		this.internetWorking = true;
		this.serverWorking = true;
		this.postedSuccessfully = false;
		this.timeout = false;
		this.errorMessage = "";
		this.tokenExpired = false;
		this.unAuthorized = false;
		this.scheduled = false;
		this.downloading = false;
		this.login = false;
		this.recordsFound = false;
	}
}
