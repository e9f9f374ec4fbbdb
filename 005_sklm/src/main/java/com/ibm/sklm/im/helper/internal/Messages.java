/*
 * Translated installer texts live in public static String fields, which NLS fills from the
 * resource bundle when the class loads. Each field name must match a bundle key exactly, including
 * the part after $, or that field does not get the bundle's text.
 */
package com.ibm.sklm.im.helper.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Message texts of the installer actions, bound as format patterns by NLS.bind.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.sklm.im.helper.internal.messages";

	public static String ERR_CANT_GET_KEYSTORE_LOCATION;

	public static String ERR_COULD_NOT_LOAD_PORTS_FILE;

	public static String ERR_EXEC_CMD;

	public static String ERR_INVALID_DB2_DETAILS_FILE;

	public static String ERR_NO_DB2_DETAILS_FILE;

	public static String ERR_NO_KEYS_IN_PORTS_FILE;

	public static String ERR_NO_SERVER_PROCESS;

	public static String ERR_NO_WAS_INSTALL_FOUND;

	public static String ERR_UNABLE_TO_LOCATE_WAS;

	/**
	 * The four FileDoesNotExist fields hold one message's uuid, text, explanation and user action
	 * under separate keys. The InvalidNumberOfParameters fields below follow the same grouping.
	 */
	public static String Message_FileDoesNotExist$uuid;

	public static String Message_FileDoesNotExist$message;

	public static String Message_FileDoesNotExist$explanation;

	public static String Message_FileDoesNotExist$useraction;

	public static String Message_InvalidNumberOfParameters$uuid;

	public static String Message_InvalidNumberOfParameters$message;

	public static String Message_InvalidNumberOfParameters$explanation;

	public static String Message_InvalidNumberOfParameters$useraction;

	static {
		// Fills each public static field from the bundle key of the same name when the class
		// loads.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
