package com.cytario.tellus.datastructures;

import java.io.Serializable;

/**
 * One reason a report can be filed for: the text shown, the value sent as a custom-form key, the
 * custom form it belongs to and the record type it is listed under. Strings start as "".
 */
public class ComplaintType implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String text = "",value = "",customFormId = "",recordType = "";
	private boolean selected = false;
	
	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}
	public String getValue()
	{
		return value;
	}
	public void setValue(String value)
	{
		this.value = value;
	}
	public String getCustomFormId()
	{
		return customFormId;
	}
	public void setCustomFormId(String customFormId)
	{
		this.customFormId = customFormId;
	}
	public String getRecordType()
	{
		return recordType;
	}
	public void setRecordType(String recordType)
	{
		this.recordType = recordType;
	}
	public boolean isSelected()
	{
		return selected;
	}
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
