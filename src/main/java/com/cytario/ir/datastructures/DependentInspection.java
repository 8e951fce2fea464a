/*
 * Describes one inspection by code and name, with an occupancy type, an optional list of excluded
 * project types, a valuation figure and a nested list of the inspections it requires.
 * DependentInspectionsManager builds these objects and matches them against categories. The
 * required inspections are themselves DependentInspection objects, usually carrying only a name
 * and a code.
 */
package com.cytario.ir.datastructures;

import java.util.ArrayList;

public class DependentInspection {

    public ArrayList<String> excludedInspectionType;
    public int inspectionCode;
    /**
     * Holds the int default 0 unless set. In the manager's table, only the C and D Final items are
     * given 25000.
     */
    public int leastValuationCost;
    public String inspectionName;

    /**
     * The outer list holds groups, and each group is an inner list of inspections. For example,
     * Roof Final gets [802], [803] and [805, 973].
     */
    public ArrayList<ArrayList<DependentInspection>>  arrayRequiredInspections;

    /**
     * DependentInspectionsManager also treats an empty string here as matching any occupancy
     * group.
     */
    public String inseptionType; // res or com

    public ArrayList<String> getExcludedInspectionType() {
        return excludedInspectionType;
    }

    public void setExcludedInspectionType(ArrayList<String> inspectionType) {
        this.excludedInspectionType = inspectionType;
    }


    public int getInspectionCode() {
        return inspectionCode;
    }

    public void setInspectionCode(int inspectionCode) {
        this.inspectionCode = inspectionCode;
    }

    public int getLeastValuationCost() {
        return leastValuationCost;
    }

    public void setLeastValuationCost(int leastValuationCost) {
        this.leastValuationCost = leastValuationCost;
    }



    public String getInspectionName() {
        return inspectionName;
    }

    public void setInspectionName(String inspectionName) {
        this.inspectionName = inspectionName;
    }

    public ArrayList<ArrayList<DependentInspection>> getArrayRequiredInspections() {
        return arrayRequiredInspections;
    }

    public void setArrayRequiredInspections(ArrayList<ArrayList<DependentInspection>> arrayRequiredInspections) {
        this.arrayRequiredInspections = arrayRequiredInspections;
    }

    public String getInseptionType() {
        return inseptionType;
    }

    public void setInseptionType(String inseptionType) {
        this.inseptionType = inseptionType;
    }
}
