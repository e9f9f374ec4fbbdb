package com.ibm.tklm.kmip.proxy;

import com.ibm.tklm.kmip.KMIPException;
import com.ibm.tklm.kmip.KMIPMessage;

import org.apache.log4j.Logger;

/**
 * Exception for all exceptions thrown by the- {@link KMIPProxy}-class.  
 *
 * This exception supports exception chaining to preserve the underlying exception that results in the- {@link KMIPProxyException}.
 * The cause of the underlying exception can be retrieved by {@link Throwable#getCause()}.
 */
public class KMIPProxyException extends Exception {

	/**
	 * Used only by getKMIPException to log when the cause is not a KMIPException.
	 */
	private static Logger logger = Logger.getLogger(KMIPProxyException.class.getName());

	/*
	 * When adding new exception types below, also make the changes in the reasonToString method
	 */
	public static final int PARAMETERS_NULL = 1;
	public static final int OTHER_EXCEPTION = 2;
	public static final int TOO_MUCH_POLLING = 3;
	public static final int KMIP_EXCEPTION = 4;
	public static final int INVALID_PARAMETERS = 5;
	public static final int CANNOT_BE_BATCHED = 6;
	public static final int NO_BATCHING_NO_RESPONSE = 7;
	public static final int UNRECOGNIZED_RESPONSE = 8;
	public static final int ASYNCHRONOUS_RESPONSE = 9;
	public static final int INTERRUPTED_EXCEPTION = 10;
	public static final int UNEXPECTED_RESPONSE = 11;
	public static final int CONNECTION_ERROR = 12;
	private static final long serialVersionUID = 4510219685918020507L;
	
	/**
	 * Stays 0 when a constructor without a code is used. 0 matches no constant, so reasonToString
	 * returns its default text.
	 */
	protected int code;
	/**
	 * Kept here because getMessage is overridden to return this field. The constructor taking only
	 * an exception leaves it null, so getMessage returns null even though Throwable would have
	 * derived a message from the cause.
	 */
	protected String message;
    protected KMIPMessage response;
    
    /** Constructor
     */
	public KMIPProxyException() {
    }

	/** Constructor
	 * 
	 * @param code
	 * 		  The code for this exception. Such as {@value #PARAMETERS_NULL}.
	 */
	public KMIPProxyException(int code) {
		this.code = code;
	}

	/** Constructor
	 * 
	 * @param message
	 * 		  The associated exception message.
	 */
	public KMIPProxyException(String message) {
		super(message);
		this.message = message;
	}


	/** Constructor
	 * 
	 * @param code
	 * 		  The code for this exception. Such as {@value #PARAMETERS_NULL}.
	 * @param message
	 *        The optional additional message information.
	 */
	public KMIPProxyException(int code, String message) {
		super(message);
		this.code = code;
		this.message = message;
	}

	/** Constructor
     * 
	 * @param code
	 * 		  The code for this exception. Such as {@value #PARAMETERS_NULL}.
	 * @param message
	 *        The optional additional message information.
	 * @param response
	 *        The optional response message received from the server.
	 */
	public KMIPProxyException(int code, String message, KMIPMessage response) {
		super(message);
		this.code = code;
		this.message = message;
		this.response = response;
	}

	/** Constructor
     * 
	 * @param code
	 * 		  The code for this exception. Such as {@value #PARAMETERS_NULL}.
	 * @param message
	 *        The optional additional message information.
	 * @param response
	 *        The optional response message received from the server.
	 * @param exception
	 *        The optional exception throw. This will be set as the cause
	 *        for the- {@link KMIPProxyException}.
	 */
	public KMIPProxyException(int code, String message, KMIPMessage response, Exception exception) {
		super(message, exception);
		this.code = code;
		this.message = message;
		this.response = response;
	}

	/** Constructor
     * 
	 * @param code
	 * 		  The code for this exception. Such as {@value #PARAMETERS_NULL}.
	 * @param message
	 *        The optional additional message information.
	 * @param exception
	 *        The optional exception throw. This will be set as the cause
	 *        for the- {@link KMIPProxyException}.
	 */
	public KMIPProxyException(int code, String message, Exception exception) {
		super(message, exception);
		this.code = code;
		this.message = message;
	}


