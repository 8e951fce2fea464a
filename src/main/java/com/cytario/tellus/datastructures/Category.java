/*
 * Holds the state of one complaint report as a serializable bean: the chosen category and
 * complaint type, a location as an address or parcel, three sets of contact details, anonymous
 * reporter fields, image paths, and record identifiers, status text and progress flags. Every
 * member is a plain getter or setter over its own field, except setUniqueID, which generates its
 * value, and the static accessor for the serial version. No member links one field to another, so
 * callers must keep related values, such as the submitted flags and the record identifiers,
 * consistent themselves.
 */
package com.cytario.tellus.datastructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Category  implements Serializable
{
	/**
	 * Kept at 1; changing it makes previously serialized Category objects fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * These start as empty strings, as do the other String fields here, so their getters return ""
	 * rather than null unless a setter stores null.
	 */
	private String imageName = "",title = "",subTitle = "";	
	/**
	 * Starts as an empty list, while the inspection, workflow task and comment lists below start
	 * null, so callers must null-check those three before iterating.
	 */
	private ArrayList<ComplaintType> arrayListReportTypes = new ArrayList<ComplaintType>();
	private ArrayList<Inspection> arrayListInspections;
	private ArrayList<WorkFlowTask> arrayListWorkFlowTasks;
	
    private ArrayList<Comment> arrayListComments;
	
	/**
	 * Stays empty until setUniqueID is called; construction does not generate it.
	 */
	private String uniqueID = "";
	/**
	 * Null until set, and independent of any address held inside parcel, so the two can differ.
	 */
	private Address address = null;
	private String nameOfBusiness = "",pumpNumber = "",complaintDescription = "";
	private String anonymousName = "",anonymousPhoneNumber = "",anonymousEmail = "" ;
	
	private boolean isAnonymousSelected = false;
	private String strDate = "";
	private String strDateTimeStamp = "";
	private boolean complaintSubmitted = false,customFormsSubmitted = false;
	/**
	 * A plain counter that is not derived from arrayListImagePaths; callers must update it
	 * themselves as images are sent.
	 */
	private int imagesSubmittedCount = 0;
	/**
	 * Null until set; it is a separate reference and is never checked against the entries of
	 * arrayListReportTypes.
	 */
	private ComplaintType selectedComplaint = null;	
	
	/**
	 * A single string kept apart from arrayListReportTypes; setting one leaves the other
	 * unchanged.
	 */
	private String reportTypes = "";
	
	private ArrayList<String> arrayListImagePaths = new ArrayList<String>();
	/**
	 * Serializing a Category succeeds only if every non-null object field, including these and the
	 * elements of each list, is itself Serializable.
	 */
	private Parcel parcel;
	private ContactDetailInformation complainantContactInformation;
	
	private ContactDetailInformation tenantContactInformation;
	private ContactDetailInformation businessOwnerContactInformation;
	
	private String recordId = "";
	private String capId = "";
	private String customId = "";
	private String status = "";
	private String submissionJSON = "";
	private String complaintCode = "";

	/**
	 * Only stores the flag; no method in this class reads it or blocks other setters while it is
	 * true.
	 */
	private boolean isRecordSubmitting = false;

	public ArrayList<WorkFlowTask> getArrayListWorkFlowTasks()
	{
		return arrayListWorkFlowTasks;
	}

	public void setArrayListWorkFlowTasks(ArrayList<WorkFlowTask> arrayListWorkFlowTasks)
	{
		this.arrayListWorkFlowTasks = arrayListWorkFlowTasks;
	}

	public ArrayList<Inspection> getArrayListInspections()
	{
		return arrayListInspections;
	}

	public void setArrayListInspections(ArrayList<Inspection> arrayListInspections)
	{
		this.arrayListInspections = arrayListInspections;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding a path through the result changes this
	 * Category; the other list getters behave the same way.
	 */
	public ArrayList<String> getArrayListImagePaths()
	{
		return arrayListImagePaths;
	}

	public void setArrayListImagePaths(ArrayList<String> arrayListImagePaths)
	{
		this.arrayListImagePaths = arrayListImagePaths;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	/**
	 * Takes no argument: each call replaces the ID with a new random version-4 UUID in its
	 * 36-character string form, so calling it twice yields two different IDs and any copy of the
	 * first no longer matches.
	 */
	public void setUniqueID()
	{
		this.uniqueID = UUID.randomUUID().toString();
	}

	public String getImageName()
	{
		return imageName;
	}

	public void setImageName(String imageName)
	{
		this.imageName = imageName;
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}	
	
	public ContactDetailInformation getComplainantContactInformation()
	{
		return complainantContactInformation;
	}

	public void setComplainantContactInformation(ContactDetailInformation complainantContactInformation)
	{
		this.complainantContactInformation = complainantContactInformation;
	}

	public ContactDetailInformation getTenantContactInformation()
	{
		return tenantContactInformation;
	}

	public void setTenantContactInformation(ContactDetailInformation tenantContactInformation)
	{
		this.tenantContactInformation = tenantContactInformation;
	}

	public ContactDetailInformation getBusinessOwnerContactInformation()
	{
		return businessOwnerContactInformation;
	}

	public void setBusinessOwnerContactInformation(ContactDetailInformation businessOwnerContactInformation)
	{
		this.businessOwnerContactInformation = businessOwnerContactInformation;
	}

	public ArrayList<ComplaintType> getArrayListReportTypes()
	{
		return arrayListReportTypes;
	}

	/**
	 * Stores the given reference as is, replacing the initial empty list; passing null leaves the
	 * getter returning null.
	 */
	public void setArrayListReportTypes(ArrayList<ComplaintType> arrayListReportTypes)
	{
		this.arrayListReportTypes = arrayListReportTypes;
	}

	public ComplaintType getSelectedComplaint()
	{
		return selectedComplaint;
	}

	public void setSelectedComplaint(ComplaintType selectedComplaint)
	{
		this.selectedComplaint = selectedComplaint;
	}

	public Address getAddress()
	{
		return address;
	}

	public void setAddress(Address address)
	{
		this.address = address;
	}

	public String getNameOfBusiness()
	{
		return nameOfBusiness;
	}

	public void setNameOfBusiness(String nameOfBusiness)
	{
		this.nameOfBusiness = nameOfBusiness;
	}

	public String getPumpNumber()
	{
		return pumpNumber;
	}

	public void setPumpNumber(String pumpNumber)
	{
		this.pumpNumber = pumpNumber;
	}

	public String getComplaintDescription()
	{
		return complaintDescription;
	}

	public void setComplaintDescription(String complaintDescription)
	{
		this.complaintDescription = complaintDescription;
	}

	public String getAnonymousName()
	{
		return anonymousName;
	}

	public void setAnonymousName(String anonymousName)
	{
		this.anonymousName = anonymousName;
	}

	public String getAnonymousPhoneNumber()
	{
		return anonymousPhoneNumber;
	}

	public void setAnonymousPhoneNumber(String anonymousPhoneNumber)
	{
		this.anonymousPhoneNumber = anonymousPhoneNumber;
	}

	public String getAnonymousEmail()
	{
		return anonymousEmail;
	}

	public void setAnonymousEmail(String anonymousEmail)
	{
		this.anonymousEmail = anonymousEmail;
	}

	public boolean isAnonymousSelected()
	{
		return isAnonymousSelected;
	}

	public void setAnonymousSelected(boolean isAnonymousSelected)
	{
		this.isAnonymousSelected = isAnonymousSelected;
	}

	public String getStrDate()
	{
		return strDate;
	}

	public void setStrDate(String strDate)
	{
		this.strDate = strDate;
	}

	public boolean isComplaintSubmitted()
	{
		return complaintSubmitted;
	}

	public void setComplaintSubmitted(boolean complaintSubmitted)
	{
		this.complaintSubmitted = complaintSubmitted;
	}

	public int getImagesSubmittedCount()
	{
		return imagesSubmittedCount;
	}

	public void setImagesSubmittedCount(int imagesSubmittedCount)
	{
		this.imagesSubmittedCount = imagesSubmittedCount;
	}	
	
	public String getRecordId()
	{
		return recordId;
	}

	public void setRecordId(String recordId)
	{
		this.recordId = recordId;
	}
	
	public Parcel getParcel()
	{
		return parcel;
	}

	public void setParcel(Parcel parcel)
	{
		this.parcel = parcel;
	}	
	
	
	
	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public boolean isCustomFormsSubmitted()
	{
		return customFormsSubmitted;
	}

	public void setCustomFormsSubmitted(boolean customFormsSubmitted)
	{
		this.customFormsSubmitted = customFormsSubmitted;
	}	
	
	public String getCapId()
	{
		return capId;
	}

	public void setCapId(String capId)
	{
		this.capId = capId;
	}

	public String getCustomId()
	{
		return customId;
	}

	public void setCustomId(String customId)
	{
		this.customId = customId;
	}	
	
	public String getSubmissionJSON()
	{
		return submissionJSON;
	}

	public void setSubmissionJSON(String submissionJSON)
	{
		this.submissionJSON = submissionJSON;
	}

	
	public String getStrDateTimeStamp()
	{
		return strDateTimeStamp;
	}

	public void setStrDateTimeStamp(String strDateTimeStamp)
	{
		this.strDateTimeStamp = strDateTimeStamp;
	}

	public String getComplaintCode()
	{
		return complaintCode;
	}

	public void setComplaintCode(String complaintCode)
	{
		this.complaintCode = complaintCode;
	}

	public boolean isRecordSubmitting()
	{
		return isRecordSubmitting;
	}

	public void setRecordSubmitting(boolean isRecordSubmitting)
	{
		this.isRecordSubmitting = isRecordSubmitting;
	}	
	
	   public String getReportTypes()
		{
			return reportTypes;
		}

		public void setReportTypes(String reportTypes)
		{
			this.reportTypes = reportTypes;
		}

	 /***        Comments       ***/
		public ArrayList<Comment> getArrayListComments()
		{
			return arrayListComments;
		}

		public void setArrayListComments(ArrayList<Comment> arrayListComments)
		{
			this.arrayListComments = arrayListComments;
		}	    

		/**
		 * Exposes the serialization version constant through a static getter; it always returns 1.
		 */
		public static long getSerialversionuid()
		{
			return serialVersionUID;
		}

}
