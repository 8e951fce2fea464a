/*
 * A serializable record of one condition: a plain set of string properties read and written
 * through getters and setters, with no checks and no derived values. Status, severity, type, group
 * and active status each come as a text/value pair. Each half of a pair is stored and set on its
 * own, so keeping the two halves consistent is up to the caller.
 */
package com.cytario.ir.datastructures;

import java.io.Serializable;

public class Condition implements Serializable {

	/**
	 * A fixed version id keeps earlier serialized forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
    /**
     * Unlike every other string field, the two active-status fields start as null rather than an
     * empty string, so callers reading them before they are set must handle null.
     */
    private String activeStatusText;
    private String activeStatusValue;
    private String name = "";
    private String shortComments = "" ;
    private String statusText="";
    private String statusValue="";
    private String severityText="";
    private String severityValue="";
    private String typeText = "";
    private String typeValue = "";
    private String groupText = "";
    private String groupValue = "";
    
	public String getActiveStatusText() {
		return activeStatusText;
	}
	public void setActiveStatusText(String activeStatusText) {
		this.activeStatusText = activeStatusText;
	}
	public String getActiveStatusValue() {
		return activeStatusValue;
	}
	public void setActiveStatusValue(String activeStatusValue) {
		this.activeStatusValue = activeStatusValue;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShortComments() {
		return shortComments;
	}
	public void setShortComments(String shortComments) {
		this.shortComments = shortComments;
	}
	public String getStatusText() {
		return statusText;
	}
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public String getStatusValue() {
		return statusValue;
	}
	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}
	public String getSeverityText() {
		return severityText;
	}
	public void setSeverityText(String severityText) {
		this.severityText = severityText;
	}
	public String getSeverityValue() {
		return severityValue;
	}
	public void setSeverityValue(String severityValue) {
		this.severityValue = severityValue;
	}
	public String getTypeText() {
		return typeText;
	}
	public void setTypeText(String typeText) {
		this.typeText = typeText;
	}
	public String getTypevalue() {
		return typeValue;
	}
	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	public String getGroupText() {
		return groupText;
	}
	public void setGroupText(String groupText) {
		this.groupText = groupText;
	}
	public String getGroupValue() {
		return groupValue;
	}
	public void setGroupValue(String groupValue) {
		this.groupValue = groupValue;
	}

}
