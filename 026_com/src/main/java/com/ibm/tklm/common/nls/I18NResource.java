/*
 * Defines the contract for a message source: its bundle, key prefix and file, plus plain and
 * parameter-filled lookups by key.
 */
package com.ibm.tklm.common.nls;

import java.io.Serializable;
import java.util.ResourceBundle;

/**
 * A source of translated messages: a resource bundle whose keys may share a prefix.
 */
public abstract class I18NResource implements Serializable {

	private static final long serialVersionUID = 1L;

	public abstract ResourceBundle getBundle();

	public abstract String getPrefix();

	public abstract String getFile();

	public abstract String getString(String key);

	/**
	 * The parms array fills the message's {n} fields in order.
	 */
	public abstract String getFormattedString(String key, Object[] parms);
}
