/*
 * Holds identifying data about a user for audit records: a name, an optional registry user name, a
 * domain and a numeric id, plus two string maps, one for location entries (keyed by constants such
 * as hostname or IPV4) and one for free-form attributes. toString renders all of it as one
 * bracketed line.
 */
package com.ibm.tklm.common.audit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class UserInfo {
	public static final String LOCATION_HOSTNAME = "hostname";
	public static final String LOCATION_IPV4 = "IPV4";
	public static final String LOCATION_IPV6 = "IPV6";
	public static final String LOCATION_DEVICENAME = "devicename";

	private String registryUserName = "Not Available"; // the registry user name, "Not Available" unless given
	private String userName;
	/**
	 * Created on the first setLocation call; until then getLocation returns null for every key.
	 */
	private HashMap location;
	private HashMap attributes;
	private String domain;
	private Long uuid;

	public UserInfo(String userName) 
	{
		this.userName = userName;
	}


	/**
	 * Leaves userName null, so toString then prints "name=null".
	 */
	protected UserInfo()
	{	
	}


	public UserInfo(String userName, String registryUserName) 
	{
		this.userName = userName;
		this.registryUserName = registryUserName;
	}

	public void setLocation(String key, String value) 
	{
		if (location == null) 
		{
			location = new HashMap();
		}
		location.put(key, value);
	}

	public String getLocation(String key) 
	{
		if (location != null) 
		{
			return (String) (location.get(key));
		}
		return null;
	}

	public void setAttribute(String name, String value) 
	{
		if (attributes == null)
		{
			attributes = new HashMap();
		}
		attributes.put(name, value);
	}

	public Set getAttributeNames()
	{
		// Returns null rather than an empty set when no attribute was ever set; the read-only view
		// still reflects later setAttribute calls.
		if (attributes != null) 
		{
			return Collections.unmodifiableSet(attributes.keySet());
		}
		return null;
	}


	public String getAttribute(String name) 
	{
		if (attributes != null) {
			return (String) (attributes.get(name));
		}
		return null;
	}


	public String getUserName() 
	{
		return userName;
	}


	public String getRegistryUserName() 
	{
		return registryUserName;
	}


	public void setDomain(String domain)
	{
		this.domain = domain;
	} 


	public String getDomain() 
	{
		return domain;
	}

	public void setUniqueId(Long uuid) 
	{
		this.uuid = uuid;
	} 

	
	public Long getUniqueId() 
	{
		return this.uuid;
	}


	public String toString() 
	{ //User information always starts with "name", followed by the optional fields.
		// Map pairs follow HashMap iteration order, which is unspecified, but location pairs
		// always precede attribute pairs. For example, new UserInfo("u1") with setDomain("d")
		// yields "[name=u1;domain=d]".
		StringBuffer retVal = new StringBuffer();

		retVal.append("[");
		retVal.append("name=" + userName);

		if (registryUserName != "Not Available")
			retVal.append(";registry user name=" + registryUserName);

		if (domain != null)
			retVal.append(";domain=" + domain);

		if (uuid != null) {
			String uuidString = uuid.toString();
			retVal.append(";uuid=" + uuidString);
		}

		if (location != null) {
			// The casts hold because setLocation stores only String keys and values.
			for (String key : (Set<String>) location.keySet()) {
				String value = (String) location.get(key);
				retVal.append(";" + key + "=" + value);
			}
		}

		if (attributes != null) {
			for (String key : (Set<String>) attributes.keySet()) {
				String value = (String) attributes.get(key);
				retVal.append(";" + key + "=" + value);
			}
		}

		retVal.append("]");

		return retVal.toString();
	}

}
