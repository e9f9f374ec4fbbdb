/*
 * Signals an invalid algorithm type: both public constructors pass the fixed key
 * EXCPT_INVALID_ALGO to KLMException, together with caller arguments and an optional cause.
 */
package com.ibm.tklm.common.exception;

public class InvalidAlgorithmTypeException extends KLMException {
	private static final long serialVersionUID = -3439398801830736212L;
	
	public static final String EXCPT_INVALID_ALGO = "CTGKM0252E";

	/** This constructor shall not be used directly. */
    private InvalidAlgorithmTypeException() {}

    public InvalidAlgorithmTypeException(Object[] args, Throwable cause) {
        super(EXCPT_INVALID_ALGO, args, cause);
    }

    public InvalidAlgorithmTypeException(Object[] args) {
        // Delegates with a null cause, so both paths end in the same super call.
        this(args, null);
    }
}
