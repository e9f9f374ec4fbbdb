/*
 * Base checked exception whose message is normally a message id, looked up in localized property
 * bundles and formatted with the stored tokens. getMessage and getLocalizedMessage both reach
 * getMessage(Locale). When the bundle or key is absent, that method falls back to the raw id plus
 * the tokens. The exception also carries numeric major and minor codes, with the major code mapped
 * to a resource string, and an HTTP status for REST callers.
 */
package com.ibm.tklm.common.exception;

import com.ibm.tklm.common.nls.PropertyResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.management.MBeanException;

public class KLMException extends Exception {
	private static final long serialVersionUID = -6495798151359830950L;

	/**
	 * This is always KLMException's name, so toString prints this prefix for subclasses too.
	 */
	final private static String CLASS_NAME = KLMException.class.getName();

	/** Base Resource* */
	private static PropertyResource defaultPr = new PropertyResource(
			"com.ibm.tklm.messages.");

	/** Base Resource* */
	private static PropertyResource ePr = new PropertyResource(
			"com.ibm.tklm.common.nls.");

	/** English message* */
	private static PropertyResource englishPr = new PropertyResource(
			Locale.ENGLISH, "com.ibm.tklm.messages.");

	/**
	 * Only the (String, Throwable) constructor sets this. getLocalizedMessage uses it to return
	 * the cause's message, so other constructors that take a cause still format from the bundle.
	 */
	private Throwable cause = null;
	private Throwable messageId = null;

	public KLMException() {
		super();
	}

	public KLMException(String msg) {
		super(msg);
	}

	public KLMException(String msg, Object[] params) {
		super(msg);
		this.args = params;
	}

	/**
	 * A message ID with one replaceable token.
	 */
	public KLMException(String msg, String param) {
		this(msg, new Object[] { param });
	}

	public KLMException(String msg, Throwable cause) {
		super(msg, cause);
		this.cause = cause;
	}

	public KLMException(String msg, Object[] params, Throwable cause) {
		super(msg, cause);
		this.args = params;
	}

	public KLMException(Throwable cause) {
		super(cause);
	}

	@Override
	public String getMessage() {
		// only attempt replaceable params if initialized with a messageid
		if (messageId == null) {
			// With messageId null, this returns the default-locale text rather than English.
			return (this.getLocalizedMessage());
		} else {
			return (this.getMessage(Locale.ENGLISH));
		}
	}

	@Override
	public String getLocalizedMessage() {
		if (messageId == null) {
			if (cause != null)
				return cause.getLocalizedMessage();
			else
				return (this.getMessage(Locale.getDefault()));
		} else {
			return (this.getMessage(Locale.getDefault()));
		}
	}

	public String getMessage(Locale locale) {
		PropertyResource localePr = null;

		try {
			// Each branch uses the message id as the key and the tokens as arguments. Any locale
			// other than English or the default builds a new PropertyResource on every call.
			if (Locale.ENGLISH.equals(locale)) {
				return englishPr.getFormattedString(this.getMessageID(),
						this.getTokens());
			} else if (Locale.getDefault().equals(locale)) {
				return defaultPr.getFormattedString(this.getMessageID(),
						this.getTokens());
			} else {
				localePr = new PropertyResource(locale,
						"com.ibm.tklm.messages.");
				return localePr.getFormattedString(this.getMessageID(),
						this.getTokens());
			}
		} catch (MissingResourceException mre) {
			// missing key in propertyfile
			StringBuffer buf = new StringBuffer(128);
			// The fallback text is the id followed by the tokens as Arrays.toString renders them.
			// For example, id X with tokens {"a", 3} gives "X [a, 3]".
			buf.append(this.getMessageID());
			if (args != null && args.length > 0) {
				buf.append(' ').append(Arrays.toString(args));
			}
			return buf.toString();
		} catch (NullPointerException npe) {
			// null properties
			StringBuffer buf = new StringBuffer(128);
			buf.append(this.getMessageID());
			if (args != null && args.length > 0) {
				buf.append(' ').append(Arrays.toString(args));
			}
			return buf.toString();
		}
	}

