/*
 * Holds one inspection as a serializable bean of mostly string fields, with plain getters and
 * setters and no logic or checks of its own. Most string fields start as the empty string, so
 * callers can read them without a null test. The date, errorReport and estimatedStartTime fields
 * start null, and priority starts at zero. InspectionManager keeps these objects in a list and
 * finds them by id, and InspectionComparatorDate orders them by dateTimeStamp.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;
import java.util.Date;

public class Inspection implements Serializable
{
    /**
     * Set explicitly, so the serialized form is not tied to a hash computed from the class shape;
     * it should change when a field change makes old serialized data incompatible.
     */
    private static final long serialVersionUID = 1L;
	
	/**
	 * InspectionManager.getInspectionById matches this exactly with equals, so case matters; if it
	 * is set to null, that lookup throws NullPointerException when it reaches this inspection.
	 */
	private String id = "";
	private String idManaged = "";
	private String customId = "";
    /**
     * The only java.util.Date field; it starts null, and getDate returns the stored instance
     * itself, so a caller that mutates it changes this inspection.
     */
    private Date date;
	private String type = "";
	private String typeId = "";
	private String typeDisplay = "";
	private String name = "";
	private String recordId = "";
	private String recordIdDisplay = "";
	private String contactFirstName = "";
	private String contactPhoneNumber = "";
	/**
	 * The schedule date is kept both as separate year, month and day strings and as the whole
	 * scheduleDate string, each with its own setter; nothing here keeps them in step, so a caller
	 * that changes one must also update the others.
	 */
	private String scheduleDateYear = "";
	private String scheduleDateMonth = "";
	private String scheduleDateDay = "";
	private String scheduleDateDayString = "";
	private String scheduleDate = "";
	private String submitDate = "";
	private String inspectordisplay = "";
	private String inspectorId = "";
	private String address = "";
	/**
	 * InspectionComparatorDate sorts by this string with String.compareTo in ascending order, so
	 * the format must sort correctly as text, for example fixed-width with the largest unit first;
	 * it must not be null when that comparator runs.
	 */
	private String dateTimeStamp = "";
	/**
	 * Starts null; serializing an Inspection with a report set requires ErrorReport to be
	 * serializable as well.
	 */
	private ErrorReport errorReport;
	/**
	 * Unlike the neighbouring strings, this starts null rather than empty, so readers must test
	 * for null.
	 */
	private String estimatedStartTime;
	private String status = "";
	private String comments = "";
	private String sequenceNumber = "";
	private String ampm = "";
	private String description = "";
	/**
	 * The only numeric field; it starts at zero and is stored as given, with no range check.
	 */
	private int priority = 0;





    public String getInspectorId() {
        return inspectorId;
    }

    public void setInspectorId(String inspectorId) {
        this.inspectorId = inspectorId;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getCustomId()
	{
		return customId;
	}
	public void setCustomId(String customId)
	{
		this.customId = customId;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	public String getTypeId() {
		return this.typeId;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeDisplay()
	{
		return typeDisplay;
	}
	public void setTypeDisplay(String typeDisplay)
	{
		this.typeDisplay = typeDisplay;
	}
	
	public String getAddress()
	{
		return address;
	}
	public void setAddress(String address)
	{
		this.address = address;
	}
	
	public String getIdManaged()
	{
		return idManaged;
	}
	public void setIdManaged(String idManaged)
	{
		this.idManaged = idManaged;
	}
	
	public String getDateTimeStamp()
	{
		return dateTimeStamp;
	}
	public void setDateTimeStamp(String dateTimeStamp) {
		this.dateTimeStamp = dateTimeStamp;
	}	
	
	public String getRecordId()
	{
		return recordId;
	}
    public void setRecordId(String recordId)
	{
		this.recordId = recordId;
	}
    
    public String getRecordIdDisplay()
	{
		return recordIdDisplay;
	}
	public void setRecordIdDisplay(String recordIdDisplay)
	{
		this.recordIdDisplay = recordIdDisplay;
	}
	
	public String getContactFirstName()
	{
		return contactFirstName;
	}
	public void setContactFirstName(String contactFirstName)
	{
		this.contactFirstName = contactFirstName;
	}
	
	public String getContactPhoneNumber()
	{
		return contactPhoneNumber;
	}
	public void setContactPhoneNumber(String contactPhoneNumber)
	{
		this.contactPhoneNumber = contactPhoneNumber;
	}	

	public String getInspectordisplay() {
		return inspectordisplay;
	}
	public void setInspectordisplay(String inspectordisplay) {
		this.inspectordisplay = inspectordisplay;
	}


	public String getScheduleDateYear()
	{
		return scheduleDateYear;
	}
	public void setScheduleDateYear(String scheduleDateYear)
	{
		this.scheduleDateYear = scheduleDateYear;
	}
	
	public String getScheduleDateMonth()
	{
		return scheduleDateMonth;
	}
	public void setScheduleDateMonth(String scheduleDateMonth)
	{
		this.scheduleDateMonth = scheduleDateMonth;
	}
	
	public String getScheduleDateDay()
	{
		return scheduleDateDay;
	}
	public void setScheduleDateDay(String scheduleDateDay)
	{
		this.scheduleDateDay = scheduleDateDay;
	}
	
	public String getScheduleDateDayString()
	{
		return scheduleDateDayString;
	}
	public void setScheduleDateDayString(String scheduleDateDayString)
	{
		this.scheduleDateDayString = scheduleDateDayString;
	}
	
	public String getScheduleDate()
	{
		return scheduleDate;
	}

	public void setScheduleDate(String value)
	{
		this.scheduleDate = value;
	}

	public ErrorReport getErrorReport() {
		return errorReport;
	}

	public void setErrorReport(ErrorReport errorReport) {
		this.errorReport = errorReport;
	}

	public String getStatus()
	{
		return status;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getAmpm() {
		return ampm;
	}

	public void setAmpm(String ampm) {
		this.ampm = ampm;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getEstimatedStartTime()
	{
		return estimatedStartTime;
	}

	public void setEstimatedStartTime(String estimatedStartTime) {
		this.estimatedStartTime = estimatedStartTime;
	}
}
