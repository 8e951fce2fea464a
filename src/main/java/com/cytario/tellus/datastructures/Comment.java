/*
 * Holds one comment on a record as a serializable bean: its text, id, author and creation date.
 * Getters and setters read and write the fields directly with no checks, so a setter given null
 * replaces the "" default.
 */
package com.cytario.tellus.datastructures;

import java.io.Serializable;
import java.util.Date;

/**
 * One comment on a record. createdDate stays null until set; the strings start as "".
 */
public class Comment implements Serializable
{
	/**
	 * Fixed at 1, so serialized comments stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private Date createdDate;
	private String comment = "",id = "",createdBy = "";
	
	public Date getCreatedDate()
	{
		return createdDate;
	}
	public void setCreatedDate(Date createdDate)
	{
		this.createdDate = createdDate;
	}
	public String getComment()
	{
		return comment;
	}
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getCreatedBy()
	{
		return createdBy;
	}
	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}
}
