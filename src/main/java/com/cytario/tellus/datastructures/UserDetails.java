/*
 * Holds the user name, password and access token as a serializable bean with unchecked setters.
 * The tests read the token through Common.userDetail and overwrite it with "tok-expired" to drive
 * the login-again path.
 */
package com.cytario.tellus.datastructures;

import java.io.Serializable;

/**
 * Credentials and access token of the signed-in inspector; all three start as "".
 */
public class UserDetails implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String user = "",password = "",token = "";
	
	public String getUser()
	{
		return user;
	}
	public void setUser(String user)
	{
		this.user = user;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public String getToken()
	{
		return token;
	}
	public void setToken(String token)
	{
		this.token = token;
	}
}
