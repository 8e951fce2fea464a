package com.cytario.tellus.datastructures;

import java.io.Serializable;
import java.util.Date;

/**
 * One workflow task of a record. lastModifiedDate stays null until set; the strings start as "".
 */
public class WorkFlowTask implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Date lastModifiedDate;
	private String description = "",status = "";
	
	public Date getLastModifiedDate()
	{
		return lastModifiedDate;
	}
	public void setLastModifiedDate(Date lastModifiedDate)
	{
		this.lastModifiedDate = lastModifiedDate;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public void setStatus(String status)
	{
		this.status = status;
	}
}
