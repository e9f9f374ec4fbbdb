/*
 * Signals a missing device: both public constructors pass the fixed key EXCPT_DEVICE_NOT_FOUND to
 * KLMException, together with caller arguments and an optional cause.
 */
package com.ibm.tklm.common.exception;

public class DeviceNotFoundException extends KLMException {
	private static final long serialVersionUID = -3439398801830736212L;
	
	public static final String EXCPT_DEVICE_NOT_FOUND = "CTGKM0645E";

	/** This constructor shall not be used directly. */
    private DeviceNotFoundException() {}

    public DeviceNotFoundException(Object[] args, Throwable cause) {
        super(EXCPT_DEVICE_NOT_FOUND, args, cause);
    }

    public DeviceNotFoundException(Object[] args) {
        // Delegates with a null cause, so both paths end in the same super call.
        this(args, null);
    }
}
