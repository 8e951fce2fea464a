/*
 * Holds four text attributes of a permit type: module, group, sub-group and inspection groups.
 * Each starts as the empty string and is replaced whole by its setter, with no checks. Unlike
 * Permit, this class is not Serializable.
 */
package com.cytario.ir.datastructures;

public class PermitType {

    private String permitTypeModule = "";
    private String permitTypeGroup = "";
    private String permitTypeSubGroup = "";
    /**
     * Held as one string rather than a list; this class never parses it.
     */
    private String permitTypeInspectionGroups = "";

    public String getPermitTypeModule() {
        return this.permitTypeModule;
    }

    public void setPermitTypeModule(String pmod) {
        this.permitTypeModule = pmod;
    }

    public String getPermitTypeGroup() {
        return this.permitTypeGroup;
    }

    public void setPermitTypeGroup(String pgrp) {
        this.permitTypeGroup = pgrp;
    }

    public String getPermitTypeSubGroup() {
        return this.permitTypeSubGroup;
    }

    public void setPermitTypeSubGroup(String psgrp) {
        this.permitTypeSubGroup = psgrp;
    }

    public String getPermitTypeInspectionGroups() {
        return this.permitTypeInspectionGroups;
    }

    public void setPermitTypeInspectionGroups(String pinsp) {
        this.permitTypeInspectionGroups = pinsp;
    }

}