	/** Constructor which encapsulates an {@link Exception}.
	 *
	 * <p>
	 *    The code is automatically set based on the exception.
	 * </p>
	 *  
	 * @param exception
	 *        The exception that will become the cause and resulting this exception.
	 */
	public KMIPProxyException(Exception exception) {
		// The code follows the cause's type: KMIPException gives KMIP_EXCEPTION, and anything
		// else, including null, gives OTHER_EXCEPTION.
		super(exception);
		if (exception instanceof KMIPException)
			code = KMIP_EXCEPTION; 
		else
			code = OTHER_EXCEPTION;
	}
	
	/** Sets the inner exception that occurred.
	 * 
	 * @param exception
	 *        The exception that caused this exception to occur.
	 *        
	 * @see #getCause()
	 */
	public void setException(Exception exception) {
		// Throwable allows initCause only once, and not after a constructor that took an exception
		// argument. Otherwise it throws IllegalStateException, and passing this exception itself
		// throws IllegalArgumentException.
		initCause(exception);
		
	}

	/** Sets the underlying response from the server.
	 * 
	 * @param response  The response from the server. This response may contain an error that caused this response.
	 * 
	 * @see #getResponse()
	 */
	public void setResponse(KMIPMessage response) {
		this.response = response;
	}

	/** Returns the code.
	 * 
	 * @return
	 *        The code.
	 */
	public int getCode() {
		return code;
	}
	
	/** Returns the message.
	 * 
	 * @return
	 *        The message.
	 */
	public String getMessage() {
		return message;
	}
	
	/** Returns the response from the server, if there was.
	 * 
	 * @return The associated server response for the client request, if there was one. Otherwise,
	 *         null is returned.
	 */
	public KMIPMessage getResponse() {
		return response;
	}

	/** Gets the inner- {@link KMIPException}.
	 *
	 * @return
	 *        Returns the inner- {@link KMIPException} that was the cause of this exception.	 
	 *        Returns null if no- {@link KMIPException} was a cause of this exception.
	 */
	public KMIPException getKMIPException() {
		
		// Only the direct cause is checked. A KMIPException further down the cause chain is not
		// found and null is returned.
		Throwable throwable = this.getCause();
		if (throwable != null && throwable instanceof KMIPException) {
			return (KMIPException) throwable;
		} else 
			logger.debug(Messages.getString("KMIPProxyException.0"));
		
		return null;
	}

	/** Converts the specified code to a string.
	 * 
	 * @param code
	 *        The code to convert to a string.
	 * 
	 * @return
	 *        The corresponding string for the code.
	 */
	public static String reasonToString(int code) {
		
		// A code with no case below, including 0, gets the default text after the switch.
		switch(code) {
		case PARAMETERS_NULL:
			return Messages.getString("KMIPProxyException.1");
		case OTHER_EXCEPTION:
			return Messages.getString("KMIPProxyException.2");
		case TOO_MUCH_POLLING:
			return Messages.getString("KMIPProxyException.3");
		case KMIP_EXCEPTION:
			return Messages.getString("KMIPProxyException.4");
		case INVALID_PARAMETERS:
			return Messages.getString("KMIPProxyException.5");
		case CANNOT_BE_BATCHED:
			return Messages.getString("KMIPProxyException.6");
		case NO_BATCHING_NO_RESPONSE:
			return Messages.getString("KMIPProxyException.7");
		case UNRECOGNIZED_RESPONSE:
			return Messages.getString("KMIPProxyException.8");
		case ASYNCHRONOUS_RESPONSE:
			return Messages.getString("KMIPProxyException.9");
		case INTERRUPTED_EXCEPTION:
			return Messages.getString("KMIPProxyException.10");
		case UNEXPECTED_RESPONSE:
			return Messages.getString("KMIPProxyException.11");
		default:	
		}
		return Messages.getString("KMIPProxyException.12");
	}
	
	/** Converts the- {@link KMIPProxyException} to a formatted display string.
	 * 
	 * @return
	 *         The formatted display string.
	 */
	public String toString() {
		// Layout: header, reason text, optional message, optional cause, and the response last
		// with no trailing separator. Each part is ended by the platform line separator.
		String LS =  System.getProperty("line.separator");

		StringBuilder sb = new StringBuilder();
		sb.append(Messages.getString("KMIPProxyException.14"));
		sb.append(LS);
		sb.append(reasonToString(code));
		sb.append(LS);
		
		if (message != null) {
			sb.append(message);	
			sb.append(LS);
		}
		
		Throwable throwable = this.getCause();
		if (throwable != null) {
			sb.append(Messages.getString("KMIPProxyException.15"));
			sb.append(throwable.toString());
			sb.append(LS);
		}
		
		if (response != null)
			sb.append(response.toString());	

		return sb.toString();
	}
}
