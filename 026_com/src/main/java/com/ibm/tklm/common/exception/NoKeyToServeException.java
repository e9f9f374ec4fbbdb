/*
 * Marks the case where no key is available to serve; like the authorization exception, each
 * constructor only forwards its arguments to the same-shaped KLMException constructor and adds no
 * fields or checks.
 */
package com.ibm.tklm.common.exception;

public class NoKeyToServeException extends KLMException
{
    private static final long serialVersionUID = 7400682055481691135L;

    public NoKeyToServeException()
    {
    }

    public NoKeyToServeException(byte[] data, String message)
    {
        super(data, message);
    }

    public NoKeyToServeException(int major, int minor, String minorMessage)
    {
        super(major, minor, minorMessage);
    }

    public NoKeyToServeException(int major)
    {
        super(major);
    }

    public NoKeyToServeException(String messageKey, boolean xlat)
    {
        super(messageKey, xlat);
    }

    /**
     * Callers choose the message key here, since this class defines no key constants.
     */
    public NoKeyToServeException(String key, Object[] args, Throwable cause)
    {
        super(key, args, cause);
    }

    public NoKeyToServeException(String key, Object[] args)
    {
        super(key, args);
    }

    public NoKeyToServeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Plain-message form, distinct from the boolean overload taking a key.
     */
    public NoKeyToServeException(String message)
    {
        super(message);
    }

    public NoKeyToServeException(Throwable cause)
    {
        super(cause);
    }
}
