package com.ibm.tklm.migration.unsupportedplatmig.common.exception;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Locale;

import javax.management.MBeanException;

/**
 * This class defines the general exception for the Key Manager Service.
 */
public class KLMException extends Exception {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -6495798151359830950L;
	
	private static final String CLASS_NAME = KLMException.class.getName();
	/**
	 * This field is set only by the (String, Throwable) constructor. Other constructors that take
	 * a cause leave it null.
	 */
	private Throwable cause = null;
	/**
	 * Nothing in this class assigns messageId, so getMessage always goes through
	 * getLocalizedMessage.
	 */
	private Throwable messageId = null;
	   
    /**
     * Constructs a KLMException exception with no detail message.
     */
 	public KLMException() {
 	}
			
	/**
     * Constructs a KLMException exception with the specified detail message.
     */
 	public KLMException(
	String message) {
		super(message);
	}
	
	/**
     * Constructs a KLMException exception with the specified detail message.
     */
	public KLMException(
	String message,
	Object[] args) {
		super(message);
		this.args = args;
	}
	
	/**
     * Constructs a KLMException exception with the specified detail message
	 * and the specified cause.
     */
	public KLMException(
	String message,
	Throwable cause) {
		super(message, cause);
        this.cause = cause;
	}
	
	/**
     * Constructs a KLMException exception with the specified detail message
	 * and the specified cause.
     */
	public KLMException(
	String message,
	Object[] args,
	Throwable cause) {
		super(message, cause);
		this.args = args;
	}
	
	/**
     * Constructs a KLMException exception with the specified cause.
     */
	public KLMException(
	Throwable cause) {
		super(cause);
	}

	@Override
	public String getMessage() {
		if (messageId == null) {
			return getLocalizedMessage();
	}
		return getMessage(Locale.ENGLISH);
	}

	public String getLocalizedMessage() {
		String message = null;
		// With a recorded cause, the cause's localized message is returned in place of this
		// exception's own text and arguments.
		if (messageId == null && cause != null) {
			message = cause.getLocalizedMessage();
		} else {
			message = getMessage(Locale.getDefault());
		}
		return message;
	}

	/**
	 * The locale is not used. The result is the message ID followed by the arguments, so "E1" with
	 * {"a", 2} gives "E1 [a, 2]". A null or empty argument array adds nothing.
	 */
	public String getMessage(Locale locale) {
		StringBuffer result = new StringBuffer(128);
		result.append(getMessageID());
		if (args != null) {
			if (args.length > 0) {
				result.append(' ').append(Arrays.toString(args));
			}
		}
		return result.toString();
	}

	/**
	 * Return the message ID of this exception.
     * @return The message ID.
     */
    public String getMessageID() {
        return super.getMessage();
    }

	public Object[] getTokens() {
		return args;
	}

	public String toString() {
		// Class name and message, followed by the stack trace of the cause
		String result = CLASS_NAME + ": " + getMessage();
		Throwable throwable = getCause();
		
		if (throwable != null) {
			// Unwrap the cause of a JMX MBeanException
			if (throwable instanceof MBeanException) {
				Throwable causeThreshable = throwable.getCause();
				if (causeThreshable != null) {
					throwable = causeThreshable;
				}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			
			throwable.printStackTrace(ps);
			ps.flush();
			// The full stack trace of the cause is embedded in the string, so one toString call
			// gives a complete report.
			result += ": \n" + baos.toString();
		}
		return result;
	}

	private static final String[] majorMessageKeys = {
	"",
	"TestMessage",
	"LogicComponentError"};

	public static final int TEST_MESSAGE = 1;		//	Test Message
	public static final int LOGIC_COMPONENT_ERR = 2;


	private static final int LAST_MAJOR_CODE = 200;

	private int major = TEST_MESSAGE;
	private int minor;
	private String minorMessage;

	protected Object[] args = null;		//	Arguments appended to the message.
	public KLMException(int major) {
		setMajor(major);
	}
	public KLMException(byte[] keyIdentifier, String errMsg) {
	}
	public KLMException (int major, int minor, String text) {
		super(text);
		setMajor(major);
		setMinor(minor, text);
	}
	public KLMException(int major, int minor, String text, Object[] args) {
		this(text, args);
		setMajor(major);
		// Only the minor code is set here. minorMessage stays null, unlike the (int, int, String)
		// constructor.
		this.minor = minor;
	}
	
	public KLMException (String s, boolean oldNew) {
		super(oldNew ? s : s);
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

	private void setMajor(int major) {
		// Codes outside 1..200 are ignored, leaving the major code at its previous value, which
		// defaults to TEST_MESSAGE.
		if (major <=0 || major > LAST_MAJOR_CODE) {
			return;
		}
		this.major = major;
	}
	public void setMinor(int minor, String minorMsg) {
		this.minor = minor;
		this.minorMessage = minorMsg;
	}
	private String majorString;

}
