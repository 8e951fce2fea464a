package com.cytario.tellus.datastructures;

/**
 * One news item as listed by AdapterNews: a title and a date, both starting as "".
 */
public class News
{
	private String title = "",date = "";
	
	public String getTitle()
	{
		return title;
	}
	public String getDate()
	{
		return date;
	}
}