	// get raw message, no replaceable params inserted
	public String getMessageID() {
		// This must call super.getMessage, because this.getMessage is overridden and would recurse
		// back through getMessage(Locale).
		return (super.getMessage());
	}

	public Object[] getTokens() {
		// Returns the stored array itself, which may be null.
		return args;
	}

	@Override
	public String toString() {
		String result = CLASS_NAME + ": " + getMessage();
		Throwable cause = getCause();

		if (cause != null) {
			// report the wrapped exception of an MBeanException
			if (cause instanceof MBeanException) {
				if (cause.getCause() != null) {
					cause = cause.getCause();
				}
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(os);
			cause.printStackTrace(ps);
			ps.flush();

			result += ": \n" + os.toString();
		}

		return result;
	}

	/**
	 * The index is the major code. getString returns null for codes outside 0 to 2.
	 */
	private static final String[] majorMessageKeys = new String[] { "",
			"TestMessage", "LogicComponentError" };

	public static final int TEST_MESSAGE = 1;
	public static final int LOGIC_COMPONENT_ERR = 2;

	private static final int LAST_MAJOR_CODE = 200;
	/**
	 * Default major code, used when none is given or setMajor rejects one.
	 */
	private int major = TEST_MESSAGE;
	private int minor;
	private String minorMessage;
	// in case we need tokenized msg
	protected Object[] args = null;
	private String majorString;

	// for REST API; defaults to internal server error
	protected int restResponseCode = 500;

	/**
	 * No message is set, only the major code and its string.
	 */
	public KLMException(int major) {
		setMajor(major);
	}

	public KLMException(int major, int minor, String extraInfo) {
		// extraInfo serves as both the message and the minor message.
		super(extraInfo);
		setMajor(major);
		setMinor(minor, extraInfo);
	}

	public KLMException(int major, int minor, String messageId, Object[] args) {
		this(messageId, args);
		setMajor(major);
		// Minor is assigned directly, so minorMessage stays null here.
		this.minor = minor;
	}

	public KLMException(byte[] buf, String charset) {

	}

	/**
	 * If nlsLookup is true then msg is a key pointing to the properties file.
	 * 
	 * 
	 */
	public KLMException(String msg, boolean nlsLookup) {
		// When nlsLookup is true, the resolved text, not the key, becomes the message, so later
		// lookups use that text as the id.
		super(((nlsLookup) ? defaultPr.getString(msg) : msg));
	}

	public int getMajor() {
		return major;
	}

	public String getMajorString() {
		return majorString;
	}

	public int getMinor() {
		return minor;
	}

	private void setMajorString() {
		majorString = getString(major);
	}

	private String getString(int majorInt) {
		String s;
		if (majorInt < 0 || majorInt >= majorMessageKeys.length)
			return null;
		try {
			// If the default bundle throws, the key is retried in the common nls bundle.
			s = defaultPr.getString(majorMessageKeys[majorInt]);
		} catch (Exception e) {
			s = ePr.getString(majorMessageKeys[majorInt]);
		}
		return s;
	}

	private void setMajor(int major) {
		// Only codes 1 to 200 are kept. For example, setMajor(5) stores 5 but sets majorString to
		// null, while setMajor(0) keeps 1 and resolves the TestMessage key.
		if (major > 0 && major <= LAST_MAJOR_CODE)
			this.major = major;
		this.setMajorString();
	}

	public void setMinor(int minor, String extraInfo) {
		this.minor = minor;
		this.minorMessage = extraInfo;
	}

	public Object[] getArguments() {
		return this.args;
	}

	/**
	 * This is the only constructor that changes restResponseCode from its default of 500.
	 */
	public KLMException(String messageId, Object[] args, int responseCode) {
		super(messageId);
		this.args = args;
		this.restResponseCode = responseCode;
	}

	public int getResponseCode() {
		return this.restResponseCode;
	}
}
