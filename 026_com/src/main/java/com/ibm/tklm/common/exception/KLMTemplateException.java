package com.ibm.tklm.common.exception;

/**
 * Keys CTGKM0620E to CTGKM0624E cover template parsing; CTGKM0600E is the same key
 * KLMConfigException uses.
 */
public class KLMTemplateException extends KLMException {
	private static final long serialVersionUID = -2587012471405020889L;
	/**
	 * Exception to capture a parsing error
	 */
	public static final String EXCPT_XML_PARSE_ERROR = "CTGKM0620E";
	/**
	 * Exception to capture an invalid XML element
	 */
	public static final String EXCPT_INVALID_XML_ELEMENT = "CTGKM0621E";
	/**
	 * Exception to capture a missing required attribute
	 */
	public static final String EXCPT_MISSING_XML_ATTRIBUTE = "CTGKM0622E";
	/**
	 * Exception to capture an invalid attribute value
	 */
	public static final String EXCPT_INVALID_ATTRIBUTE_VALUE = "CTGKM0623E";
	/**
	 * Exception to capture a missing template entry
	 */
	public static final String EXCPT_TEMPLATE_NOT_FOUND = "CTGKM0624E";
	/**
     * Not implemented
     */
    public static final String EXCPT_NOT_IMPLEMENTED = "CTGKM0600E";


    /** This constructor shall not be used directly. */
    private KLMTemplateException() {
    }

    /**
     * All other constructors funnel here; args fill the placeholders of the key's message.
     */
    public KLMTemplateException(String messageKey, Object[] args, Throwable cause) {
        super(messageKey, args, cause);
    }

    public KLMTemplateException(Throwable cause) {
        // Passes a null key, so getMessageID returns null.
        this(null, null, cause);
    }

    /**
     * The string is used as a message key.
     */
    public KLMTemplateException(String message) {
        this(message, null, null);
    }

    public KLMTemplateException(String messageKey, Object[] args) {
        this(messageKey, args, null);
    }

    public KLMTemplateException(String messageKey, Throwable cause) {
        this(messageKey, null, cause);
    }
}
