package com.ibm.tklm.common.audit;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Identity of a user performing an administrative action. Optional parts stay null until set, and
 * only the parts that are set appear in toString.
 */
public class AdminInfo extends UserInfo {
	// The user name performing action
	private String userName;

	// The local registry name of the user
	private String registryUserName = "Not Available";

	// The domain name
	private String domain;

	// The UUID of the user
	private Long uuid;

	// location info. e.g. ip address
	private HashMap location;

	// some additional user attributes. e.g. runAs user etc.
	private HashMap attributes;

	public AdminInfo(String name) {
		userName = name;
	}

	// name = local user name,  localName = local registry name
	public AdminInfo(String name, String localName) {
		userName = name;
		registryUserName = localName;
	}

	// add location information, location key could be ip address
	public void setLocation(String key, String lval) {
		// The map is created on first use, so getLocation returns null for every key until some
		// location has been set.
		if (location == null)
			location = new HashMap();
		location.put(key, lval);
	}

	public String getLocation(String key) {
		if (location != null)
			return (String) location.get(key);
		return null;
	}

	// some additional user attributes. e.g. runAs user etc.
	public void setAttribute(String key, String val) {
		if (attributes == null)
			attributes = new HashMap();
		attributes.put(key, val);
	}

	/**
	 * Returns a read-only view of the live key set, not a copy. It returns null, not an empty set,
	 * when no attribute was ever set.
	 */
	public Set getAttributeNames() {
		if (attributes != null)
			return Collections.unmodifiableSet(attributes.keySet());
		return null;
	}

	public String getAttribute(String key) {
		if (attributes != null)
			return (String) attributes.get(key);
		return null;

	}

	public String getUserName() {
		return userName;
	}

	public String getRegistryUserName() {
		return registryUserName;
	}

	public void setDomain(String dom) {
		domain = dom;
	}

	public String getDomain() {
		return domain;
	}

	public void setUniqueId(Long uuid) {
		this.uuid = uuid;
	}

	public Long getUniqueId() {
		return uuid;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[");
		buf.append("name=" + userName);
		// The registry name is printed only when it no longer holds the default placeholder.
		if (registryUserName != "Not Available")
			buf.append(";registry user name=" + registryUserName);
		if (domain != null)
			buf.append(";domain=" + domain);// may not have this
		if (uuid != null) {
			String uid = uuid.toString();
			buf.append(";uuid=" + uid);// may not have this
		}
		// HashMap iteration order is unspecified, so the key=value pairs may appear in any order.
		if (location != null) {
			Set keys = location.keySet();
			Iterator iter = keys.iterator();
			while (iter.hasNext()) {
				String k = (String) iter.next();
				String v = (String) location.get(k);
				buf.append(";" + k + "=" + v);
			}
		}
		if (attributes != null) {
			Set attrs = attributes.keySet();
			Iterator iter = attrs.iterator();
			while (iter.hasNext()) {
				String k = (String) iter.next();
				String v = (String) attributes.get(k);
				buf.append(";" + k + "=" + v);
			}
		}
		buf.append("]");
		return buf.toString();
	}
}
