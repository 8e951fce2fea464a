/*
 * Pairs a parcel number with an Address and a JSON string; its getters and setters store and
 * return fields unchanged, with the Address starting null and both strings starting empty.
 */
package com.cytario.tellus.datastructures;

import java.io.Serializable;

public class Parcel implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String parcelNumber = "";
	private Address address;
	private String jsonObject = "";
	
	public String getParcelNumber()
	{
		return parcelNumber;
	}
	public void setParcelNumber(String parcelNumber)
	{
		this.parcelNumber = parcelNumber;
	}
	public String getJsonObject()
	{
		return jsonObject;
	}
	public void setJsonObject(String jsonObject)
	{
		this.jsonObject = jsonObject;
	}
	public Address getAddress()
	{
		return address;
	}
	public void setAddress(Address address)
	{
		this.address = address;
	}
}
