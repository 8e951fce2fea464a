/*
 * Holds a complainant's name, phone, email, one-line address and zip as a serializable bean.
 * Getters and setters are plain field access with no validation or trimming, so a setter given
 * null makes the matching getter return null instead of "".
 */
package com.cytario.tellus.datastructures;

import java.io.Serializable;

/**
 * Contact details of a complainant. Every field starts as ""; organization name, city and state
 * have no setter, so they stay "".
 */
public class ContactDetailInformation implements Serializable
{
	/**
	 * Fixed at 1, so serialized instances stay readable only while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String firstName = "",lastName = "",phone = "",email = "";
	/**
	 * The address is one free-text string here, unlike the separate street, city, state and zip
	 * fields of Address.
	 */
	private String address = "",zipCode = "";
	private String organizationName = "",city = "",state = "";
	
	public String getFirstName()
	{
		return firstName;
	}
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	public String getLastName()
	{
		return lastName;
	}
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	public String getPhone()
	{
		return phone;
	}
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}
	public String getAddress()
	{
		return address;
	}
	/**
	 * Stores whatever string it is given; no formatting or splitting into street parts happens
	 * here.
	 */
	public void setAddress(String address)
	{
		this.address = address;
	}
	public String getZipCode()
	{
		return zipCode;
	}
	public void setZipCode(String zipCode)
	{
		this.zipCode = zipCode;
	}
	public String getOrganizationName()
	{
		return organizationName;
	}
	public String getCity()
	{
		return city;
	}
	public String getState()
	{
		return state;
	}
}
