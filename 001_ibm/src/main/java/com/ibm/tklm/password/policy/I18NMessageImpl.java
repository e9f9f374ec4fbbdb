/*
 * Turns PasswordPolicyAuthorityException.Error values into localized message text from the
 * messages resource bundle, and caches one instance per Locale. getInstance builds and caches an
 * instance whose bundle is loaded for the requested locale. If that load fails, it returns a
 * shared fallback instance loaded with the default locale instead. getMessage maps each Error to
 * one of the key constants, reads that pattern from the bundle and fills its placeholders with
 * MessageFormat. It returns null whenever the bundle, the mapping or the key is missing.
 */
package com.ibm.tklm.password.policy;

import com.ibm.tklm.password.policy.PasswordPolicyAuthorityException.Error;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18NMessageImpl {
	
	/**
	 * Cache of instances keyed by the locale they were built for. Only successful loads are
	 * stored, so a locale whose bundle is missing is tried again on each call.
	 */
	private static Map<Locale, I18NMessageImpl> localeInstances = new HashMap<Locale, I18NMessageImpl>();
	/**
	 * Shared fallback, built on the first bundle failure. Its bundle may be null if even the
	 * default-locale load failed, and then every getMessage call on it returns null.
	 */
	private static I18NMessageImpl defaultInstance = null;
	
	private static final String BUNDLE_NAME = "com.ibm.tklm.password.msg.nls.messages"; //$NON-NLS-1$
	/**
	 * Key constants, each used by getMessage for exactly one Error value. They are looked up by
	 * name with bundle.getString, so they must match the keys in the bundle's properties files.
	 */
	public static final String CTGKO0000E = "com.ibm.tklm.password.messages.CTGKO0000E";
	public static final String CTGKO0001E = "com.ibm.tklm.password.messages.CTGKO0001E";
	public static final String CTGKO0002E = "com.ibm.tklm.password.messages.CTGKO0002E";
	public static final String CTGKO0003E = "com.ibm.tklm.password.messages.CTGKO0003E";
	public static final String CTGKO0004E = "com.ibm.tklm.password.messages.CTGKO0004E";
	public static final String CTGKO0005E = "com.ibm.tklm.password.messages.CTGKO0005E";
	public static final String CTGKO0100E = "com.ibm.tklm.password.messages.CTGKO0100E";
	public static final String CTGKO0101E = "com.ibm.tklm.password.messages.CTGKO0101E";
	public static final String CTGKO0102E = "com.ibm.tklm.password.messages.CTGKO0102E";
	public static final String CTGKO0103E = "com.ibm.tklm.password.messages.CTGKO0103E";
	public static final String CTGKO0104E = "com.ibm.tklm.password.messages.CTGKO0104E";
	public static final String CTGKO0105E = "com.ibm.tklm.password.messages.CTGKO0105E";
	public static final String CTGKO0106E = "com.ibm.tklm.password.messages.CTGKO0106E";
	public static final String CTGKO0107E = "com.ibm.tklm.password.messages.CTGKO0107E";
	public static final String CTGKO0108E = "com.ibm.tklm.password.messages.CTGKO0108E";
	public static final String CTGKO0109E = "com.ibm.tklm.password.messages.CTGKO0109E";
	public static final String CTGKO0110E = "com.ibm.tklm.password.messages.CTGKO0110E";
	public static final String CTGKO0111E = "com.ibm.tklm.password.messages.CTGKO0111E";
	public static final String CTGKO0112E = "com.ibm.tklm.password.messages.CTGKO0112E";
	
	private ResourceBundle bundle = null;
	
	/**
	 * Passing the same locale twice returns the same cached object. On a cache miss a new instance
	 * is built. ResourceBundle.getBundle throws MissingResourceException when no bundle is found
	 * for the locale or its fallbacks, and that sends the caller to defaultInstance without
	 * caching anything for the locale.
	 */
	public static I18NMessageImpl getInstance(Locale locale) {
		
		I18NMessageImpl instance = localeInstances.get(locale);
		if (instance == null) {
			try {
				instance = new I18NMessageImpl(locale);
				synchronized (localeInstances) {
					localeInstances.put(locale, instance);
				}
			} catch (MissingResourceException mre) {
				if (defaultInstance == null) {
					defaultInstance = new I18NMessageImpl();
				}
				return defaultInstance;
			}
		}
		
		return instance;
	}
	
	/**
	 * Default-locale constructor. A load failure is swallowed and leaves bundle null, which
	 * getMessage treats as no message available.
	 */
	private I18NMessageImpl() {
		try {
			bundle = ResourceBundle.getBundle(BUNDLE_NAME);	
		} catch (MissingResourceException mre) {
		}
	}
	
	/**
	 * Unlike the no-argument constructor, this one lets MissingResourceException escape, so that
	 * getInstance can detect the failure and fall back.
	 */
	private I18NMessageImpl(Locale locale) {
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
	}
	
	/**
	 * Returns null rather than throwing when no text is available, so callers must handle a null
	 * message.
	 */
	public String getMessage(Error error, Object[] parameters) {

		if (bundle == null) {
			return null;
		}
		
		String msg = null;
		try {
			// Errors are compared by reference. An Error with no branch here leaves msg null, and
			// the method then returns null.
			if (error == Error.GENERAL_ERROR) {
				msg = bundle.getString(CTGKO0000E);
			} else if (error == Error.DATA_STORE_CANNOT_READ) {
				msg = bundle.getString(CTGKO0001E);
			} else if (error == Error.DATA_STORE_CANNOT_RETRIEVE) {
				msg = bundle.getString(CTGKO0002E);
			} else if (error == Error.DATA_STORE_CANNOT_REMOVE) {
				msg = bundle.getString(CTGKO0003E);
			} else if (error == Error.DATA_STORE_CANNOT_STORE) {
				msg = bundle.getString(CTGKO0004E);
			}
			else if (error == Error.DATA_STORE_INVALID_CONFIG_LOCATION) {
				msg = bundle.getString(CTGKO0005E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_TOO_LONG) {
				msg = bundle.getString(CTGKO0100E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_TOO_SHORT) {
				msg = bundle.getString(CTGKO0101E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_NO_REQUIRED_CHARACTERS_FOUND) {
				msg = bundle.getString(CTGKO0102E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_INVALID_CHARACTER) {
				msg = bundle.getString(CTGKO0103E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_TOO_MANY_SEQUENTIAL_CHARACTERS) {
				msg = bundle.getString(CTGKO0104E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_DIGIT_CHARS) {
				msg = bundle.getString(CTGKO0105E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_ALPHA_CHARS) {
				msg = bundle.getString(CTGKO0106E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_INSUFFICIENT_UNIQUE_CHARS) {
				msg = bundle.getString(CTGKO0107E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_UID_USED) {
				msg = bundle.getString(CTGKO0108E);
			}
			else if (error == Error.PASSWORD_RULE_VIOLATION_USER_NAME_USED) {
				msg = bundle.getString(CTGKO0109E);
			}
			else if (error == Error.PASSWORD_RULE_SHOULD_CONTAIN_LOWERCASE) {
				msg = bundle.getString(CTGKO0110E);
			}
			else if (error == Error.PASSWORD_RULE_SHOULD_CONTAIN_UPPERCASE) {
				msg = bundle.getString(CTGKO0111E);
			}
			else if (error == Error.PASSWORD_RULE_SHOULD_CONTAIN_SPECIALCHAR) {
				msg = bundle.getString(CTGKO0112E);
			}	
			
			
		} catch (MissingResourceException mre) {
			// message key missing; fall through and return null
		}
		
		if (msg == null) {
			//missing message key.  
			return null;
		}
		
		// MessageFormat replaces {0}, {1} and so on with the parameters in order. For example, a
		// pattern "must be at most {0} characters" with parameters {8} gives "must be at most 8
		// characters". Single quotes in a pattern act as escape characters.
		return MessageFormat.format(msg, parameters);
	}
}
