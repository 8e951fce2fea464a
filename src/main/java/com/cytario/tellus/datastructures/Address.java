package com.cytario.tellus.datastructures;

import java.io.Serializable;

/**
 * One street address. Every field starts as "", so callers may concatenate and compare them
 * without a null check.
 */
public class Address implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String streetNumber = "",streetDirection = "",streetName = "",streetType = "";
	private String city = "",state = "",zip = "";
	/**
	 * The whole address as one display line; nothing here builds it from the other fields.
	 */
	private String completeAddress = "";
	
	public String getStreetNumber()
	{
		return streetNumber;
	}
	public void setStreetNumber(String streetNumber)
	{
		this.streetNumber = streetNumber;
	}
	public String getStreetDirection()
	{
		return streetDirection;
	}
	public void setStreetDirection(String streetDirection)
	{
		this.streetDirection = streetDirection;
	}
	public String getStreetName()
	{
		return streetName;
	}
	public void setStreetName(String streetName)
	{
		this.streetName = streetName;
	}
	public String getStreetType()
	{
		return streetType;
	}
	public void setStreetType(String streetType)
	{
		this.streetType = streetType;
	}
	public String getCity()
	{
		return city;
	}
	public void setCity(String city)
	{
		this.city = city;
	}
	public String getState()
	{
		return state;
	}
	public void setState(String state)
	{
		this.state = state;
	}
	public String getZip()
	{
		return zip;
	}
	public void setZip(String zip)
	{
		this.zip = zip;
	}
	public String getCompleteAddress()
	{
		return completeAddress;
	}
	public void setCompleteAddress(String completeAddress)
	{
		this.completeAddress = completeAddress;
	}
}
