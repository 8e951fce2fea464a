/*
 * Holds one inspection record as a serializable bean of strings plus an ErrorReport; each member
 * is a getter or setter that stores or returns its field unchanged. All string fields start empty,
 * so getters return "" rather than null unless null is stored. No code keeps the split schedule
 * date parts consistent with scheduleDate or with each other, so a caller that sets one must set
 * the rest.
 */
package com.cytario.tellus.datastructures;

import java.io.Serializable;

public class Inspection implements Serializable
{
	/**
	 * Changing it breaks deserialization of Inspection objects that were written with the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	private String  id = "",idManaged = "",customId = "";
	private String type = "",typeId = "",typeDisplay = "",name = "";
	
	/**
	 * Two forms of the record identifier stored separately; setting one leaves the other as it
	 * was.
	 */
	private String recordId = "",recordIdDisplay = "";
	private String contactFirstName = "",contactPhoneNumber = "";
	/**
	 * The date is kept both as parts and as one string, and neither is derived from the other; for
	 * example, setting scheduleDate alone leaves the month, day, weekday and year parts unchanged.
	 */
	private String scheduleDateMonth = "",scheduleDateDay = "",scheduleDateDayOfWeek = "",scheduleDateYear = "",scheduleDate = "";
	private String inspectordisplay = "";	
	private String address = "";
	private String dateTimeStamp = "";
	
	private String status = "";
	private String comments = "";
	
	/**
	 * Null until set; ErrorReport does not implement Serializable, so serializing an Inspection
	 * throws NotSerializableException while this field holds an object.
	 */
	private ErrorReport errorReport;
	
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
	public String getTypeId()
	{
		return typeId;
	}
	public void setTypeId(String typeId)
	{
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
	public void setDateTimeStamp(String dateTimeStamp)
	{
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
	public String getInspectordisplay()
	{
		return inspectordisplay;
	}
	public void setInspectordisplay(String inspectordisplay)
	{
		this.inspectordisplay = inspectordisplay;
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
	public String getScheduleDate()
	{
		return scheduleDate;
	}
	public void setScheduleDate(String scheduleDate)
	{
		this.scheduleDate = scheduleDate;
	}
	public ErrorReport getErrorReport()
	{
		return errorReport;
	}
	/**
	 * Stores the reference itself, so later changes to the ErrorReport's public fields show
	 * through getErrorReport.
	 */
	public void setErrorReport(ErrorReport errorReport)
	{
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
	public String getComments()
	{
		return comments;
	}
	public void setComments(String comments)
	{
		this.comments = comments;
	}
	public String getScheduleDateDayOfWeek()
	{
		return scheduleDateDayOfWeek;
	}
	public void setScheduleDateDayOfWeek(String scheduleDateDayOfWeek)
	{
		this.scheduleDateDayOfWeek = scheduleDateDayOfWeek;
	}
	public String getScheduleDateYear()
	{
		return scheduleDateYear;
	}
	public void setScheduleDateYear(String scheduleDateYear)
	{
		this.scheduleDateYear = scheduleDateYear;
	}
	
	

}
