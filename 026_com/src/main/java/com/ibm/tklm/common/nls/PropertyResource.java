package com.ibm.tklm.common.nls;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
A resource that loads its messages from property files:
	<ul>
	<li>the common message bundle</li>
	<li>the vendor (OEM) data bundle</li>
	</ul>
*/
public final class PropertyResource extends I18NResource {

        /** Path and name of the Common Resource Bundle */
        public final static String PROPERTIES_FILE = "com.ibm.tklm.common.nls.keymanageri18n";
        public final static String OEM_PROPERTIES_FILE =  "com.ibm.tklm.common.nls.vendordata";


	// Protected
	// ---------------------------------------------------------------
	protected transient PropertyResource exceptionInstance;

	protected transient PropertyResource instance;
	protected transient PropertyResource oemInstance;

	protected transient ResourceBundle bundle;
	protected transient ResourceBundle oem_bundle;

	protected transient Locale locale;

	// Private
	// ---------------------------------------------------------------
	private String prefix;

	// Public Constructors
	//--------------------------------------------------------------------------
	public PropertyResource(){
		bundle = ResourceBundle.getBundle(PROPERTIES_FILE);
		oem_bundle = ResourceBundle.getBundle(OEM_PROPERTIES_FILE);
		// Takes the locale of the bundle actually found, which may be a fallback rather than the
		// default locale.
		locale = bundle.getLocale();
	}

	public PropertyResource(String prefix){
		bundle = ResourceBundle.getBundle(PROPERTIES_FILE);
		oem_bundle =  ResourceBundle.getBundle(OEM_PROPERTIES_FILE);
		locale = bundle.getLocale();
		this.prefix = prefix;
	}

	/**
	 * Both bundles are loaded for the given locale; the common and vendor bundles always change
	 * together.
	 */
	public PropertyResource(Locale locale, String prefix){
		bundle = ResourceBundle.getBundle(PROPERTIES_FILE, locale);
		oem_bundle =  ResourceBundle.getBundle(OEM_PROPERTIES_FILE, locale);
		this.locale = locale;
		this.prefix = prefix;
	}

	/**
	Set the locale.

	@param locale the locale to use
	*/
	public void setLocale(Locale locale) {
		if (locale == null) {
		    throw new IllegalArgumentException("Null locale");
		}
		// An equal locale keeps the bundles already loaded instead of reloading them.
		if (this.locale.equals(locale)) {
		    return;
		}

		this.locale = locale;
		bundle = ResourceBundle.getBundle(PROPERTIES_FILE, this.locale);
		oem_bundle = ResourceBundle.getBundle(OEM_PROPERTIES_FILE, this.locale);
	}

	// Operations
	//--------------------------------------------------------------------------

	/**
	Get the current resource bundle.

	@return the current resource bundle
	*/
	@Override
	public ResourceBundle getBundle() {
		return bundle;
	}
	
	public ResourceBundle getOemBundle(){
		return oem_bundle;
	}

	/**
	Get the current locale.

	@return the current locale
	*/
	public Locale getLocale() {
		// A copy is returned, not the held instance.
		return (Locale)locale.clone();
	}

	/**
	Get the current prefix.

	@return the current prefix
	*/
	@Override
	public String getPrefix() {
		return prefix;
	}

	/**
	Get the file name of the resource file.

	@return the file name of the resource file
	*/
	@Override
	public String getFile() {
		// Names only the common bundle; the vendor bundle is not reported here.
		return PROPERTIES_FILE;
	}

	/**
	Get a string.
	<p>
	This method adds the contents of the prefix string
	onto the given string, then looks up the full string
	in the resource bundle, returning the string associated
	with that key.  If they key is not found, an exception is thrown.

	@param key the key to look up
	@return the string associated with that key
	@exception MissingResourceException if the Message ID is not found
	*/
	@Override
	public String getString(String key){
		// With no prefix, or a null key, the key is looked up as given, and ResourceBundle throws
		// NullPointerException for a null key. Otherwise prefix "X." and key "12" look up "X.12".
		if(prefix == null || key == null){
			return bundle.getString(key);
		}
		else{
			return bundle.getString(prefix + key);
		}
	}
	
	/**
	 * Same prefix rule as getString, applied to the vendor bundle.
	 */
	public String getOemString(String key){
		if(prefix == null || key == null){
			return oem_bundle.getString(key);
		}else{
			return oem_bundle.getString(prefix + key);
		}
	}

	/**
	Get a formatted string.
	<p>
	This method adds the contents of the prefix string
	onto the given string, then looks up the full string
	in the resource bundle, returning the string associated
	with that key.  If they key is not found, an exception is thrown.
	<p>
	If parms is null, then no formatting takes place.  Otherwise,
	the pattern is fixed up by
	<a href=TKLMMessageFormat.html>TKLMMessageFormat.html</a>
	and formatted with MessageFormat.

	@param key the key to look up
	@param parms array for creating dynamic values in the pattern; this
	can be null
	@return the string associated with that key
	and formatted appropriately
	@exception MissingResourceException if the Message ID is not found
	*/
	@Override
	public String getFormattedString(String key, Object... parms){
		if(prefix != null && key != null){
			key = prefix + key;
		} 
		String s = bundle.getString(key);	
		// Without parms the pattern text is returned untouched, so quotes and braces in it stay as
		// written.
		if(parms == null) return s;

		return MessageFormat.format(TKLMMessageFormat.fixPattern(s), parms);
	}	


	/**
	Get a formatted string from the vendor data bundle.
	<p>
	This method adds the contents of the prefix string
	onto the given string, then looks up the full string
	in the resource bundle, returning the string associated
	with that key.  If they key is not found, an exception is thrown.
	<p>
	If parms is null, then no formatting takes place.  Otherwise,
	the pattern is fixed up by
	<a href=TKLMMessageFormat.html>TKLMMessageFormat.html</a>
	and formatted with MessageFormat.

	@param key the key to look up
	@param parms array for creating dynamic values in the pattern; this
	can be null
	@return the string associated with that key
	and formatted appropriately
	@exception MissingResourceException if the Message ID is not found
	*/
	public String getOemFormattedString(String key, Object[] parms){
		if(prefix != null && key != null){
			key = prefix + key;
		} 
		// Same lookup and formatting rules as getFormattedString, but against the vendor bundle.
		String s = oem_bundle.getString(key);	
		if(parms == null) return s;

		return MessageFormat.format(TKLMMessageFormat.fixPattern(s), parms);
	}	

}
