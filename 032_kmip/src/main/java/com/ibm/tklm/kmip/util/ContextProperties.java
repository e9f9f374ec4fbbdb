package com.ibm.tklm.kmip.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * <p>
 * Properties filled from the servlet context's init parameters, with typed accessors.
 * </p>
 * 
 */
public class ContextProperties extends Properties
{

	private static final long serialVersionUID = 7720505146180935939L;
	private static Logger logger = null;

	/**
	 * Instantiates a new context properties.
	 */
	public ContextProperties() {
	}

	/**
	 * Instantiates a new context properties.
	 * 
	 * @param context
	 *            the context
	 */
	public ContextProperties(ServletContext context) {
		String name;

		// Each init parameter becomes a property. An existing key with the same name is replaced.
		for (Enumeration<?> em = context.getInitParameterNames(); em.hasMoreElements();) {
			name = (String) em.nextElement();
			put(name, context.getInitParameter(name));
		}
		// getRealPath returns null when the web app is not on disk as files. setProperty throws
		// NullPointerException on a null value.
		System.setProperty("KMIPConfigProperties",
				context.getRealPath("WEB-INF/classes/KMIPServer.properties"));
	}

	/**
	 * Instantiates a new context properties by copying an existing properties object.
	 * 
	 * @param props
	 *            the props to copy
	 */
	public ContextProperties(ContextProperties props) {
		Object key;

		// Copies the entries only. Value objects are shared with the source.
		for (Enumeration<?> em = props.keys(); em.hasMoreElements();) {
			key = em.nextElement();
			put(key, props.get(key));
		}
	}

	/**
	 * Gets the String property with the specified key.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the desired String property
	 * 
	 * @throws Exception
	 *             if the property is null or empty
	 */
	public String getStringProperty(String key) throws Exception {
		String value;

		// Both null and empty count as missing, so the default overloads treat an empty parameter
		// as absent.
		value = getProperty(key);
		if (value == null) {
			throw new Exception(MessageFormat.format(Messages.getString("ContextProperties.0"),
					key));
		}
		if (value.length() == 0) {
			throw new Exception(MessageFormat.format(Messages.getString("ContextProperties.1"),
					key));
		}
		return value;
	}

	/**
	 * Gets the String property with the specified key or a default.
	 * 
	 * @param key
	 *            the key
	 * @param def
	 *            the default
	 * 
	 * @return the desired String property or the default
	 */
	public String getStringProperty(String key, String def) {
		String res;

		try {
			// Any failure gives the default: missing, empty or otherwise.
			res = getStringProperty(key);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}

	/**
	 * Gets the int property with the specified key.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the desired int property
	 */
	public int getIntProperty(String key) throws Exception {
		// The value is not trimmed, so " 8" or "8 " throws NumberFormatException.
		return Integer.parseInt(getStringProperty(key));
	}

	/**
	 * Gets the int property with the specified key or a default.
	 * 
	 * @param key
	 *            the key
	 * @param def
	 *            the default
	 * 
	 * @return the desired int property or the default
	 */
	public int getIntProperty(String key, int def) {
		int res;

		try {
			// Missing, empty and non-numeric values all give the default.
			res = getIntProperty(key);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}

	/**
	 * Gets the boolean property with the specified key.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return the desired boolean property
	 */
	public boolean getBooleanProperty(String key) throws Exception {
		// Accepts true/on/yes and false/off/no in any case. Anything else, such as "1", throws.
		String res = getStringProperty(key).toLowerCase();

		if (res.equalsIgnoreCase("true") || res.equalsIgnoreCase("on") || res.equalsIgnoreCase("yes")) {
			return true;
		}
		if (res.equalsIgnoreCase("false") || res.equalsIgnoreCase("off") || res.equalsIgnoreCase("no")) {
			return false;
		}
		throw new Exception(
				MessageFormat.format(Messages.getString("ContextProperties.8"), key));
	}

	/**
	 * Gets the boolean property with the specified key or a default.
	 * 
	 * @param key
	 *            the key
	 * @param def
	 *            the default
	 * 
	 * @return the desired boolean property or the default
	 */
	public boolean getBooleanProperty(String key, boolean def) {
		boolean res;

		try {
			res = getBooleanProperty(key);
		} catch (Exception e) {
			res = def;
		}
		return res;
	}

	/**
	 * Logs all properties at debug level.
	 */
	public void debug() {
		Enumeration<?> em;
		String key;
		String value;

		em = keys();
		// Created here because debug() is the only method that logs.
		logger = Logger.getLogger(ContextProperties.class.getName());
		logger.debug(Messages.getString("ContextProperties.9"));
		while (em.hasMoreElements()) {
			// The cast assumes every key is a String. Keys from the servlet-context constructor
			// always are.
			key = (String) em.nextElement();
			value = getProperty(key);

			logger.debug("  " + key + " := " + value);
		}
	}
}
