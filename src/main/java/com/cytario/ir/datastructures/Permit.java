/*
 * Holds one permit record as a serializable bean and decides, from its attached condition lists,
 * whether inspections may be scheduled and whether a hold applies. Three condition lists are kept
 * separately, for the record, its address and its parcel, and all start null until a caller sets
 * them. isScheduleInspectionAllowed looks only at the record list and blocks on any active
 * condition that has some severity text. holdConditionExists looks at all three lists but counts
 * only HOLD or LOCK severities. PermitManager stores these objects and finds them by id, and
 * PermitComparatorDate orders them by dateTimeStamp.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;
import java.util.ArrayList;

public class Permit implements Serializable
{
	private static final long serialVersionUID = 1L;

    private String serviceProviderCode = "";
	/**
	 * PermitManager.getPermitById matches this exactly; the separate recordID field has its own
	 * getter and setter, and nothing here links the two.
	 */
	private String id = "";
	private String recordID = "";
	private String idManaged = "";
	private String customId = "";
	private String name = "";
	private String type = "";
	private String typeId = "";
	private String typeDisplay = "";
	private String openedDate = "";
	private String address = "";
	private String status = "";
	/**
	 * PermitComparatorDate sorts by this string with String.compareTo in ascending order, so the
	 * format must sort correctly as text, and the value must not be null when that comparator
	 * runs.
	 */
	private String dateTimeStamp = "";
	/**
	 * Starts true; no method in this class reads it apart from its accessor pair.
	 */
	private boolean downloading = true;
	private String businessName = "";
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String phone = "";
	private String description = "";
	private String balance = "";
	private String addressSteetStart = "";
	private String addressStreetName = "";
	private String addressStreetSuffix = "";
	private String constructionTypeText = "";
	private String constructionTypeValue = "";
	/**
	 * Kept as a double starting at 0.00, so decimal amounts may carry binary rounding.
	 */
	private double estimatedValue = 0.00;
	private String customFormFieldGreenBuilding = "";
	private String departmentID = "";
    /**
     * Starts null, while departmentID starts as the empty string.
     */
    private String departmentText;
	/**
	 * Starts false; assigning condition lists does not change it, so callers must set it
	 * themselves.
	 */
	private boolean conditionsReceived = false;
    /**
     * No method in this class reads it, so the limit takes effect only where callers check it.
     */
    private boolean limitOneInspectionPerDay = true; //we assume 1 at first
	/**
	 * Starts null and is kept apart from departmentID and departmentText; its setter's parameter
	 * is named departmentName.
	 */
	private String departmentNameSpecialCase;




	public boolean isConditionsReceived() {
		return conditionsReceived;
	}

	public void setConditionsReceived(boolean conditionsReceived) {
		this.conditionsReceived = conditionsReceived;
	}

	public String getDepartmentNameSpecialCase() {
		return departmentNameSpecialCase;
	}

	public void setDepartmentNameSpecialCase(String departmentName) {
		this.departmentNameSpecialCase = departmentName;
	}

	public boolean isLimitOneInspectionPerDay() {
		return limitOneInspectionPerDay;
	}

	public void setLimitOneInspectionPerDay(boolean limitOneInspectionPerDay) {
		this.limitOneInspectionPerDay = limitOneInspectionPerDay;
	}


    private String parcelId;
    private String addressRefId;
    /**
     * Each condition list starts null, and its setter stores the caller's list by reference, so
     * later changes to that list are seen by the checks below; both checks skip a null list.
     */
    private ArrayList<Condition> addressConditions;
    private ArrayList<Condition> parcelConditions;
    private ArrayList<Condition> arrayListConditions;

    /**
     * Public fields, so they can be read or replaced without the accessors; both start null, and
     * serializing a Permit with them set requires their types to be serializable.
     */
    public CustomFormPrepaid customFormPrepaid;
    public CustomFormGeneralHolds customFormGeneralHolds;

	public String getParcelId() {
		return parcelId;
	}

	public void setParcelId(String parcelId) {
		this.parcelId = parcelId;
	}

	public String getAddressRefId() {
		return addressRefId;
	}

	public void setAddressRefId(String addressRefId) {
		this.addressRefId = addressRefId;
	}

	public ArrayList<Condition> getAddressConditions() {
		return addressConditions;
	}

	public void setAddressConditions(ArrayList<Condition> addressConditions) {
		this.addressConditions = addressConditions;
	}

	public ArrayList<Condition> getParcelConditions() {
		return parcelConditions;
	}

	public void setParcelConditions(ArrayList<Condition> parcelConditions) {
		this.parcelConditions = parcelConditions;
	}

	public CustomFormPrepaid getCustomFormPrepaid() {
		return customFormPrepaid;
	}

	public void setCustomFormPrepaid(CustomFormPrepaid customFormPrepaid) {
		this.customFormPrepaid = customFormPrepaid;
	}

	public CustomFormGeneralHolds getCustomFormGeneralHolds() {
		return customFormGeneralHolds;
	}

	public void setCustomFormGeneralHolds(CustomFormGeneralHolds customFormGeneralHolds) {
		this.customFormGeneralHolds = customFormGeneralHolds;
	}


	public ArrayList<Condition> getArrayListConditions() {
		return arrayListConditions;
	}

	public void setArrayListConditions(ArrayList<Condition> arrayListConditions) {
		this.arrayListConditions = arrayListConditions;
	}

	//checks if scheduling an inspection is allowed for this record
	public boolean isScheduleInspectionAllowed() {
		// Starting at true means a null or empty record list allows scheduling; the loop returns
		// as soon as it finds a blocking condition.
		boolean retBoolean = true;
		Condition perCondition;

        // Only the record-level list is consulted, so address and parcel conditions never affect
        // this result.
        if ((arrayListConditions != null) && (arrayListConditions.size() > 0)){
			for (int i = 0; i < arrayListConditions.size(); i++) {
				perCondition = arrayListConditions.get(i);
				//an active condition with any severity text disallows scheduling
				if (perCondition.getActiveStatusValue().equalsIgnoreCase("A")) {
					if (perCondition.getSeverityText().length() > 0) {
						retBoolean = false;
						return retBoolean;
					}
				}
			}

		}

		return retBoolean;
	}


	/**
	 * Checks the record, address and parcel lists in that order and returns true at the first
	 * active condition with severity HOLD or LOCK; null lists are skipped, and the result is false
	 * when no condition qualifies.
	 */
	public boolean holdConditionExists(){
	    // Early exit when no list was set; the checks below would also reach false in this case.
	    if ((arrayListConditions == null) && (addressConditions == null) &&
        (parcelConditions == null))
	        return false;

        //check record
        if (arrayListConditions != null) {
            for (int x = 0; x < arrayListConditions.size(); x++){
                // Uses the record test; the address and parcel tests below apply the same rule,
                // each in its own method.
                if (checkRecordConditions(arrayListConditions.get(x))){
                    return true;
                }
            }
        }

        //check address
        if (addressConditions != null) {
            for (int x = 0; x < addressConditions.size(); x++){
                if (checkAddressConditions(addressConditions.get(x))){
                    return true;
                }
            }
        }

        //check parcel
        if (parcelConditions != null) {
            for (int x = 0; x < parcelConditions.size(); x++){
                if (checkParcelConditions(parcelConditions.get(x))){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when status is A and severity is HOLD or LOCK, all compared ignoring case; for
     * example a with Lock gives true, and A with Notice gives false. A null status or severity
     * throws NullPointerException.
     */
    public boolean checkRecordConditions(Condition condition){
        if ((condition.getActiveStatusValue().equalsIgnoreCase("A")) &&
            ((condition.getSeverityText().equalsIgnoreCase("HOLD")) ||
            (condition.getSeverityText().equalsIgnoreCase("LOCK"))))
                return true;
        else
            return false;
    }

    /**
     * Applies the same test as checkRecordConditions; holdConditionExists uses it for parcel
     * conditions.
     */
    public boolean checkParcelConditions(Condition condition){
        if ((condition.getActiveStatusValue().equalsIgnoreCase("A")) &&
            ((condition.getSeverityText().equalsIgnoreCase("HOLD")) ||
            (condition.getSeverityText().equalsIgnoreCase("LOCK"))))
                return true;
        else
            return false;
    }

    /**
     * Applies the same test as checkRecordConditions; holdConditionExists uses it for address
     * conditions.
     */
    public boolean checkAddressConditions(Condition condition){
        if ((condition.getActiveStatusValue().equalsIgnoreCase("A")) &&
            ((condition.getSeverityText().equalsIgnoreCase("HOLD")) ||
            (condition.getSeverityText().equalsIgnoreCase("LOCK"))))
                return true;
        else
            return false;
    }


	public String getCustomFormFieldGreenBuilding() {
		return customFormFieldGreenBuilding;
	}

	public void setCustomFormFieldGreenBuilding(String customFormFieldGreenBuilding) {
		this.customFormFieldGreenBuilding = customFormFieldGreenBuilding;
	}


	public double getEstimatedValue() {
		return estimatedValue;
	}

	public void setEstimatedValue(double estimatedValue) {
		this.estimatedValue = estimatedValue;
	}


	public String getConstructionTypeText() {
		return constructionTypeText;
	}

	public void setConstructionTypeText(String constructionTypeText) {
		this.constructionTypeText = constructionTypeText;
	}


    public String getServiceProviderCode() {
		return serviceProviderCode;
	}

	public void setServiceProviderCode(String serviceProviderCode) {
		this.serviceProviderCode = serviceProviderCode;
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
		return typeId;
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

	public String getOpenedDate()
	{
		return openedDate;
	}
	public void setOpenedDate(String openedDate)
	{
		this.openedDate = openedDate;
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
	public String getStatus()
	{
		return status;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getDateTimeStamp()
	{
		return dateTimeStamp;
	}
	public void setDateTimeStamp(String dateTimeStamp) {
		this.dateTimeStamp = dateTimeStamp;
	}

	public boolean isDownloading()
	{
		return downloading;
	}
	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getAddressSteetStart() {
		return addressSteetStart;
	}
	public void setAddressSteetStart(String addressSteetStart) {
		this.addressSteetStart = addressSteetStart;
	}
	public String getAddressStreetName() {
		return addressStreetName;
	}
	public void setAddressStreetName(String addressStreetName) {
		this.addressStreetName = addressStreetName;
	}
	public String getAddressStreetSuffix() {
		return addressStreetSuffix;
	}
	public void setAddressStreetSuffix(String addressStreetSuffix) {
		this.addressStreetSuffix = addressStreetSuffix;
	}
	public String getConstructionTypeValue() {
		return constructionTypeValue;
	}
	public void setConstructionTypeValue(String constructionTypeValue) {
		this.constructionTypeValue = constructionTypeValue;
	}

	public String getDepartmentID() {
		return departmentID;
	}

	public void setDepartmentID(String departmentID) {
		this.departmentID = departmentID;
	}

    public String getDepartmentText() {
        return departmentText;
    }

    public void setDepartmentText(String departmentText) {
        this.departmentText = departmentText;
    }

	/**
	 * recordID is independent of id, and getPermitById matches on id, not on this field.
	 */
	public String getRecordID() {
		return recordID;
	}

	/**
	 * The parameter named id sets recordID, not the id field.
	 */
	public void setRecordID(String id) {
		this.recordID = id;
	}
}
