/*
 * Describes one inspection group: an integer id, inspection type value and text, a result group, a
 * group code and a group name, all set by the constructor and changeable through setters. A static
 * map, shared by every caller in the JVM, can hold these groups by string key. The class itself
 * never fills or reads that map, so whatever loads the groups must put them there before other
 * code looks them up.
 */
package com.cytario.ir.datastructures;

import java.util.HashMap;

public class InspectionGroup {

    /**
     * Public and static, so any code can alter or replace it directly; it is a plain HashMap, so
     * concurrent writers need their own locking.
     */
    public static HashMap<String, InspectionGroup> hashMapInspectionGroup =
        new HashMap<String, InspectionGroup>();

    private int id;
    private String inspectionTypeValue;
    private String inspectionTypeText;
    private String resultGroup;
    private String group;
    private String groupName;

    public InspectionGroup(int id, String inspectionTypeValue, String inspectionTypeText,
                           String resultGroup, String group, String groupName) {
        this.id = id;
        this.inspectionTypeValue = inspectionTypeValue;
        this.inspectionTypeText = inspectionTypeText;
        this.resultGroup = resultGroup;
        this.group = group;
        this.groupName = groupName;
    }

    public static HashMap getHashMapInspectionGroup() { return hashMapInspectionGroup; }

    /**
     * Takes a raw HashMap, so the compiler does not check its types; callers must pass String keys
     * and InspectionGroup values, or code reading the typed field gets ClassCastException.
     */
    public static void setHashMapInspectionGroup(HashMap hashMapInspectionGroup) {
        InspectionGroup.hashMapInspectionGroup = hashMapInspectionGroup;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) { this.id = id; }

    public String getInspectionTypeValue() {
        return inspectionTypeValue;
    }

    public void setInspectionTypeValue(String inspectionTypeValue) {
        this.inspectionTypeValue = inspectionTypeValue;
    }

    public String getInspectionTypeText() {
        return inspectionTypeText;
    }

    public void setInspectionTypeText(String inspectionTypeText) {
        this.inspectionTypeText = inspectionTypeText;
    }

    public String getResultGroup() {
        return resultGroup;
    }

    public void setResultGroup(String resultGroup) {
        this.resultGroup = resultGroup;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
