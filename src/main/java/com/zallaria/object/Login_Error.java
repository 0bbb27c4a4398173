/*
 * Holds the error code and description returned for a failed login.
 */
package com.zallaria.object;

public class Login_Error 
{
	
	public String error;
	public String error_description;
}
