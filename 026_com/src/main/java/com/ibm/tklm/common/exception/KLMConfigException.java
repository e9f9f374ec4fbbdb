package com.ibm.tklm.common.exception;

public class KLMConfigException extends KLMException {

	private static final long serialVersionUID = -8964286463442756910L;
	/**
     * Not implemented
     */
    public static final String EXCPT_NOT_IMPLEMENTED = "CTGKM0600E";
	/**
	 * Exception to capture problems while attempting to update the configuration file.
	 */
	public static final String EXCPT_CONFIG_UPDATE = "CTGKM0601E";
	/**
	 * Exception to capture problems while attempting to get the configuration file contents.
	 */
	public static final String EXCPT_CONFIG_GET = "CTGKM0602E";
	/**
	 * Exception to capture problems removing old contents from the configuration file prior to attempting to update the file. 
	 */
	public static final String EXCPT_CONFIG_DELETE = "CTGKM0603E";
	/**
	 * Exception to capture problems while attempting to merge the configuration entries between the file and the configuration
	 * repository
	 */
	public static final String EXCPT_CONFIG_MERGE = "CTGKM0604E";
	/**
	 * Exception to capture situations where the configuration repository has already been overwritten by the 
	 * configuration file contents 
	 */
	public static final String EXCPT_CONFIG_OVERRIDE = "CTGKM0605E";


    /** This constructor shall not be used directly. */
    private KLMConfigException() {
    }

    /**
     * All other constructors funnel here; the key is resolved when the message is read, and args
     * fill its placeholders.
     */
    public KLMConfigException(String messageKey, Object[] args, Throwable cause) {
        super(messageKey, args, cause);
    }

    public KLMConfigException(Throwable cause) {
        // Passes a null message key, so getMessageID returns null and only the cause carries
        // detail.
        this(null, null, cause);
    }

    /**
     * The string is treated as a message key, not as finished text.
     */
    public KLMConfigException(String message) {
        this(message, null, null);
    }

    public KLMConfigException(String messageKey, Object[] args) {
        this(messageKey, args, null);
    }

    public KLMConfigException(String messageKey, Throwable cause) {
        this(messageKey, null, cause);
    }
}
