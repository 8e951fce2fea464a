/*
 * A serializable holder for one record's hold settings and hold reason, all kept as strings. It
 * has public fields and a single constructor that copies its eleven arguments into them in order.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;

public class CustomFormGeneralHolds implements Serializable {

	public String id;
    public String holdFrame;
    public String holdFirstFloor;
    public String holdFoundation;
    public String postConstructionMonitoringRequired;
    public String reasonForHold;
    public String holdFinal;
    public String holdIssuance;
    public String holdAppliedBy;
    public String holdCertificateOfOccupancy;
    public String holdFinalGreenHalo;
    
    /**
     * Stores each argument as given, with no checks, so null or empty strings pass through
     * unchanged. Since the parameters are all strings, arguments given in the wrong order still
     * compile.
     */
    public CustomFormGeneralHolds (String id, String holdFrame, String holdFirstFloor, String holdFoundation,
    String postConstructionMonitoringRequired, String reasonForHold, String holdFinal, String holdIssuance,
    String holdAppliedBy, String holdCertificateOfOccupancy, String holdFinalGreenHalo) {
        this.id = id;
        this.holdFrame = holdFrame;
        this.holdFirstFloor = holdFirstFloor;
        this.holdFoundation = holdFoundation;
        this.postConstructionMonitoringRequired = postConstructionMonitoringRequired;
        this.reasonForHold = reasonForHold;
        this.holdFinal = holdFinal;
        this.holdIssuance = holdIssuance;
        this.holdAppliedBy = holdAppliedBy;
        this.holdCertificateOfOccupancy = holdCertificateOfOccupancy;
        this.holdFinalGreenHalo = holdFinalGreenHalo;
    }

}
